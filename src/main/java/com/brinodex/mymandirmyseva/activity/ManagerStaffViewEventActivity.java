/*
 * Shows one event read-only, with an optional attachment that can be downloaded and then opened.
 * The event either arrives as JSON text in the "data" extra, as the event list sends it, or is
 * fetched by the id in the "complaintId" extra through getEventDetail. Both routes fill the same
 * fields and then call showMedia, which sets path. onClick reads path to choose between
 * downloading a remote file and opening a local one. A finished download rewrites path, so the
 * next tap opens the saved file. Whether "data" was present also decides where onBackPressed goes.
 */
package com.brinodex.mymandirmyseva.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerStaffViewEventActivity extends BaseActivity implements View.OnClickListener {


    Context context;
    ProgressDialog pd;
    JSONObject jsonObject;
    ImageView btn_back, imgvEdit;
    LinearLayout ll_parent, llStaffManager, llAttachment;
    APIServer apiServer;
    EditText edt_title, edt_location, edt_description;
    TextView txt_date, txt_time, txt_manager, txt_staff, txtSelectFile, txtFileName;
    /**
     * Holds a value starting with "http" while the attachment is remote, and a local file path
     * once it has been downloaded. It stays null when the event has no media.
     */
    String path;
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_edit_event);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = ManagerStaffViewEventActivity.this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        txt_date = findViewById(R.id.txt_date);
        txt_time = findViewById(R.id.txt_time);
        txt_manager = findViewById(R.id.txt_manager);
        txt_staff = findViewById(R.id.txt_staff);

        btn_back = findViewById(R.id.btn_back);
        ll_parent = findViewById(R.id.ll_parent);
        edt_title = findViewById(R.id.edt_title);
        edt_location = findViewById(R.id.edt_location);
        edt_description = findViewById(R.id.edt_description);
        imgvEdit = findViewById(R.id.imgvEdit);
        llStaffManager = findViewById(R.id.llStaffManager);
        txtSelectFile = findViewById(R.id.txtSelectFile);
        txtFileName = findViewById(R.id.txtFileName);
        llAttachment = findViewById(R.id.llAttachment);
    }

    private void setData() {
        // The permission request does not block; the rest of the screen loads whatever the user
        // answers.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
        // All fields are disabled and the edit, staff/manager and attachment views are hidden
        // first; showMedia shows the attachment views again only when there is media.
        setDisable();
        imgvEdit.setVisibility(View.GONE);
        llStaffManager.setVisibility(View.GONE);
        txtSelectFile.setVisibility(View.GONE);
        txtFileName.setVisibility(View.GONE);
        llAttachment.setVisibility(View.GONE);
        // Without the "data" extra the screen has only an id, so the details are loaded from the
        // server.
        if (getIntent().getStringExtra("data") == null) {
            getEventDetail(getIntent().getStringExtra("complaintId"));
        } else {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("data"));
                edt_title.setText(jsonObject.getString("title"));
                edt_description.setText(jsonObject.getString("description"));
                edt_location.setText(jsonObject.getString("location"));
                txt_date.setText(Utility.getDateDisplay2(jsonObject.getString("date")));
                txt_time.setText(Utility.getTimeDisplay(jsonObject.getString("time")));

                showMedia(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the event's attachment row, for an event from the list or one fetched by id.
     */
    private void showMedia(JSONObject jsonObject) throws JSONException {
        // An empty "media" string leaves the attachment views hidden and path null, so
        // txtSelectFile can only be tapped after path has been set.
        if (!jsonObject.getString("media").equals("")) {
            llAttachment.setVisibility(View.VISIBLE);
            txtSelectFile.setVisibility(View.VISIBLE);
            txtSelectFile.setVisibility(View.VISIBLE);
            txtFileName.setVisibility(View.VISIBLE);
            txtFileName.setText(Utility.getFileName(jsonObject.getString("media")));
            path = Utility.checkFileExist(context, jsonObject.getString("media"));
            // A path starting with "http" gets the Download label; any other path gets View.
            if (path.startsWith("http")) {
                txtSelectFile.setText(context.getString(R.string.Download));
            } else {
                txtSelectFile.setText(context.getString(R.string.View));
            }
        }
    }


    private void setLitionar() {
        txt_date.setOnClickListener(this);
        txt_time.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        txt_staff.setOnClickListener(this);
        txt_manager.setOnClickListener(this);
        txtSelectFile.setOnClickListener(this);
    }

    private void setColor() {
    }


    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        } else if (v == txtSelectFile) {
            // path is never null here, because showMedia sets path before it makes this button
            // visible.
            if (path.startsWith("http")) {
                downloadData(path);
            } else {
                Utility.openFile(context, new File(path));
            }
        }
    }


    public void getEventDetail(String eventId) {
        pd = Utility.showProgressDialog(context);
        apiServer.getEventDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (result.getString("type").equalsIgnoreCase("success")) {
                        JSONArray dataArray = result.getJSONArray("data");
                        // Only the first element of the data array is shown.
                        JSONObject data = dataArray.getJSONObject(0);

                        edt_title.setText(data.getString("title"));
                        edt_description.setText(data.getString("description"));
                        edt_location.setText(data.getString("location"));
                        txt_date.setText(Utility.getDateDisplay2(data.getString("date")));
                        txt_time.setText(Utility.getTimeDisplay(data.getString("time")));
                        showMedia(data);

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
        }, eventId);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        Utility.hideSoftKeyboard(edt_title, context);
        // When the screen was opened by id rather than with "data", back starts the main screen
        // for the stored role (ManagerMainActivity for manager, StaffMainActivity otherwise) and
        // finishes this activity.
        if (getIntent().getStringExtra("data") == null) {
            if (MyPreference.getPreferenceValue(context, "rolename").toString().equalsIgnoreCase("manager")) {
                Utility.gotoNext(context, ManagerMainActivity.class);
            } else {
                Utility.gotoNext(context, StaffMainActivity.class);
            }
            finish();
        } else {
            Utility.gotoBack(context);
        }
    }

    /**
     * True when every entry in REQUIRED_PERMISSIONS is granted, and always from Android 13.
     */
    private boolean allPermissionsGranted() {
        // From Android 13 the legacy storage permission is never granted, and none is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (!allPermissionsGranted()) {
                // A denial only shows this toast; the screen stays open and usable.
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setDisable() {
        edt_title.setEnabled(false);
        edt_description.setEnabled(false);
        edt_location.setEnabled(false);
        // Turning off single-line mode lets long read-only text wrap instead of scrolling
        // sideways, and the description can grow to 100 lines.
        edt_title.setSingleLine(false);
        edt_location.setSingleLine(false);
        edt_description.setMaxLines(100);
    }

    private void downloadData(String url) {
        File dir = null;
        // From Android 11 the file is saved under the public Documents folder, in a subfolder
        // named by R.string.temple_name; earlier versions use that subfolder at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + context.getString(R.string.temple_name));
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.temple_name));
        }
        // If the folder is missing and cannot be created, dir becomes null and the download stops
        // with an error toast.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            Toast.makeText(context, context.getString(R.string.DownloadError), Toast.LENGTH_SHORT).show();
            return;
        }
        // dir is reassigned above, so it is not effectively final and cannot be used inside the
        // anonymous listener; this final copy can.
        final String pathTemp = dir.getPath();
        Toast.makeText(context, context.getString(R.string.Downloading), Toast.LENGTH_LONG).show();
        // The saved file name comes from Utility.getFileName(url), the same call used later to
        // rebuild path.
        AndroidNetworking.download(url, dir.getPath(), Utility.getFileName(url))
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(context, context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT).show();
                        // Switching the label and path to the local file makes the next tap open
                        // it instead of downloading it again.
                        txtSelectFile.setText(context.getString(R.string.View));
                        path = pathTemp + "/" + Utility.getFileName(url);

                    }

                    @Override
                    public void onError(ANError error) {

                        // path keeps its URL after an error, so the next tap tries the download
                        // again.
                        Toast.makeText(context, context.getString(R.string.DownloadError), Toast.LENGTH_SHORT).show();

                    }
                });
    }
}
