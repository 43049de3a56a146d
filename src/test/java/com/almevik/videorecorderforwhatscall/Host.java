package com.almevik.videorecorderforwhatscall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.almevik.videorecorderforwhatscall.services.FloatingControlService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Proxy;

import java.util.function.BooleanSupplier;

/** Plays the system's part for the tests: launching, waiting on background work, following starts. */
final class Host {
    private Host() {
    }

    /** Idles the main looper in small real-time steps until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 steps of 50 ms give the 20 s limit; the real sleep lets background threads run while
        // the looper clock advances.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Checked once more, so a condition met on the last step still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Starts the launcher activity as the system would and lets the splash run its course. */
    static Activity launchAndRunSplash() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry, so the test follows whichever
        // activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(splash::isFinishing);
        return splash;
    }

    /** Plays the system's consent screen: the capture request is answered with a projection. */
    static void consentToCapture(Activity control) {
        Binder binder = new Binder();
        // The projection is a proxy: asBinder gives the binder, boolean methods answer false, int
        // methods 0, and all others null.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
        // Attaching the interface lets the receiving side turn the binder back into this proxy.
        binder.attachInterface((IInterface) projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        // Answers the capture request that the control started, with RESULT_OK.
        shadowOf(control).receiveResult(shadowOf(control).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** From the recorder control, with the overlay allowed and the capture granted, the floating widget runs. */
    static FloatingControlService startWidget() {
        // With overlays allowed, the click goes to the capture request instead of the setting.
        ShadowSettings.setCanDrawOverlays(true);
        // flag1 is static, so it is reset here before each widget start.
        FloatingControlService.flag1 = 0;
        COM_ALMEVIK_VmainActivity control = Robolectric.buildActivity(COM_ALMEVIK_VmainActivity.class).setup().get();
        COM_ALMEVIK_VmainActivity.mButton.performClick();
        consentToCapture(control);
        // Builds the service from the intent the control started, then creates it and gives it one
        // start command with id 1.
        return Robolectric.buildService(FloatingControlService.class, shadowOf(control).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    /** The activity that the app asked last to start, opened as the system would. */
    static <T extends Activity> T openStarted() throws Exception {
        // Reads the application's started activities, so starts from services count as well as
        // starts from activities.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The drawable resource that an image view shows. */
    static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens the activity that an intent names, as the system would. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
