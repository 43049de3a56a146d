/*
 * Shows each image path as a grid cell: Glide loads the thumbnail, a text view shows the matching
 * time label, and a tap opens COM_ALMEVIK_ViewImageActivity for that path. Holder looks up the
 * cell's views once when a row is inflated. onBindViewHolder then reuses them and replaces their
 * sizes with values scaled to the current screen width, so the sizes in the layout file do not
 * apply.
 */
package com.almevik.videorecorderforwhatscall.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_ViewImageActivity;
import com.almevik.videorecorderforwhatscall.R;

import java.util.ArrayList;

public class MyWorkSRAdapter extends RecyclerView.Adapter<MyWorkSRAdapter.Holder> {

    /**
     * image and time are parallel lists: time[i] is the label drawn over the thumbnail at
     * image[i]. The item count comes from image alone, so time must hold at least as many entries.
     */
    private ArrayList<String> image, time;
    public Context mContext;
    LayoutInflater inflater = null;

    public MyWorkSRAdapter(Context mContext, ArrayList<String> filepath, ArrayList<String> length) {
        this.mContext = mContext;
        this.image = filepath;
        this.time = length;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.com_almevik_mywork_adapter, parent, false);

        return new Holder(itemView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        // Sizes are designed for a 1080-pixel-wide screen and scaled by multiplying before
        // dividing, which truncates. At width 720 the cell is 440*720/1080 = 293 px square, the
        // top margin is 26, the image 278 by 276, and the label 100 by 38.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams mainLay = new RelativeLayout.LayoutParams(440 * width / 1080,440 * width / 1080);
        mainLay.topMargin = 40 * width / 1080;
        holder.relativeLayout.setLayoutParams(mainLay);

        RelativeLayout.LayoutParams img1 = new RelativeLayout.LayoutParams(418 * width / 1080,414 * width / 1080);
        img1.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.imageView.setLayoutParams(img1);

        RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(150 * width / 1080,58 * width / 1080);
        holder.timing.setLayoutParams(tv);

        holder.timing.setText(time.get(position));

        Glide.with(mContext).load(image.get(position)).into(holder.imageView);

        // The listener captures the position from this bind, so a tap sends the path that was
        // bound to this row and not whatever the row shows after it is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, COM_ALMEVIK_ViewImageActivity.class);
                intent.putExtra("Jarvis", "OLVSIRSLIOS_MyCreation");
                intent.putExtra("image", image.get(position));
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return image.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView, ig,imageView2;
        RelativeLayout relativeLayout;
        TextView timing;

        public Holder(@NonNull View itemView) {
            super(itemView);
            relativeLayout=itemView.findViewById(R.id.mainLay);
            imageView = itemView.findViewById(R.id.image);
            timing=itemView.findViewById(R.id.timing);

        }
    }

}
