package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.almevik.videorecorderforwhatscall.Adapter.PagerAdapter;
import com.almevik.videorecorderforwhatscall.Fragments.ScreenRecorderTabFragment;

/**
 * Main screen: the recordings and screenshots tabs, and the Start control that opens the recorder
 * control screen.
 */
public class COM_ALMEVIK_RecorderActivity extends FragmentActivity implements ScreenRecorderTabFragment.OnFragmentInteractionListener {

    /**
     * The screen capture the user granted; the floating service reads it when it is created.
     */
    public static MediaProjection mProjection;
    /**
     * The main screen in front, finished by the player and the viewer after a delete.
     */
    public static Activity startupactivity;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_almevik_activity_recorder);
        // Points at the most recently created main screen, so the player and viewer can finish it
        // after a delete.
        startupactivity = this;
        viewPager = findViewById(R.id.pager);
        // Two pages: recordings at index 0 and screenshots at index 1, matching the tab buttons
        // below.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), 2));
        findViewById(R.id.tab_recordings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab_screenshots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // Start only opens the recorder control, which asks for the permissions; nothing is
        // recorded from this screen.
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_ALMEVIK_RecorderActivity.this, COM_ALMEVIK_VmainActivity.class));
            }
        });
    }

    /**
     * Required by the recordings fragment's listener interface; this screen ignores the callback.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
