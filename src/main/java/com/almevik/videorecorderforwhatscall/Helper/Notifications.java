package com.almevik.videorecorderforwhatscall.Helper;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications; the floating service clears them when a recording stops.
 */
public class Notifications {
    private final NotificationManager mManager;

    public Notifications(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels every notification this app posted, not just one.
     */
    public void clear() {
        mManager.cancelAll();
    }
}
