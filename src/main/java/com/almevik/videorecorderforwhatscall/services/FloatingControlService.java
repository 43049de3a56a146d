/*
 * Runs a foreground service that places a draggable control widget over other apps. It also adds a
 * hidden second overlay window that holds a remove image. Touches on the collapsed icon move the
 * window, and on release the widget is clamped vertically and animated to the nearest side edge; a
 * short tap opens or closes the button panel. The panel buttons hand work to other activities and
 * record shared state in static fields and in Utils123: starting or stopping a recording, opening
 * settings, or taking a screenshot. When started with the "ss" extra, the service captures one
 * frame through the MediaProjection copied in onCreate, writes it as a PNG in an RxJava chain and
 * media-scans it. onCreate builds the views and szWindow, so every touch, click and configuration
 * handler depends on it having run first.
 */
package com.almevik.videorecorderforwhatscall.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_CreationActivity;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_FloatingPlayTrans;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_RecorderActivity;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_ScreenCapture;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_VmainActivity;
import com.almevik.videorecorderforwhatscall.Helper.Utils123;
import com.almevik.videorecorderforwhatscall.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Handles every panel button through its own onClick, which switches on the view id. Clients can
 * also bind to it through ServiceBinder, and unbinding stops the service.
 */
public class FloatingControlService extends Service implements View.OnClickListener {
    // Notification Channel constants
    public static String NOTIFICATION_CHANNEL_ID = "456";
    private static final String NATIVE_PROCESS_NAME = "asl-native";
    private static final int TIMEOUT = 1000;
    private static final int PORT = 42380;
    public static int NOTIFICATION_ID = 456;
    public static String NOTIFICATION_CHANNEL_NAME = "Click";
    public static final String BIND = "com.example.videobuddyx.services.FloatingControlService.BIND";
    private static final String SCREENSHOT_FOLDER = "/sdcard/screens/";
    /**
     * Public static view references can be reached from other classes without holding the service.
     * They are assigned when the widget layout is inflated, so they are null until onCreate has
     * run.
     */
    @SuppressLint("StaticFieldLeak")
    public static Chronometer chronometer;
    public static boolean isCapturing = false;
    public static ImageView collapsed_iv, btnsetting, close_expanded_view;
    /**
     * flag1 holds the recording toggle: 0 when idle and 1 after the play/pause button has started
     * a recording. onClick and onFloatingWidgetClick both read and flip it. As a static field, it
     * keeps its value across service instances in the same process.
     */
    public static int flag, flag1;
    Context context;
    public ImageView screenshot_btn, remove_image_view, play_pause_btn;
    public WindowManager mWindowManager;
    public View mFloatingWidgetView, collapsedView, expandedView, removeFloatingWidgetView;
    /**
     * Raw screen position of the finger and the window's layout x/y, both saved at ACTION_DOWN.
     * Each move adds the finger's offset to the saved layout position, so the window keeps the
     * same offset under the finger throughout the drag.
     */
    public int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    public MediaProjection mMediaProjection;
    /**
     * Set by resetPosition to record which edge the widget last snapped to.
     */
    private boolean isLeft = true;
    public MediaProjectionManager mMediaProjectionManager;
    /**
     * Overlay window type chosen in onCreate. It must be set before either view is added, because
     * both addRemoveView and addFloatingWidgetView pass it into their window LayoutParams.
     */
    int LAYOUT_FLAG;
    NotificationManager mNotificationManager;
    private Button btnRecorder, btnShoot, btnSetting, btnOut, btnStop;
    ImageView floatingButton;
    RelativeLayout root_container, rel;
    private static Intent screenshotPermission = null;
    private MediaScannerConnection.OnScanCompletedListener mScanListener;
    private WebView webview;
    /**
     * Registered for the "LOCK" action in onStartCommand and unregistered in onDestroy. A
     * broadcast simulates a tap on the floating image, and onClick handles that tap by fading the
     * expanded panel out.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (floatingButton != null)
                floatingButton.performClick();
        }
    };
    /**
     * Capture objects created by getScreenShot for a single frame. finalRelease releases or clears
     * them when the capture chain ends, so each screenshot builds new ones.
     */
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private ImageReader.OnImageAvailableListener mImageListener;
    private boolean show = false;
    /**
     * Screen size in pixels, filled in onCreate and refreshed in onConfigurationChanged. The drag
     * clamp, the choice of snap edge and the right-edge target all read it.
     */
    public Point szWindow = new Point();
    /**
     * Released in onDestroy.
     */
    final private ToneGenerator beeper = new ToneGenerator(
            AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);


