/*
 * Supplies the tab pages, building a new page each time FragmentStatePagerAdapter asks for one.
 * Position 0 gives the screen-recording list and position 1 gives the screenshot list.
 */
package com.almevik.videorecorderforwhatscall.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.almevik.videorecorderforwhatscall.Fragments.ScreenRecorderTabFragment;
import com.almevik.videorecorderforwhatscall.Fragments.ScreenShotTabFragment;

public class PagerAdapter extends FragmentStatePagerAdapter{
    int noOfTabs;
    public PagerAdapter(FragmentManager fm, int noOfTabs) {
        super(fm);
        this.noOfTabs=noOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                return new ScreenRecorderTabFragment();
            case 1:
                return new ScreenShotTabFragment();
            default:
                // Any other position yields null, so noOfTabs must not exceed 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return noOfTabs;
    }
}
