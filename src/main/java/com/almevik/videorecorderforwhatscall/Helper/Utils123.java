package com.almevik.videorecorderforwhatscall.Helper;

/**
 * State shared between the screens and the floating service.
 */
public class Utils123 {
    public static String video_path;
    public static String flagForFloating;
    /**
     * Starts false until a screen or the service sets it.
     */
    public static boolean bolflag = false;
}
