/*
 * Shows a complaint's attachments in a RecyclerView on the admin reassign screen, using a document
 * icon for PDFs, a remote image for http addresses and a local file otherwise. The host activity's
 * img_edit visibility picks the mode: while it is visible, tapping an attachment opens a zoom
 * screen and the delete button is hidden; otherwise the delete button appears. Deleting a local
 * attachment only drops it from the list, while a remote one goes through deleteImage, which
 * removes it only after the server replies with type "success".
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AdminReassignComplaintActivity;
import com.brinodex.mymandirmyseva.activity.ZoomImageActivity;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReassignAttachmentRVAdapter extends RecyclerView.Adapter<ReassignAttachmentRVAdapter.ViewHolder> {
    ArrayList<AttachmentModel> attachmentList;
    Context context;
    ImageLoader imageLoader;
    APIServer apiServer;
    ProgressDialog pd;

    /**
     * The context has to be an AdminReassignComplaintActivity, since binding and deleting cast it
     * to read img_edit and COMPLAINT_ID.
     */
    public ReassignAttachmentRVAdapter(Context context, ArrayList<AttachmentModel> attachmentList) {
        this.context = context;
        this.attachmentList = attachmentList;
    }

    @Override
    public ReassignAttachmentRVAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attachment, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReassignAttachmentRVAdapter.ViewHolder holder, final int position) {
        // Both helpers are obtained on every bind, and deleteImage relies on apiServer having been
        // set by an earlier bind.
        apiServer = new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        String fileName = attachmentList.get(position).getImg();
        // The extension is everything from the last dot: "scan.PDF" gives ".PDF", which matches
        // ignoring case and shows the document icon. A name with no dot skips all three branches
        // and leaves the image view as it was.
        if (fileName.contains(".")) {
            String extension = fileName.substring(fileName.lastIndexOf("."));
            if (extension.equalsIgnoreCase(".pdf")) {
                holder.img_attachment.setImageResource(R.drawable.ic_document);
            } else if (attachmentList.get(position).getImg().startsWith("http")) {
                imageLoader.displayImage(attachmentList.get(position).getImg(), holder.img_attachment, Utility.getAttachmentOption());
            } else {
                imageLoader.displayImage("file://" + attachmentList.get(position).getImg(), holder.img_attachment);
            }
        }

        // The mode is read from the activity when the row is bound, so rows switch mode only after
        // the adapter is refreshed following a change to img_edit.
        if (((AdminReassignComplaintActivity) context).img_edit.getVisibility() == View.VISIBLE) {
            holder.imgv_delete.setVisibility(View.GONE);

            holder.img_attachment.setEnabled(true);
            holder.img_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent zoom = new Intent(context, ZoomImageActivity.class);
                    // The whole list goes as a serializable extra together with the tapped index,
                    // so the zoom screen can start on that attachment.
                    zoom.putExtra("position", position);
                    zoom.putExtra("attachments", attachmentList);
                    context.startActivity(zoom);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
            });
        } else {
            holder.img_attachment.setEnabled(false);

            holder.imgv_delete.setVisibility(View.VISIBLE);
            holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.Alert));
                    builder.setMessage(context.getResources().getString(R.string.msg_remove_attach));

                    builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The position captured at bind time is used here;
                            // notifyDataSetChanged after each removal rebinds all rows, so later
                            // taps get updated indexes.
                            if (attachmentList.get(position).getImg().startsWith("http")) {
                                // The list position doubles as the tag sent to the server.
                                deleteImage("" + position, position);
                            } else {
                                attachmentList.remove(position);
                                ReassignAttachmentRVAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_attachment, imgv_delete;

        public ViewHolder(View v) {
            super(v);
            this.img_attachment = v.findViewById(R.id.img_attachment);
            this.imgv_delete = v.findViewById(R.id.imgv_delete);

        }
    }

    /**
     * A progress dialog stays up until the server answers and is dismissed on success, on an
     * unreadable reply and on failure. The item is removed and the list refreshed only when type
     * equals "success", ignoring case; any other type leaves the list unchanged. The request also
     * carries the activity's COMPLAINT_ID and the stored "templeId" preference.
     */
    public void deleteImage(String tag, final int position) {
        pd = Utility.showProgressDialog(context);
        apiServer.deleteImage(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        attachmentList.remove(position);
                        ReassignAttachmentRVAdapter.this.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, tag, ((AdminReassignComplaintActivity) context).COMPLAINT_ID, MyPreference.getPreferenceValue(context, "templeId").toString());
    }
}