    @SuppressLint({"WrongConstant", "NewApi"})
    @Override
    public void onCreate() {
        super.onCreate();
        // The window manager must be fetched before getWindowManagerDefaultDisplay, which reads
        // the display through it.
        mWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        mMediaProjectionManager = ((MediaProjectionManager) getSystemService
                (MEDIA_PROJECTION_SERVICE));
        mMediaProjection = COM_ALMEVIK_RecorderActivity.mProjection;
        getWindowManagerDefaultDisplay();
        // From API 26 the platform accepts only TYPE_APPLICATION_OVERLAY for app overlay windows.
        // Older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }


        // Both windows must be added before the listeners are wired, because
        // implementClickListeners and the touch listener look up views inside mFloatingWidgetView
        // and use remove_image_view.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //Initialize the remove floating widget layout
        addRemoveView(mLayoutInflater);
        //Initialize the floating widget view
        addFloatingWidgetView(mLayoutInflater);
        //implement click listeners
        implementClickListeners();
        //Implement on touch listener to the floating widget
        implementTouchListenerToFloatingWidgetView();
    }

    /**
     * Builds a separate full overlay window around the remove image and keeps it GONE. The image
     * view is stored in remove_image_view, whose size the touch listener saves on ACTION_DOWN and
     * restores on ACTION_UP. The window is not focusable and may extend past the screen bounds.
     */
    @SuppressLint("WrongConstant")
    private View addRemoveView(LayoutInflater inflater) {
        //Inflate the removing view layout we created
        removeFloatingWidgetView = inflater.inflate(R.layout.com_almevik_remove_floating_widget_layout, null);

        //Add the view to the  window
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;
        //Initially keep it gone
        removeFloatingWidgetView.setVisibility(View.GONE);
        //Find the remove image view after  the layout inflation
        remove_image_view = removeFloatingWidgetView.findViewById(R.id.remove_img);
        //then finally the window with the inflated layout and for the service (current context)
        mWindowManager.addView(removeFloatingWidgetView, params);
        return remove_image_view;
    }

