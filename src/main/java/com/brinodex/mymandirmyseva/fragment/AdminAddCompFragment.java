/*
 * Builds a complaint form, inflated once in onCreate, whose category and department choices are
 * loaded from the server for the temple id kept in preferences. Category, department and staff are
 * each picked through one shared list dialog, and the staff choices come from the chosen
 * category's "staffRecords" array. Images are added from the gallery or the camera after a runtime
 * permission check, and their paths are kept in attachmentsList for the horizontal preview.
 * Submitting runs checkValidation, then addComplaint, which posts every field with the three
 * chosen ids and the files. A successful reply makes setSuccessDialog reset the form and show a
 * confirmation.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.Snackbar;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AddAttachmentRVAdapter;
import com.brinodex.mymandirmyseva.adapter.CustomJSONDialogAdapter;
import com.brinodex.mymandirmyseva.adapter.DialogAttachmentAdapter;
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

public class AdminAddCompFragment extends Fragment implements View.OnClickListener {
    View view;
    ImageView btn_attachment;
    ListView lv_attachment;
    TextView txt_add_comp, txt_select_category, txt_select_department, txt_select_staff;
    EditText edt_complaint_name, et_des;
    Context context;
    RecyclerView rv_attachments;
    AddAttachmentRVAdapter attachmentRVAdapter;
    /**
     * Paths of the picked images, shown by attachmentRVAdapter; addComplaint turns each entry into
     * a File at submit time.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    /**
     * Options for the attachment dialog. Their order fixes the positions that setAttachmentDialog
     * reacts to: 0 is the gallery and 1 is the camera.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList = new ArrayList<>();
    DialogAttachmentAdapter dialogAttachmentAdapter;
    /**
     * Request codes passed to the image picker so that onActivityResult can tell a gallery result
     * from a camera result.
     */
    public static final int GET_FROM_GALLERY = 100;
    public static final int GET_FROM_CAMERA = 101;
    /**
     * Code that onRequestPermissionsResult matches to handle the answer to the storage and camera
     * permission request.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    String imageFilePath;
    Bundle savedInstanceStateG;
    APIServer apiServer;
    /**
     * Options filled from server replies (category, department) or from the chosen category
     * (staff); each entry is tagged with one of the list names below.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    ArrayList<IdModel> departmentList = new ArrayList<>();
    ArrayList<IdModel> staffList = new ArrayList<>();
    CustomJSONDialogAdapter dialogAdapter;
    /**
     * Server ids of the current choices, written by the list dialog's click handler; they stay
     * null until an item of that kind is tapped.
     */
    String CATEGORY_ID, STAFF_ID, DEPARTMENT_ID;
    ProgressDialog pd;
    List<File> attachments = new ArrayList<>();

    /**
     * Tags stored in each IdModel. customDialog compares an item's tag against them to decide
     * which id field and which JSON keys to use.
     */
    String DEPARTMENT = "department", CATEGORY = "category", STAFF = "staff";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        savedInstanceStateG = savedInstanceState;
        super.onCreate(savedInstanceState);
        // The layout is inflated here with no parent, not in onCreateView. This lets setView and
        // setData reach the widgets during onCreate. initialize runs first because setData uses
        // context and apiServer.
        LayoutInflater ll = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = ll.inflate(R.layout.fragment_admin_add_comp, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view already built in onCreate instead of inflating a new one.
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    private void setView(View itemView) {
        btn_attachment = (ImageView) itemView.findViewById(R.id.btn_attachment);
        txt_add_comp = (TextView) itemView.findViewById(R.id.txt_add_comp);
        txt_select_category = (TextView) itemView.findViewById(R.id.txt_select_category);
        txt_select_department = (TextView) itemView.findViewById(R.id.txt_select_department);
        txt_select_staff = (TextView) itemView.findViewById(R.id.txt_select_staff);
        edt_complaint_name = (EditText) itemView.findViewById(R.id.edt_complaint_name);
        et_des = (EditText) itemView.findViewById(R.id.et_des);
        rv_attachments = (RecyclerView) itemView.findViewById(R.id.rv_attachments);
    }

    private void setData() {
        // Puts the cursor after any text already in the description box.
        et_des.setSelection(et_des.getText().length());
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        attachmentRVAdapter = new AddAttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery, "Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera, "Camera"));

        // Both option lists are requested only when a network is present. Without one they stay
        // empty, and the dialog shows its not-found message instead.
        if (Utility.isNetworkAvailable(context)) {
            categoryList();
            departmentList();
        }
    }

    private void setLitionar() {
        btn_attachment.setOnClickListener(this);
        txt_select_category.setOnClickListener(this);
        txt_select_department.setOnClickListener(this);
        txt_select_staff.setOnClickListener(this);
        txt_add_comp.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_attachment) {
            // From KitKat on, the tap goes through the runtime permission check; on older versions
            // the attachment dialog opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else {
                setAttachmentDialog();
            }
        } else if (v == txt_select_category) {
            // All three pickers share customDialog, which writes the choice back into the tapped
            // TextView. staffList has entries only after a category has been chosen.
            customDialog(context.getResources().getString(R.string.select_category), txt_select_category, categoryList);
        } else if (v == txt_select_department) {
            customDialog(context.getResources().getString(R.string.select_depart), txt_select_department, departmentList);
        } else if (v == txt_select_staff) {
            customDialog(context.getResources().getString(R.string.select_staff), txt_select_staff, staffList);
        } else if (v == txt_add_comp) {
            checkValidation();
        }
    }

    private void checkPermission() {
        int readSdPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int camerPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the three checks is 0
        // only when all are granted. For example, a denied camera permission gives -1 and takes
        // this branch.
        if (readSdPermission + camerPermission + writePermission != PackageManager.PERMISSION_GRANTED) {
            // The explanatory snackbar is used only when the platform asks for a rationale on all
            // three permissions. In any other case the permissions are requested at once.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                    (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                    (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))) {
                Snackbar rationaleSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to upload Attachment",
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Request permission
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.CAMERA},
                                                PERMISSIONS_MULTIPLE_REQUEST);
                                    }
                                });
                // The snackbar stays until the user acts, and its ENABLE action sends the same
                // request as the else branch.
                rationaleSnackbar.show();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            setAttachmentDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (permsRequestCode) {

            case PERMISSIONS_MULTIPLE_REQUEST:

                // An empty result array means no answer came back, so nothing happens. Indexes 0
                // to 2 follow the request order: read storage, write storage, camera.
                if (grantResults.length > 0) {
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // The attachment dialog opens only when all three permissions were granted.
                    // Otherwise the snackbar offers to ask again.
                    if (readExternalFile && writeExternalFile && cameraPermission) {
                        setAttachmentDialog();
                    } else {
                        Snackbar rationaleSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                "Please Grant Permissions to upload Attachment",
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction("ENABLE",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Request permission
                                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                Manifest.permission.CAMERA},
                                                        PERMISSIONS_MULTIPLE_REQUEST);
                                            }
                                        });
                        rationaleSnackbar.show();
                    }
                }
                break;
        }
    }

    /**
     * Shows updateList in a cancelable dialog titled with title. A tap fills tv with the chosen
     * item's display text, records its id in the matching field and closes the dialog.
     */
    public void customDialog(String title, TextView tv, ArrayList<IdModel> updateList) {
        final Dialog customDialog = new Dialog(context, R.style.category_dialog);
        customDialog.setContentView(R.layout.custom_dialog);

        final TextView txt_title = (TextView) customDialog.findViewById(R.id.txt_title);
        final TextView txt_msg = (TextView) customDialog.findViewById(R.id.txt_msg);
        final ListView lv_dialog_item = (ListView) customDialog.findViewById(R.id.lv_dialog_item);

        txt_title.setText(title);

        // The adapter is rebuilt on every call, so the dialog reflects the list as it is at that
        // moment, for example staff after a new category.
        dialogAdapter = new CustomJSONDialogAdapter(context, updateList);
        lv_dialog_item.setAdapter(dialogAdapter);

        customDialog.setCancelable(true);

        // The empty-list message is chosen by comparing tv's current text with the placeholder
        // strings. If tv already shows a chosen name, none match and txt_msg keeps its layout
        // text.
        if (updateList.size() == 0) {
            if (tv.getText().equals(context.getResources().getString(R.string.select_depart))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_depart_not_found));
            } else if (tv.getText().equals(context.getResources().getString(R.string.select_category))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
            } else if (tv.getText().equals(context.getResources().getString(R.string.select_staff))) {
                txt_msg.setText(context.getResources().getString(R.string.msg_dialog_staff_not_found));
            }
        }

        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clears any validation error that checkValidation placed on this field.
                    tv.setError(null);
                    // Branches on the tag of the tapped item rather than on tv, so the JSON keys
                    // read always match the kind of record.
                    if (updateList.get(position).getListName().equals(DEPARTMENT)) {
                        tv.setText(updateList.get(position).getJsonObject().getString("name"));
                        DEPARTMENT_ID = updateList.get(position).getJsonObject().getString("uniqid");
                    } else if (updateList.get(position).getListName().equals(CATEGORY)) {
                        // A new category resets the staff field to its placeholder.
                        // checkValidation therefore refuses to submit until a staff member is
                        // picked from the refilled list.
                        txt_select_staff.setText(context.getResources().getString(R.string.select_staff));
                        CATEGORY_ID = updateList.get(position).getJsonObject().getString("uniqid");
                        tv.setText(updateList.get(position).getJsonObject().getString("name"));

                        // Rebuilds staffList from the chosen category's "staffRecords". Each entry
                        // is tagged STAFF so a later tap takes the staff branch.
                        JSONArray jsonArray = updateList.get(position).getJsonObject().getJSONArray("staffRecords");
                        staffList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            staffList.add(new IdModel(jsonArray.getJSONObject(i), STAFF));
                        }

                    } else if (updateList.get(position).getListName().equals(STAFF)) {
                        // Staff records use "userId" rather than "uniqid" as their id. The display
                        // text joins "first_name" and "last_name" with a space.
                        STAFF_ID = updateList.get(position).getJsonObject().getString("userId");
                        tv.setText(updateList.get(position).getJsonObject().getString("first_name") + " " + updateList.get(position).getJsonObject().getString("last_name"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the dialog after every tap, even if a JSON key was missing and the catch
                // ran.
                customDialog.cancel();
            }
        });

        customDialog.show();
    }

    /**
     * Opens the gallery/camera choice as a full-width dialog anchored to the bottom of the screen.
     * Choosing a row starts the image picker with the matching request code.
     */
    public void setAttachmentDialog() {

        final Dialog attachmentOptionDialog = new Dialog(context, R.style.success_dialog);
        attachmentOptionDialog.setContentView(R.layout.dialog_attachment_option);
        attachmentOptionDialog.setCancelable(true);
        Rect displayRectangle = new Rect();
        Window window = attachmentOptionDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Full width and content height, together with bottom gravity below, pin the dialog to the
        // lower edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        lv_attachment = (ListView) attachmentOptionDialog.findViewById(R.id.lv_attachment);
        dialogAttachmentAdapter = new DialogAttachmentAdapter(context, dialogAttachmentList);
        lv_attachment.setAdapter(dialogAttachmentAdapter);
        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "Photo Gallery" and position 1 is "Camera", following the order in
                // which setData added them.
                if (position == 0) {
                    attachmentOptionDialog.cancel();
                    // The gallery picker crops to a square, applies compress(1024) and accepts
                    // only PNG and JPEG. GET_FROM_GALLERY marks the result for onActivityResult.
                    ImagePicker.with((Activity) context)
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
                    attachmentOptionDialog.cancel();
                    // The camera branch uses the same square crop and compress setting as the
                    // gallery branch, under the GET_FROM_CAMERA code.
                    ImagePicker.with((Activity) context)
                            .cropSquare()
                            .compress(1024)
                            .cameraOnly()
                            .start(GET_FROM_CAMERA);
                }
            }
        });

        attachmentOptionDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The file path of the returned Uri is stored; addComplaint later opens it as a File.
            // Any exception here is caught below and the list stays as it was.
            if (requestCode == GET_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                Uri fileUri = data.getData();
                attachmentsList.add(new AttachmentModel(fileUri.getPath()));

            } else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    attachmentsList.add(new AttachmentModel(fileUri.getPath()));
                }
            }
            // Refreshes the preview after any result, including a cancelled pick that added
            // nothing.
            attachmentRVAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty .jpg in the app folder named "IMG_" plus a yyyyMMdd_HHmmss timestamp.
     * createTempFile adds digits to the name, and the full path is kept in imageFilePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        File storageDir = Utility.getAppFolder(context);

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Requests the temple's categories. On each successful reply the list is cleared first, then
     * refilled only when "type" is "success", so a non-success reply leaves it empty.
     */
    private void categoryList() {
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    categoryList.clear();
                    // Each category object is tagged CATEGORY and kept whole, so its
                    // "staffRecords" array can be read later when it is chosen.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryList.add(new IdModel(jsonArray.getJSONObject(i), CATEGORY));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, and categoryList keeps whatever it held before.
            @Override
            public void onFailure(String anError) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * Same pattern as categoryList: cleared on a successful reply, refilled from "data" only when
     * "type" is "success", and each item is tagged DEPARTMENT.
     */
    private void departmentList() {
        apiServer.departmentList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    departmentList.clear();
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            departmentList.add(new IdModel(jsonArray.getJSONObject(i), DEPARTMENT));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure departmentList is left unchanged.
            @Override
            public void onFailure(String anError) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * The file list is emptied and rebuilt from attachmentsList on each submit, so a retry does
     * not send the same files twice.
     */
    public void addComplaint() {
        attachments.clear();
        for (int i = 0; i < attachmentsList.size(); i++) {
            attachments.add(new File(attachmentsList.get(i).getImg()));
        }
        // The progress dialog shown here is dismissed in both callbacks before any other dialog
        // appears.
        pd = Utility.showProgressDialog(context);
        // Sends the temple and user ids from preferences, the three chosen ids, the name, the
        // description and the rebuilt file list, in the order the call expects.
        apiServer.addComplaint(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        // Only a "success" type resets the form. Any other type shows the server's
                        // "message" and leaves the entries as they are for another try.
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(jsonObject.getString("message"), context);
                    }
                } catch (JSONException e) {
                    // Dismisses the progress dialog again when the reply lacks "type" or
                    // "message".
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String anError) {
                Utility.dismissProgressDialog(pd);
                // Only the File list is cleared; attachmentsList keeps the picked images so a
                // resubmit still includes them.
                attachments.clear();
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), CATEGORY_ID, STAFF_ID, DEPARTMENT_ID, edt_complaint_name.getText().toString(), et_des.getText().toString(), attachments);
    }

    /**
     * Checks every field without stopping at the first problem, so all errors show at once. A
     * picker counts as unset while its text still equals its placeholder string. addComplaint runs
     * only when no check failed.
     */
    private void checkValidation() {
        boolean blFlag = false;

        if (edt_complaint_name.getText().length() == 0) {
            edt_complaint_name.setError(context.getResources().getString(R.string.PleaseEnterComplaintName));
            blFlag = true;
        }
        if (et_des.getText().length() == 0) {
            et_des.setError(context.getResources().getString(R.string.PleaseEnterComplaintDescription));
            blFlag = true;
        }
        if (txt_select_department.getText().equals(context.getResources().getString(R.string.select_depart))) {
            txt_select_department.setError(context.getResources().getString(R.string.PleaseSelectDepartment));
            blFlag = true;
        }
        if (txt_select_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            txt_select_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            blFlag = true;
        }
        if (txt_select_staff.getText().equals(context.getResources().getString(R.string.select_staff))) {
            txt_select_staff.setError(context.getResources().getString(R.string.PleaseSelectStaff));
            blFlag = true;
        }

        if (!blFlag) {
            addComplaint();
        }
    }

    /**
     * Resets every input to its empty or placeholder state, so the next checkValidation demands
     * fresh entries. It also clears the attachments and preview, then asks the pending-complaint
     * screen to reload its list before showing the confirmation.
     */
    public void setSuccessDialog() {
        attachments.clear();
        edt_complaint_name.setText("");
        et_des.setText("");
        edt_complaint_name.clearFocus();
        et_des.clearFocus();
        txt_select_department.setText(context.getResources().getString(R.string.select_depart));
        txt_select_category.setText(context.getResources().getString(R.string.select_category));
        txt_select_staff.setText(context.getResources().getString(R.string.select_staff));

        attachmentsList.clear();
        attachmentRVAdapter.notifyDataSetChanged();
        // Goes through the static getInstance so the pending list already includes the complaint
        // just added.
        AdminHomePendingComplaintFragment.getInstance().complaintList();

        final Dialog customDialog = new Dialog(context, R.style.success_dialog);
        customDialog.setContentView(R.layout.dialog_successful);
        customDialog.setCancelable(true);

        TextView txt_msg = (TextView) customDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_add));

        // Same bottom-anchored, full-width layout as the attachment dialog.
        Rect displayRectangle = new Rect();
        Window window = customDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        final GifImageView img_gif = (GifImageView) customDialog.findViewById(R.id.img_gif);
        final ImageView img_success = (ImageView) customDialog.findViewById(R.id.img_success);
        // Swap the animation for the static success image after three seconds
        Thread timer = new Thread() {
            public void run() {
                try {
                    // An interrupt only ends the wait early; the swap below still happens.
                    sleep(3000);
                } catch (InterruptedException e) {
                }
                // The delay runs on a background thread, so the visibility change is posted to
                // img_gif's thread, the only one allowed to change these views.
                img_gif.post(new Runnable() {

                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        timer.start();

        customDialog.show();
    }

    private void setColor() {

    }
}
