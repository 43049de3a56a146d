/*
 * Robolectric tests for the recorder control and the floating widget. They cover the overlay
 * permission path, the running widget and its foreground notification, taps, drags and edge
 * snapping, a full recording stopped in two ways, and the setting button. Host supplies a widget
 * already started with a granted projection. touch and drag feed synthetic motion events to the
 * widget's views and then advance the main looper.
 */
package com.almevik.videorecorderforwhatscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 7, 8, 9 and 11: the recorder control, the floating widget and a recording. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {

    /**
     * Sends one motion event at view-local coordinates (x, y), with the down time and event time
     * both set to the current uptime.
     */
    static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A drag of the collapsed widget from (x0, y0) to (x1, y1), then the snap animation's half second. */
    static void drag(FloatingControlService s, int x0, int y0, int x1, int y1) {
        touch(s.collapsed_iv, MotionEvent.ACTION_DOWN, x0, y0);
        // Equal start and end points send no move, so the gesture is a tap; otherwise it is a
        // drag.
        if (x0 != x1 || y0 != y1) touch(s.collapsed_iv, MotionEvent.ACTION_MOVE, x1, y1);
        touch(s.collapsed_iv, MotionEvent.ACTION_UP, x1, y1);
        // 600 ms outlasts the half-second snap animation, so the layout params hold their final
        // values afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void controlWithoutOverlayPermissionOpensTheSystemSetting() {
        // The overlay is left disallowed here, unlike in Host.startWidget, so the button has to
        // take the setting branch.
        COM_ALMEVIK_VmainActivity control = Robolectric.buildActivity(COM_ALMEVIK_VmainActivity.class).setup().get();
        COM_ALMEVIK_VmainActivity.mButton.performClick();
        Intent setting = shadowOf(control).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals(Uri.parse("package:" + control.getPackageName()), setting.getData());
        // Expects request code -1, that of a plain start, rather than the capture request's 1000.
        assertEquals("no capture is asked for", -1, shadowOf(control).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void grantedCaptureKeepsTheProjectionAndRunsTheOverlayWithItsNotification() {
        FloatingControlService service = Host.startWidget();
        assertNotNull(COM_ALMEVIK_RecorderActivity.mProjection);
        // The widget view has to be among the views added to the shadow window manager, meaning
        // the overlay is showing.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(service.mWindowManager)).getViews().contains(service.mFloatingWidgetView));
        // Unwraps the foreground notification's PendingIntent; tapping the notification should
        // reopen the recorder control.
        Intent opens = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(COM_ALMEVIK_VmainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** With the panel open, a tap at the centre of each of its buttons lies on the screen and in the widget, and reaches that button. */
    static void eachPanelButtonTakesATapAtItsCentre(FloatingControlService s) {
        View root = s.mFloatingWidgetView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(View.VISIBLE, s.expandedView.getVisibility());
        int[] at = new int[2];
        for (int id : new int[]{R.id.floating_widget_image_view, R.id.btnstop, R.id.screenshot, R.id.btnsetting, R.id.close_expanded_view}) {
            View button = root.findViewById(id);
            button.getLocationInWindow(at); // the root is the window's corner
            // The button's centre in root coordinates, e.g. a 100x60 button at (20, 40) gives (70,
            // 70).
            int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
            String where = button.getContentDescription() + " at " + x + "," + y + " in " + root.getWidth() + "x" + root.getHeight();
            // The centre has to lie inside the widget view and, once the window offset
            // params.x/params.y is added, inside the screen size szWindow.
            assertTrue(where, x < root.getWidth() && y < root.getHeight());
            assertTrue(where, params.x + x < s.szWindow.x && params.y + y < s.szWindow.y);
            // A down event at the centre has to mark the button pressed; the cancel clears that
            // state before the next button.
            touch(root, MotionEvent.ACTION_DOWN, x, y);
            assertTrue(where, button.isPressed());
            touch(root, MotionEvent.ACTION_CANCEL, x, y);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void tapsExpandAndCollapseDragsSnapToTheNearerEdgeLockAndCloseCollapse() {
        FloatingControlService service = Host.startWidget();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mFloatingWidgetView.getLayoutParams();
        // The first tap opens the panel and the second tap closes it.
        drag(service, 10, 100, 10, 100);
        assertEquals(View.VISIBLE, service.expandedView.getVisibility());
        eachPanelButtonTakesATapAtItsCentre(service);
        drag(service, 10, 100, 10, 100);
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());

        // Ending near the right edge snaps the widget flush right: params.x becomes szWindow.x
        // minus the widget width, and the icon has to land in the right half.
        drag(service, 10, 100, service.szWindow.x - 10, 150);
        assertEquals(service.szWindow.x - service.mFloatingWidgetView.getWidth(), params.x);
        assertTrue(params.x > 0);
        int[] icon = new int[2];
        FloatingControlService.collapsed_iv.getLocationInWindow(icon);
        assertTrue(params.x + icon[0] >= service.szWindow.x / 2);
        // The vertical drop point, 150, is kept as params.y.
        assertEquals(150, params.y);
        // Opened against the right edge, the panel's buttons still have to be on screen and
        // reachable.
        drag(service, service.szWindow.x - 10, 150, service.szWindow.x - 10, 150);
        eachPanelButtonTakesATapAtItsCentre(service);
        drag(service, service.szWindow.x - 10, 150, service.szWindow.x - 10, 150);
        // Dragging back into the left half snaps to x = 0 and leaves the panel closed.
        drag(service, service.szWindow.x - 10, 150, 20, 140);
        assertEquals(0, params.x);
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());

        drag(service, 10, 100, 10, 100);
        // A LOCK broadcast closes the open panel once the looper delivers it.
        service.sendBroadcast(new Intent("LOCK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());

        drag(service, 10, 100, 10, 100);
        // The close button closes the panel as well.
        FloatingControlService.close_expanded_view.performClick();
        assertEquals(View.INVISIBLE, service.expandedView.getVisibility());
    }

    @Test
    public void theRecordButtonStartsARecordingAndTheButtonOrATapStopsIt() throws Exception {
        FloatingControlService service = Host.startWidget();
        // The loop runs a recording twice: first it is stopped by the panel's button, then by a
        // tap on the collapsed icon.
        for (Runnable stop : new Runnable[]{service.play_pause_btn::performClick, () -> drag(service, 10, 100, 10, 100)}) {
            service.play_pause_btn.performClick();
            // Opens the FloatingPlayTrans screen that the button asked for; its onCreate starts
            // the recording.
            Host.openStarted();
            assertNotNull(COM_ALMEVIK_VmainActivity.mRecorder);
            // Reads ScreenRecorder's private MediaRecorder so its shadow state can be checked.
            MediaRecorder recorder = ReflectionHelpers.getField(COM_ALMEVIK_VmainActivity.mRecorder, "mMediaRecorder");
            ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
            assertEquals(MediaRecorder.VideoSource.SURFACE, shadowRecorder.getVideoSource());
            String path = shadowRecorder.getOutputPath();
            // Expects a ScreenRec/Screen Recorder folder and a yyyy-MM-dd_HH-mm-ss.mp4 name;
            // ScreenRec is the app name folder in these tests.
            assertTrue(path, path.matches(".*/ScreenRec/Screen Recorder/\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.mp4"));
            assertEquals(View.VISIBLE, FloatingControlService.chronometer.getVisibility());
            // mStarted is the Chronometer's private running flag.
            assertTrue(ReflectionHelpers.<Boolean>getField(FloatingControlService.chronometer, "mStarted"));
            assertEquals(R.drawable.timing_button, Host.shown(FloatingControlService.collapsed_iv));

            stop.run();
            // Opens the screen that the stop asked for, and idling delivers its work. Afterwards
            // the recorder has to be released, mRecorder cleared, a toast showing the saved path,
            // and the icons reset.
            Host.openStarted();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
            assertNull(COM_ALMEVIK_VmainActivity.mRecorder);
            assertEquals("Recorder stopped!\n Saved file " + path, ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.video_btn, Host.shown(FloatingControlService.collapsed_iv));
            assertEquals(R.drawable.recorder_btn, Host.shown(service.play_pause_btn));
            assertEquals(View.GONE, FloatingControlService.chronometer.getVisibility());
        }
    }

    @Test
    public void theSettingButtonOpensTheCreations() throws Exception {
        Host.startWidget();
        // The setting button should start the creations screen, which shows the tabbed pager.
        FloatingControlService.btnsetting.performClick();
        COM_ALMEVIK_CreationActivity creations = Host.openStarted();
        assertNotNull(creations.findViewById(R.id.pager));
    }
}