    //Similarly we will implement the floating widget layout
    private void addFloatingWidgetView(LayoutInflater inflater) {
        mFloatingWidgetView = inflater.inflate(R.layout.com_almevik_floating_widget_layout, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner. The
        // drag, clamp and snap arithmetic all assume this.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        mWindowManager.addView(mFloatingWidgetView, params);

        collapsedView = mFloatingWidgetView.findViewById(R.id.collapse_view);
        expandedView = mFloatingWidgetView.findViewById(R.id.expanded_container);
        rel = mFloatingWidgetView.findViewById(R.id.rel);


        play_pause_btn = mFloatingWidgetView.findViewById(R.id.btnstop);
        screenshot_btn = mFloatingWidgetView.findViewById(R.id.screenshot);
        close_expanded_view = mFloatingWidgetView.findViewById(R.id.close_expanded_view);
        btnsetting = mFloatingWidgetView.findViewById(R.id.btnsetting);
        floatingButton = mFloatingWidgetView.findViewById(R.id.floating_widget_image_view);
        chronometer = mFloatingWidgetView.findViewById(R.id.simpleChronometer);
        collapsed_iv = mFloatingWidgetView.findViewById(R.id.collapsed_iv);

        // Button sizes scale with screen width, using 1080 pixels as the base. On a 720-pixel-wide
        // screen, 140 * 720 / 1080 gives 93 pixels. The multiplication happens first, so integer
        // division only truncates the final result.
        int resolution = getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams gh = new LinearLayout.LayoutParams(140 * resolution / 1080, 140 * resolution / 1080);
        play_pause_btn.setLayoutParams(gh);

        LinearLayout.LayoutParams gh1 = new LinearLayout.LayoutParams(140 * resolution / 1080, 140 * resolution / 1080);
        screenshot_btn.setLayoutParams(gh1);

        LinearLayout.LayoutParams gh2 = new LinearLayout.LayoutParams(140 * resolution / 1080, 140 * resolution / 1080);
        btnsetting.setLayoutParams(gh2);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(110 * resolution / 1080, 110 * resolution / 1080);
        close_expanded_view.setLayoutParams(p);

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(170 * resolution / 1080, 170 * resolution / 1080);
        collapsed_iv.setLayoutParams(p1);

        // The timer stays hidden until the play/pause button starts a recording.
        chronometer.setVisibility(View.GONE);
    }

    /**
     * Stores the default display's size in szWindow. From API 13 it uses Display.getSize; on older
     * releases it uses the width and height getters.
     */
    private void getWindowManagerDefaultDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            mWindowManager.getDefaultDisplay().getSize(szWindow);
        else {
            int w = mWindowManager.getDefaultDisplay().getWidth();
            int h = mWindowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
    }

    /**
     * Attaches a touch listener only to the collapsed icon. The listener drags the whole widget
     * window, treats short taps as clicks, clamps and snaps the window on release, and collapses
     * the panel on an outside touch. Its own fields persist across events of one gesture and
     * between gestures.
     */
    private void implementTouchListenerToFloatingWidgetView() {
        //Drag and move floating view using user's touch action.
        mFloatingWidgetView.findViewById(R.id.collapsed_iv).setOnTouchListener(new View.OnTouchListener() {

            long time_start = 0, time_end = 0;
            boolean isLongClick = false, inBounded = false;
            int remove_img_width = 0, remove_img_height = 0;

            // The Handler is created on the thread that builds the listener, which is the main
            // thread from onCreate. The long-press runnable therefore runs there.
            Handler handler_longClick = new Handler();
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    //On Floating Widget Long Click
                    isLongClick = true;
                }
            };

            @SuppressLint("WrongConstant")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Get Floating widget view params
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

                //get the touch location coordinates
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Arms a 600 ms long-press flag and saves the remove image's size so
                        // ACTION_UP can restore it. Returning true on DOWN is what makes Android
                        // deliver the MOVE and UP events of the same gesture to this listener.
                        time_start = System.currentTimeMillis();
                        handler_longClick.postDelayed(runnable_longClick, 600);

                        remove_img_width = remove_image_view.getLayoutParams().width;
                        remove_img_height = remove_image_view.getLayoutParams().height;

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        //remember the initial position.
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        return true;


                    // Cancelling the pending runnable stops a long press from being flagged after
                    // the finger has already lifted.
                    case MotionEvent.ACTION_UP:
                        isLongClick = false;
                        removeFloatingWidgetView.setVisibility(View.GONE);
                        remove_image_view.getLayoutParams().height = remove_img_height;
                        remove_image_view.getLayoutParams().width = remove_img_width;
                        handler_longClick.removeCallbacks(runnable_longClick);

                        // Chooses the child layout from the release x compared with half the
                        // screen width. On a 1080-pixel screen, release at x=700 uses the
                        // right-side arrangement, with the icon pushed in by a left margin.
                        // Release at x=300 uses the left one, with the icon aligned to the start.
                        if (x_cord > (getResources().getDisplayMetrics().widthPixels / 2)) {

                            int resolution = getResources().getDisplayMetrics().widthPixels;

                            Log.e("AAA", "Greater X");
                            LinearLayout.LayoutParams gh = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh.leftMargin = 100 * resolution / 1080;
                            // One device brand, matched by name, gets no top margin on the play
                            // button. Every other brand gets 30 pixels on a 1080 basis.
                            if (!Build.BRAND.equalsIgnoreCase("letv")) {
                                gh.topMargin = 30 * resolution / 1080;
                            }
                            play_pause_btn.setLayoutParams(gh);

                            LinearLayout.LayoutParams gh1 = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh1.rightMargin = 30 * resolution / 1080;
                            gh1.gravity = Gravity.CENTER;
                            screenshot_btn.setLayoutParams(gh1);

                            LinearLayout.LayoutParams gh2 = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh2.leftMargin = 100 * resolution / 1080;
                            gh2.topMargin = 30 * resolution / 1080;
                            btnsetting.setLayoutParams(gh2);

                            // Icon size is 186x180 on the 1080 basis. The left margin of 170
                            // pixels places the icon to the right of the area used by the timer on
                            // this side.
                            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(186 * resolution / 1080, 180 * resolution / 1080);
                            p1.leftMargin = 170 * resolution / 1080;
                            p1.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsed_iv.setLayoutParams(p1);

                            RelativeLayout.LayoutParams vv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            vv.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsedView.setLayoutParams(vv);


                            RelativeLayout.LayoutParams vvv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            vvv.leftMargin = 210 * resolution / 1080;
                            vvv.topMargin = 60 * resolution / 1080;
                            chronometer.setLayoutParams(vvv);


                        } else {
                            Log.e("AAA", "Smaller X");

                            int resolution = getResources().getDisplayMetrics().widthPixels;

                            LinearLayout.LayoutParams gh = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh.leftMargin = 100 * resolution / 1080;
                            if (!Build.BRAND.equalsIgnoreCase("letv")) {
                                gh.topMargin = 30 * resolution / 1080;
                            }
                            play_pause_btn.setLayoutParams(gh);

                            LinearLayout.LayoutParams gh1 = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh1.leftMargin = 230 * resolution / 1080;
                            gh1.gravity = Gravity.CENTER;
                            screenshot_btn.setLayoutParams(gh1);

                            LinearLayout.LayoutParams gh2 = new LinearLayout.LayoutParams(130 * resolution / 1080, 130 * resolution / 1080);
                            gh2.leftMargin = 100 * resolution / 1080;
                            gh2.topMargin = 30 * resolution / 1080;
                            btnsetting.setLayoutParams(gh2);

                            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(186 * resolution / 1080, 180 * resolution / 1080);
                            p1.addRule(RelativeLayout.ALIGN_PARENT_START);
                            collapsed_iv.setLayoutParams(p1);

                            RelativeLayout.LayoutParams vv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            vv.addRule(RelativeLayout.CENTER_VERTICAL);
                            collapsedView.setLayoutParams(vv);


                            RelativeLayout.LayoutParams vvv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            vvv.addRule(RelativeLayout.CENTER_IN_PARENT);
                            vvv.addRule(RelativeLayout.CENTER_VERTICAL);
                            chronometer.setLayoutParams(vvv);

                        }

                        // When this flag is set, the service stops and the snap code below is
                        // skipped entirely.
                        if (inBounded) {
                            stopSelf();
                            inBounded = false;
                            break;
                        }

                        //A short tap without movement counts as a click on the widget
                        int diffX = x_cord - x_init_cord;
                        int diffY = y_cord - y_init_cord;
                        // Both axes must stay within 4 pixels. A move of 3 right and 2 up still
                        // counts as a tap, while 5 pixels in either direction makes the gesture a
                        // drag.
                        if (Math.abs(diffX) < 5 && Math.abs(diffY) < 5) {
                            time_end = System.currentTimeMillis();
                            //Also check the difference between start time and end time should be less than 300ms
                            if ((time_end - time_start) < 300) {
                                onFloatingWidgetClick();
                            }
                        }
                        // The vertical target is the saved y plus the finger's offset, clamped to
                        // the range from 0 to screen height minus widget height minus status bar.
                        // For example, with a 1920-pixel screen, a 200-pixel widget and a 66-pixel
                        // bar, the largest allowed y is 1654.
                        y_cord_Destination = y_init_margin + diffY;

                        int barHeight = getStatusBarHeight();
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (mFloatingWidgetView.getHeight() + barHeight) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (mFloatingWidgetView.getHeight() + barHeight);
                        }

                        // Only the params object is changed here. The clamped y reaches the screen
                        // when resetPosition's animation next calls updateViewLayout with the
                        // widget's params.
                        layoutParams.y = y_cord_Destination;

                        // The horizontal snap starts from the finger's raw release x, not from the
                        // window's own x.
                        inBounded = false;
                        resetPosition(x_cord);
                        return true;


                    // The window follows the finger without clamping. Down at x=300 with a saved x
                    // of 0, then moving to x=420, gives params.x = 120. Each move event triggers
                    // one updateViewLayout.
                    case MotionEvent.ACTION_MOVE:
                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        x_cord_Destination = x_init_margin + x_diff_move;
                        y_cord_Destination = y_init_margin + y_diff_move;

                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;


                        //Set the layout params
                        mWindowManager.updateViewLayout(mFloatingWidgetView, layoutParams);
                        return true;


                    case MotionEvent.ACTION_OUTSIDE:
                        //Hide the expanded view on an outside touch
                        collapsedView.setVisibility(View.VISIBLE);

                        Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                        expandedView.startAnimation(zoomOut);
                        expandedView.setVisibility(View.INVISIBLE);

                        return true;
                }
                // Other actions, such as a cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * Every listener set here is this service, so all these buttons meet in onClick. The collapsed
     * icon is not among them; taps on it arrive through the touch listener and
     * onFloatingWidgetClick instead.
     */
    private void implementClickListeners() {
        // the button CLOSE/HIDE
        mFloatingWidgetView.findViewById(R.id.close_expanded_view).setOnClickListener(this);

        //Floating image button hides the expanded view
        floatingButton.setOnClickListener(this);

        // the button PLAY/ PAUSE
        play_pause_btn.setOnClickListener(this);

        mFloatingWidgetView.findViewById(R.id.btnsetting).setOnClickListener(this);
        mFloatingWidgetView.findViewById(R.id.screenshot).setOnClickListener(this);
    }

