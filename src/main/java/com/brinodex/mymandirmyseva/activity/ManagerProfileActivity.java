/*
 * Shows the signed-in user's profile from values stored in MyPreference and lets the user replace
 * the profile photo. Tapping the upload icon checks storage and camera permissions, then opens a
 * bottom dialog whose two rows start the image picker for the gallery or the camera.
 * onActivityResult previews the chosen image and keeps its path in PICTURE_PATH. Save sends the
 * user id and that path through APIServer. On success the returned photo address is written back
 * to preferences, and setSuccessDialog redraws the photo from it. setDepartment is protected so
 * that a subclass can change that one field.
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

public class ManagerProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with every permission request and matched in onRequestPermissionsResult,
     * so results for other codes are ignored.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * Request codes given to the image picker's start call. onActivityResult compares them to tell
     * whether the result came from the gallery or the camera.
     */
    public static final int GET_FROM_GALLERY = 100;
    public static final int GET_FROM_CAMERA = 101;

    Context context;
    Activity activity;
    APIServer apiServer;
    ProgressDialog pd;
    /**
     * Local path of the last picked image, set in onActivityResult and read by changeProfilePhoto.
     * It stays null until a pick returns RESULT_OK.
     */
    String PICTURE_PATH;
    ImageLoader imageLoader;

    ImageView btn_back,img_mobile,img_email,img_register_date,img_department,img_role,img_temple,imgv_upload_pic;
    ListView lv_attachment;
    TextView txt_name,txt_mobile,txt_email,txt_register_date,txt_department,txt_temple,txt_role,txt_save;
    CircleImageView cimgv_photo;

    DialogAttachmentAdapter dialogAttachmentAdapter;

    /**
     * Rows of the attachment dialog. setAttachmentDialog's position checks depend on the order in
     * which setData adds them.
     */
    ArrayList<DialogAttachmentModel> dialogAttachmentList=new ArrayList<>();
    String imageFilePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_profile);

        // setView must run before setData, setLitionar and setColor, because all three use the
        // view fields it fills.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context =this;
        activity=this;
        Utility.statusBarColor(ManagerProfileActivity.this);
        apiServer   =new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        // The shared loader is set up here, before setData calls displayImage on the same
        // singleton.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        img_mobile     = findViewById(R.id.img_mobile);
        img_email      = findViewById(R.id.img_email);
        img_register_date      = findViewById(R.id.img_register_date);
        img_department      = findViewById(R.id.img_department);
        img_role      = findViewById(R.id.img_role);
        img_temple      = findViewById(R.id.img_temple);
        btn_back      = findViewById(R.id.btn_back);

        txt_name      = findViewById(R.id.txt_name);
        txt_mobile      = findViewById(R.id.txt_mobile);
        txt_email      = findViewById(R.id.txt_email);
        txt_register_date      = findViewById(R.id.txt_register_date);
        txt_department      = findViewById(R.id.txt_department);
        txt_temple      = findViewById(R.id.txt_temple);
        txt_role      = findViewById(R.id.txt_role);
        cimgv_photo      = findViewById(R.id.cimgv_photo);
        imgv_upload_pic      = findViewById(R.id.imgv_upload_pic);
        txt_save      = findViewById(R.id.txt_save);

    }
    private void setData() {
        // The photo is loaded only when the stored value is not empty. An empty value leaves the
        // image from the layout in place.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }
        // First and last names are joined by one space. If both stored values are empty, the text
        // is a single space.
        txt_name.setText(MyPreference.getPreferenceValue(context, "first_name").toString() +" "+MyPreference.getPreferenceValue(context, "last_name").toString());
        txt_mobile.setText(MyPreference.getPreferenceValue(context, "mobile").toString());
        txt_email.setText(MyPreference.getPreferenceValue(context, "email").toString());
        txt_register_date.setText(Utility.getDateTripDisplay2(MyPreference.getPreferenceValue(context, "register_date").toString()));
        txt_role.setText(MyPreference.getPreferenceValue(context, "rolename").toString());
        setDepartment();
        txt_temple.setText(MyPreference.getPreferenceValue(context, "templeName").toString());

        // Row 0 must stay the gallery and row 1 the camera, because the item click handler maps
        // those positions to the two picker modes.
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_gallery,"Photo Gallery"));
        dialogAttachmentList.add(new DialogAttachmentModel(R.drawable.ic_camera,"Camera"));

    }
    // AdminProfileActivity overrides this: an admin has no department.
    protected void setDepartment() {
        txt_department.setText(MyPreference.getPreferenceValue(context, "departmentName").toString());
    }
    private void setLitionar() {
        btn_back.setOnClickListener(this);
        imgv_upload_pic.setOnClickListener(this);
        txt_save.setOnClickListener(this);

    }
    private void setColor() {
        // SRC_ATOP keeps each icon's shape but replaces its colour with view_profile_icon. The
        // same tint is applied to all six icons.
        img_mobile.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img_email.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img_register_date.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img_department.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img_role.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        img_temple.setColorFilter(ContextCompat.getColor(context, R.color.view_profile_icon), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        } else if (view == imgv_upload_pic) {
            // On API 19 and above, the tap goes through the runtime permission check first. Below
            // that, the dialog opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkPermission();
            } else {
                setAttachmentDialog();
            }
        }else if (view == txt_save) {
            changeProfilePhoto();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    private void checkPermission() {
        // The three checks are added together because PERMISSION_GRANTED is 0 and
        // PERMISSION_DENIED is -1. For example, read and camera granted with write denied gives 0
        // + 0 - 1 = -1, which is not 0, so permissions are requested. Only all three granted gives
        // 0 and opens the dialog.
        if ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {

            // If any of the three was refused before, a snackbar with an ENABLE action asks again.
            // Otherwise the request is made at once. Either way, the answer arrives in
            // onRequestPermissionsResult.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE))
                    || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA))) {

                Snackbar.make(this.findViewById(android.R.id.content),
                        "Please Grant Permissions to upload Attachment",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's permission code is handled. Other codes just fall through after the
        // super call.
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // An empty grant array means the request was interrupted, so nothing happens.
                if (grantResults.length > 0) {
                    // Indexes 0, 1 and 2 follow the order of the requested array: read, write,
                    // camera.
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // The dialog opens only when all three are granted. Any refusal shows the
                    // indefinite snackbar again, whose action repeats the same request.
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
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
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

    public void setAttachmentDialog() {
        // A new dialog is built on each call and bound to the shared dialogAttachmentList.
        final Dialog attachmentOptionDialog = new Dialog(context, R.style.success_dialog);
        attachmentOptionDialog.setContentView(R.layout.dialog_attachment_option);
        attachmentOptionDialog.setCancelable(true);
        Rect displayRectangle = new Rect();
        Window window = attachmentOptionDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Full width, content height and bottom gravity together make the dialog appear as a sheet
        // along the bottom edge.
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
                // The dialog is cancelled before the picker starts, so it is not left open behind
                // the picker. The gallery mode limits choices to PNG and JPEG, and the result
                // returns with GET_FROM_GALLERY.
                if (position == 0) {
                    attachmentOptionDialog.cancel();
                    com.github.dhaval2404.imagepicker.ImagePicker.with(activity)
                            .cropSquare()	    	//Crop square image, its same as crop(1f, 1f)
                            .compress(1024)		//Final image size will be less than 1 MB(Optional)
                            .galleryOnly()
                            .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                            .start(GET_FROM_GALLERY);
                } else if (position == 1) {
                    attachmentOptionDialog.cancel();
                    com.github.dhaval2404.imagepicker.ImagePicker.with(activity)
                            .cropSquare()	    	//Crop square image, its same as crop(1f, 1f)
                            .compress(1024)		//Final image size will be less than 1 MB(Optional)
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

            // The camera and gallery branches do the same work: show the returned URI in the
            // circle view, keep its path for the upload, and reveal save. A cancelled pick matches
            // neither branch, so the previous photo and path remain.
            if (requestCode == GET_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                Uri fileUri = data.getData();
                ImageLoader.getInstance().displayImage(String.valueOf(fileUri), cimgv_photo);
                // This path is the file changeProfilePhoto uploads; save appears only once a
                // picture is set.
                PICTURE_PATH = fileUri.getPath();
                txt_save.setVisibility(View.VISIBLE);
            }else  if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
                Uri fileUri = data.getData();
                ImageLoader.getInstance().displayImage(fileUri + "", cimgv_photo);
                PICTURE_PATH = fileUri.getPath();
                txt_save.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Utility.getAppFolder(context);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",        /* suffix */
                storageDir      /* directory */);

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * The progress dialog is shown before the request and dismissed first in both callbacks, so it
     * closes whatever the outcome.
     */
    public void changeProfilePhoto() {
        pd = Utility.showProgressDialog(context);
        apiServer.changeProfilePhoto(new APIResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Utility.dismissProgressDialog(pd);
                try {
                    // The response type is compared to "success" without regard to case. In that
                    // case "data" holds the new photo address, which is stored under "photo" for
                    // setSuccessDialog to read. Any other type shows the server's "message" text.
                    if (result.getString("type").equalsIgnoreCase("success")) {
                        MyPreference.setPreferenceValue(context, "photo", result.getString("data"));
                        setSuccessDialog();

                    } else {
                        Utility.errDialog(result.getString("message"),context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // The error text from the request is not shown. The user sees the generic
                // msg_error string.
                Utility.errDialog(context.getResources().getString(R.string.msg_error),context);
            }
        }, MyPreference.getPreferenceValue(context, "userId").toString(), PICTURE_PATH);
    }

    /**
     * Redraws the photo from the address just saved to preferences, hides save until another pick,
     * then shows a bottom success dialog with the msg_change_photo text.
     */
    public void setSuccessDialog() {

        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }
        txt_save.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);

        TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_change_photo));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        // The dialog opens with the GIF visible. A background thread waits 3000 ms and then,
        // through runOnUiThread, hides the GIF and shows the success image, because views may only
        // be changed on the UI thread.
        final GifImageView img_gif = (GifImageView) dialog.findViewById(R.id.img_gif);
        final ImageView img_success = (ImageView) dialog.findViewById(R.id.img_success);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException interruptedException) {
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
        // The dialog is shown right after the thread starts, so the 3 second wait runs while the
        // GIF is on screen.
        dialog.show();
    }

}
