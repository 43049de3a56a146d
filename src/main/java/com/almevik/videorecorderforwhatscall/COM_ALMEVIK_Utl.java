/*
 * Static helpers that size views and bitmaps in proportion to the screen, treating the given sizes
 * as measured on a 1080 by 1920 design. The class also holds public static fields that other
 * classes read and write.
 */
package com.almevik.videorecorderforwhatscall;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class COM_ALMEVIK_Utl {

    public static ArrayList<String> creationList = new ArrayList<>();
    public static int positio = 0;
    public static String videopath;

    /**
     * Returns a square bitmap whose side is the source height times the screen width divided by
     * 1080. The height is cast to int first and the division is done in int arithmetic, so the
     * remainder is dropped; e.g. a height of 540 on a 1440-pixel-wide screen gives 540*1440/1080 =
     * 720, for a 720x720 result.
     */
    public static Bitmap createThumb(Context c, Bitmap bViewBitmap) {

        float h1 = bViewBitmap.getHeight();
        double ab = (int) h1 * c.getResources().getDisplayMetrics().widthPixels / 1080;
        int nWidth = (int) ab;
        int nHeight = (int) ab;
        Bitmap scaled = Bitmap.createScaledBitmap(bViewBitmap, nWidth, nHeight, true);
        return scaled;
    }

    /**
     * Width scales by screen width over 1080 and height by screen height over 1920, both rounding
     * down. For example, the splash logo's 210x30 becomes 280x40 on a 1440x2560 screen.
     */
    public static void SetUIRelative(Context c, View v, int width, int height) {
        int w = c.getResources().getDisplayMetrics().widthPixels * width / 1080;
        int h = c.getResources().getDisplayMetrics().heightPixels * height / 1920;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        v.setLayoutParams(params);
    }

    public static void SetUILinear(Context c, View v, int width, int height) {
        int w = c.getResources().getDisplayMetrics().widthPixels * width / 1080;
        int h = c.getResources().getDisplayMetrics().heightPixels * height / 1920;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        v.setLayoutParams(params);
    }

    /**
     * Both sides scale by screen width, so the aspect ratio holds on any screen shape; e.g.
     * 100x100 on a 720-pixel-wide screen gives 66x66.
     */
    public static void SetUILinearVivo(Context c, View v, int width, int height) {
        int w = c.getResources().getDisplayMetrics().widthPixels * width / 1080;
        int h = c.getResources().getDisplayMetrics().widthPixels * height / 1080;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        v.setLayoutParams(params);
    }

    public static void SetUIRelativeVivo(Context c, View v, int width, int height) {
        int w = c.getResources().getDisplayMetrics().widthPixels * width / 1080;
        int h = c.getResources().getDisplayMetrics().widthPixels * height / 1080;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        v.setLayoutParams(params);
    }

    public static void SetUIRelativeTopMargin(Context c, View v, int width, int height, int topMargin) {
        int w = c.getResources().getDisplayMetrics().widthPixels * width / 1080;
        int h = c.getResources().getDisplayMetrics().heightPixels * height / 1920;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // The top margin, like the height, is scaled by screen height from the 1920 design height.
        params.topMargin = c.getResources().getDisplayMetrics().heightPixels * topMargin / 1920;
        v.setLayoutParams(params);
    }
}
