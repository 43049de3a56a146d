/*
 * Backs the recordings grid with a list of Created_w_model entries, one cell per entry. Each cell
 * shows the file's thumbnail through Glide and its stored length text. A tap opens
 * COM_ALMEVIK_Video_Player_Activity with the file path under the "path" extra. Sizing uses the
 * same width-scaled layout as MyWorkSRAdapter, and the holder looks up the three views it resizes
 * once per inflated row.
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
import com.almevik.videorecorderforwhatscall.COM_ALMEVIK_Video_Player_Activity;
import com.almevik.videorecorderforwhatscall.Model.Created_w_model;
import com.almevik.videorecorderforwhatscall.R;

import java.util.ArrayList;

public class MyWorkSRAdapter2 extends RecyclerView.Adapter<MyWorkSRAdapter2.Holder> {

    public Context mContext;
    LayoutInflater inflater = null;
    ArrayList<Created_w_model> created_w_models;

    public MyWorkSRAdapter2(Context mContext, ArrayList<Created_w_model> created_w_models) {
        this.mContext = mContext;
        this.created_w_models = created_w_models;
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

        // Every size is a 1080-wide design value scaled by the real width with integer math. At
        // width 1440 the cell is 440*1440/1080 = 586 px square, the margin 53, the image 557 by
        // 552, and the label 200 by 77.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams mainLay = new RelativeLayout.LayoutParams(440 * width / 1080,440 * width / 1080);
        mainLay.topMargin = 40 * width / 1080;
        holder.relativeLayout.setLayoutParams(mainLay);

        RelativeLayout.LayoutParams img1 = new RelativeLayout.LayoutParams(418 * width / 1080,414 * width / 1080);
        img1.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.imageView.setLayoutParams(img1);

        RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(150 * width / 1080,58 * width / 1080);
        holder.timing.setLayoutParams(tv);

        // getFile_length is the mm:ss text built when the list was filled, and getFile_path serves
        // both as the Glide source and as the path handed to the player.
        holder.timing.setText(created_w_models.get(position).getFile_length());

        Glide.with(mContext).load(created_w_models.get(position).getFile_path()).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, COM_ALMEVIK_Video_Player_Activity.class);
                intent.putExtra("path", created_w_models.get(position).getFile_path());
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * The count reads the list live, so the owner can clear or refill the same list and call
     * notifyDataSetChanged to update the grid.
     */
    @Override
    public int getItemCount() {
        return created_w_models.size();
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
