/*
 * Records the screen into an H.264 MPEG-4 file. start configures a MediaRecorder that reads from a
 * surface, then creates a virtual display on the given projection that renders onto that surface;
 * quit stops and releases both. getSavedPath returns the path passed to the constructor. quit
 * clears the fields that start sets, so a repeated quit does nothing.
 */
package com.almevik.videorecorderforwhatscall.Helper;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import java.io.IOException;

/**
 * Records the projected screen into an .mp4 file: a MediaRecorder fed by a virtual display that
 * mirrors the screen onto the recorder's surface.
 */
public class ScreenRecorder {
    private final MediaProjection mProjection;
    private final int mWidth, mHeight, mDpi;
    private final String mPath;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;

    public ScreenRecorder(MediaProjection projection, int width, int height, int dpi, String path) {
        mProjection = projection;
        mWidth = width;
        mHeight = height;
        mDpi = dpi;
        mPath = path;
    }

    public void start() throws IOException {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder setters must follow this order: the source before the output format, and
        // the encoder, size, rate and file after it; a wrong order throws IllegalStateException.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoSize(mWidth, mHeight);
        mMediaRecorder.setVideoFrameRate(30);
        // 6000000 bits per second, that is 6 Mbit/s at 30 frames per second.
        mMediaRecorder.setVideoEncodingBitRate(6000000);
        mMediaRecorder.setOutputFile(mPath);
        // prepare can throw IOException, which start passes to its caller before any virtual
        // display exists.
        mMediaRecorder.prepare();
        // The recorder's surface is only usable after prepare, so the display is created here;
        // AUTO_MIRROR makes it show the default display's content at mWidth x mHeight pixels and
        // mDpi.
        mVirtualDisplay = mProjection.createVirtualDisplay("ScreenRecorder", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        // Recording starts last, once frames have a display feeding the surface.
        mMediaRecorder.start();
    }

    public String getSavedPath() {
        return mPath;
    }

    /**
     * Stops the recording and releases the recorder and the virtual display.
     */
    public void quit() {
        // The null checks make quit harmless before start or on a second call.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }
}