    private IBinder binder = new ServiceBinder();

    /**
     * Clients that bind receive this binder, cast it, and call getService to reach the running
     * service instance directly.
     */
    public class ServiceBinder extends Binder {
        public FloatingControlService getService() {
            return FloatingControlService.this;
        }
    }

    /**
     * Simple holder for raw pixel data. isValid is false when the buffer is null, has zero
     * capacity or zero limit, or when either dimension is not positive. bpp is not checked.
     */
    final static class Screenshot {
        public Buffer pixels;
        public int width;
        public int height;
        public int bpp;

        public boolean isValid() {
            return pixels != null && pixels.capacity() != 0 && pixels.limit() != 0 && width > 0 && height > 0;
        }
    }

    /**
     * Ends a capture by releasing the virtual display and dropping the reader and listener
     * references, so the next getScreenShot builds a fresh set. It is called from doFinally in
     * shotScreen.
     */
    private void finalRelease() {
        if (mVirtualDisplay != null)
            mVirtualDisplay.release();
        if (mImageReader != null)
            mImageReader = null;
        if (mImageListener != null)
            mImageListener = null;

    }

    /**
     * Turns the media scanner's callback into a Flowable. On success it emits the scanned path
     * once and then completes. If the scan reports a null Uri, it ends with an error that includes
     * the path.
     */
    private Flowable<String> updateScan(String fileName) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<String> emitter) throws Exception {
                String filesToScan[] = {fileName};
                mScanListener = new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("AAA", "check scan file: " + Thread.currentThread().toString());
                        if (uri == null) {
                            emitter.onError(new Throwable("Scan fail" + path));
                        } else {
                            emitter.onNext(path);
                            emitter.onComplete();
                        }
                    }
                };
                // Passing null MIME types lets the scanner infer the type from the file's ".png"
                // extension.
                MediaScannerConnection.scanFile(getApplicationContext(), filesToScan, null, mScanListener);
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * Capture pipeline: take one screen Image, convert it to a Bitmap on an io thread, pair it
     * with a free file name, write the PNG, media-scan it, then report the result on the main
     * thread with a toast. Each source emits at most one item, so zipWith pairs exactly one bitmap
     * with one name.
     */
    private void shotScreen() {
        // Subscribing on the main thread matters because getScreenShot registers its image
        // listener with a null Handler, and such a listener runs on the calling thread's Looper.
        getScreenShot()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<Image, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull Image image) throws Exception {
                        return createBitmap(image);
                    }
                })
                .zipWith(createFile(), new BiFunction<Bitmap, String, String>() {
                    @Override
                    public String apply(@NonNull Bitmap bitmap, @NonNull String fileName) throws IOException {
                        writeFile(bitmap, fileName);
                        return fileName;
                    }
                })
                .flatMap(new Function<String, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(@NonNull String fileName) {
                        return updateScan(fileName);
                    }
                })
                .observeOn(Schedulers.io())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        Log.d("AAA", "check do finally: " + Thread.currentThread().toString());
                        finalRelease();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit, so the single path is never held back by
                        // backpressure.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(String filePath) {
                        Log.d("AAA", "onNext: " + filePath);
                        Toast.makeText(getApplicationContext(), "Success: " + filePath, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable s) {
                        Log.w("AAA", "onError: ", s);
                        Toast.makeText(getApplicationContext(), "Error: " + s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("AAA", "onComplete");
                    }
                });
    }

    /**
     * Writes a lossless PNG; Android ignores the quality argument for PNG. The bitmap is recycled
     * right after the write to free its pixel memory, so it must not be used after this call.
     */
    private void writeFile(Bitmap bmp, String filePath) throws IOException {
        Log.d("AAA", "check write file: " + Thread.currentThread().toString());
        FileOutputStream fos = new FileOutputStream(filePath);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        bmp.recycle();
    }

    /**
     * Picks the first unused name in the ScreenShots folder under the app-named directory at the
     * root of external storage. The name is the day's date followed by an index. If the _0 and _1
     * files for that day exist, the loop stops at index 2. The work runs on an io thread.
     */
    private Flowable<String> createFile() {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<String> emitter) {
                Log.d("AAA", "check create filename: " + Thread.currentThread().toString());
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString()
                        + "/" + getApplication().getResources().getString(R.string.app_name), "ScreenShots");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        // Returning here means no name is emitted, so zipWith never fires and the
                        // chain ends with this error.
                        emitter.onError(new Throwable("failed to create file storage directory."));
                        return;
                    }
                }
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                String mCurrentPhotoPath = mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + "_0.png";
                File file = new File(mCurrentPhotoPath);

                int index = 0;
                while (file.exists()) {
                    index++;
                    mCurrentPhotoPath = mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + "_" + index + ".png";
                    file = new File(mCurrentPhotoPath);
                }
                emitter.onNext(mCurrentPhotoPath);
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io());
    }


    /**
     * Sizes the capture to the display's real size, which includes system bars. The Flowable sets
     * up a reader, a mirroring virtual display and a listener when subscribed. Its single emission
     * is the first available frame, after which the stream completes.
     */
    private Flowable<Image> getScreenShot() {

        Point screenSize = new Point();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealSize(screenSize);


        return Flowable.create(new FlowableOnSubscribe<Image>() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void subscribe(@NonNull FlowableEmitter<Image> emitter) {

                // Each pixel takes 4 bytes in RGBA_8888. The reader holds at most 2 frames at
                // once, which is why createBitmap closes each Image.
                mImageReader = ImageReader.newInstance(screenSize.x, screenSize.y, PixelFormat.RGBA_8888, 2);

                // The virtual display mirrors the screen into the reader's surface. This needs
                // mMediaProjection to be non-null, and onCreate copies it from the recorder
                // activity only once.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("cap",
                        screenSize.x, screenSize.y, metrics.densityDpi,

                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(), null, null);

                mImageListener = new ImageReader.OnImageAvailableListener() {
                    Image image = null;

                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        try {
                            image = reader.acquireLatestImage();
                            Log.d("AAA", "check reader: " + Thread.currentThread().toString());
                            if (image != null) {
                                emitter.onNext(image);
                                emitter.onComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(new Throwable("ImageReader error"));
                        }
                        // Removing the listener after the first callback stops later mirrored
                        // frames from reaching an emitter that has already completed.
                        mImageReader.setOnImageAvailableListener(null, null);
                    }
                };
                mImageReader.setOnImageAvailableListener(mImageListener, null);
            }
        }, BackpressureStrategy.DROP);
    }

    /**
     * Copies the first plane into a bitmap. copyPixelsFromBuffer expects tightly packed rows, but
     * the plane's rows may carry padding. The bitmap is therefore widened by the padding divided
     * by the pixel stride. For example, width 1080, pixel stride 4 and row stride 4352 give 32
     * bytes of padding, which is 8 extra pixels, so the bitmap is 1088 wide.
     */
    private Bitmap createBitmap(Image image) {
        Log.d("AAA", "check create bitmap: " + Thread.currentThread().toString());
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * image.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Closing the Image returns its buffer to the reader; the pixels have already been copied
        // into the bitmap.
        image.close();
        return bitmap;
    }

    /**
     * Returns the display rotation in degrees: 0, 90, 180 or 270. It calls getRotation through
     * reflection. If that method is missing, it falls back to orientation and returns 0 for
     * portrait and 90 for anything else, including square. Any other failure gives 0.
     */
    private int getScreenRotation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = 0;
        try {
            Method method = display.getClass().getMethod("getRotation");
            rotation = (Integer) method.invoke(display);
        } catch (NoSuchMethodException ex) {
            int orientation = display.getOrientation();
            if (orientation == 0) {
                Configuration cfg = this.getResources().getConfiguration();
                orientation = cfg.orientation;
                if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                    if (display.getWidth() == display.getHeight())
                        orientation = Configuration.ORIENTATION_SQUARE;
                    else
                        orientation = display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                }
            }
            return orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 90;
        } catch (Exception ex) {
            rotation = 0;
        }

        switch (rotation) {
            case Surface.ROTATION_0: // portrait
                rotation = 0;
                break;
            case Surface.ROTATION_90: // landscape left
                rotation = 90;
                break;
            case Surface.ROTATION_180: // reverse portrait
                rotation = 180;
                break;
            case Surface.ROTATION_270: // reverse landscape
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    /**
     * Reads the saved path before calling stopRecorder, which sets the shared recorder to null.
     * Swapping these two steps would dereference null. The method then stops the MyFloatingCamera
     * service, checks the camera switch in COM_ALMEVIK_VmainActivity, and shows the saved path
     * using the caller's context.
     */
    public void stopRecordingAndOpenFile(Context context) {


        File file;
        file = new File(COM_ALMEVIK_VmainActivity.mRecorder.getSavedPath());

        stopRecorder();

        stopService(new Intent(getApplicationContext(), MyFloatingCamera.class));


        COM_ALMEVIK_VmainActivity.mShowCam.setChecked(true);
        Toast.makeText(context, "Recorder stopped!\n Saved file " + file, Toast.LENGTH_LONG).show();
    }





    /**
     * Runs on every start request. With START_STICKY, the system may restart the service with a
     * null intent, which is why the intent is checked before reading the "ss" extra. The LOCK
     * receiver is registered here and unregistered in onDestroy.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ss".equals(intent.getStringExtra("FloatingControlService"))) {
            shotScreen();
        }

        registerReceiver(receiver, new IntentFilter("LOCK"));

        // Tapping the notification opens COM_ALMEVIK_VmainActivity, using request code 0 and no
        // PendingIntent flags.
        PendingIntent stop_pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, COM_ALMEVIK_VmainActivity.class), 0);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists is allowed, so repeated starts
            // reuse the same high-importance channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);

            mNotificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(notificationChannel);
            // startForeground needs a non-zero id, and the process id always satisfies that. The
            // notification tap opens COM_ALMEVIK_VmainActivity.
            startForeground(Process.myPid(), new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Floating Screen Recorder")
                    .setContentText("is running")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(stop_pendingIntent)
                    .build());
        } else {
            // Before API 26 there are no channels, so the notification is built without one.
            startForeground(Process.myPid(), new NotificationCompat.Builder(this)
                    .setContentTitle("Floating Screen Recorder")
                    .setContentText("is running")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(stop_pendingIntent)
                    .build());
        }
        return START_STICKY;
    }

    /**
     * Clears the shared notification list, quits the shared recorder if one exists, and resets the
     * main activity's button icon. It then unregisters the stop receiver. The catch absorbs the
     * IllegalArgumentException that unregisterReceiver throws when the receiver was never
     * registered.
     */
    private void stopRecorder() {
        COM_ALMEVIK_VmainActivity.mNotifications.clear();
        if (COM_ALMEVIK_VmainActivity.mRecorder != null) {

            COM_ALMEVIK_VmainActivity.mRecorder.quit();

        }
        COM_ALMEVIK_VmainActivity.mRecorder = null;
        COM_ALMEVIK_VmainActivity.mButton.setImageResource(R.mipmap.ic_launcher);
        try {
            unregisterReceiver(mStopActionReceiver);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Registered only when the play/pause button starts a recording, and unregistered by
     * stopRecorder. Matching on the action string means an intent with any other action is
     * ignored.
     */
    private BroadcastReceiver mStopActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.videobuddyx.action.STOP".equals(intent.getAction()))
                stopRecordingAndOpenFile(context);
        }
    };

    /**
     * Snaps to the left when x is at or below half the screen width. On a 1080-pixel screen, x=540
     * goes left and x=541 goes right.
     */
    public void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            moveToLeft(x_cord_now);
        } else {
            isLeft = false;
            moveToRight(x_cord_now);
        }
    }

    /**
     * Animates x from the given value to 0 over 500 ms, ticking every 5 ms. step is the elapsed
     * time divided by 5, from 0 to 100, so x falls linearly. For example, from 400 with 250 ms
     * remaining, step is 50 and x is 200. onFinish sets exactly 0 because the ticks may not land
     * on the final step.
     */
    private void moveToLeft(int current_x_cord) {
        final int x = szWindow.x;
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = (int) (current_x_cord - current_x_cord * step / 100);
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }

            public void onFinish() {
                mParams.x = 0;
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }
        }.start();
    }

    /**
     * Animates x toward the screen width minus the widget's width. For example, with a 1080
     * screen, a 200-pixel widget and release at 700, step 50 gives 700 + (880 - 700) * 50 / 100 =
     * 790. onFinish pins x at 880.
     */
    private void moveToRight(int current_x_cord) {
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = (int) (current_x_cord + (szWindow.x - mFloatingWidgetView.getWidth() - current_x_cord) * step / 100);
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }

            public void onFinish() {
                mParams.x = szWindow.x - mFloatingWidgetView.getWidth();
                mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
            }
        }.start();
    }

    /**
     * Takes the status bar as a fixed 25 dp and rounds up to whole pixels. At density 2.625 that
     * is 65.625, which gives 66.
     */
    public int getStatusBarHeight() {
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Recomputes szWindow for the new orientation, then keeps the widget on screen. In landscape
     * it lowers y so the widget fits above the bottom, and re-snaps any widget not at the left
     * edge. In portrait it re-snaps only when x lies beyond the new width. Passing szWindow.x to
     * resetPosition always chooses the right edge.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Update the width and Height of screen in Point variable, szWindow
        getWindowManagerDefaultDisplay();

        //Update the position of Floating Widget

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();
        //Configuration.ORIENTATION_LANDSCAPE = 2
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (params.y + (mFloatingWidgetView.getHeight() + getStatusBarHeight()) > szWindow.y) {
                params.y = szWindow.y - (mFloatingWidgetView.getHeight() + getStatusBarHeight());
                mWindowManager.updateViewLayout(mFloatingWidgetView, params);
            }
            if (params.x != 0 && params.x < szWindow.x) {
                resetPosition(szWindow.x);
            }

        }
        //Configuration.ORIENTATION_PORTRAIT = 1
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (params.x > szWindow.x) {
                resetPosition(szWindow.x);
            }
        }

    }


    /*  on Floating Widget Click: stops a running recording, otherwise shows or hides the view with buttons
     */
    @SuppressLint("WrongConstant")
    public void onFloatingWidgetClick() {
        // With a recording active, a tap on the icon stops it the same way the play/pause button's
        // second branch does. It additionally stops the timer and sets its base to the current
        // time, so the next start shows zero.
        if (flag1 == 1) {
            flag1 = 0;
            collapsedView.setVisibility(View.VISIBLE);
            Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
            expandedView.startAnimation(zoomOut);
            expandedView.setVisibility(View.INVISIBLE);
            play_pause_btn.setImageResource(R.drawable.recorder_btn);
            collapsed_iv.setImageResource(R.drawable.video_btn);


            Intent intent = new Intent(getApplication(), COM_ALMEVIK_FloatingPlayTrans.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FloatingControlService", "stop");

            Utils123.flagForFloating = "stop";
            Utils123.bolflag = false;
            chronometer.setVisibility(View.GONE);
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
            startActivity(intent);

        } else if (expandedView.getVisibility() != View.VISIBLE) {
            collapsedView.setVisibility(View.VISIBLE);
            Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fadein);
            expandedView.startAnimation(slide_up);
            expandedView.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.GONE);
        } else {
            collapsedView.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.GONE);
            Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
            expandedView.startAnimation(zoomOut);
            expandedView.setVisibility(View.INVISIBLE);

        }


    }

    /**
     * Removes both overlay windows, unregisters the LOCK receiver registered in onStartCommand,
     * and frees the tone generator.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingWidgetView != null) mWindowManager.removeView(mFloatingWidgetView);
        if (removeFloatingWidgetView != null) mWindowManager.removeView(removeFloatingWidgetView);
        unregisterReceiver(receiver);
        beeper.release();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The platform calls onUnbind once every client has unbound, so the service stops itself at
     * that point.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf();
        return super.onUnbind(intent);
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            // FLAG_ACTIVITY_NEW_TASK is required when a Service, rather than an Activity, starts
            // an activity.
            case R.id.btnsetting:
                Intent i = new Intent(getApplication(), COM_ALMEVIK_CreationActivity.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);

                Log.e("floating", "setting");
                break;
            case R.id.btnstop:

                // The play/pause button alternates between start (flag1 0 → 1) and stop (flag1 1 →
                // 0). Each press collapses the panel and hands the action to
                // COM_ALMEVIK_FloatingPlayTrans.
                if (flag1 == 0) {
                    flag1 = 1;
                    collapsedView.setVisibility(View.VISIBLE);
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                    expandedView.startAnimation(zoomOut);
                    expandedView.setVisibility(View.INVISIBLE);

                    collapsed_iv.setImageResource(R.drawable.timing_button);


                    Intent intent = new Intent(getApplication(), COM_ALMEVIK_FloatingPlayTrans.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FloatingControlService", "start");

                    Utils123.flagForFloating = "start";
                    Utils123.bolflag = true;
                    // The stop receiver is registered only on this start path. stopRecorder
                    // unregisters it.
                    registerReceiver(mStopActionReceiver, new IntentFilter("com.example.videobuddyx.action.STOP"));

                    chronometer.setVisibility(View.VISIBLE);

                    startActivity(intent);
                } else if (flag1 == 1) {

                    flag1 = 0;
                    collapsedView.setVisibility(View.VISIBLE);
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                    expandedView.startAnimation(zoomOut);
                    expandedView.setVisibility(View.INVISIBLE);
                    play_pause_btn.setImageResource(R.drawable.recorder_btn);
                    collapsed_iv.setImageResource(R.drawable.video_btn);


                    Intent intent = new Intent(getApplication(), COM_ALMEVIK_FloatingPlayTrans.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FloatingControlService", "stop");

                    Utils123.flagForFloating = "stop";
                    Utils123.bolflag = false;
                    chronometer.setVisibility(View.GONE);

                    startActivity(intent);
                }

                Log.e("floating", "stop");

                break;
            // Collapses the panel; the widget and any recording keep running.
            case R.id.close_expanded_view:
                collapsedView.setVisibility(View.VISIBLE);
                Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                expandedView.startAnimation(zoomOut);
                expandedView.setVisibility(View.INVISIBLE);


                break;
            // The same collapse as the close button. The LOCK broadcast also reaches this case
            // through performClick.
            case R.id.floating_widget_image_view:
                collapsedView.setVisibility(View.VISIBLE);
                Animation zoomOut1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                expandedView.startAnimation(zoomOut1);
                expandedView.setVisibility(View.INVISIBLE);

                break;

            case R.id.screenshot:
                // The panel fades out before the capture activity is started.
                collapsedView.setVisibility(View.VISIBLE);
                Animation zoomOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                expandedView.startAnimation(zoomOut2);
                expandedView.setVisibility(View.INVISIBLE);


                // The screenshot is handed to COM_ALMEVIK_ScreenCapture, with "ss" stored in
                // flagForFloating before the start.
                Intent sc = new Intent(getApplication(), COM_ALMEVIK_ScreenCapture.class);
                sc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sc.putExtra("FloatingControlService", "ss");

                Utils123.flagForFloating = "ss";
                startActivity(sc);

                break;

        }
    }
}
