/*
 * Shows one saved image full screen, keeps the display awake, and offers back, share and delete
 * actions. onCreate inflates the layout, then init finds the views and reads the image path from
 * the launching intent. clicks wires the buttons, and setLayout sizes the bar and buttons from the
 * screen size. Deleting the file returns the user to a freshly started
 * COM_ALMEVIK_RecorderActivity.
 */
package com.almevik.videorecorderforwhatscall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;

public class COM_ALMEVIK_ViewImageActivity extends Activity {
    ImageView iv,shareBtn,deleteBtn,backBtn,delete,shareimage;
    String switcher,img;
    LinearLayout top_bar;
    Context mContext;
    private FrameLayout adContainerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.com_almevik_view_image);

        mContext=COM_ALMEVIK_ViewImageActivity.this;
        // init must run first because clicks and setLayout use the views and the img path it sets.
        init();


        clicks();
        setLayout();
    }

    private void clicks() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = null;
                try {
                    // The path is copied into the MediaStore images collection, which returns a
                    // content URI string. That URI, rather than the raw file path, is what the
                    // share intent sends.
                    path = MediaStore.Images.Media.insertImage(getContentResolver(), String.valueOf(Uri.parse(img)), "title", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the insert threw or failed, path is still null and there is nothing to share.
                if (path == null) return;
                Uri myUri = Uri.parse(path);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share and delete both rely on img, which init only fills when the "Jarvis" extra
                // matches.
                File file = new File(img);
                if (file.exists()) {
                    // After a successful delete, the running COM_ALMEVIK_RecorderActivity held in
                    // its static startupactivity field is finished. The fresh one started below
                    // then replaces it instead of stacking on top.
                    if (file.delete()) {
                        System.out.println("file Deleted :" + img);
                        COM_ALMEVIK_RecorderActivity.startupactivity.finish();
                    } else {
                        System.out.println("file not Deleted :" + img);
                    }
                }
                // Whether or not a file was removed, a new recorder screen is opened and this
                // viewer closes.
                Intent intent = new Intent(mContext, COM_ALMEVIK_RecorderActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void init() {
        iv=findViewById(R.id.viewImage);
        top_bar=findViewById(R.id.top_bar);
        backBtn=findViewById(R.id.back);
        shareBtn=findViewById(R.id.share);
        deleteBtn=findViewById(R.id.delete);
        Intent intent=getIntent();
        // The "Jarvis" extra must be present, because equals is called on it directly and a
        // missing extra throws.
        switcher=intent.getStringExtra("Jarvis");

        if(switcher.equals("OLVSIRSLIOS_MyCreation"))
        {
            img=intent.getStringExtra("image");
            iv.setImageURI(Uri.parse(img));
        }


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void setLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;



        // Heights scale from a 1920-pixel design: at height 1280 the bar is 152*1280/1920 = 101
        // px.
        LinearLayout.LayoutParams bar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 152 * height / 1920);
        top_bar.setLayoutParams(bar);

        // One params object is shared by all three buttons, so changing it resizes all of them. At
        // width 720 each is 60 px square.
        LinearLayout.LayoutParams bckbtn = new LinearLayout.LayoutParams(90 * width / 1080, 90 * width / 1080);
        backBtn.setLayoutParams(bckbtn);
        deleteBtn.setLayoutParams(bckbtn);
        shareBtn.setLayoutParams(bckbtn);



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
