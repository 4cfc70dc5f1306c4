/*
 * Shows a complaint's attachments in a RecyclerView during editing, and lets the user open them
 * zoomed or remove them. The context must be a ManagerComplaintEditActivity. Binding reads that
 * activity's img_edit visibility to choose between a view mode, where a tap opens
 * ZoomImageActivity, and an edit mode with a delete button. Removing a local file only drops it
 * from attachmentList. Removing one whose path begins with "http" goes through deleteImage, which
 * calls APIServer and removes the row only after a success reply. attachmentList is the caller's
 * list and is changed in place.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintEditActivity;
import com.brinodex.mymandirmyseva.activity.ZoomImageActivity;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditComplaintAttachmentRVAdapter extends RecyclerView.Adapter<EditComplaintAttachmentRVAdapter.ViewHolder> {

    Context context;
    ArrayList<AttachmentModel> attachmentList;
    ImageLoader imageLoader;
    /**
     * The dialog shown during a delete request, kept so both callbacks can dismiss it.
     */
    ProgressDialog pd;
    /**
     * Set in onBindViewHolder, so deleteImage depends on a bind having run first. The delete
     * button is only wired during a bind.
     */
    APIServer apiServer;

    public EditComplaintAttachmentRVAdapter(Context context, ArrayList<AttachmentModel> attachmentList) {
        this.context=context;
        this.attachmentList=attachmentList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the RecyclerView's layout params without
        // attaching the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The API client and the ImageLoader singleton are set up on every bind, before any image
        // is shown or any delete is started.
        apiServer = new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Hidden first so a recycled holder starts from view mode. The branch below may show it
        // again.
        holder.imgv_delete.setVisibility(View.GONE);
        String fileName = attachmentList.get(position).getImg();
        // The extension runs from the last dot, so "scan.PDF" gives ".PDF", which gets the
        // document icon. A name with no dot sets no image, so the holder keeps whatever it showed
        // before.
        if (fileName.contains(".")) {
            String extension = fileName.substring(fileName.lastIndexOf("."));
            if (extension.equalsIgnoreCase(".pdf")) {
                holder.img_attachment.setImageResource(R.drawable.ic_document);
            } else {
                if (attachmentList.get(position).getImg().startsWith("http")) {

                    imageLoader.displayImage(attachmentList.get(position).getImg(), holder.img_attachment, Utility.getAttachmentOption());
                } else {
                    imageLoader.displayImage("file://" + attachmentList.get(position).getImg(), holder.img_attachment);
                }
            }
        }


        // While the activity shows img_edit, attachments are read-only. Taps open the zoom screen,
        // and deletion is not offered.
        if (((ManagerComplaintEditActivity) context).img_edit.getVisibility() == View.VISIBLE) {
            holder.imgv_delete.setVisibility(View.GONE);
            holder.img_attachment.setEnabled(true);
            holder.img_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i =new Intent(context, ZoomImageActivity.class);
                    i.putExtra("position",position);
                    // The whole list goes as an ArrayList extra, which is serialized, so
                    // AttachmentModel must be serializable for the intent to be delivered.
                    i.putExtra("attachments",attachmentList);
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
            });
        } else {
            // In edit mode, tapping the image is turned off, so only the delete button responds.
            holder.img_attachment.setEnabled(false);
            holder.imgv_delete.setVisibility(View.VISIBLE);

            holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal needs confirmation first. Cancel only closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getResources().getString(R.string.Alert));
                    alert.setMessage(context.getResources().getString(R.string.msg_remove_attach));
                    alert.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // The same "http" test splits server attachments, which need a
                            // request, from local picks, which are only dropped from the list.
                            if (attachmentList.get(position).getImg().startsWith("http")) {
                                deleteImage("" + position, position);
                            } else {
                                // notifyDataSetChanged rebinds every row, so the position captured
                                // by each listener is refreshed after the removal.
                                attachmentList.remove(position);
                                notifyDataSetChanged();
                            }

                        }
                    });
                    alert.setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    /**
     * Holds the attachment thumbnail and its delete icon from item_attachment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_attachment, imgv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            img_attachment = itemView.findViewById(R.id.img_attachment);
            imgv_delete = itemView.findViewById(R.id.imgv_delete);
        }
    }
    /**
     * Deletes one server attachment using its current index as the id (server photos stay ahead
     * of new picks, so this is its position in the list), together with the current complaint
     * id and the stored "templeId". The row is removed only when the response "type" equals
     * "success", ignoring case. Any other type leaves the list unchanged. A request failure
     * dismisses the progress dialog and shows the generic error dialog.
     */
    public void deleteImage(String attachment_id, final int pos) {

        // Shown before the request and dismissed in each callback.
        pd = Utility.showProgressDialog(context);

        // The arguments go in order: the attachment id, the edited complaint's COMPLAINT_ID from
        // the activity, and the stored "templeId" converted to a string.
        apiServer.deleteImage(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {

                Utility.dismissProgressDialog(pd);
                // A reply without "type" throws a JSONException, which is printed, and the list
                // stays unchanged.
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        attachmentList.remove(pos);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, attachment_id, ((ManagerComplaintEditActivity) context).COMPLAINT_ID, MyPreference.getPreferenceValue(context, "templeId").toString());

    }
}
