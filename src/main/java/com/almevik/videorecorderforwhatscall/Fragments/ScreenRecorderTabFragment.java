/*
 * Lists screen recordings saved under the app-named folder on external storage in a grid, newest
 * first, each with its mm:ss length. Two passes read the folder. getFromSdcard runs on the calling
 * thread, deleting names containing "temp" and filling the static photo and time lists that
 * preview reads. SetData scans the folder in the background into Created_w_model entries and hands
 * them to the shared created_w_models list behind MyWorkSRAdapter2. onCreateView and onResume both
 * clear the lists and rerun both passes. The hosting context must implement
 * OnFragmentInteractionListener.
 */
package com.almevik.videorecorderforwhatscall.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almevik.videorecorderforwhatscall.Adapter.MyWorkSRAdapter2;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_Video_Player_Activity;
import com.almevik.videorecorderforwhatscall.Helper.Utils123;
import com.almevik.videorecorderforwhatscall.Model.Created_w_model;
import com.almevik.videorecorderforwhatscall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class ScreenRecorderTabFragment extends Fragment {
    Typeface font;
    View view;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * These statics are shared by every instance of the fragment and are replaced or cleared on
     * each refresh.
     */
    public static MyWorkSRAdapter2 adapter2;
    public static ArrayList<String> photo = new ArrayList<>();
    public static ArrayList<String> time = new ArrayList<>();
    int screenWidth, screenHeight;

    String folder_name;
    RecyclerView gridview;
    ArrayList<Created_w_model> created_w_models;
    File file;


    private OnFragmentInteractionListener mListener;

    public ScreenRecorderTabFragment() {
    }

    public static ScreenRecorderTabFragment newInstance(String param1, String param2) {
        ScreenRecorderTabFragment fragment = new ScreenRecorderTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Holds the last folder listing from getFromSdcard and stays null until the folder exists.
     */
    File[] listFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.com_almevik_fragment_screen_recorder_tab, container, false);

        folder_name = getResources().getString(R.string.app_name);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        gridview = view.findViewById(R.id.gridview);

        gridview.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        photo.clear();
        time.clear();
        created_w_models = new ArrayList<>();
        created_w_models.clear();

        // This runs before SetData starts, so files with "temp" in their name are already gone
        // when the background scan lists the folder.
        getFromSdcard();


        new SetData().execute();
        // The adapter is attached to a list that is still empty here; SetData's onPostExecute
        // fills it and re-attaches a new adapter.
        adapter2 = new MyWorkSRAdapter2(getContext(), created_w_models);
        gridview.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();


        return view;
    }




    @Override
    public void onResume() {
        super.onResume();

        Log.e("screenRF", "onResume");
        photo.clear();
        time.clear();
        created_w_models.clear();
        // SetData reads the folder into its own list off the main thread and hands it over to
        // created_w_models in onPostExecute.
        new SetData().execute();
        // Unlike onCreateView, SetData is already running when this deletes temp files, so its
        // listing may still include them.
        getFromSdcard();

        adapter2 = new MyWorkSRAdapter2(getContext(), created_w_models);
        gridview.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();


    }

    public void getFromSdcard() {
        photo.clear();
        time.clear();
        File file = Environment.getExternalStorageDirectory();
        String sd = getResources().getString(R.string.app_name);
        // The path is the external storage root, then the app name from resources, then "Screen
        // Recorder". Nothing is added when that is not a directory.
        File file1 = new File(file, "/" + sd + "/Screen Recorder/");

        if (file1.isDirectory()) {
            listFile = file1.listFiles();
            // Sorted like photo below, so time[i] stays the duration of photo[i].
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File obj1, File obj2) {
                    return obj2.getAbsolutePath().compareToIgnoreCase(obj1.getAbsolutePath());
                }
            });

            for (int i = 0; i < listFile.length; i++) {
                // Names containing "temp" are removed from disk and left out of both photo and
                // time.
                if (listFile[i].getName().contains("temp"))
                    listFile[i].delete();
                else {
                    photo.add(listFile[i].getAbsolutePath());


                    // Opening each file in a MediaPlayer is only to read its length; it is
                    // released straight away to free the decoder. A file that cannot be opened as
                    // media gives 00:00.
                    MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(listFile[i].getAbsolutePath()));
                    int duration = mp == null ? 0 : mp.getDuration();
                    if (mp != null) mp.release();

                    // Minutes are whole minutes and seconds are the remainder. For 125000 ms,
                    // toMinutes gives 2 and 125 - 120 leaves 5, giving "02:05".
                    String timeLength = String.format("%02d:%02d", MILLISECONDS.toMinutes(duration),
                            MILLISECONDS.toSeconds(duration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(duration)));

                    time.add(timeLength);

                }


            }
        }


        Collections.sort(photo, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj2.compareToIgnoreCase(obj1);
            }
        });

    }

    public void preview(int index) {
        // The index refers to photo, so it must come from the same refresh that filled that list.
        // The path is stored in Utils123.video_path and also sent as the "path" extra.
        Utils123.video_path = photo.get(index);
        Intent intent = new Intent(getActivity(), COM_ALMEVIK_Video_Player_Activity.class);
        intent.putExtra("path", photo.get(index));
        startActivity(intent);

    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host without the listener interface fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class SetData extends AsyncTask<Void, Void, Void> {
        // Taken when the task is made, so a fragment detached before the task runs still gives one.
        final Context context = getContext();
        final ArrayList<Created_w_model> models = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The folder is built the same way as in getFromSdcard, using the context captured
            // when the task was created.
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "/" + context.getResources().getString(R.string.app_name) + "/Screen Recorder");

            if (imagesFolder.exists()) {
                File[] files = imagesFolder.listFiles();
                // newest recordings first
                Arrays.sort(files, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }

                });
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    Created_w_model created_w_model = new Created_w_model();

                    String name = file.getAbsolutePath();
                    String nme = file.getName();

                    // Lengths are read with the same MediaPlayer open-and-release step as in
                    // getFromSdcard, and unreadable files show 00:00.
                    MediaPlayer mp = MediaPlayer.create(context, Uri.parse(name));
                    int duration = mp == null ? 0 : mp.getDuration();
                    if (mp != null) mp.release();

                    String timeLength = String.format("%02d:%02d", MILLISECONDS.toMinutes(duration),
                            MILLISECONDS.toSeconds(duration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(duration)));

                    created_w_model.setFile_path(name);
                    created_w_model.setFile_name(nme);
                    created_w_model.setFile_length(timeLength);


                    models.add(created_w_model);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread, so the shared list is replaced there in one step,
            // never while the adapter is reading it from the background.
            created_w_models.clear();
            created_w_models.addAll(models);
            // A new adapter is built with the captured context and attached, so the grid shows the
            // sorted models.
            adapter2 = new MyWorkSRAdapter2(context, created_w_models);
            gridview.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();

        }
    }


}
