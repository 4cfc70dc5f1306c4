/*
 * Shows one request passed in as JSON through the "data" intent extra, reloads its comments,
 * attachments and status from the server, and lets the admin post a comment with an optional file,
 * download attachments and mark the request complete. onCreate binds views, fills the fields from
 * the extra, wires clicks and starts the first detail load; the "uniqid" value of that same JSON
 * is the key for every later API call. Adding a comment reloads the details on success, so
 * getDetailApi is the one place that rebuilds both lists. The comment and document panels slide
 * open and shut through Utility, and back presses close them before leaving the screen.
 */
package com.brinodex.mymandirmyseva.activity;

import abhishekti7.unicorn.filepicker.UnicornFilePicker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.material.snackbar.Snackbar;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AdminChatMessageAdapter;
import com.brinodex.mymandirmyseva.adapter.RequestAttachmentRVAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.interfac.DownloadItemClickListener;
import com.brinodex.mymandirmyseva.model.ChatModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own views and as the DownloadItemClickListener handed to
 * both adapters, so a tapped attachment link comes back here as onLinkClick.
 */
public class AdminRequestDetailActivity extends BaseActivity implements View.OnClickListener, DownloadItemClickListener {

    Context context;
    ImageView btn_back, imgv_doc, imgv_attach, imgv_send, imgv_close_doc, imgv_close_comment;
    TextView txt_select_category, txt_doc_count, txt_date, txt_complete, txt_comment, txt_status, txt_doc_name;
    EditText edt_title, edt_des, edt_quantity, edt_comment;
    /**
     * Shared by every network call; each call stores a new dialog here, so the most recent one is
     * the one its callbacks dismiss.
     */
    ProgressDialog pd;
    /**
     * Flattened chat messages across all date groups; cleared and refilled by each getDetailApi
     * response, and read by the comment adapter.
     */
    ArrayList<ChatModel> chatModelArrayList = new ArrayList<>();
    LinearLayout ll_bottom_comment, ll_doc_count, ll_comment_title, ll_main_detail, ll_bottom_document;
    RecyclerView rv_comment, rv_document;
    AdminChatMessageAdapter adminChatMessageAdapter;
    APIServer apiServer;
    /**
     * Paths returned by the file picker; replaced on each pick and cleared after a comment is
     * posted.
     */
    ArrayList<String> files = new ArrayList<>();
    /**
     * The request object parsed from the intent; every API call reads its "uniqid", so it must be
     * set before any of them runs.
     */
    JSONObject jsonObject;
    RequestAttachmentRVAdapter requestAttachmentRVAdapter;
    ArrayList<JSONObject> attachmentArraylist = new ArrayList<>();
    /**
     * Tags the storage permission request so onRequestPermissionsResult can recognise its own
     * reply.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_request_detail);
        // Order matters: context must be set before views are styled, and views must be bound
        // before setData writes to them and before listeners are attached.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The return value is ignored here; the call only starts the permission request early
            // if storage access is not yet granted.
            checkPermission();
        }
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
        // One APIServer per screen, reused for the detail, comment and status calls.
        apiServer = new APIServer(context);
    }

    private void setView() {
        edt_quantity = (EditText) findViewById(R.id.edt_quantity);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        edt_des = (EditText) findViewById(R.id.edt_des);
        txt_select_category = (TextView) findViewById(R.id.txt_select_category);
        edt_title = (EditText) findViewById(R.id.edt_title);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_date = (TextView) findViewById(R.id.txt_date);
        imgv_doc = (ImageView) findViewById(R.id.imgv_doc);
        txt_comment = (TextView) findViewById(R.id.txt_comment);
        txt_doc_count = (TextView) findViewById(R.id.txt_doc_count);
        ll_bottom_comment = (LinearLayout) findViewById(R.id.ll_bottom_comment);
        rv_comment = (RecyclerView) findViewById(R.id.rv_comment);
        imgv_attach = (ImageView) findViewById(R.id.imgv_attach);
        imgv_send = (ImageView) findViewById(R.id.imgv_send);
        txt_doc_name = (TextView) findViewById(R.id.txt_doc_name);
        edt_comment = (EditText) findViewById(R.id.edt_comment);
        ll_main_detail = (LinearLayout) findViewById(R.id.ll_main_detail);
        ll_comment_title = (LinearLayout) findViewById(R.id.ll_comment_title);
        ll_doc_count = (LinearLayout) findViewById(R.id.ll_doc_count);
        ll_bottom_document = (LinearLayout) findViewById(R.id.ll_bottom_document);
        rv_document = (RecyclerView) findViewById(R.id.rv_document);
        imgv_close_doc = (ImageView) findViewById(R.id.imgv_close_doc);
        imgv_close_comment = (ImageView) findViewById(R.id.imgv_close_comment);
        txt_complete = (TextView) findViewById(R.id.txt_complete);
    }

    private void setData() {
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            edt_title.setText(jsonObject.getString("title"));
            edt_des.setText(jsonObject.getString("description"));
            edt_quantity.setText(jsonObject.getString("quantity"));
            txt_select_category.setText(jsonObject.getString("category"));
            txt_date.setText(Utility.getDateTripDisplay(jsonObject.getString("createdAt")));
            // Shows the name of the last entry of the status array, e.g. [New, DISPATCHED]
            // displays DISPATCHED. An empty array gives index -1, which throws JSONException and
            // skips the rest of this block.
            txt_status.setText(jsonObject.getJSONArray("status").getJSONObject(jsonObject.getJSONArray("status").length() - 1).getString("name"));
            // Only these three names get a coloured badge; any other status keeps the layout's
            // default look.
            if (txt_status.getText().toString().equalsIgnoreCase("New")) {
                txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_blue_5));
                txt_status.setTextColor(context.getResources().getColor(R.color.txt_blue));
            } else if (txt_status.getText().toString().equalsIgnoreCase("DISPATCHED")) {
                txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_saffron_5));
                txt_status.setTextColor(context.getResources().getColor(R.color.saffron));
            } else if (txt_status.getText().toString().equalsIgnoreCase("Completed")) {
                txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.round_light_green_5));
                txt_status.setTextColor(context.getResources().getColor(R.color.txt_green));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapters are built after the catch, so both lists are wired up even if parsing the
        // intent data failed.
        adminChatMessageAdapter = new AdminChatMessageAdapter(context, chatModelArrayList, this);
        rv_comment.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_comment.setAdapter(adminChatMessageAdapter);
        //Document Adapter
        requestAttachmentRVAdapter = new RequestAttachmentRVAdapter(context, attachmentArraylist, this);
        rv_document.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_document.setAdapter(requestAttachmentRVAdapter);


        // With no network, no dialog is shown and nothing is loaded; the lists stay empty.
        if (Utility.isNetworkAvailable(context)) {
            // The dialog shown here is dismissed inside getDetailApi's callbacks.
            pd = Utility.showProgressDialog(context);
            getDetailApi();
        }
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        imgv_attach.setOnClickListener(this);
        imgv_send.setOnClickListener(this);
        ll_comment_title.setOnClickListener(this);
        ll_main_detail.setOnClickListener(this);
        ll_doc_count.setOnClickListener(this);
        imgv_close_doc.setOnClickListener(this);
        imgv_close_comment.setOnClickListener(this);
        txt_complete.setOnClickListener(this);
    }

    private void setColor() {
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
        imgv_doc.setColorFilter(context.getResources().getColor(R.color.saffron));
        imgv_attach.setColorFilter(context.getResources().getColor(R.color.grey));
        imgv_close_doc.setColorFilter(context.getResources().getColor(R.color.black));
        imgv_close_comment.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        } else if (view == imgv_attach) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    // Request code 9999 links this picker to onActivityResult; only one file can
                    // be picked, limited to the listed extensions, starting from external storage
                    // root.
                    UnicornFilePicker.from(this)
                            .addConfigBuilder()
                            .selectMultipleFiles(false)
                            .setFilters(new String[]{"pdf", "png", "jpg", "jpeg", "txt", "csv", "docx"})
                            .setRootDirectory(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .showHiddenFiles(false)
                            .addItemDivider(true)
                            .build()
                            .forResult(9999);
                }
            }

        } else if (view == imgv_send) {
            // Sending is allowed with only text, only an attached file name, or both; when both
            // are empty an error dialog is shown instead.
            if (edt_comment.getText().length() == 0 && txt_doc_name.getText().length() == 0) {
                Utility.errDialog(context.getResources().getString(R.string.PleaseSelectFileOrAddComment), context);
            } else {
                addComment();
            }
        } else if (view == ll_comment_title) {
            imgv_close_comment.setVisibility(View.VISIBLE);
            viewVisibleAnimator(ll_bottom_comment);
            // With one message or none, there is nothing to scroll to.
            if (chatModelArrayList.size() > 1) {
                // Scrolling waits for the next layout pass so the expanded panel has its size
                // before the list is moved to its last item.
                ll_main_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Once only: the panel is opened again with a new listener.
                        ll_main_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        rv_comment.smoothScrollToPosition(adminChatMessageAdapter.getItemCount() - 1);
                    }
                });
            }
        } else if (view == ll_main_detail) {
            hideChat();
        } else if (view == ll_doc_count) {
            viewVisibleAnimator(ll_bottom_document);
        } else if (view == imgv_close_doc) {
            viewGoneAnimator(ll_bottom_document);
        } else if (view == imgv_close_comment) {
            hideChat();
        } else if (view == txt_complete) {
            // Only asks for confirmation here; the status change happens when the dialog's OK
            // button is pressed.
            requestCompleteAleart();
        }
    }

    /**
     * Collapses the comment panel and hides its close icon together, so the icon never shows while
     * the panel is shut.
     */
    private void hideChat() {
        viewGoneAnimator(ll_bottom_comment);
        imgv_close_comment.setVisibility(View.GONE);
    }

