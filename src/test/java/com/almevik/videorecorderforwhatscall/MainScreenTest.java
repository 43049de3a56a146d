/*
 * Robolectric tests for the main screen: tab switching, the Start control, and the recordings and
 * screenshots grids. Fixture files are created under external storage ScreenRec/<folder> with
 * chosen modification times, and their durations are registered with ShadowMediaPlayer, so lengths
 * can be read without real media. The tests wait through Host.waitFor because the recordings list
 * is built off the main thread, and one test pins that scan's progress with latches.
 */
package com.almevik.videorecorderforwhatscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almevik.videorecorderforwhatscall.Fragments.ScreenRecorderTabFragment;
import com.almevik.videorecorderforwhatscall.Fragments.ScreenShotTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 2, 3 and 4: the main screen, its two tabs and what a tap on a file opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Creates an empty file with the given modification time and registers durationMs as its media
     * length; screenshots pass 0 because they are never played.
     */
    static File file(String folder, String name, long modified, int durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ScreenRec/" + folder);
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f;
    }

    static RecyclerView grid(COM_ALMEVIK_RecorderActivity main, Class<? extends Fragment> tab) throws Exception {
        // A one-element array lets the lambda hand the found grid back out.
        RecyclerView[] grid = new RecyclerView[1];
        Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A grid is only taken from a fragment of the wanted tab whose view exists, so the
                // wait spans the fragment's creation.
                if (tab.isInstance(f) && f.getView() != null) grid[0] = f.getView().findViewById(R.id.gridview);
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    static String label(RecyclerView grid, int position) {
        // The same text view holds a length for recordings and a file name for screenshots.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.timing)).getText().toString();
    }

    @Test
    public void tabsSwitchAndStartOpensTheRecorderControl() {
        COM_ALMEVIK_RecorderActivity main = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager has two pages, recordings at index 0 and screenshots at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        main.findViewById(R.id.tab_screenshots).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab_recordings).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.start).performClick();
        assertEquals(COM_ALMEVIK_VmainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingsAreListedNewestFirstAndATapPlaysOne() throws Exception {
        // 65_000 ms is 1 min 5 s, shown as 01:05; 3_725_000 ms is 3725 s, i.e. 62 min 5 s, shown
        // as 62:05, so minutes go past 59.
        File older = file("Screen Recorder", "a.mp4", 1_000_000L, 65_000);
        File newer = file("Screen Recorder", "b.mp4", 2_000_000L, 3_725_000);
        // temp.mp4 is the newest file, yet it is expected to be deleted and left out of the list.
        File temp = file("Screen Recorder", "temp.mp4", 3_000_000L, 1_000);
        // c.mp4 has no registered media info, so reading its length fails; it still has to be
        // listed, last as the oldest, with 00:00.
        File notMedia = new File(older.getParentFile(), "c.mp4");
        notMedia.createNewFile();
        notMedia.setLastModified(500_000L);
        COM_ALMEVIK_RecorderActivity main = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup().get();
        RecyclerView grid = grid(main, ScreenRecorderTabFragment.class);
        // Three items, because temp.mp4 is dropped; waiting for position 2 makes sure every row is
        // bound.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        assertFalse("a temp file is deleted", temp.exists());
        assertEquals("62:05", label(grid, 0));
        assertEquals("01:05", label(grid, 1));
        assertEquals("a file that is not media has no length", "00:00", label(grid, 2));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(COM_ALMEVIK_Video_Player_Activity.class.getName(), play.getComponent().getClassName());
        // Tapping the newest row starts the player with that file's absolute path in the "path"
        // extra, and the other files are left in place.
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("path"));
        assertTrue(older.exists());
    }

    @Test
    public void theGridShowsOnlyWholeScansAndAScanQueuedBeforeTheTabGoesStillRuns() throws Exception {
        file("Screen Recorder", "a.mp4", 1_000_000L, 1_000);
        file("Screen Recorder", "b.mp4", 2_000_000L, 1_000);
        // the media's part, off the main thread: the first scan waits at its first file until the tab is
        // resumed, and at its second file until the test goes on
        Thread mainThread = Thread.currentThread();
        AtomicInteger opened = new AtomicInteger();
        CountDownLatch resumed = new CountDownLatch(1), atSecond = new CountDownLatch(1), goOn = new CountDownLatch(1);
        // Players created on the main thread are ignored; only the background scan is counted and
        // held.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (Thread.currentThread() == mainThread) return;
            try {
                int n = opened.incrementAndGet();
                // The scan's first file waits until the tab has been resumed.
                if (n == 1) resumed.await();
                if (n == 2) {
                    atSecond.countDown();
                    // The second file signals the test and then holds the scan half done.
                    goOn.await();
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<COM_ALMEVIK_RecorderActivity> main = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup();
        RecyclerView grid = grid(main.get(), ScreenRecorderTabFragment.class);
        resumed.countDown();
        atSecond.await();
        // With one file read and the scan paused, the adapter has to be empty still: the list
        // reaches the grid whole or not at all.
        assertEquals("no half-read list reaches the grid", 0, grid.getAdapter().getItemCount());
        // The activity is torn down while the scan is still held.
        main.pause().stop().destroy();
        goOn.countDown();
        // Four players in all, two for each of two scans: a scan queued before the tab went away
        // still runs to its end.
        Host.waitFor(() -> opened.get() == 4);
    }

    @Test
    public void screenshotsAreListedNewestFirstAndATapShowsOne() throws Exception {
        // Screenshots need no media length, so their duration is 0.
        file("ScreenShots", "2026-01-01_0.png", 1_000_000L, 0);
        File newer = file("ScreenShots", "2026-01-02_0.png", 2_000_000L, 0);
        COM_ALMEVIK_RecorderActivity main = Robolectric.buildActivity(COM_ALMEVIK_RecorderActivity.class).setup().get();
        // Switching to the screenshots tab lets its fragment create its view.
        main.findViewById(R.id.tab_screenshots).performClick();
        RecyclerView grid = grid(main, ScreenShotTabFragment.class);
        // Screenshots are listed on resume with no background scan, so the wait only covers the
        // adapter being set and row 1 being bound.
        Host.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        // The labels are file names, newest modification time first.
        assertEquals("2026-01-02_0.png", label(grid, 0));
        assertEquals("2026-01-01_0.png", label(grid, 1));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(COM_ALMEVIK_ViewImageActivity.class.getName(), show.getComponent().getClassName());
        // The viewer is expected to receive this exact value under the "Jarvis" key, alongside the
        // image path.
        assertEquals("OLVSIRSLIOS_MyCreation", show.getStringExtra("Jarvis"));
        assertEquals(newer.getAbsolutePath(), show.getStringExtra("image"));
    }
}
