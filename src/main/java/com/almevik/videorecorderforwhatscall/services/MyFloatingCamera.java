package com.almevik.videorecorderforwhatscall.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that FloatingControlService stops when a recording ends.
 */
public class MyFloatingCamera extends Service {
    /**
     * Meant to be started, not bound; onBind returns null, so binding gives no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
