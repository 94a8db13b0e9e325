// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. The inner tags, worked out from the device, the app and the first open time the
// kit gives; nothing here knows the install's media source or an ad value, so those stay empty.
package com.drarania.usertag.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InnerTagData {
	private String country;
	private String mediaSource;
	private int livingDays;
	private double dynamicAdValue;
	private String osVersion;
	private long deviceRam;
	private String appVersion;
	private String lowPerfDevice;
	private String deviceBrandName;
	private long firstInstallTime;

	public InnerTagData(Context context, long firstOpenTime) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		ActivityManager activityManager = context.getSystemService(ActivityManager.class);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memory);
		String simCountry = context.getSystemService(TelephonyManager.class).getSimCountryIso();
		country = (simCountry == null || simCountry.isEmpty() ? Locale.getDefault().getCountry() : simCountry)
				.toUpperCase(Locale.US);
		livingDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstOpenTime);
		osVersion = Build.VERSION.RELEASE;
		deviceRam = memory.totalMem >> 20; // MB
		appVersion = info.versionName;
		lowPerfDevice = String.valueOf(activityManager.isLowRamDevice());
		deviceBrandName = Build.BRAND;
		firstInstallTime = info.firstInstallTime;
	}

	public String getCountry() { return country; }

	public String getMediaSource() { return mediaSource; }

	public int getLivingDays() { return livingDays; }

	public double getDynamicAdValue() { return dynamicAdValue; }

	public String getOsVersion() { return osVersion; }

	public long getDeviceRam() { return deviceRam; }

	public String getAppVersion() { return appVersion; }

	public String getLowPerfDevice() { return lowPerfDevice; }

	public String getDeviceBrandName() { return deviceBrandName; }

	public long getFirstInstallTime() { return firstInstallTime; }
}
