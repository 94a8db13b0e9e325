/*
 * Maps each purchase Platform to the fully qualified class names of its purchase and restore
 * processors and instantiates them by reflection. Platform classes are therefore referenced only
 * by name and loaded when first requested. Both maps are filled once in the static block and only
 * read afterwards. Each create call builds a new instance or returns null.
 */
package com.drarania.purchase;

import android.text.TextUtils;

import com.drarania.purchase.restore.IRestoreProcessor;

import java.util.HashMap;
import java.util.Map;

public class PlatformFactory {
    private static final Map<String, String> purchaseProcessorMap = new HashMap<>();
    private static final Map<String, String> restoreProcessorMap = new HashMap<>();
    
    static {
        purchaseProcessorMap.put(Platform.GOOGLE.getValue(), "com.drarania.purchase.google.GooglePurchaseProcessor");
        purchaseProcessorMap.put(Platform.AMAZON.getValue(), "com.drarania.purchase.amazon.AmazonPurchaseProcessor");
        
        restoreProcessorMap.put(Platform.GOOGLE.getValue(), "com.drarania.purchase.google.GoogleRestoreProcessor");
        restoreProcessorMap.put(Platform.AMAZON.getValue(), "com.drarania.purchase.amazon.AmazonRestoreProcessor");
    }
    
    public static IPurchaseProcessor createPlatformPurchaseProcessor(Platform platform) {
        String className = purchaseProcessorMap.get(platform.getValue());
        // A platform with no entry gives null from the map, so the method returns null rather than
        // throwing.
        if (TextUtils.isEmpty(className)) 
            return null;
        
        try {
            // Needs an accessible no-argument constructor. A missing class, a missing or
            // inaccessible constructor, a failing constructor or a failed cast all land in the
            // catch and give null.
            return (IPurchaseProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static IRestoreProcessor createPlatformRestoreProcessor(Platform platform) {
        // Same lookup as the purchase factory, using the restore map, so a platform may resolve in
        // one map and not the other.
        String className = restoreProcessorMap.get(platform.getValue());
        if (TextUtils.isEmpty(className)) 
            return null;
        
        try {
            return (IRestoreProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
