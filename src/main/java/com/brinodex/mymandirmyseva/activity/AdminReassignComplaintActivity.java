/*
 * Shows one complaint to an admin and lets them change its title, description, category,
 * department, staff and attachments, then send the changes back to the server. The complaint
 * arrives either as a JSON string in the launching intent or, when that extra is missing, is
 * fetched by id. Both paths fill the same views and the COMPLAINT_ID, CATEGORY_ID, DEPARTMENT_ID
 * and STAFF_ID fields that editComplaint later sends. The category and department lists load at
 * the same time as the details, and the staff list depends on the current category, so both
 * categoryList and complaintDetails try to seed it, whichever response comes second. The screen
 * opens read-only; the edit icon unlocks it, the reassign button validates and uploads, and the
 * success dialog locks it again and leaves on cancel.
 */
package com.brinodex.mymandirmyseva.activity;

import android.Manifest;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.brinodex.mymandirmyseva.adapter.ReassignAttachmentRVAdapter;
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

/**
 * Registers itself as the click listener for every tappable view, so one onClick tells them apart
 * by comparing the clicked view with each field.
 */
public class AdminReassignComplaintActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    Activity activity;
    Intent intent;
    /**
     * Built in initialize with this activity's context; it makes every request here: the category
     * list, the department list, the complaint details and the edit.
     */
    APIServer apiServer;
    /**
     * Shared by complaintDetails and editComplaint; each callback, success or failure, dismisses
     * the dialog stored here.
     */
    ProgressDialog pd;

    RecyclerView rv_attachments;
    View view, view_com_name, view_edit;
    ImageView btn_back, btn_attachment;
    public ImageView img_edit;
    TextView txt_assign_date, txt_reassign, txt_com_add_by,
            txt_title, txt_reopen_date, txt_reopen_reason, txt_title_reopen_date, txt_title_reopen_des,
            txt_attachment_count, txt_staff, txt_manager, txt_department, txt_category, txt_compname_title,
            txt_title_edt_reason, txt_attach_title;
    EditText edt_complaint_name, edt_com_description, edt_reason;

    ReassignAttachmentRVAdapter attachmentRVAdapter;
    CustomJSONDialogAdapter dialogAdapter;

    DialogAttachmentAdapter dialogAttachmentAdapter;
    ListView lv_attachment;

    /**
     * Request codes passed to ImagePicker; onActivityResult compares against them to tell a
     * gallery pick from a camera shot.
     */
    public static final int GET_FROM_GALLERY = 100;
    public static final int GET_FROM_CAMERA = 101;
    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult only reacts to this value.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * Set by createImageFile to the absolute path of the temp file it creates.
     */
    String imageFilePath;

    /**
     * Holds server images (a URL plus its index as a string) and newly picked local files (a path
     * only) in one list; editComplaint separates them by the "http" prefix. The attachment
     * RecyclerView adapter is built on this same list, so changes only need notifyDataSetChanged.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    /**
     * Position matters: setAttachmentDialog treats row 0 as gallery and row 1 as camera, which
     * matches the order setData adds them in.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList = new ArrayList<>();
    /**
     * Each IdModel wraps one server JSON object plus a list tag (CATEGORY, DEPARTMENT or STAFF)
     * that the picker dialog uses to decide which fields to read.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    ArrayList<IdModel> departmentList = new ArrayList<>();
    ArrayList<IdModel> staffList = new ArrayList<>();

    /**
     * Ids sent by editComplaint; they stay null until the complaint data or a pick in customDialog
     * sets them.
     */
    String CATEGORY_ID, DEPARTMENT_ID, STAFF_ID;
    public String COMPLAINT_ID;
    /**
     * Category name from the complaint, used to find the matching entry in the category list and
     * load its staff.
     */
    String CATEGORY_NAME;

    /**
     * Files uploaded by editComplaint, rebuilt from attachmentsList on each attempt and emptied
     * after a successful edit.
     */
    List<File> attachments = new ArrayList<>();


    /**
     * Tags stored in each IdModel; customDialog's click handler compares against them to choose
     * which JSON keys to read and which id field to set.
     */
    String DEPARTMENT = "department", CATEGORY = "category", STAFF = "staff";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_reassign_complaint);

        // Order matters: initialize must set context and apiServer before setData uses them, and
        // setView must bind the views before setData writes to them.
        initialize();
        setView();
        setData();
        // Listeners are attached after setData, so by the time img_edit can be tapped the
        // attachment adapter it notifies already exists.
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        activity = AdminReassignComplaintActivity.this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        rv_attachments = findViewById(R.id.rv_attachments);
        txt_category = findViewById(R.id.btn_select_category);
        txt_department = findViewById(R.id.btn_select_department);
        txt_manager = findViewById(R.id.btn_select_manager);
        txt_staff = findViewById(R.id.btn_select_staff);
        btn_back = findViewById(R.id.btn_back);
        btn_attachment = findViewById(R.id.btn_attachment);
        txt_title = findViewById(R.id.txt_title);
        edt_complaint_name = findViewById(R.id.edt_complaint_name);
        edt_com_description = findViewById(R.id.edt_com_description);
        edt_reason = findViewById(R.id.edt_reason);
        txt_assign_date = findViewById(R.id.txt_assign_date);
        txt_reassign = findViewById(R.id.txt_reassign);
        txt_com_add_by = findViewById(R.id.txt_com_add_by);
        txt_reopen_date = findViewById(R.id.txt_reopen_date);
        txt_reopen_reason = findViewById(R.id.txt_reopen_reason);
        view = findViewById(R.id.view);
        view_edit = findViewById(R.id.view_edit);
        txt_title_reopen_date = findViewById(R.id.txt_title_reopen_date);
        txt_title_reopen_des = findViewById(R.id.txt_title_reopen_des);
        img_edit = findViewById(R.id.img_edit);
        txt_title_edt_reason = findViewById(R.id.txt_title_edt_reason);
        txt_attachment_count = findViewById(R.id.txt_attachment_count);
        txt_attach_title = findViewById(R.id.txt_attach_title);
        txt_compname_title = findViewById(R.id.txt_compname_title);
        view_com_name = findViewById(R.id.view_com_name);
    }

    private void setData() {
        // Starts in read-only mode: the title editor is hidden and the description and pickers are
        // disabled until img_edit is tapped.
        view_com_name.setVisibility(View.GONE);
        txt_compname_title.setVisibility(View.GONE);
        edt_complaint_name.setVisibility(View.GONE);
        edt_com_description.setEnabled(false);
        txt_category.setEnabled(false);
        txt_department.setEnabled(false);
        txt_manager.setEnabled(false);
        txt_staff.setEnabled(false);

        // Both list requests start before the intent is read; their responses arrive later on
        // callbacks, so the category lookup for staff may run before or after CATEGORY_NAME is
        // set.
        categoryList();
        departmentList();


        intent = getIntent();
        // With a complaintData extra the complaint is parsed locally with no network call;
        // otherwise the else branch fetches it by the complaintId extra.
        if (intent.getStringExtra("complaintData") != null) {
            String complaintData = intent.getStringExtra("complaintData");

            try {
                JSONObject object = new JSONObject(complaintData);

                // Each of category, department, manager, staff and reopen is read from an array,
                // using only its first element; an empty array leaves that view and its id as they
                // were.
                if (object.getJSONArray("category").length() > 0) {
                    CATEGORY_NAME = object.getJSONArray("category").getJSONObject(0).getString("name");
                    CATEGORY_ID = object.getJSONArray("category").getJSONObject(0).getString("uniqid");
                    txt_category.setText(CATEGORY_NAME);
                }
                if (object.getJSONArray("department").length() > 0) {
                    txt_department.setText(object.getJSONArray("department").getJSONObject(0).getString("name"));
                    DEPARTMENT_ID = object.getJSONArray("department").getJSONObject(0).getString("uniqid");
                }
                if (object.getJSONArray("manager").length() > 0) {
                    txt_manager.setText(object.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + object.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                    // The "created_By" value is taken from the manager entry, not from the
                    // complaint's top level.
                    txt_com_add_by.setText(object.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                }
                if (object.getJSONArray("staff").length() > 0) {
                    txt_staff.setText(object.getJSONArray("staff").getJSONObject(0).getString("first_name") + " " + object.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                    STAFF_ID = object.getJSONArray("staff").getJSONObject(0).getString("uniqid");
                }
                // The reopen date and reason views are only made visible when the complaint has at
                // least one reopen entry.
                if (object.getJSONArray("reopen").length() > 0) {
                    view.setVisibility(View.VISIBLE);
                    txt_title_reopen_date.setVisibility(View.VISIBLE);
                    txt_reopen_date.setVisibility(View.VISIBLE);
                    txt_title_reopen_des.setVisibility(View.VISIBLE);
                    txt_reopen_reason.setVisibility(View.VISIBLE);

                    txt_reopen_date.setText(Utility.getDateTripDisplay2(object.getJSONArray("reopen").getJSONObject(0).getString("date")));
                    txt_reopen_reason.setText(object.getJSONArray("reopen").getJSONObject(0).getString("description"));
                }

                // COMPLAINT_ID identifies which complaint editComplaint updates; it is read after
                // the optional sections, so a JSONException in any of them leaves it unset.
                COMPLAINT_ID = object.getString("uniqid");

                txt_title.setText(object.getString("title"));
                edt_complaint_name.setText(object.getString("title"));
                txt_assign_date.setText(Utility.getDateTripDisplay2(object.getString("date")));
                edt_com_description.setText(object.getString("description"));
                // Puts the cursor after the last character so editing continues at the end of the
                // description.
                edt_com_description.setSelection(edt_com_description.getText().length());

                JSONArray jsonArray = object.getJSONArray("image");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each server image gets its position as a string id, for example three images
                    // become ids "0", "1" and "2".
                    attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString(), "" + i));
                }

                // Count label with singular or plural text: one image gives "1 " followed by the
                // attachment string, three give "3 " followed by the attachments string; with none
                // the attachment title is hidden.
                if (attachmentsList.size() > 0) {
                    txt_attach_title.setVisibility(View.VISIBLE);
                    if (attachmentsList.size() == 1) {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                    } else {
                        txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                    }
                } else {
                    txt_attach_title.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Fetch path: the details come back asynchronously in complaintDetails, which fills
            // the same views; without a network only an error dialog is shown.
            if (Utility.isNetworkAvailable(context)) {
                complaintDetails(intent.getStringExtra("complaintId"));
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
        }

        // The adapter is created here, before a fetched complaint arrives, which is why
        // complaintDetails and onActivityResult call notifyDataSetChanged after changing the list.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        attachmentRVAdapter = new ReassignAttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

        // Rows of the attachment source dialog; the index of each row decides the picker mode in
        // setAttachmentDialog.
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery, "Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera, "Camera"));
    }

    private void setLitionar() {
        txt_department.setOnClickListener(this);
        txt_category.setOnClickListener(this);
        txt_staff.setOnClickListener(this);

        btn_back.setOnClickListener(this);
        txt_reassign.setOnClickListener(this);
        btn_attachment.setOnClickListener(this);
        img_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_attachment) {
            // On API 19 and above the attachment button goes through checkPermission, which opens
            // the dialog only once permissions are granted; on older versions the dialog opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else {
                setAttachmentDialog();
            }
        } else if (view == txt_category) {
            // The target TextView is passed in so a pick in the dialog writes its label straight
            // back into that view.
            customDialog(context.getResources().getString(R.string.select_category), txt_category, categoryList);
        } else if (view == txt_department) {
            customDialog(context.getResources().getString(R.string.select_depart), txt_department, departmentList);
        } else if (view == txt_staff) {
            customDialog(context.getResources().getString(R.string.select_staff), txt_staff, staffList);
        } else if (view == txt_reassign) {
            checkValidation();
        } else if (view == btn_back) {
            onBackPressed();
        } else if (view == img_edit) {
            // Switches to edit mode: shows the title, reason and attachment controls, enables the
            // pickers, hides the edit icon and shows the reassign button; setSuccessDialog
            // reverses most of this.
            view_com_name.setVisibility(View.VISIBLE);
            txt_compname_title.setVisibility(View.VISIBLE);
            edt_complaint_name.setVisibility(View.VISIBLE);
            edt_com_description.setEnabled(true);
            edt_com_description.setMaxLines(4);
            txt_category.setEnabled(true);
            txt_department.setEnabled(true);
            txt_manager.setEnabled(true);
            txt_staff.setEnabled(true);
            txt_attach_title.setVisibility(View.VISIBLE);
            btn_attachment.setVisibility(View.VISIBLE);
            txt_title_edt_reason.setVisibility(View.VISIBLE);
            edt_reason.setVisibility(View.VISIBLE);
            view_edit.setVisibility(View.VISIBLE);
            img_edit.setVisibility(View.GONE);
            txt_reassign.setVisibility(View.VISIBLE);
            attachmentRVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // A complaintId extra means the details were fetched by id, so this goes to
        // AdminMainActivity and finishes; a screen opened with complaintData just returns to the
        // previous one.
        if (intent.getStringExtra("complaintId") != null) {
            Utility.gotoNext(context, AdminMainActivity.class);
            finish();
        } else {
            Utility.gotoBack(context);
            Utility.hideSoftKeyboard(edt_com_description, context);
        }
    }

    /*********************************************** Attachment Row Dialog ********************************************************************/

    private void checkPermission() {
        // Adds the three check results: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so
        // the sum is 0 only if all three are granted; one denial gives -1, two give -2.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            // If the system says a rationale should be shown for any of the three, a persistent
            // Snackbar asks first and its ENABLE action sends the request.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                    (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))) {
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
                // No rationale needed: ask for all three permissions at once; the answer arrives
                // in onRequestPermissionsResult with PERMISSIONS_MULTIPLE_REQUEST.
                requestPermissions(new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            setAttachmentDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // Results are read by index in the order the permissions were requested: read
                // storage, write storage, camera. An empty array (a cancelled request) does
                // nothing.
                if (grantResults.length > 0) {
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // Only when all three are granted does the attachment dialog open; otherwise
                    // the same Snackbar offers to ask again.
                    if (cameraPermission && readExternalFile && writeExternalFile) {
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


    /****************************************************** Dialog ********************************************************************/

    public void customDialog(String title, final TextView textView, final ArrayList<IdModel> arrayList) {
        // Builds a cancelable list dialog over the given IdModel list; a tap writes the chosen
        // label into textView, sets the matching id field and closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog_item);
        txt_title.setText(title);
        dialogAdapter = new CustomJSONDialogAdapter(context, arrayList);
        listView.setAdapter(dialogAdapter);
        dialog.setCancelable(true);

        // With an empty list, the not-found message is chosen by the text the target view
        // currently shows, so a message is only set while the view still shows its select
        // placeholder.
        if (arrayList.size() == 0) {
            if (textView.getText().equals(context.getResources().getString(R.string.select_depart))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_depart_not_found));
            } else if (textView.getText().equals(context.getResources().getString(R.string.select_category))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
            } else if (textView.getText().equals(context.getResources().getString(R.string.select_staff))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_staff_not_found));
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Clears any error that checkValidation put on this picker before writing the
                    // new choice.
                    textView.setError(null);
                    // The list tag of the tapped item decides which keys are read: departments and
                    // categories use "name" and "uniqid", staff use "first_name", "last_name" and
                    // "userId".
                    if (arrayList.get(position).getListName().equals(DEPARTMENT)) {
                        textView.setText(arrayList.get(position).getJsonObject().getString("name"));
                        DEPARTMENT_ID = arrayList.get(position).getJsonObject().getString("uniqid");
                    } else if (arrayList.get(position).getListName().equals(CATEGORY)) {
                        // Choosing a category resets the staff view to its placeholder and reloads
                        // staffList from that category's staffRecords, so validation then requires
                        // a new staff pick.
                        txt_staff.setText(context.getResources().getString(R.string.select_staff));
                        CATEGORY_ID = arrayList.get(position).getJsonObject().getString("uniqid");
                        textView.setText(arrayList.get(position).getJsonObject().getString("name"));

                        setStaffList(arrayList.get(position).getJsonObject());
                    } else if (arrayList.get(position).getListName().equals(STAFF)) {
                        // Staff picked here take their id from "userId", while the complaint data
                        // fills STAFF_ID from the staff entry's "uniqid".
                        STAFF_ID = arrayList.get(position).getJsonObject().getString("userId");
                        textView.setText(arrayList.get(position).getJsonObject().getString("first_name") + " " +
                                arrayList.get(position).getJsonObject().getString("last_name"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes after every tap, including one where a JSON key was missing
                // and nothing was set.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void setAttachmentDialog() {
        // Bottom-anchored, full-width dialog offering the gallery or the camera as the source of a
        // new attachment.
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_attachment_option);
        dialog.setCancelable(true);

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        lv_attachment = dialog.findViewById(R.id.lv_attachment);
        dialogAttachmentAdapter = new DialogAttachmentAdapter(context, dialogAttachmentList);
        lv_attachment.setAdapter(dialogAttachmentAdapter);

        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 opens the gallery limited to PNG and JPEG, row 1 opens the camera; both
                // crop to a square and use the library's compress option with 1024, and the
                // request code routes the result to onActivityResult.
                if (i == 0) {
                    dialog.cancel();

                    ImagePicker.with(activity).cropSquare().compress(1024).galleryOnly().galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg",}).start(GET_FROM_GALLERY);
                } else if (i == 1) {
                    dialog.cancel();
                    ImagePicker.with(activity).cropSquare().compress(1024).cameraOnly().start(GET_FROM_CAMERA);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image's URI path is added as a local attachment with no id; since it does not
        // start with "http", editComplaint will upload it.
        if (requestCode == GET_FROM_CAMERA && resultCode == RESULT_OK) {
            Uri imageFile = data.getData();
            attachmentsList.add(new AttachmentModel(imageFile.getPath()));

        } else if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK && data != null) {


            Uri imageFile = data.getData();
            attachmentsList.add(new AttachmentModel(imageFile.getPath()));
        }
        // Runs for every result, including cancelled or unrelated ones, so the list view always
        // reflects attachmentsList.
        attachmentRVAdapter.notifyDataSetChanged();
    }

    private File createImageFile() throws IOException {
        // The name is "IMG_" plus the current time in yyyyMMdd_HHmmss form; createTempFile adds
        // its own unique digits and the ".jpg" suffix in the app folder from Utility.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Utility.getAppFolder(context);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Records the path so later code can find the file after a camera capture writes to it.
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /***************************************** API Implementation ***********************************************************************************/

    private void categoryList() {
        // Loads the temple's categories using the templeId preference; only a response whose
        // "type" is "success" fills the list.
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each category keeps its full JSON, including staffRecords, so a
                            // later pick in customDialog can rebuild the staff list from it.
                            categoryList.add(new IdModel(dataArray.getJSONObject(i), CATEGORY));

                            // The staff list is seeded for the category whose name equals
                            // CATEGORY_NAME; if that name is not yet set, complaintDetails seeds it.
                            if (dataArray.getJSONObject(i).getString("name").equals(CATEGORY_NAME)) {
                                setStaffList(dataArray.getJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored: the list stays empty and the picker dialog then shows the
            // not-found message.
            @Override
            public void onFailure(String error) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /** Replaces the staff list with the given category's staffRecords. */
    private void setStaffList(JSONObject category) throws JSONException {
        // Throws JSONException if the category has no "staffRecords" array; each caller catches
        // it.
        JSONArray staffArray = category.getJSONArray("staffRecords");
        staffList.clear();
        for (int j = 0; j < staffArray.length(); j++) {
            // Each staff entry is tagged STAFF so customDialog reads name and "userId" from it.
            staffList.add(new IdModel(staffArray.getJSONObject(j), STAFF));
        }
    }

    private void departmentList() {
        apiServer.departmentList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Clears first, so a repeated response replaces the departments instead of
                    // adding duplicates.
                    departmentList.clear();
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            departmentList.add(new IdModel(dataArray.getJSONObject(i), DEPARTMENT));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    public void editComplaint() {
        // Only newly picked local files are uploaded; rebuild the list on every attempt
        attachments.clear();
        for (int i = 0; i < attachmentsList.size(); i++) {

            // Entries starting with "http" already exist on the server, so only local paths become
            // upload files.
            if (!attachmentsList.get(i).getImg().startsWith("http")) {
                attachments.add(new File(attachmentsList.get(i).getImg()));
            }
        }

        // The progress dialog is dismissed in both callbacks before anything else is shown.
        pd = Utility.showProgressDialog(context);

        // Arguments in order: templeId, complaint id, current userId, category id, staff id,
        // department id, title, description, reason, and the local files to upload.
        apiServer.editComplaint(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        // A "success" reply relocks the screen and shows the success dialog; any
                        // other type shows the server's "message" text.
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(jsonObject.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), COMPLAINT_ID,
                MyPreference.getPreferenceValue(context, "userId").toString(), CATEGORY_ID, STAFF_ID,
                DEPARTMENT_ID, edt_complaint_name.getText().toString(), edt_com_description.getText().toString(), edt_reason.getText().toString(), attachments);
    }

    private void checkValidation() {
        // isInvalid becomes true when any check fails, and the edit is sent only if it stays
        // false.
        boolean isInvalid = false;
        // Every check below runs, without stopping at the first failure, so each empty field or
        // unpicked selector shows its own error at once.
        Utility.hideSoftKeyboard(edt_com_description, context);

        if (edt_complaint_name.getText().length() == 0) {
            edt_complaint_name.setError(context.getResources().getString(R.string.PleaseEnterComplaintName));
            isInvalid = true;
        }
        if (edt_com_description.getText().length() == 0) {
            edt_com_description.setError(context.getResources().getString(R.string.PleaseEnterComplaintDescription));
            isInvalid = true;
        }
        if (edt_reason.getText().length() == 0) {
            edt_reason.setError(context.getResources().getString(R.string.PleaseEnterReason));
            isInvalid = true;
        }
        // A picker that still shows its select placeholder counts as having no choice.
        if (txt_department.getText().equals(context.getResources().getString(R.string.select_depart))) {
            txt_department.setError(context.getResources().getString(R.string.PleaseSelectDepartment));
            isInvalid = true;
        }
        if (txt_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            txt_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            isInvalid = true;
        }
        if (txt_staff.getText().equals(context.getResources().getString(R.string.select_staff))) {
            txt_staff.setError(context.getResources().getString(R.string.PleaseSelectStaff));
            isInvalid = true;
        }

        // Sends the edit only when no check failed.
        if (isInvalid == false) {
            editComplaint();
        }
    }

    public void setSuccessDialog() {

        // Back to read-only after a successful edit, but unlike the start the title editor stays
        // visible.
        edt_com_description.setEnabled(false);
        txt_category.setEnabled(false);
        txt_department.setEnabled(false);
        txt_manager.setEnabled(false);
        txt_staff.setEnabled(false);

        view_com_name.setVisibility(View.VISIBLE);
        txt_compname_title.setVisibility(View.VISIBLE);
        edt_complaint_name.setVisibility(View.VISIBLE);

        btn_attachment.setVisibility(View.GONE);
        img_edit.setVisibility(View.VISIBLE);
        txt_title_edt_reason.setVisibility(View.GONE);
        edt_reason.setVisibility(View.GONE);
        view_edit.setVisibility(View.GONE);
        txt_reassign.setVisibility(View.GONE);
        // Only the upload list is cleared; attachmentsList keeps the newly added local paths,
        // which remain on screen.
        attachments.clear();
        attachmentRVAdapter.notifyDataSetChanged();

        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_reassign));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        final GifImageView img_gif = (GifImageView) dialog.findViewById(R.id.img_gif);
        final ImageView img_success = (ImageView) dialog.findViewById(R.id.img_success);
        // A background thread waits 3000 ms and then, on the UI thread, swaps the animated GIF for
        // the static success image.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
        // The dialog can be cancelled, and cancelling it calls onBackPressed, so closing the
        // success message also leaves this screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void complaintDetails(String complaintId) {
        // Fetch path used when no complaintData extra was passed; the reply's "data" object has
        // the same keys the intent JSON is read with in setData.
        pd = Utility.showProgressDialog(context);
        apiServer.complaintDetails(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                Utility.dismissProgressDialog(pd);
                try {
                    // A reply whose "type" is not "success" leaves every view as it is and shows
                    // no message.
                    if (object.getString("type").equalsIgnoreCase("success")) {
                        JSONObject jsonObject = object.getJSONObject("data");


                        if (jsonObject.getJSONArray("category").length() > 0) {
                            CATEGORY_NAME = jsonObject.getJSONArray("category").getJSONObject(0).getString("name");
                            CATEGORY_ID = jsonObject.getJSONArray("category").getJSONObject(0).getString("uniqid");
                            txt_category.setText(CATEGORY_NAME);
                            // The category list may have come first: its staff are seeded here then.
                            for (IdModel category : categoryList) {
                                if (category.getJsonObject().getString("name").equals(CATEGORY_NAME)) {
                                    setStaffList(category.getJsonObject());
                                }
                            }
                        }
                        if (jsonObject.getJSONArray("department").length() > 0) {
                            txt_department.setText(jsonObject.getJSONArray("department").getJSONObject(0).getString("name"));
                            DEPARTMENT_ID = jsonObject.getJSONArray("department").getJSONObject(0).getString("uniqid");
                        }
                        if (jsonObject.getJSONArray("manager").length() > 0) {
                            txt_manager.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("first_name") + " " + jsonObject.getJSONArray("manager").getJSONObject(0).getString("last_name"));
                            txt_com_add_by.setText(jsonObject.getJSONArray("manager").getJSONObject(0).getString("created_By"));
                        }
                        if (jsonObject.getJSONArray("staff").length() > 0) {
                            txt_staff.setText(jsonObject.getJSONArray("staff").getJSONObject(0).getString("first_name") + " " + jsonObject.getJSONArray("staff").getJSONObject(0).getString("last_name"));
                            STAFF_ID = jsonObject.getJSONArray("staff").getJSONObject(0).getString("uniqid");
                        }
                        if (jsonObject.getJSONArray("reopen").length() > 0) {
                            view.setVisibility(View.VISIBLE);
                            txt_title_reopen_date.setVisibility(View.VISIBLE);
                            txt_reopen_date.setVisibility(View.VISIBLE);
                            txt_title_reopen_des.setVisibility(View.VISIBLE);
                            txt_reopen_reason.setVisibility(View.VISIBLE);

                            txt_reopen_date.setText(Utility.getDateTripDisplay2(jsonObject.getJSONArray("reopen").getJSONObject(0).getString("date")));
                            txt_reopen_reason.setText(jsonObject.getJSONArray("reopen").getJSONObject(0).getString("description"));
                        }

                        COMPLAINT_ID = jsonObject.getString("uniqid");

                        txt_title.setText(jsonObject.getString("title"));
                        edt_complaint_name.setText(jsonObject.getString("title"));
                        txt_assign_date.setText(Utility.getDateTripDisplay2(jsonObject.getString("date")));
                        edt_com_description.setText(jsonObject.getString("description"));
                        edt_com_description.setSelection(edt_com_description.getText().length());

                        // Attachment Data
                        attachmentsList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("image");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            attachmentsList.add(new AttachmentModel(jsonArray.get(i).toString(), "" + i));
                        }

                        // Needed because the adapter was attached in setData before this response
                        // arrived.
                        attachmentRVAdapter.notifyDataSetChanged();
                        if (attachmentsList.size() > 0) {
                            txt_attach_title.setVisibility(View.VISIBLE);
                            if (attachmentsList.size() == 1) {
                                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachment));
                            } else {
                                txt_attachment_count.setText(attachmentsList.size() + " " + context.getResources().getString(R.string.attachments));
                            }
                        } else {
                            txt_attach_title.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), complaintId);
    }

    private void setColor() {

    }
}
