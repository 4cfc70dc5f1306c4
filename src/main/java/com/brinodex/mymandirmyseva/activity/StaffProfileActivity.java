/*
 * Shows the signed-in staff member's profile, read entirely from stored preference values, and
 * lets them replace the profile photo. onCreate sets up the screen in a fixed order. Tapping the
 * upload icon runs a storage and camera permission check, then opens a bottom dialog offering
 * gallery or camera, both handled by ImagePicker with a square crop. The picked image comes back
 * through onActivityResult, which previews it, records its path in PICTURE_PATH and reveals the
 * save text. Tapping save uploads that path with the stored userId; on success the returned photo
 * URL is stored and a success dialog swaps an animation for a static icon after three seconds.
 */
package com.brinodex.mymandirmyseva.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.DialogAttachmentAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.DialogAttachmentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener; onClick tells the three tappable views apart by comparing
 * references.
 */
public class StaffProfileActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView img_temple, img_role, btn_back;
    ImageView img_mobile, img_email, img_register_date, img_category;

    TextView txt_name, txt_mobile, txt_email, txt_register_date, txt_category, txt_role, txt_temple, txt_save;
    CircleImageView cimgv_photo;
    ImageLoader imageLoader;
    DialogAttachmentAdapter dialogAttachmentAdapter;
    ListView lv_attachment;
    /**
     * Options for the attachment dialog; setAttachmentDialog's click handler switches on list
     * position, so entry 0 must stay gallery and entry 1 camera.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList = new ArrayList<>();

    /**
     * One request code is shared by every permission request here, so onRequestPermissionsResult
     * can match them all with a single case.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    ImageView imgv_upload_pic;
    /**
     * Request codes passed to ImagePicker.start; onActivityResult uses them to tell a gallery pick
     * from a camera shot.
     */
    public static final int GET_FROM_GALLERY = 100;
    public static final int GET_FROM_CAMERA = 101;
    /**
     * Path of the last picked or captured image, taken from the result URI; changeProfilePhoto
     * uploads whatever it holds.
     */
    String PICTURE_PATH;

    /**
     * Absolute path of the file created by createImageFile.
     */
    String imageFilePath;

    APIServer apiServer;
    /**
     * Kept as a field across the asynchronous upload so both API callbacks can dismiss it.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);

        // initialize sets context, which setData and setColor read. setView must find the views
        // before setData, setLitionar and setColor touch them, so reordering these calls leaves
        // fields null when they are used.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);

        apiServer = new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised here, before setData asks it to display the stored
        // photo.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {

        img_mobile = findViewById(R.id.img_mobile);
        img_email = findViewById(R.id.img_email);
        img_register_date = findViewById(R.id.img_register_date);
        img_category = findViewById(R.id.img_category);
        img_role = findViewById(R.id.img_role);
        img_temple = findViewById(R.id.img_temple);
        btn_back = findViewById(R.id.btn_back);

        txt_name = findViewById(R.id.txt_name);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_email = findViewById(R.id.txt_email);
        txt_register_date = findViewById(R.id.txt_register_date);
        txt_category = findViewById(R.id.txt_category);
        txt_temple = findViewById(R.id.txt_temple);
        txt_role = findViewById(R.id.txt_role);

        cimgv_photo = findViewById(R.id.cimgv_photo);
        imgv_upload_pic = findViewById(R.id.imgv_upload_pic);

        txt_save = findViewById(R.id.txt_save);
    }

    private void setData() {
        // The stored photo URL is loaded only when it is non-empty; otherwise cimgv_photo keeps
        // whatever the layout gives it.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }

        // Joins first and last name with a single space, so two empty values leave just one space.
        txt_name.setText(MyPreference.getPreferenceValue(context, "first_name").toString() + " " + MyPreference.getPreferenceValue(context, "last_name").toString());
        txt_mobile.setText(MyPreference.getPreferenceValue(context, "mobile").toString());
        txt_email.setText(MyPreference.getPreferenceValue(context, "email").toString());
        // register_date is passed through Utility.getDateTripDisplay2 for display rather than
        // shown raw.
        txt_register_date.setText(Utility.getDateTripDisplay2(MyPreference.getPreferenceValue(context, "register_date").toString()));
        txt_role.setText(MyPreference.getPreferenceValue(context, "rolename").toString());
        txt_category.setText(MyPreference.getPreferenceValue(context, "categoryName").toString());
        txt_temple.setText(MyPreference.getPreferenceValue(context, "templeName").toString());

        // Entries are appended each time setData runs; onCreate calls it once, which gives exactly
        // two options.
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery, "Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera, "Camera"));
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        imgv_upload_pic.setOnClickListener(this);
        txt_save.setOnClickListener(this);
    }

    /**
     * Tints all six profile icons with the same colour; SRC_ATOP keeps each icon's shape and
     * replaces its colour.
     */
    private void setColor() {

        img_mobile.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        img_email.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        img_register_date.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        img_category.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        img_role.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        img_temple.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        } else if (view == imgv_upload_pic) {
            // On KITKAT and later the permission check runs first and opens the dialog only when
            // everything is already granted; older versions open the dialog directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else {
                setAttachmentDialog();
            }
        } else if (view == txt_save) {
            // Uploads PICTURE_PATH; onActivityResult sets that path and is the only place here
            // that makes txt_save visible.
            changeProfilePhoto();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back navigation, from both the system button and btn_back, goes through
        // Utility.gotoBack.
        Utility.gotoBack(context);
    }

    private void checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all three
        // are granted; for example, two granted and one denied add up to -1 and take the request
        // branch.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // If a rationale should be shown for any of the three, an indefinite snackbar asks
            // first and its ENABLE action makes the request; otherwise the request is made
            // straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload Attachment",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The array order of read, write, camera fixes the grantResults
                                // indices that onRequestPermissionsResult reads.
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        PERMISSIONS_MULTIPLE_REQUEST);
                            }
                        }).show();

            } else {
                // Same permission order as the snackbar request, so the result indices line up
                // either way.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            setAttachmentDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // An empty result array, as when the request is interrupted, falls through with
                // nothing shown.
                if (grantResults.length > 0) {
                    // Indices 0, 1 and 2 match the read, write, camera order used in every request
                    // above.
                    boolean storagereadPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storagewritePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && storagereadPermission && storagewritePermission) {
                        setAttachmentDialog();
                    } else {
                        // Any denial brings back the snackbar so the user can retry from its
                        // ENABLE action; granting all three opens the dialog without another tap.
                        Snackbar.make(findViewById(android.R.id.content),
                                "Please Grant Permissions to upload Attachment",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissions(
                                                new String[]{
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.CAMERA},
                                                PERMISSIONS_MULTIPLE_REQUEST);
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds a new dialog on each call, with a fresh adapter over the shared dialogAttachmentList.
     */
    public void setAttachmentDialog() {
        final Dialog attachmentOptionDialog = new Dialog(context, R.style.success_dialog);
        attachmentOptionDialog.setContentView(R.layout.dialog_attachment_option);
        attachmentOptionDialog.setCancelable(true);
        attachmentOptionDialog.show();
        Rect displayRectangle = new Rect();
        Window window = attachmentOptionDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Full width, content height and BOTTOM gravity make the dialog sit along the bottom edge
        // of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        lv_attachment = attachmentOptionDialog.findViewById(R.id.lv_attachment);

        dialogAttachmentAdapter = new DialogAttachmentAdapter(context, dialogAttachmentList);
        lv_attachment.setAdapter(dialogAttachmentAdapter);
        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow dialogAttachmentList: 0 is gallery and 1 is camera. The dialog
                // is cancelled before the picker launches, so it is gone when the user returns.
                if (position == 0) {
                    attachmentOptionDialog.cancel();
                    // Gallery picking is limited to PNG and JPEG types, cropped square and
                    // compressed with a limit of 1024. The result arrives in onActivityResult
                    // under GET_FROM_GALLERY.
                    ImagePicker.with((Activity) context).cropSquare().compress(1024)
                            .galleryOnly().galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"}).start(GET_FROM_GALLERY);

                } else if (position == 1) {
                    attachmentOptionDialog.cancel();

                    // Camera capture gets the same square crop and compression and returns under
                    // GET_FROM_CAMERA.
                    ImagePicker.with((Activity) context).cropSquare()
                            .compress(1024).cameraOnly().start(GET_FROM_CAMERA);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both branches do the same work: preview the returned URI in cimgv_photo, keep its
            // path for the upload and reveal txt_save. A result other than RESULT_OK leaves
            // PICTURE_PATH and txt_save unchanged, and any exception raised while reading the
            // result is caught and ignored.
            if (requestCode == GET_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                ImageLoader.getInstance().displayImage(String.valueOf(selectedImage), cimgv_photo);
                PICTURE_PATH = selectedImage.getPath();
                txt_save.setVisibility(View.VISIBLE);
            } else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                ImageLoader.getInstance().displayImage("" + selectedImage, cimgv_photo);
                PICTURE_PATH = selectedImage.getPath();
                txt_save.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates a uniquely named empty .jpg in the app folder and records its absolute path in
     * imageFilePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The prefix is IMG_ plus an eight-digit date, an underscore and a six-digit time.
        // createTempFile adds a unique part between the prefix and .jpg, so two calls within the
        // same second still get different files.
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

    /**
     * Sends the stored userId and PICTURE_PATH to the server. The progress dialog shown first is
     * dismissed on every callback path: success, JSON error or failure.
     */
    public void changeProfilePhoto() {
        pd = Utility.showProgressDialog(context);

        apiServer.changeProfilePhoto(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    Utility.dismissProgressDialog(pd);

                    // Only a type of "success" changes anything: the returned data becomes the new
                    // photo preference, which setSuccessDialog then displays. Any other type shows
                    // the server's message instead.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        MyPreference.setPreferenceValue(context, "photo", response.getString("data"));
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {

                Utility.dismissProgressDialog(pd);

                // Failures show the generic msg_error string rather than the err text passed in.
                Utility.errDialog(context.getResources().getString(R.string.msg_error),context);
            }

        }, MyPreference.getPreferenceValue(context, "userId").toString(), PICTURE_PATH);

    }

    /**
     * Reloads the photo from the preference just saved and hides txt_save until another image is
     * picked. It then shows a bottom-anchored success dialog whose GIF is replaced by a static
     * icon after a delay.
     */
    public void setSuccessDialog() {

        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }

        txt_save.setVisibility(View.GONE);
        final Dialog success_dialog = new Dialog(context, R.style.success_dialog);
        success_dialog.setContentView(R.layout.dialog_successful);
        success_dialog.setCancelable(true);
        success_dialog.show();

        final TextView txt_msg = success_dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_change_photo));

        Rect displayRectangle = new Rect();
        Window window = success_dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        final GifImageView img_gif = success_dialog.findViewById(R.id.img_gif);

        final ImageView img_success = success_dialog.findViewById(R.id.img_success);

        // Swap the animation for the static success icon after a short delay
        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 3 * 1000 = 3000 ms on the background thread, so the UI thread is not
                    // blocked while the animation plays; an interrupt only ends the wait early.
                    sleep(3 * 1000);
                } catch (InterruptedException e) {
                }

                // View visibility has to be changed on the UI thread, so the swap is posted back
                // there after the wait.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Each call to setSuccessDialog starts its own timer thread, which acts on that call's
        // dialog views.
        background.start();
    }
}
