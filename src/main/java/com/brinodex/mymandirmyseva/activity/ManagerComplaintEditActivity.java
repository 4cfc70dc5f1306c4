/*
 * Shows one complaint, received as a JSON string in the launching intent, and lets a manager edit
 * its name, description, category and reason, attach photos, and submit the edit to the server.
 * onCreate runs a fixed sequence: it looks up the views, then setData parses the intent extra,
 * fills the fields and starts the category request, and then the click listeners are attached. The
 * edit icon unlocks the form, and the save icon runs checkValidation, which calls
 * editComplaintManager only when every check passes. A successful response returns the form to
 * read-only through setSuccessDialog. attachmentsList is shared by the recycler adapter, the image
 * picker results and the upload step, and only entries whose path does not start with "http" are
 * uploaded.
 */
package com.brinodex.mymandirmyseva.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.Snackbar;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.CustomJSONDialogAdapter;
import com.brinodex.mymandirmyseva.adapter.DialogAttachmentAdapter;
import com.brinodex.mymandirmyseva.adapter.EditComplaintAttachmentRVAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.AttachmentModel;
import com.brinodex.mymandirmyseva.model.DialogAttachmentModel;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ManagerComplaintEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * GET_FROM_GALLERY and GET_FROM_CAMERA are passed to ImagePicker.start and matched again in
     * onActivityResult to tell which picker returned a result.
     */
    public static final int GET_FROM_GALLERY = 100;
    public static final int GET_FROM_CAMERA = 101;
    public static final int PICK_FILE_CODE = 102;
    /**
     * Request code for the combined storage-and-camera permission request, matched in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * The complaint this screen edits; setData sets it when the screen is created.
     */
    public String COMPLAINT_ID;
    Context context;
    Activity activity;
    APIServer apiServer;

    ImageView btn_back, btn_attachment, img_save;
    TextView txt_title, txt_assign_date, txt_complete_date, txt_com_category, txt_com_department, txt_com_date_title, txt_manager,
            txt_attach_title,txt_attachment_count,txt_comp_status,txt_reason_title,txt_com_name_title,txt_staff,txt_date_type,txt_title_staff;
    EditText edt_complaint_name,edt_reason ,edt_com_description ;
    View view, view2,view3;
    FrameLayout fl_edit;
    /**
     * Read by the attachment adapter to choose view or delete mode. setView assigns it on create.
     */
    public ImageView img_edit;
    RecyclerView rv_attachments;
    /**
     * Tag stored in every IdModel built from the category response; the category dialog only takes
     * a tapped row whose list name equals this tag.
     */
    String CATEGORY = "category";

    /**
     * Rows of the bottom attachment dialog. setData adds gallery first and camera second, and
     * setAttachmentDialog maps row positions 0 and 1 to those pickers, so the order here and there
     * must stay in step.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList = new ArrayList<>();
    /**
     * Filled asynchronously by categoryList(). It stays empty until the response arrives, and the
     * picker dialog shows a not-found message if opened before then.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    /**
     * Holds server image URLs from the intent data plus local paths added by the picker; the same
     * list instance is bound to attachmentRVAdapter, so changes need notifyDataSetChanged.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    EditComplaintAttachmentRVAdapter attachmentRVAdapter;
    /**
     * CATEGORY_ID starts as the first category of the intent data, is replaced by a pick in
     * customDialog, and is sent with the edit request; it stays null when the complaint has no
     * category and none is picked. createImageFile writes imageFilePath.
     */
    String imageFilePath,CATEGORY_ID;
    CustomJSONDialogAdapter dialogAdapter;
    ListView lv_attachment;
    DialogAttachmentAdapter dialogAttachmentAdapter;
    /**
     * Local files to upload, rebuilt from attachmentsList on each submit and emptied again in
     * setSuccessDialog.
     */
    List<File> attachments = new ArrayList<>();
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setView must run before setData, which writes into the views, and the listeners are
        // attached only after the data is bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }
    //TODO Define Variable
    private void initialize() {
        context = this;
        // context and activity both refer to this screen; activity is the form ImagePicker.with
        // needs to deliver results back to onActivityResult.
        activity = this;
        Utility.statusBarColor(this);
        // The one API client, used by both categoryList and editComplaintManager.
        apiServer = new APIServer(context);
    }

    //TODO: Initialize the all view object and layout reference
    private void setView() {
        rv_attachments = findViewById(R.id.rv_attachments);
        btn_back = findViewById(R.id.btn_back);
        txt_title = findViewById(R.id.txt_title);
        txt_assign_date = findViewById(R.id.txt_assign_date);
        txt_complete_date = findViewById(R.id.txt_complete_date);
        txt_com_category = findViewById(R.id.txt_com_category);
        txt_com_department = findViewById(R.id.txt_com_department);
        txt_com_date_title = findViewById(R.id.txt_com_date_title);
        txt_manager = findViewById(R.id.txt_manager);
        txt_staff = findViewById(R.id.txt_staff);
        txt_title_staff = findViewById(R.id.txt_title_staff);
        txt_date_type = findViewById(R.id.txt_date_type);
        view = findViewById(R.id.view);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        edt_complaint_name = findViewById(R.id.edt_complaint_name);
        edt_com_description = findViewById(R.id.edt_com_description);
        edt_reason = findViewById(R.id.edt_reason);
        txt_reason_title = findViewById(R.id.txt_reason_title);
        txt_com_name_title = findViewById(R.id.txt_com_name_title);
        btn_attachment = findViewById(R.id.btn_attachment);
        fl_edit = findViewById(R.id.fl_edit);
        img_edit = findViewById(R.id.img_edit);
        img_save = findViewById(R.id.img_save);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        txt_comp_status = findViewById(R.id.txt_comp_status);
        txt_attach_title = findViewById(R.id.txt_attach_title);
    }

    //TODO: Bind the list and other static data
    private void setData() {
        //TODO: Category list API call
        categoryList();
        // Description and category start locked; the img_edit branch of onClick unlocks them, and
        // setSuccessDialog locks them again.
        edt_com_description.setEnabled(false);
        txt_com_category.setEnabled(false);
        String complaintData = getIntent().getStringExtra("complaintData");
        try {
            // getString and getJSONArray throw JSONException on a missing key. The catch below
            // only logs it, so fields after the failing key keep their layout text while the ones
            // already set stay filled.
            JSONObject getJson = new JSONObject(complaintData);
            COMPLAINT_ID = getJson.getString("uniqid");
            txt_title.setText(getJson.getString("title"));
            txt_assign_date.setText(Utility.getDateTripDisplay2(getJson.getString("date")));
            // optString yields an empty string instead of throwing when completedDate is absent,
            // so a complaint without a completion date still fills the remaining fields.
            txt_complete_date.setText(Utility.getDateTripDisplay2(getJson.optString("completedDate")));
            edt_com_description.setText(getJson.getString("description"));
            // Only the first element of each array is shown. For category, its uniqid also seeds
            // CATEGORY_ID so a save without a new pick keeps the same category.
            if (getJson.getJSONArray("category").length() > 0) {
                txt_com_category.setText(getJson.getJSONArray("category").getJSONObject(0).getString("name"));
                CATEGORY_ID=getJson.getJSONArray("category").getJSONObject(0).getString("uniqid");
            }
            if (getJson.getJSONArray("department").length() > 0) {
                txt_com_department.setText(getJson.getJSONArray("department").getJSONObject(0).getString("name"));
            }
            if (getJson.getJSONArray("manager").length() > 0) {
                txt_manager.setText(getJson.getJSONArray("manager").getJSONObject(0).getString("first_name") +
                        " " + getJson.getJSONArray("manager").getJSONObject(0).getString("last_name"));
            }
            // With a staff entry the staff name is shown. With an empty staff array the staff row
            // and its divider are hidden, the date label becomes the register-date string, the
            // name field is prefilled with the title, and this is the only place fl_edit is made
            // visible.
            if (getJson.getJSONArray("staff").length() > 0) {
                txt_staff.setText(getJson.getJSONArray("staff").getJSONObject(0).getString("first_name") +
                        " " + getJson.getJSONArray("staff").getJSONObject(0).getString("last_name"));
            } else {
                txt_date_type.setText(context.getResources().getString(R.string.register_date));
                txt_title_staff.setVisibility(View.GONE);
                txt_staff.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                fl_edit.setVisibility(View.VISIBLE);
                edt_complaint_name.setText(getJson.getString("title"));
            }
            JSONArray array = getJson.getJSONArray("image");
            for (int i =0;i<array.length();i++){
                // Each image element becomes an attachment with its index as a string, e.g. two
                // URLs give "0" and "1". Picker results added later use the one-argument
                // constructor instead.
                attachmentsList.add(new AttachmentModel(array.get(i).toString(), ""+i));
            }
            if (attachmentsList.size()>0){
                txt_attach_title.setVisibility(View.VISIBLE);
                // Picks singular or plural wording, e.g. one image gives "1 " plus the attachment
                // string, three give "3 " plus the attachments string; with no images the
                // attachment title is hidden.
                if (attachmentsList.size()==1){
                    txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachment));
                }else {
                    txt_attachment_count.setText(attachmentsList.size()+" "+context.getResources().getString(R.string.attachments));
                }
            }else {
                txt_attach_title.setVisibility(View.GONE);
            }
            // The status badge is always set to the new-status string with blue styling, whatever
            // the JSON holds.
            txt_comp_status.setText(context.getResources().getString(R.string._new));
            txt_comp_status.setTextColor(context.getResources().getColor(R.color.txt_blue));
            txt_comp_status.setBackground(context.getResources().getDrawable(R.drawable.round_light_blue_5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the label switches to the complete-date string whenever the
        // completed date text ended up non-empty.
        if (txt_complete_date.getText().length()>0){
            txt_com_date_title.setText(getResources().getString(R.string.complete_date));
        }
        // Horizontal strip of attachment thumbnails backed directly by attachmentsList.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        attachmentRVAdapter = new EditComplaintAttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

        // Labels are fixed text here; positions 0 and 1 are what setAttachmentDialog acts on.
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery, "Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera, "Camera"));

    }

    //TODO: All types of click work
    private void setLitionar() {
        btn_back.setOnClickListener(this);
        btn_attachment.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        img_save.setOnClickListener(this);
        txt_com_category.setOnClickListener(this);
    }

    // TODO: OnClick Method.
    @Override
    public void onClick(View v) {
        // Dispatch compares view identity against the fields set in setView.
        if (v == btn_back) {
            onBackPressed();
        }else if (v == btn_attachment){
            // On API 19 and above the permission check runs first and opens the dialog only when
            // all three permissions are held; older versions open the attachment dialog directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else {
                setAttachmentDialog();
            }
        }else if (v==txt_com_category){
            // Passes the live categoryList, so the dialog shows whatever the category request has
            // loaded by the time of the tap.
            customDialog(context.getResources().getString(R.string.select_category), txt_com_category, categoryList);
        }else if (v==img_edit){
            // Enters edit mode by unlocking description and category, showing name, reason, attach
            // and save, and hiding the edit icon. notifyDataSetChanged makes the attachment
            // adapter rebind its rows now that img_edit is gone.
            edt_com_description.setEnabled(true);
            edt_com_description.setMaxLines(4);
            txt_com_category.setEnabled(true);
            edt_complaint_name.setVisibility(View.VISIBLE);
            txt_com_name_title.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            edt_reason.setVisibility(View.VISIBLE);
            txt_reason_title.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            btn_attachment.setVisibility(View.VISIBLE);
            img_save.setVisibility(View.VISIBLE);
            img_edit.setVisibility(View.GONE);
            attachmentRVAdapter.notifyDataSetChanged();
        }else if (v==img_save){
           // Submission only happens through validation; there is no direct call to the edit
           // request from here.
           checkValidation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Does not call super; leaving the screen goes through Utility.gotoBack, and the success
        // dialog's cancel listener also ends up here.
        Utility.gotoBack(context);
        Utility.hideSoftKeyboard(edt_com_description,context);
    }

    // TODO: Spinner Dialog Box
    public void customDialog(String title, TextView textView, ArrayList<IdModel> list) {
        // Generic list picker. Only rows tagged CATEGORY change CATEGORY_ID and the target text,
        // and any tap closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        ListView lv_dialog_item = dialog.findViewById(R.id.lv_dialog_item);
        txt_title.setText(title);
        dialogAdapter = new CustomJSONDialogAdapter(context, list);
        lv_dialog_item.setAdapter(dialogAdapter);
        dialog.setCancelable(true);
        // An empty list still shows the dialog, with a not-found message instead of rows.
        if(list.size()==0){
            txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
        }
        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clears the error checkValidation may have set on the category field before
                    // applying the pick.
                    textView.setError(null);
                    // A row with another list name leaves the selection unchanged, but the dialog
                    // still closes below.
                    if (list.get(position).getListName().equals(CATEGORY)) {
                        CATEGORY_ID = list.get(position).getJsonObject().getString("uniqid");
                        textView.setText(list.get(position).getJsonObject().getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    //TODO: All the permission related work
    private void checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals granted only when
        // all three are granted; e.g. camera denied gives 0 + -1 + 0 = -1 and the request path is
        // taken.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                != PackageManager.PERMISSION_GRANTED) {
            // If the system asks for a rationale on any of the three, an indefinite snackbar is
            // shown whose ENABLE action makes the same request. Otherwise the request is made
            // immediately.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale
                            (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale
                            (this, Manifest.permission.CAMERA)) {
                Snackbar.make(this.findViewById(android.R.id.content),
                        "Please Grant Permissions to upload Attachment",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(
                                        new String[]{Manifest.permission
                                                .READ_EXTERNAL_STORAGE, Manifest.permission
                                                .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                        PERMISSIONS_MULTIPLE_REQUEST);
                            }
                        }).show();
            } else {
                // The array order (read storage, write storage, camera) is what
                // onRequestPermissionsResult relies on when it reads grantResults by index.
                requestPermissions(
                        new String[]{Manifest.permission
                                .READ_EXTERNAL_STORAGE, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            setAttachmentDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // An empty grantResults means the request ended without answers, and nothing
                // happens.
                if (grantResults.length > 0) {
                    // Indices 0, 1 and 2 follow the order of the requested permission array: read
                    // storage, write storage, camera.
                    boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // Only all three granted opens the attachment dialog; any denial shows the
                    // snackbar again so the user can retry.
                    if (camera && readExternalStorage && writeExternalStorage) {
                        setAttachmentDialog();
                    } else {
                        Snackbar.make(this.findViewById(android.R.id.content),
                                "Please Grant Permissions to upload Attachment",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissions(
                                                new String[]{Manifest.permission
                                                        .READ_EXTERNAL_STORAGE, Manifest.permission
                                                        .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                PERMISSIONS_MULTIPLE_REQUEST);
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers return a Uri whose path is stored as a local attachment;
        // editComplaintManager later turns that path into a File for upload.
        if (requestCode == GET_FROM_CAMERA && resultCode == RESULT_OK) {
            Uri selectedImg = data.getData();
            attachmentsList.add(new AttachmentModel(selectedImg.getPath()));
        } else if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri selectedGallary = data.getData();
            attachmentsList.add(new AttachmentModel(selectedGallary.getPath()));
        }
        // Runs for every result, including cancelled ones, which only redraws the unchanged list.
        attachmentRVAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a unique temp file named IMG_ plus a yyyyMMdd_HHmmss timestamp, an underscore, a
     * random part added by createTempFile, and .jpg, inside the app folder, and records its
     * absolute path in imageFilePath.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Utility.getAppFolder(context);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    // TODO: Set Image Dialog for Select Attachment
    public void setAttachmentDialog() {
        // Full-width dialog pinned to the bottom of the screen; its window attributes are changed
        // right after show.
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_attachment_option);
        dialog.setCancelable(true);
        dialog.show();
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);
        lv_attachment = dialog.findViewById(R.id.lv_attachment);
        dialogAttachmentAdapter = new DialogAttachmentAdapter(context, dialogAttachmentList);
        lv_attachment.setAdapter(dialogAttachmentAdapter);
        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the gallery restricted to PNG and JPEG, and row 1 opens the camera.
                // Both crop to a square and pass 1024 as the library's maximum size, and each
                // result returns through onActivityResult under its request code.
                if (position == 0) {
                    dialog.cancel();
                    ImagePicker.with(activity)
                            .cropSquare()
                            .compress(1024)
                            .galleryOnly()
                            .galleryMimeTypes(new String[]{
                                    "image/png",
                                    "image/jpg",
                                    "image/jpeg"
                            })
                            .start(GET_FROM_GALLERY);
                } else if (position == 1) {
                    dialog.cancel();
                    ImagePicker.with(activity)
                            .cropSquare()
                            .compress(1024)
                            .cameraOnly()
                            .start(GET_FROM_CAMERA);
                }
            }
        });
    }

    //TODO: Get Api call method
    private void categoryList(){
        // Loads categories for the temple id held in preferences. The list is cleared first so a
        // repeat call does not duplicate rows; a non-success type leaves it empty and failures are
        // ignored.
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    categoryList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each category keeps its whole JSON object, tagged CATEGORY, so
                            // customDialog can read uniqid and name from it later.
                            categoryList.add(new IdModel(array.getJSONObject(i), CATEGORY));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        }, MyPreference.getPreferenceValue(context,"templeId").toString());
    }

    //TODO: Set input field Validation
    private void checkValidation() {
        // validate becomes true on any failure. Every check runs even after an earlier one fails,
        // so all empty fields get their error at once, and the request goes out only when none
        // failed.
        Boolean validate = false;
        if (edt_complaint_name.getText().length()==0){
            edt_complaint_name.setError(context.getResources().getString(R.string.PleaseEnterComplaintName));
            validate = true;
        }
        if (edt_com_description.getText().length()==0){
            edt_com_description.setError(context.getResources().getString(R.string.PleaseEnterComplaintDescription));
            validate = true;
        }
        if (edt_reason.getText().length() == 0){
            edt_reason.setError(context.getResources().getString(R.string.PleaseEnterReason));
            validate = true;
        }
        // The category counts as unset while its text still equals the select-category prompt
        // string.
        if (txt_com_category.getText().equals(context.getResources().getString(R.string.select_category))){
            txt_com_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            validate = true;
        }

        if (!validate){
            editComplaintManager();
        }
    }

    //TODO: Edit Complaint Manager
    public void editComplaintManager(){
        // Drop files left over from an earlier attempt that did not succeed
        attachments.clear();
        // Only local paths become upload files, e.g. a list of one http URL and one picked photo
        // path sends a single file, and server images are left to the server.
        for(int i=0;i<attachmentsList.size();i++){
            if(!attachmentsList.get(i).getImg().startsWith("http")){
                attachments.add(new File(attachmentsList.get(i).getImg()));
            }
        }
        // The progress dialog is dismissed in both callbacks, so every reply path closes it.
        pd = Utility.showProgressDialog(context);
        apiServer.editComplaintManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // A success type leads to the success dialog; any other type shows the
                    // server's message, and a transport failure shows the generic error string.
                    if(response.getString("type").equalsIgnoreCase("success")){
                        setSuccessDialog();
                    }else {
                        Utility.errDialog(response.getString("message"),context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context,"templeId").toString(),COMPLAINT_ID,MyPreference.getPreferenceValue(context,"userId").toString(),
                CATEGORY_ID,edt_complaint_name.getText().toString(),edt_com_description.getText().toString(),
                edt_reason.getText().toString(),attachments);
    }

    //TODO: Set Success Dialog
    public void setSuccessDialog() {
        // Undoes the edit-mode changes made by the img_edit branch of onClick, so the form is
        // read-only again with the edit icon showing.
        attachments.clear();
        edt_complaint_name.clearFocus();
        edt_com_description.clearFocus();
        edt_com_description.setEnabled(false);
        txt_com_category.setEnabled(false);
        edt_complaint_name.setVisibility(View.GONE);
        txt_com_name_title.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        edt_reason.setVisibility(View.GONE);
        txt_reason_title.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        btn_attachment.setVisibility(View.GONE);
        img_save.setVisibility(View.GONE);
        img_edit.setVisibility(View.VISIBLE);
        // Empties the whole attachment list, server URLs included, so the thumbnail strip shows
        // nothing afterwards.
        attachmentsList.clear();
        attachmentRVAdapter.notifyDataSetChanged();
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_add));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);
        final GifImageView img_gif = dialog.findViewById(R.id.img_gif);
        final ImageView img_success = dialog.findViewById(R.id.img_success);
        // A background thread waits 3000 ms and then, on the UI thread, swaps the animated gif for
        // the static success image. An interrupt is ignored, so the swap still happens.
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        thread.start();
        // The dialog is cancelable, so closing it by back or an outside tap calls onBackPressed
        // and leaves the screen through Utility.gotoBack.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    //TODO: Application Color Method
    private void setColor(){

    }
}
