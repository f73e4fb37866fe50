/*
 * Plain mutable static fields: they start at these values in every process, and code elsewhere may
 * reassign them at run time.
 */
package com.syvolor.screenmirroring.Utility;

/**
 * Links and ids shared by the start screen. The app list replaces the links when it brings them.
 */
public class Glob {
    /** The app-list server. The system property "applist.url" points runs and tests at another one. */
    public static String base_url = System.getProperty("applist.url", "http://appcatalog.example/api/");
    public static String appID = "12";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.syvolor.screenmirroring";
    public static String acc_link = "https://play.google.com/store/apps";
    public static String privacy_link = "http://appcatalog.example/privacy.html";
    /**
     * The banner and interstitial fields start empty and hold values only once something assigns
     * them.
     */
    public static String banner_image = "";
    public static String banner_link = "";
    public static String interstitial_image = "";
    public static String interstitial_link = "";
}
