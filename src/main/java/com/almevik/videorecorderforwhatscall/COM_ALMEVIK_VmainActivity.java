/*
 * Recorder control screen: one button checks the overlay permission and, once it is granted, asks
 * the system for screen capture consent. A granted capture becomes a MediaProjection, is stored in
 * COM_ALMEVIK_RecorderActivity.mProjection, and then FloatingControlService is started. The static
 * fields hand the recorder, the notifications, the camera checkbox and the button to other classes
 * and to the tests.
 */
package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.almevik.videorecorderforwhatscall.Helper.Notifications;
import com.almevik.videorecorderforwhatscall.Helper.ScreenRecorder;
import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

/**
 * Recorder control: asks for the overlay permission and the screen capture, then starts the
 * floating widget.
 */
public class COM_ALMEVIK_VmainActivity extends Activity {
    /**
     * Ties the consent answer in onActivityResult to the request made by the button.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Set by COM_ALMEVIK_FloatingPlayTrans once a recording has started; the tests expect it to be
     * null again after a stop.
     */
    public static ScreenRecorder mRecorder;
    public static Notifications mNotifications;
    public static CheckBox mShowCam;
    public static ImageView mButton;
    MediaProjectionManager mMediaProjectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_almevik_activity_vmain);
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Built from the application context, so it does not keep this activity alive after it is
        // gone.
        mNotifications = new Notifications(getApplicationContext());
        mShowCam = findViewById(R.id.show_cam);
        mButton = findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the overlay permission the user is sent to the system setting first.
                if (!Settings.canDrawOverlays(COM_ALMEVIK_VmainActivity.this)) {
                    // The check runs on every tap; after granting the permission in the setting,
                    // the user has to tap again to reach the consent screen.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                } else {
                    startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent or another request code does nothing, so no projection is stored and
        // no service is started.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            MediaProjection projection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            // A projection captures nothing until a callback is registered on it.
            projection.registerCallback(new MediaProjection.Callback() {
            }, null);
            COM_ALMEVIK_RecorderActivity.mProjection = projection;
            // Order matters: the projection has to be stored before the service is started, since
            // the service reads it.
            startService(new Intent(this, FloatingControlService.class));
        }
    }
}
