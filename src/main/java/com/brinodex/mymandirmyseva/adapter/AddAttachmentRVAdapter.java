package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.AttachmentModel;

import java.util.ArrayList;

public class AddAttachmentRVAdapter extends RecyclerView.Adapter<AddAttachmentRVAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's, so deletions here also change
     * the caller's list.
     */
    ArrayList<AttachmentModel> attachmentList = new ArrayList<>();
    Context context;
    ImageLoader imageLoader;


    public AddAttachmentRVAdapter(Context context, ArrayList<AttachmentModel> attachmentList) {
        this.context = context;
        this.attachmentList = attachmentList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attachment, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The loader is fetched and initialised with the default configuration on every bind,
        // before any image is displayed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        String extension ="";
        // The extension runs from the last dot, so "scan.PDF" yields ".PDF" and matches the check
        // below regardless of case; a path with no dot gets no image set.
        if(attachmentList.get(position).getImg().contains(".")){
            extension = attachmentList.get(position).getImg().substring(attachmentList.get(position).getImg().lastIndexOf("."));
            if(extension.equalsIgnoreCase(".pdf")){
                holder.img_attachment.setImageResource(R.drawable.ic_document);
            }else {
                // The "http" prefix also matches "https" URLs, which are loaded with the
                // attachment display options; other paths count as local files.
                if (attachmentList.get(position).getImg().startsWith("http")) {
                    imageLoader.displayImage(attachmentList.get(position).getImg(), holder.img_attachment, Utility.getAttachmentOption());
                } else {
                    imageLoader.displayImage("file://" + attachmentList.get(position).getImg(), holder.img_attachment);
                }
            }
        }
        holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.Alert));
                builder.setMessage(context.getResources().getString(R.string.AreyouSureRemove));
                builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position was captured at bind time; notifyDataSetChanged rebinds every
                        // row, so each delete listener gets the new positions after a removal.
                        attachmentList.remove(position);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }


    /**
     * Holds the thumbnail view and the delete icon of one item_attachment row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_attachment, imgv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            img_attachment = (ImageView) itemView.findViewById(R.id.img_attachment);
            imgv_delete = (ImageView) itemView.findViewById(R.id.imgv_delete);
        }
    }
}
