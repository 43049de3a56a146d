/*
 * Robolectric test of the floating widget's screenshot. shoot clicks the widget's button, opens
 * the capture activity that was started and passes the service the intent it handed back. It then
 * draws one red frame on the service's ImageReader surface and waits until the media scanner
 * shadow has recorded the expected PNG path. The class runs with ShadowPlanesImage so that reader
 * images carry a pixel plane to save. The test checks the day-dated, counted file names and the
 * success toast that follows the scan callback.
 */
package com.almevik.videorecorderforwhatscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 10: a screenshot from the floating widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlanesImage.class)
public class ScreenshotTest {

    /** The widget's screenshot button, through COM_ALMEVIK_ScreenCapture, until the PNG is written and scanned. */
    static File shoot(FloatingControlService service, String name) throws Exception {
        service.screenshot_btn.performClick();
        Host.openStarted();
        // Robolectric only records startService calls, so the queued intent is taken here and
        // passed to onStartCommand by hand, with flags 0 and start id 2.
        Intent handedBack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(handedBack, 0, 2);
        // Runs the main-looper work queued so far before the reader field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the display's part: a frame is drawn on the capture surface
        Surface surface = ReflectionHelpers.<ImageReader>getField(service, "mImageReader").getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        // The expected file sits in ScreenRec/ScreenShots under external storage.
        File shot = new File(Environment.getExternalStorageDirectory(), "ScreenRec/ScreenShots/" + name);
        // The shot counts as finished once its absolute path is among the paths handed to the
        // media scanner.
        Host.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(shot.getAbsolutePath()));
        return shot;
    }

    @Test
    public void theScreenshotButtonWritesNumberedPngsOfTheDayScansThemAndSaysSo() throws Exception {
        FloatingControlService service = Host.startWidget();
        // Names are today's date in yyyy-MM-dd form, then an underscore and a counter starting at
        // 0, so on the same day the first shot ends in _0.png and the second in _1.png.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        File first = shoot(service, today + "_0.png");
        assertTrue(first.length() > 0);
        // the scanner's part: it answers with the file's uri
        ReflectionHelpers.<MediaScannerConnection.OnScanCompletedListener>getField(service, "mScanListener")
                .onScanCompleted(first.getAbsolutePath(), Uri.parse("content://media/external/images/media/1"));
        // The toast appears after the scan callback, so the test polls for it before comparing its
        // "Success: " text with the file path.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Success: " + first.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        assertTrue(shoot(service, today + "_1.png").exists());
    }
}
