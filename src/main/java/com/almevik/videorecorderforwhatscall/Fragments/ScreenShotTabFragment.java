/*
 * Shows the screenshots folder as a two-column grid. The view is inflated once in onCreateView,
 * while onResume rescans the folder every time the tab comes back, so files added or removed
 * meanwhile appear. Each scan builds two parallel lists, absolute paths and file names at the same
 * index, and hands them to a fresh MyWorkSRAdapter.
 */
package com.almevik.videorecorderforwhatscall.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almevik.videorecorderforwhatscall.Adapter.MyWorkSRAdapter;
import com.almevik.videorecorderforwhatscall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the screenshots in the app's "ScreenShots" folder on external storage as a two-column grid,
 * newest first, labelled with their file names.
 */
public class ScreenShotTabFragment extends Fragment {
    RecyclerView gridview;

    public ScreenShotTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recordings tab layout is reused; only its gridview is needed here.
        View view = inflater.inflate(R.layout.com_almevik_fragment_screen_recorder_tab, container, false);
        gridview = view.findViewById(R.id.gridview);
        gridview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        File folder = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/ScreenShots");
        // listFiles returns null when the folder is missing or unreadable; the grid then gets an
        // adapter over two empty lists.
        File[] files = folder.listFiles();
        if (files != null) {
            // newest screenshots first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Descending by modification time: files modified at 2_000_000 and 1_000_000
                    // ms list the 2_000_000 one first; equal times keep the listing order, since
                    // Arrays.sort on objects is stable.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
                names.add(file.getName());
            }
        }
        // A new adapter on every resume replaces the old one, so the grid always reflects the
        // latest scan.
        gridview.setAdapter(new MyWorkSRAdapter(getContext(), paths, names));
    }
}
