/*
 * Builds the manager's complaint-entry screen: a name and description field, a category picker
 * filled from the server, and a horizontal strip of image attachments taken from the gallery or
 * camera. onCreate inflates the layout once and wires it in a fixed order, and onCreateView only
 * hands back that view. The attachment button passes through a runtime permission check before the
 * gallery/camera sheet opens, and picked image paths land in attachmentsList, which the strip
 * adapter shares. Submitting validates the three inputs, turns the paths into Files, and posts
 * them with the stored temple, user and department ids and the chosen CATEGORY_ID. On success the
 * form resets and an animated confirmation appears.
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

/**
 * Acts as its own click listener; onClick tells the three clickable views apart by comparing
 * references.
 */
public class ManagerAddCompFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;
    Activity activity;

    ImageView btn_attachment;
    TextView txt_add_comp, txt_select_category;
    EditText edt_complaint_name, et_des;
    RecyclerView rv_attachments;
    ListView lv_attachment;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * Request codes handed to ImagePicker and compared in onActivityResult to tell a gallery pick
     * from a camera shot.
     */
    public static final int GET_FROM_CAMERA = 101, GET_FROM_GALLERY = 100;
    AddAttachmentRVAdapter attachmentRVAdapter;
    /**
     * The strip adapter holds this same list, so an add or clear followed by notifyDataSetChanged
     * is enough to update the strip.
     */
    ArrayList<AttachmentModel> attachmentsList = new ArrayList<>();
    /**
     * Its order fixes the sheet positions: index 0 is the gallery and index 1 is the camera, as
     * setAttachmentDialog expects.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList = new ArrayList<>();
    Bundle savedInstanceState;
    DialogAttachmentAdapter dialogAttachmentAdapter;
    /**
     * Set by createImageFile to the absolute path of the temp file it creates.
     */
    String imageFilePath;


    APIServer apiServer;

    ProgressDialog pd;
    CustomJSONDialogAdapter dialogAdapter;
    /**
     * Filled by categoryList() and passed by reference to the picker dialog, so it shows whatever
     * has loaded by the time it opens.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    /**
     * Files built from attachmentsList at submit time and sent with the request.
     */
    List<File> attachments = new ArrayList<>();

    String DEPARTMENT_ID;
    /**
     * Set only when a category row is tapped in customDialog.
     */
    String CATEGORY_ID;
    /**
     * Tag stored on each category IdModel; customDialog reacts only to entries carrying this tag.
     */
    String DEPARTMENT = "department";
    String CATEGORY = "category";

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // The layout is inflated here without a parent, and onCreateView returns this same view
        // instead of inflating a new one.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_manager_add_comp, null, false);
        setHasOptionsMenu(true);
        // initialize must run first because setData needs context and apiServer, and setView must
        // run before setData, which uses et_des and rv_attachments.
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        context = getContext();
        activity = getActivity();
        apiServer = new APIServer(context);

    }

    private void setView(View view) {
        btn_attachment = view.findViewById(R.id.btn_attachment);
        txt_add_comp = view.findViewById(R.id.txt_add_comp);
        txt_select_category = view.findViewById(R.id.txt_select_category);
        edt_complaint_name = view.findViewById(R.id.edt_complaint_name);
        et_des = view.findViewById(R.id.et_des);
        rv_attachments = view.findViewById(R.id.rv_attachments);
    }

    private void setData() {
        // The department id is read once at creation and sent with every complaint from this
        // screen.
        DEPARTMENT_ID = MyPreference.getPreferenceValue(context, "departmentId").toString();

        // Puts the caret at the end of any text already in the description.
        et_des.setSelection(et_des.getText().length());

        // Horizontal strip whose adapter is bound directly to attachmentsList.
        rv_attachments.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        attachmentRVAdapter = new AddAttachmentRVAdapter(context, attachmentsList);
        rv_attachments.setAdapter(attachmentRVAdapter);

        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery, "Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera, "Camera"));

        // Categories are fetched only if the device is online at creation; otherwise categoryList
        // stays empty and the picker shows its not-found message.
        if (Utility.isNetworkAvailable(context))
            categoryList();
    }

    private void setLitionar() {
        btn_attachment.setOnClickListener(this);
        txt_select_category.setOnClickListener(this);
        txt_add_comp.setOnClickListener(this);
    }

    private void setColor() {
    }

    @Override
    public void onClick(View view) {
        if (view == btn_attachment) {
            // On KitKat and newer, runtime permissions are checked first; older versions open the
            // sheet directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else
                setAttachmentDialog();
        } else if (view == txt_select_category) {
            customDialog(context.getResources().getString(R.string.select_category), txt_select_category, categoryList);
        } else if (view == txt_add_comp) {
            checkValidation();
        }
    }

    private void checkPermission() {
        int readStoragePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writeStoragePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all three
        // are granted. For example, a denied camera gives 0 + (-1) + 0 = -1 and takes the request
        // path.
        if (readStoragePermissionCheck + cameraPermissionCheck + writeStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // If the system asks for a rationale for any of the three, an indefinite Snackbar
            // explains why and its ENABLE action requests again; otherwise the request goes out at
            // once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to upload Attachment",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the fragment's requestPermissions so the result comes back
                                // to onRequestPermissionsResult with PERMISSIONS_MULTIPLE_REQUEST.
                                requestPermissions(new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        PERMISSIONS_MULTIPLE_REQUEST);
                            }
                        }).show();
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // An empty result array, as when the request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    // Results follow the order requested: READ, WRITE, CAMERA.
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // The attachment sheet opens only when all three permissions are granted;
                    // otherwise the Snackbar offers to ask again.
                    if (readPermission && writePermission && cameraPermission) {
                        setAttachmentDialog();
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                "Please Grant Permissions to upload Attachment",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestPermissions(
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                PERMISSIONS_MULTIPLE_REQUEST);
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Shows list in a cancelable dialog titled msg. A tap on a category row stores its "uniqid" in
     * CATEGORY_ID, writes its "name" into textView and closes the dialog.
     */
    public void customDialog(final String msg, final TextView textView, ArrayList<IdModel> list) {
        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        ListView lv_dialog_item = dialog.findViewById(R.id.lv_dialog_item);
        txt_title.setText(msg);
        dialogAdapter = new CustomJSONDialogAdapter(context, list);
        lv_dialog_item.setAdapter(dialogAdapter);
        dialog.setCancelable(true);
        // With no categories loaded, the dialog still opens but shows a not-found message instead
        // of rows.
        if (list.size() == 0) {
            txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
        }
        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Clears the error that checkValidation may have set on the label.
                    textView.setError(null);
                    if (list.get(i).getListName().equals(CATEGORY)) {
                        CATEGORY_ID = list.get(i).getJsonObject().getString("uniqid");
                        textView.setText(list.get(i).getJsonObject().getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Opens a bottom sheet offering the gallery or the camera, then launches the image picker for
     * the chosen source.
     */
    public void setAttachmentDialog() {
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_attachment_option);
        dialog.setCancelable(true);

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        lv_attachment = dialog.findViewById(R.id.lv_attachment);
        dialogAttachmentAdapter = new DialogAttachmentAdapter(context, dialogAttachmentList);
        lv_attachment.setAdapter(dialogAttachmentAdapter);

        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order in which setData filled dialogAttachmentList.
                if (i == 0) {
                    dialog.cancel();
                    // Gallery picks are limited to PNG and JPEG types, cropped square and
                    // compressed with a 1024 limit, and they return under GET_FROM_GALLERY.
                    ImagePicker.with(activity).cropSquare().compress(1024).galleryOnly().galleryMimeTypes(new String[]{"image/png","image/jpg","image/jpeg"}).start(GET_FROM_GALLERY);
                } else if (i == 1) {
                    dialog.cancel();
                    ImagePicker.with(activity).cropSquare().compress(1024).cameraOnly().start(GET_FROM_CAMERA);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            Uri uri=data.getData();
            attachmentsList.add(new AttachmentModel(uri.getPath()));
        } else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // The gallery branch skips a null result intent.
            if (data != null) {
                Uri uri=data.getData();
                attachmentsList.add(new AttachmentModel(uri.getPath()));
            }
        }
        attachmentRVAdapter.notifyDataSetChanged();
    }

    /**
     * The file name starts with "IMG_", the yyyyMMdd_HHmmss timestamp and "_". createTempFile adds
     * a unique part and ".jpg" inside the app folder, and the full path is kept in imageFilePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Utility.getAppFolder(context);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    private void categoryList() {
        // Sends the stored temple id. On success, each element of "data" becomes an IdModel tagged
        // CATEGORY so the picker can recognise it.
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The list is cleared before filling so a repeated load does not duplicate
                    // entries; a non-success type leaves it empty.
                    categoryList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryList.add(new IdModel(jsonArray.getJSONObject(i), CATEGORY));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves categoryList as it was.
            @Override
            public void onFailure(String msg) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * Appends one File per attachment path and posts the complaint while a progress dialog shows,
     * dismissing the dialog in both callbacks.
     */
    public void addComplaint() {
        // attachments is not emptied here, so it is cleared after an error response, after a
        // failure and in setSuccessDialog, which stops one submit's files from being sent again
        // with the next.
        for (int i = 0; i < attachmentsList.size(); i++) {
            attachments.add(new File(attachmentsList.get(i).getImg()));
        }
        pd = Utility.showProgressDialog(context);
        // Arguments follow the order temple id, user id, category id, department id, name,
        // description, files.
        apiServer.addComplaintManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        attachments.clear();
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                attachments.clear();
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), CATEGORY_ID, DEPARTMENT_ID, edt_complaint_name.getText().toString(), et_des.getText().toString(), attachments);
    }

    /**
     * Runs all three checks before deciding, so every missing field shows its error at once rather
     * than only the first.
     */
    private void checkValidation() {
        Boolean cancelAdd = false;
        if ((edt_complaint_name.getText().length() == 0)) {
            edt_complaint_name.setError(context.getResources().getString(R.string.PleaseEnterComplaintName));
            cancelAdd = true;
        }
        if ((et_des.getText().length() == 0)) {
            et_des.setError(context.getResources().getString(R.string.PleaseEnterComplaintDescription));
            cancelAdd = true;
        }
        // A label still showing the placeholder means no category has been picked, because
        // customDialog replaces the text on selection.
        if (txt_select_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            txt_select_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            cancelAdd = true;
        }

        if (!cancelAdd) {
            addComplaint();
        }
    }

    /**
     * Resets the form to its empty state, then shows a bottom success sheet whose animation gives
     * way to a static tick.
     */
    public void setSuccessDialog() {
        attachments.clear();
        edt_complaint_name.setText("");
        et_des.setText("");
        edt_complaint_name.clearFocus();
        et_des.clearFocus();
        // Restoring the placeholder makes validation demand a new category choice on the next
        // submit, even though CATEGORY_ID keeps its old value.
        txt_select_category.setText(context.getResources().getString(R.string.select_category));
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
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        final GifImageView img_gif = dialog.findViewById(R.id.img_gif);
        final ImageView img_success = dialog.findViewById(R.id.img_success);

        // A background thread waits 3000 ms, then posts back through img_gif so the view change
        // runs on the UI thread and swaps the GIF for the success image. An interrupt only cuts
        // the wait short.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException ie) {
                }
                img_gif.post(new Runnable() {
                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        splashThread.start();
        dialog.show();
    }
}
