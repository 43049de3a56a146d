/*
 * Plays one video file full screen, with back, share and delete buttons at the top and a play bar
 * at the bottom. onCreate sets the window flags, then init binds the views, takes the path from
 * the "path" extra or from Utils123.video_path, starts playback and the 10 ms refresh loop, and
 * grabs a frame. clicks then wires the buttons, and setLayout sizes the bars from the screen size.
 * onPause and the play button swap that frame in and out as the video's background, and the
 * refresh loop runs on seekHandler until onDestroy removes it.
 */
package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.almevik.videorecorderforwhatscall.Helper.Utils123;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class COM_ALMEVIK_Video_Player_Activity extends Activity {

    VideoView bg_video;
    LinearLayout top_bar, play_lay;
    RelativeLayout center_lay;
    ImageView back, share, delete, play_pause;
    Context mContext;
    TextView title, start_time, end_time;
    SeekBar player_seek;
    /**
     * The file path used for playback, sharing, deletion and the frame grab.
     */
    String new_url;
    int width, height;
    /**
     * A frame from near the start of the video, shown behind the player while it is paused.
     */
    Bitmap bitmap;
    Typeface font;
    Handler seekHandler;
    /**
     * run only calls seekUpdation, which posts run again, and this forms the refresh loop.
     */
    Runnable run = new Runnable() {
        public void run() {
            seekUpdation();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.com_almevik_video_player);
        mContext = this;
        init();
        clicks();
        setLayout();
    }

    private void clicks() {
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(new_url).getAbsolutePath()));
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                startActivity(Intent.createChooser(sharingIntent, "Share Video"));
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the frame that onPause set, so the video itself shows once playback
                // resumes.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play);
                    return;
                }
                bg_video.start();
                play_pause.setImageResource(R.drawable.pause);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses playback and shows the frame before the file is deleted, and the toast
                // appears only when delete returns true. The recorder instance held in
                // COM_ALMEVIK_RecorderActivity.startupactivity is then finished and a new one is
                // started in its place.
                onPause();
                if (new File(new_url).delete()) {
                    Toast.makeText(mContext, "File Deleted", Toast.LENGTH_LONG).show();
                }
                COM_ALMEVIK_RecorderActivity.startupactivity.finish();
                startActivity(new Intent(mContext, COM_ALMEVIK_RecorderActivity.class));
                finish();
            }
        });
    }

    private void init() {
        seekHandler = new Handler();
        bg_video = findViewById(R.id.bg_video);
        top_bar = findViewById(R.id.top_bar);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        // The bar only shows progress: it is disabled so it can't be dragged, and no change
        // listener is set on it.
        player_seek.setEnabled(false);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        new_url = getIntent().getStringExtra("path");
        // Used when the activity starts without the "path" extra.
        if (new_url == null) {
            new_url = Utils123.video_path;
        }
        bg_video.setVideoPath(new_url);
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play);
                player_seek.setProgress(0);
                // On completion the icon and the bar go back to the start, and another refresh is
                // queued.
                seekHandler.postDelayed(run, 10);
            }
        });
        bg_video.start();
        seekUpdation();
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new_url);
            // getFrameAtTime takes microseconds, so 1000 means 1 ms into the video. If any step
            // fails, the exception is dropped and bitmap stays null.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.toString();
        }
    }

    public void onPause() {
        bg_video.pause();
        // Shows the stored frame as the background and switches the icon to play, so the next tap
        // resumes playback.
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    public void setLayout() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // Heights are scaled from the 1920 design height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 152) / 1920);
        top_bar.setLayoutParams(params);
        // Icons are square and sized by width alone at 90/1080 of the screen width; e.g. 60x60 on
        // a 720-pixel-wide screen.
        LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams((w * 90) / 1080, (w * 90) / 1080);
        back.setLayoutParams(icon);
        delete.setLayoutParams(icon);
        share.setLayoutParams(icon);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 196) / 1920);
        // The controls stay pinned to the bottom.
        playParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(playParams);
        // The play button is 100/1080 of the screen width on each side; e.g. 133x133 on a
        // 1440-pixel-wide screen.
        RelativeLayout.LayoutParams play = new RelativeLayout.LayoutParams((w * 100) / 1080, (w * 100) / 1080);
        play_pause.setLayoutParams(play);
    }

    /**
     * Refreshes the time labels and the seek bar, then reposts itself every 10 ms until onDestroy
     * removes it.
     */
    public void seekUpdation() {
        // The maximum is the duration in milliseconds, which matches the progress set from
        // getCurrentPosition, also in milliseconds.
        player_seek.setMax(bg_video.getDuration());
        // The seconds are those within the current minute; e.g. 125000 ms gives 2 minutes and
        // 125-120=5 seconds, shown as "02:05".
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    public void onBackPressed() {
        // Stops and releases the player before leaving; the seek runnable stops in onDestroy.
        bg_video.stopPlayback();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending run stops the loop, so it no longer updates the views after the
        // activity is gone.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }
}
