/*
 * Shows one staff member's details, parsed from a JSON string passed in the launching intent, in
 * locked fields, lets the user unlock them, pick a category from a list fetched for the stored
 * temple, and send the changes to the server. onCreate wires views, starts the category fetch and
 * fills the fields before any listener is attached. The edit icon unlocks the fields and swaps to
 * the save icon; save runs validation and then the edit request. A success reply locks the fields
 * again and shows a dialog whose cancel closes the screen with result code 1. CATEGORY_ID and
 * STAFF_ID are shared by the initial fill, the category picker and the edit request.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.CustomJSONDialogAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.IdModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class EditStaffActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout ll_parent;
    TextView btn_select_category;
    ImageView img_save, btn_back, img_edit;
    EditText edt_first_name, edt_last_name, edt_mobile, edt_email, edt_address;
    APIServer apiServer;
    Context context;
    ProgressDialog pd;
    /**
     * Filled by categoryList() when the server replies, and shared with customJSONDialogAdapter,
     * which is built over this same list, so notifyDataSetChanged makes later additions visible in
     * the picker.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    CustomJSONDialogAdapter customJSONDialogAdapter;
    /**
     * CATEGORY_ID starts from the staff JSON or the intent extras and is replaced whenever a
     * category is picked; STAFF_ID comes only from the staff JSON; editStaff() sends both.
     */
    String CATEGORY_ID, STAFF_ID;
    ImageLoader imageLoader;
    CircleImageView cimgv_photo;
    /**
     * Key of the category array inside the staff JSON, also passed to IdModel for each fetched
     * category.
     */
    String CATEGORY = "category";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_staff);
        // Order matters: initialize creates apiServer and imageLoader and setView finds the views,
        // and setData uses all of these.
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
        // The loader is configured with defaults here, before setData uses it to show the staff
        // photo.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        img_save = findViewById(R.id.img_save);
        img_edit = findViewById(R.id.img_edit);
        btn_select_category = findViewById(R.id.btn_select_category);
        btn_back = findViewById(R.id.btn_back);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_email = findViewById(R.id.edt_email);
        edt_address = findViewById(R.id.edt_address);
        cimgv_photo = findViewById(R.id.cimgv_photo);
        ll_parent = findViewById(R.id.ll_parent);
    }

    private void setData() {
        if (Utility.isNetworkAvailable(context)) {
            // Without a network no categories are fetched, so the picker later shows its not-found
            // message.
            categoryList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }

        customJSONDialogAdapter = new CustomJSONDialogAdapter(context, categoryList);
        // Fields start locked; only the edit icon unlocks them.
        disableEditText();

        Intent intent = getIntent();
        String data = intent.getStringExtra("staffData");

        try {
            // staffData must be a JSON object string holding userId, image, first_name, last_name,
            // email, mobile and address; the first missing key throws JSONException and the fields
            // after it stay as laid out.
            JSONObject object = new JSONObject(data);
            STAFF_ID = object.getString("userId");
            // An empty image URL leaves the layout's default photo in place.
            if (!object.getString("image").equals("")) {
                imageLoader.displayImage(object.getString("image"), cimgv_photo, Utility.getUserProfileOption());
            }
            edt_first_name.setText(object.getString("first_name"));
            edt_last_name.setText(object.getString("last_name"));
            edt_email.setText(object.getString("email"));
            edt_mobile.setText(object.getString("mobile"));
            edt_address.setText(object.getString("address"));
            if (object.has(CATEGORY)) {
                JSONArray jArr = object.getJSONArray(CATEGORY);

                // Each pass overwrites both the label and the id, so with several categories the
                // last entry is shown; an empty array leaves both unchanged.
                for (int j = 0; j < jArr.length(); j++) {
                    btn_select_category.setText(jArr.getJSONObject(j).getString("name"));
                    CATEGORY_ID = jArr.getJSONObject(j).getString("uniqid");
                }
            } else {
                // Without a category array the label and id come from the categoryName and
                // categoryID intent extras.
                btn_select_category.setText(intent.getStringExtra("categoryName"));
                CATEGORY_ID = intent.getStringExtra("categoryID");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLitionar() {
        img_save.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        btn_select_category.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Edit mode: unlock the fields, swap the edit icon for save, and move each cursor to the
        // end of its current text.
        if (v == img_edit) {
            enableEditText();
            img_save.setVisibility(View.VISIBLE);
            img_edit.setVisibility(View.GONE);
            edt_first_name.setSelection(edt_first_name.getText().length());
            edt_last_name.setSelection(edt_last_name.getText().length());
            edt_email.setSelection(edt_email.getText().length());
            edt_mobile.setSelection(edt_mobile.getText().length());
            edt_address.setSelection(edt_address.getText().length());
        } else if (v == img_save) {
            checkValidation();
        } else if (v == btn_select_category) {
            customDialog(context.getResources().getString(R.string.select_category), btn_select_category);
        } else if (v == btn_back) {
            onBackPressed();
        }

    }

    /**
     * Opens a cancelable list dialog over the shared adapter; tapping a row sets target's text to
     * that category's name and stores its uniqid in CATEGORY_ID, then closes the dialog. If
     * categoryList is still empty when opened, txt_msg shows a not-found message instead.
     */
    public void customDialog(String title, final TextView target) {

        final Dialog customDialog = new Dialog(context, R.style.category_dialog);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = customDialog.findViewById(R.id.txt_title);
        TextView txt_msg = customDialog.findViewById(R.id.txt_msg);
        ListView lv_dialog_item = customDialog.findViewById(R.id.lv_dialog_item);

        txt_title.setText(title);
        lv_dialog_item.setAdapter(customJSONDialogAdapter);
        customDialog.setCancelable(true);

        if (categoryList.size() == 0) txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));

        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the error checkValidation puts on the category button when nothing had
                // been chosen.
                target.setError(null);
                try {
                    target.setText(categoryList.get(position).getJsonObject().getString("name"));
                    CATEGORY_ID = categoryList.get(position).getJsonObject().getString("uniqid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                customDialog.cancel();
            }
        });

        customDialog.show();
    }

    /**
     * Returns the form to read-only mode with the edit icon showing, then shows a cancelable
     * success dialog stretched to full width and anchored to the bottom of the screen.
     */
    public void setSuccessDialog() {
        disableEditText();
        img_save.setVisibility(View.GONE);
        img_edit.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_edit_staff));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        final GifImageView img_gif = dialog.findViewById(R.id.img_gif);
        final ImageView img_success = dialog.findViewById(R.id.img_success);

        // After three seconds, replace the animation with the success icon
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The three-second wait runs on a background thread so the UI thread is not
                    // blocked; the view swap is posted back with runOnUiThread because views may
                    // only be changed on the UI thread.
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

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, by back press or outside touch, reports result code 1 to
                // the launching activity and closes this screen with a slide animation.
                setResult(1);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard through edt_address, then leaves through Utility.gotoBack instead of
        // the default back handling.
        Utility.hideSoftKeyboard(edt_address, context);
        Utility.gotoBack(context);
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * own error; only when none failed does it hide the keyboard and call editStaff.
     */
    private void checkValidation() {
        Boolean cancel = false;

        if (edt_first_name.getText().length() == 0) {
            edt_first_name.setError(context.getResources().getString(R.string.PleaseEnterFirstName));
            cancel = true;
        }

        if (edt_last_name.getText().length() == 0) {
            edt_last_name.setError(context.getResources().getString(R.string.PleaseEnterLastName));
            cancel = true;
        }

        if (edt_mobile.getText().length() == 0) {
            edt_mobile.setError(context.getResources().getString(R.string.PleaseEnterMobileNumber));
            cancel = true;
        }

        // A length below 10 also matches empty input, so an empty mobile ends with this message
        // replacing the previous one; for example 9 digits fails and 10 or more passes, with no
        // upper limit or digit check.
        if (edt_mobile.getText().length() < 10) {
            edt_mobile.setError(context.getResources().getString(R.string.PleaseEnterValidMobileNumber));
            cancel = true;
        }

        if (edt_email.getText().length() == 0) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterEmailAddress));
            cancel = true;
        }

        // isValidEmail also rejects empty text, so an empty email ends with this message.
        if (!isValidEmail(edt_email.getText())) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterValidEmailAddress));
            cancel = true;
        }

        if (edt_address.getText().length() == 0) {
            edt_address.setError(context.getResources().getString(R.string.PleaseEnterValidAddress));
            cancel = true;
        }

        // The button still showing the select_category prompt text means no category was ever set.
        if (btn_select_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            btn_select_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            cancel = true;
        }

        if (!cancel) {
            Utility.hideSoftKeyboard(edt_address, context);
            editStaff();
        }

    }

    /**
     * Fetches categories for the templeId stored in preferences, appends each data entry to
     * categoryList as an IdModel and refreshes the adapter; a non-success type, a JSON error or a
     * failure leaves the list as it was.
     */
    private void categoryList() {

        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryList.add(new IdModel(jsonArray.getJSONObject(i), CATEGORY));
                        }
                        customJSONDialogAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * Sends the current field texts with STAFF_ID, CATEGORY_ID and the logged-in userId from
     * preferences. The progress dialog is dismissed first on both callback paths; a success type
     * leads to setSuccessDialog, otherwise the server's message or a generic error is shown and
     * the form stays editable.
     */
    private void editStaff() {
        pd = Utility.showProgressDialog(context);
        apiServer.editStaff(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, STAFF_ID, CATEGORY_ID, edt_first_name.getText().toString(), edt_last_name.getText().toString(), edt_email.getText().toString(), edt_mobile.getText().toString(), edt_address.getText().toString(),
                MyPreference.getPreferenceValue(context, "userId").toString());
    }

    /**
     * False for null or empty text, otherwise whether the whole text matches Android's
     * EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Locks the five text fields and the category button; enableEditText is its exact inverse.
     */
    private void disableEditText() {
        edt_first_name.setEnabled(false);
        edt_last_name.setEnabled(false);
        edt_email.setEnabled(false);
        edt_mobile.setEnabled(false);
        edt_address.setEnabled(false);
        btn_select_category.setEnabled(false);
    }

    private void enableEditText() {
        edt_first_name.setEnabled(true);
        edt_last_name.setEnabled(true);
        edt_email.setEnabled(true);
        edt_mobile.setEnabled(true);
        edt_address.setEnabled(true);
        btn_select_category.setEnabled(true);
    }

    private void setColor() {
    }
}