    /**
     * Posts the text in the comment box with at most one file to the request identified by
     * "uniqid", sending the current user's stored id as author.
     */
    public void addComment() {
        File file = null;
        // Leaves file as the last picked path, or null when nothing was picked, so the comment can
        // be posted without an attachment.
        for (int i = 0; i < files.size(); i++) {
            file = new File(files.get(i));
        }
        pd = Utility.showProgressDialog(context);

        try {
            apiServer.addComment(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // On success the picker state and input box are reset and the details are
                        // reloaded; the progress dialog stays up until getDetailApi's callback
                        // dismisses it.
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            files.clear();
                            txt_doc_name.setVisibility(View.GONE);
                            txt_doc_name.setText("");
                            edt_comment.setText("");
                            getDetailApi();

                        } else {
                            Utility.dismissProgressDialog(pd);
                            Utility.errDialog(response.getString("message"), context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Utility.dismissProgressDialog(pd);
                    Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
                }
            }, jsonObject.getString("uniqid"), edt_comment.getText().toString(), MyPreference.getPreferenceValue(context, "userId").toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCompleteAleart() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.Alert));
        alertDialog.setMessage(context.getResources().getString(R.string.AreYouSureYouWantToCompleteThisRequest));
        // Not cancelable, so the admin must press OK; no negative button is added.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestCompleteAPI();
            }
        });

        alertDialog.show();
    }

    /**
     * Asks the server to change the status of the request with this "uniqid"; the body sends only
     * the id, so the new status is chosen server side.
     */
    public void requestCompleteAPI() {

        pd = Utility.showProgressDialog(context);
        try {
            apiServer.changeRequestStatus(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            Utility.dismissProgressDialog(pd);
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(context.getResources().getString(R.string.Success));
                            alertDialog.setMessage(response.getString("message"));
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // After the admin confirms the success message the screen is
                                    // left, so the list behind it can show the new status.
                                    Utility.gotoBack(context);
                                }
                            });

                            alertDialog.show();
                        } else {
                            Utility.dismissProgressDialog(pd);
                            Utility.errDialog(response.getString("message"), context);
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Utility.dismissProgressDialog(pd);
                    Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
                }
            }, jsonObject.getString("uniqid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes whichever panel is open, document panel checked before comment panel, and
     * only leaves the screen when both are closed.
     */
    @Override
    public void onBackPressed() {
        if (ll_bottom_document.getVisibility() == View.VISIBLE) {
            viewGoneAnimator(ll_bottom_document);
        } else if (ll_bottom_comment.getVisibility() == View.VISIBLE) {
            hideChat();
        } else {
            Utility.gotoBack(context);
        }
    }

    private void viewGoneAnimator(View view) {
        Utility.collapse(view);
    }

    private void viewVisibleAnimator(View view) {
        // Both panels open to the same fixed height taken from a dimension resource.
        int panelHeight = (int) context.getResources().getDimension(R.dimen._385sdp);
        Utility.expand(view, panelHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the full request detail and rebuilds both lists from it; called on first load and
     * after each posted comment.
     */
    public void getDetailApi() {
        try {
            apiServer.getRequestDetails(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Lists are cleared before checking the response type, so a non-success reply
                    // leaves them empty after the adapters are notified below.
                    chatModelArrayList.clear();
                    attachmentArraylist.clear();
                    Utility.dismissProgressDialog(pd);
                    try {
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            JSONObject data1 = response.getJSONObject("data");
                            // Chooses the plural label only above one, so 0 and 1 both use the
                            // singular string; e.g. 3 shows the plural string followed by " (3)".
                            if (data1.getInt("totalComment") > 1) {
                                txt_comment.setText(context.getResources().getString(R.string.comments) + " (" + data1.getInt("totalComment") + ")");
                            } else {
                                txt_comment.setText(context.getResources().getString(R.string.comment) + " (" + data1.getInt("totalComment") + ")");
                            }
                            txt_doc_count.setText(data1.getInt("totalMedia") + "");
                            JSONArray commentData = data1.getJSONArray("commentData");

                            int viewtype = 1;
                            // Each commentData entry is a date group holding a "chat" array; every
                            // chat item becomes one ChatModel tagged with its group's date.
                            for (int i = 0; i < commentData.length(); i++) {

                                for (int j = 0; j < commentData.getJSONObject(i).getJSONArray("chat").length(); j++) {
                                    // View type 2 marks messages aligned "right" and 1 everything
                                    // else; the adapter picks its layout from this value.
                                    if (commentData.getJSONObject(i).getJSONArray("chat").getJSONObject(j).getString("align").equals("right")) {
                                        viewtype = 2;
                                    } else {
                                        viewtype = 1;
                                    }
                                    chatModelArrayList.add(new ChatModel(commentData.getJSONObject(i).getJSONArray("chat").getJSONObject(j), viewtype, commentData.getJSONObject(i).getString("date")));
                                }

                            }

                            JSONArray mediaData = data1.getJSONArray("mediaData");
                            for (int i = 0; i < mediaData.length(); i++) {

                                attachmentArraylist.add(mediaData.getJSONObject(i));
                            }
                            // The complete button appears only when statusDetails has exactly two
                            // entries; any other count hides it.
                            if (data1.getJSONArray("statusDetails").length() == 2) {
                                txt_complete.setVisibility(View.VISIBLE);
                            } else {
                                txt_complete.setVisibility(View.GONE);
                            }
                        }
                        adminChatMessageAdapter.notifyDataSetChanged();
                        requestAttachmentRVAdapter.notifyDataSetChanged();
                        // Scrolls to the newest message only when there are at least two, matching
                        // the check used when the panel is opened.
                        if (chatModelArrayList.size() > 1) {
                            rv_comment.smoothScrollToPosition(chatModelArrayList.size() - 1);
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed load only closes the dialog; the lists and labels keep whatever
                    // they showed before.
                    Utility.dismissProgressDialog(pd);

                }
            }, jsonObject.getString("uniqid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                // Replaces the list rather than adding to it, so a new pick discards the earlier
                // one.
                files = data.getStringArrayListExtra("filePaths");
                // Shows just the file name after the last '/', e.g. /storage/docs/report.pdf
                // displays report.pdf; the visible name also lets the send check pass.
                for (String file : files) {
                    txt_doc_name.setVisibility(View.VISIBLE);
                    txt_doc_name.setText(file.substring(file.lastIndexOf('/') + 1));
                }
            }
        }

    }

    private boolean checkPermission() {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is zero only when both
        // permissions are granted.
        if (readPermission + writePermission != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the request waits for the user to
            // tap ENABLE on the snackbar; otherwise it is asked for straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload Attachment", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_MULTIPLE_REQUEST);
                            }
                        }).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_MULTIPLE_REQUEST);
            }
            // Returns false whenever a request was started, so the picker is opened only on a
            // later tap once access is held.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_MULTIPLE_REQUEST) {
            if (grantResults.length > 0) {
                boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Reads both results in the order the two permissions were requested: read first,
                // then write.
                boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // If either was denied, an indefinite snackbar offers to ask again; granting needs
                // no follow-up because the attach icon checks again on the next tap.
                if (!readPermission || !writePermission) {
                    Snackbar.make(findViewById(android.R.id.content),
                            "Please Grant Permissions to upload Attachment",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }).show();

                }
            }
        }
    }

    /**
     * Called by the adapters when an attachment link is tapped.
     */
    @Override
    public void onLinkClick(String link) {
        downloadFile(link);
    }

    private void downloadFile(String url) {

        // Saves under the last path segment of the URL, e.g. a link ending in /files/report.pdf is
        // saved as report.pdf in the app folder.
        String filename = url.substring(url.lastIndexOf('/') + 1);
        pd = Utility.showProgressDialog(context);

        AndroidNetworking.download(url, Utility.getAppFolder(context).getPath(), filename).setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // The dialog is closed at the first progress report, so it covers only the wait
                // before data starts arriving.
                Utility.dismissProgressDialog(pd);
            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Utility.dismissProgressDialog(pd);
                Toast.makeText(context, "File Downloaded", Toast.LENGTH_SHORT).show();
                // From KitKat on, the single saved file is sent to the media scanner; older
                // versions get a media-mounted broadcast with the file's URI.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(Utility.getAppFolder(context).getPath() + "/" + filename);
                    Uri contentUri = Uri.fromFile(f);
                    intent.setData(contentUri);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Utility.getAppFolder(context).getPath() + "/" + filename));
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(ANError error) {
                Utility.dismissProgressDialog(pd);
                // The error is shown through its string form in a long toast; the file is not
                // retried.
                Toast.makeText(context, "Download error : " + error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
