/*
 * Starts or stops a screen recording for the floating widget, chosen by the
 * "FloatingControlService" string extra, and finishes at once. Starting builds a ScreenRecorder
 * over the projection kept in COM_ALMEVIK_RecorderActivity.mProjection, publishes it in
 * COM_ALMEVIK_VmainActivity.mRecorder and restarts the service's chronometer. Stopping only sends
 * a broadcast; the recorder is ended by whatever receives that action.
 */
package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.almevik.videorecorderforwhatscall.Helper.ScreenRecorder;
import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Translucent screen that the floating widget opens to start a recording ("start") or to stop it
 * ("stop"), then closes.
 */
public class COM_ALMEVIK_FloatingPlayTrans extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("FloatingControlService");
        if ("start".equals(action)) {
            // The folder is <external storage>/<app name>/Screen Recorder; mkdirs does nothing
            // when it already exists.
            File folder = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name) + "/Screen Recorder");
            folder.mkdirs();
            // Locale.ENGLISH keeps the digits ASCII, giving names shaped yyyy-MM-dd_HH-mm-ss.mp4,
            // so two starts within one second get the same name.
            String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(new Date()) + ".mp4";
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ScreenRecorder recorder = new ScreenRecorder(COM_ALMEVIK_RecorderActivity.mProjection,
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, new File(folder, name).getAbsolutePath());
            try {
                recorder.start();
                // Published only after start returns, so a start that throws leaves the field as
                // it was.
                COM_ALMEVIK_VmainActivity.mRecorder = recorder;
                // The base is set to now so the chronometer counts from 00:00.
                FloatingControlService.chronometer.setBase(SystemClock.elapsedRealtime());
                FloatingControlService.chronometer.start();
            } catch (IOException e) {
                Toast.makeText(this, "Recorder error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if ("stop".equals(action)) {
            sendBroadcast(new Intent("com.example.videobuddyx.action.STOP"));
        }
        // Also reached for a missing or unknown action, so this screen never stays open.
        finish();
    }
}
