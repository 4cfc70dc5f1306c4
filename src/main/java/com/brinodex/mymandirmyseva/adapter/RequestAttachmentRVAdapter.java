/*
 * Shows attachment records as RecyclerView rows and opens the file behind a tapped row. Each row
 * is bound from a JSON object: its "attachment" URL gives the shown name and picks the icon, and
 * its "date" string gives the time text. A tap goes to downloadFile. That method opens a copy
 * already in the app folder, or else downloads the URL into that folder under the same name, opens
 * it and asks the media scanner to index it. The field pd carries the progress dialog from the
 * start of a download to its callbacks.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.interfac.DownloadItemClickListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAttachmentRVAdapter extends RecyclerView.Adapter<RequestAttachmentRVAdapter.ViewHolder> {
    /**
     * Backing rows, one JSON object per attachment, read by adapter position; the caller's list is
     * held as is, not copied.
     */
    ArrayList<JSONObject> attachmentList;
    Context context;
    DownloadItemClickListener downloadItemClickListener;
    /**
     * Dialog of the latest download; a later tap replaces it, so callbacks of an earlier download
     * dismiss whichever dialog the field then holds.
     */
    ProgressDialog pd;

    public RequestAttachmentRVAdapter(Context context, ArrayList<JSONObject> attachmentList, DownloadItemClickListener downloadItemClickListener) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.downloadItemClickListener = downloadItemClickListener;
    }

    @Override
    public RequestAttachmentRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_request_attachment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // A missing "attachment" key jumps to the catch below, so this holder keeps the name,
            // icon and click listener from the row it showed before.
            String attachment = attachmentList.get(position).getString("attachment");
            // Example: ".../files/report.pdf" shows "report.pdf"; with no slash lastIndexOf gives
            // -1, so the whole string is shown.
            holder.txt_name.setText((attachment.substring(attachment.lastIndexOf('/') + 1)));


            // Endings are matched case-sensitively and without a dot, so "REPORT.PDF" falls
            // through to the text icon.
            if (attachment.endsWith("pdf")){
                holder.img_icon.setImageResource(R.drawable.ic_pdf);
            }else if (attachment.endsWith("csv") || attachment.endsWith("xlsx")){
                holder.img_icon.setImageResource(R.drawable.ic_pdf);
            }
            else if (attachment.endsWith("png") || attachment.endsWith("jpg") || attachment.endsWith("jpeg")){
                holder.img_icon.setImageResource(R.drawable.ic_image);
            }
            else if (attachment.endsWith("docx")){
                holder.img_icon.setImageResource(R.drawable.ic_word);
            }
            else{
                holder.img_icon.setImageResource(R.drawable.ic_txt);
            }


            // The listener captures this binding's position and URL; the log line reads the list
            // again at click time with that captured position.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Tag","Data : "+ attachmentList.get(position).toString());

                    downloadFile(attachment);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept in its own try so a missing "date" doesn't block the name and icon, and a missing
        // "attachment" doesn't block the date.
        try {
            holder.txt_time.setText(attachmentList.get(position).getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openDocument(){
    }

    private void downloadFile(String url) {
        // The local name is only the URL's last path segment, so two URLs ending in the same name
        // map to one local file and the second tap opens the first download.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        String fileFullPath = Utility.getAppFolder(context).getPath() + "/" + fileName;
        File file = new File(fileFullPath);
        if (file.exists()) {
            Utility.openFile(context, file);
        } else {
            pd = Utility.showProgressDialog(context);
            // Saves into the app folder as fileName; the library then calls back with progress,
            // completion or an error.
            AndroidNetworking.download(url, Utility.getAppFolder(context).getPath(), fileName).setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    Utility.dismissProgressDialog(pd);
                }
            }).startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Utility.dismissProgressDialog(pd);
                    File file = new File(fileFullPath);
                    Utility.openFile(context, file);
                    // On KitKat and later the single file is sent to the media scanner; older
                    // versions get a media-mounted broadcast carrying the file's path instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(Utility.getAppFolder(context).getPath() + "/" + fileName);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fileFullPath));
                        context.sendBroadcast(intent);
                    }
                }

                @Override
                public void onError(final ANError error) {
                    // On failure the error is shown in a long toast and nothing is opened.
                    Utility.dismissProgressDialog(pd);
                    Toast.makeText(context, "Download error : " + error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_time;
        ImageView img_icon;
         LinearLayout ll_main;
        public ViewHolder(View itemView) {
            super(itemView);

            img_icon = itemView.findViewById(R.id.img_icon);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_time = itemView.findViewById(R.id.txt_time);
            ll_main= itemView.findViewById(R.id.ll_main);
        }
    }
}
