/*
 * Robolectric tests that drive the video player and the image viewer through their buttons and
 * check what each click leaves behind: the VideoView state, the time labels and seek bar, the
 * share chooser's stream, the deleted file and the swapped main screen. Robolectric shadows supply
 * the media length, the playback position and the media store's output stream. Each delete test
 * builds a main screen first so that assertFreshMainScreen can check that the old instance
 * finishes and a new one starts.
 */
package com.almevik.videorecorderforwhatscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** Jobs 5 and 6: the video player and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewerTest {

    /** A delete finishes the old main screen and opens a fresh one. */
    static void assertFreshMainScreen(Activity from, Activity oldMain) {
        // The check needs three things: the old main screen finishing, the main screen class as
        // the caller's next started activity, and the caller finishing too. getNextStartedActivity
        // removes the intent it returns, so this check can only be made once per start.
        assertTrue(oldMain.isFinishing());
        assertEquals(COM_ALMEVIK_RecorderActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void playerPlaysPausesFollowsSharesAndDeletes() throws Exception {
        File video = MainScreenTest.file("Screen Recorder", "v.mp4", 1_000L, 125_000);
        // Built before the player so that an older main screen exists for the delete to finish.
        Activity oldMain = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup().get();
        ActivityController<COM_ALMEVIK_Video_Player_Activity> controller = Robolectric.buildActivity(COM_ALMEVIK_Video_Player_Activity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup();
        COM_ALMEVIK_Video_Player_Activity player = controller.get();
        VideoView videoView = player.findViewById(R.id.bg_video);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        // setup() runs the player through onCreate to onResume, so by now the "path" extra has
        // reached the VideoView and playback has started.
        assertEquals(video.getAbsolutePath(), shadowVideo.getVideoPath());
        assertTrue(videoView.isPlaying());

        // the media's part: its length and a position; the labels and the bar follow
        shadowVideo.setDuration(125_000);
        // Idling 20 ms of main-looper time lets the player's posted updater copy the position and
        // length into the views. 65,000 ms is 1 min 5 s, giving "01:05". 125,000 ms is 2 min 5 s,
        // giving "02:05". The seek bar holds the raw millisecond position.
        videoView.seekTo(65_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("01:05", ((TextView) player.findViewById(R.id.start_time)).getText().toString());
        assertEquals("02:05", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
        assertEquals(65_000, ((SeekBar) player.findViewById(R.id.player_seek)).getProgress());

        // Each click toggles playback, and the button then shows the action that the next click
        // would take: play while paused, pause while playing.
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, Host.shown(player.findViewById(R.id.play_pause)));
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, Host.shown(player.findViewById(R.id.play_pause)));

        player.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + video.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A delete removes the file, shows the "File Deleted" toast and replaces the main screen.
        player.findViewById(R.id.delete).performClick();
        assertFalse(video.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertFreshMainScreen(player, oldMain);
        controller.pause().stop().destroy();
        // Once the activity is destroyed, the seek handler must hold no pending post of the
        // player's run callback.
        assertFalse("the labels stop following", player.seekHandler.hasCallbacks(player.run));
    }

    /**
     * The decoder shadow lets the ImageView decode a file on SDK 35.
     */
    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void viewerShowsSharesAndDeletes() throws Exception {
        File image = MainScreenTest.file("ScreenShots", "s.png", 1_000L, 0);
        // Overwrites the test file with the play drawable's raw bytes so that the viewer has a
        // real PNG to decode.
        try (InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.play)) {
            Files.copy(png, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity oldMain = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup().get();
        Intent open = new Intent().putExtra("Jarvis", "OLVSIRSLIOS_MyCreation").putExtra("image", image.getAbsolutePath());
        COM_ALMEVIK_ViewImageActivity viewer = Robolectric.buildActivity(COM_ALMEVIK_ViewImageActivity.class, open).setup().get();
        // The ImageView's mUri field, read by reflection, holds the bare path parsed as a uri,
        // with no scheme.
        assertEquals(Uri.parse(image.getAbsolutePath()), ReflectionHelpers.getField(viewer.findViewById(R.id.viewImage), "mUri"));

        // the media store's part: the row that the insert makes takes the image's bytes
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Writes the resolver makes to row 1, the id the test expects from the share's insert,
        // land in this buffer.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(viewer.getContentResolver()).registerOutputStream(row, stored);
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The viewer shares the media store row, not the file path, and at least one byte of the
        // image must have been written into that row.
        assertEquals(row, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);

        viewer.findViewById(R.id.delete).performClick();
        assertFalse(image.exists());
        assertFreshMainScreen(viewer, oldMain);
    }

    @Test
    public void viewerSharesNoMissingImageAndBackClosesIt() {
        // The path names no existing file.
        Intent open = new Intent().putExtra("Jarvis", "OLVSIRSLIOS_MyCreation").putExtra("image", "/none.png");
        COM_ALMEVIK_ViewImageActivity viewer = Robolectric.buildActivity(COM_ALMEVIK_ViewImageActivity.class, open).setup().get();
        viewer.findViewById(R.id.share).performClick();
        // No chooser starts when the file is missing. The back button only finishes the viewer.
        assertNull("a missing image is not shared", shadowOf(viewer).getNextStartedActivity());
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
