package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

/**
 * Translucent screen that the floating widget opens for a screenshot: it hands the request back to
 * the floating service, which takes the shot, and closes.
 */
public class COM_ALMEVIK_ScreenCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FloatingControlService.class);
        // The widget's action string is passed on unchanged, so the service sees the same request.
        intent.putExtra("FloatingControlService", getIntent().getStringExtra("FloatingControlService"));
        startService(intent);
        // Finishes at once, because the service takes the shot.
        finish();
    }
}
