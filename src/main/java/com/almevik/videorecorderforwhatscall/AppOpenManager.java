package com.almevik.videorecorderforwhatscall;

/**
 * Holds whether an interstitial is in front, so an app-open ad does not stack on top of it.
 */
public class AppOpenManager {
    /**
     * Starts false, so no interstitial is taken to be in front until something sets it.
     */
    public static boolean needToShow = false;
}
