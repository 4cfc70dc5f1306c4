/*
 * Shows attachment images in a RecyclerView, one item_attachment_show item per AttachmentModel.
 * Each bind loads the image from getImg through the shared ImageLoader. Tapping an image opens
 * ZoomImageActivity with the tapped index and the whole attachment list, using a slide transition.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.ZoomImageActivity;
import com.brinodex.mymandirmyseva.model.AttachmentModel;

import java.util.ArrayList;

public class AttachmentRVAdapter extends RecyclerView.Adapter<AttachmentRVAdapter.ViewHolder> {

    ArrayList<AttachmentModel> attachmentList;
    ImageLoader imageLoader;
    Context context;

    public AttachmentRVAdapter(Context context, ArrayList<AttachmentModel> attachmentList) {
        this.context = context;
        this.attachmentList = attachmentList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attachment_show , parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // On every bind, the shared loader is fetched and given a default configuration built from
        // the context before any image is displayed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        imageLoader.displayImage(attachmentList.get(position).getImg(), holder.img_attachment, Utility.getAttachmentOption());

        holder.img_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ZoomImageActivity.class);
                // The list goes into the Intent as a Serializable, so its AttachmentModel entries
                // must be serializable for the extra to be written. The position is the one bound
                // when the listener was set.
                i.putExtra("position", position);
                i.putExtra("attachments", attachmentList);
                // The context must be an Activity, because it is cast to one to set the
                // transition. Any other context throws ClassCastException.
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img_attachment;
        public ViewHolder(View itemView) {
            super(itemView);
             img_attachment  = (ImageView) itemView.findViewById(R.id.img_attachment);
        }
    }

}
