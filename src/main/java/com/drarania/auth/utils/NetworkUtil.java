/*
 * Reports whether the device has a usable active network by reading the active network's
 * capabilities from ConnectivityManager and accepting Wi-Fi, cellular, Ethernet or VPN transports.
 */
package com.drarania.auth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtil {

    public static boolean isNetworkValid(Context context) {
        try {
            if (context == null) {
                LogUtil.w("context is null");
                return false;
            }
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager == null) {
                // 降级默认有网
                return true;
            }

            Network activeNet = cManager.getActiveNetwork();
            // No active network, or capabilities that come back null, count as offline, and a null
            // context also gives false after a warning.
            if (activeNet == null) return false;

            NetworkCapabilities nc = cManager.getNetworkCapabilities(activeNet);
            if (nc != null) {
                return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
            return false;
        } catch (Throwable e) {
            // Any error thrown by the checks is logged and treated as online, the same answer as
            // when the connectivity service is unavailable.
            LogUtil.e("Network check error: " + e.getMessage());
            return true;
        }
    }
}
