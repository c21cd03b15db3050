/*
 * Two mutable public static ad ids; being non-final, any class can replace them at run time.
 */
package com.callenia.whistle;

/**
 * Ad ids read by MainActivity and Settings. Placeholders: the ads stand-in loads nothing.
 */
public class AdConfig {
    public static String appId = "app-id-placeholder";
    public static String interstitialUnitId = "interstitial-unit-id-placeholder";
}
