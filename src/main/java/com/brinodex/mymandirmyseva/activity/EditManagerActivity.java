/*
 * Shows one manager's record, read from the "managerData" intent extra as JSON, in locked fields.
 * The user can unlock the fields, pick a department from a list fetched from the server, validate
 * the input and submit the edit. onCreate runs the setup steps in a fixed order, because setData
 * writes into views that setView binds and uses the image loader that initialize prepares.
 * departmentList, MANAGER_ID and DEPARTMENT_ID are shared: the intent data, the picker dialog and
 * the fetch callback fill them, and editManager sends them. On a successful save, cancelling the
 * success dialog returns result code 2 and finishes the screen.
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

public class EditManagerActivity extends BaseActivity implements View.OnClickListener {
    Context context;

    ImageView img_edit, img_save, btn_back;

    TextView btn_select_department;

    EditText edt_first_name, edt_last_name, edt_email,
            edt_mobile, edt_address;
    LinearLayout ll_parent;
    CircleImageView cimgv_photo;
    ImageLoader imageLoader;
    TextView btn_add_more;
    APIServer apiServer;
    CustomJSONDialogAdapter customJSONDialogAdapter;
    /**
     * Shared by the fetch callback, the picker adapter and the picker's click handler, so each
     * sees the same rows; a successful fetch clears it and refills it in place.
     */
    ArrayList<IdModel> departmentList = new ArrayList<>();
    /**
     * DEPARTMENT is passed as the second argument of every IdModel. DEPARTMENT_ID and MANAGER_ID
     * start null; setData or a picker choice sets them, and editManager sends them.
     */
    String DEPARTMENT = "department", DEPARTMENT_ID,
            MANAGER_ID;
    /**
     * Holds the save spinner so that both editManager callbacks can dismiss it.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_manager);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = EditManagerActivity.this;
        Utility.statusBarColor(EditManagerActivity.this);
        apiServer = new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        // The loader must be initialised before setData calls displayImage for the photo.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        img_edit = findViewById(R.id.img_edit);
        img_save = findViewById(R.id.img_save);
        btn_select_department = findViewById(R.id.btn_select_department);
        btn_back = findViewById(R.id.btn_back);
        ll_parent = findViewById(R.id.ll_parent);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email = findViewById(R.id.edt_email);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_address = findViewById(R.id.edt_address);
        cimgv_photo = findViewById(R.id.cimgv_photo);
    }

    private void setData() {
        // Without a network the fetch is never started, so the list stays empty and the picker
        // later shows its not-found message.
        if (Utility.isNetworkAvailable(context)) {
            departmentList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
        // The adapter wraps the same list object, so rows that the async fetch adds appear once it
        // calls notifyDataSetChanged.
        customJSONDialogAdapter = new CustomJSONDialogAdapter(context, departmentList);
        // The screen opens read-only; only the edit icon unlocks the fields.
        disableEditText();
        Intent intent = getIntent();
        String manager = intent.getStringExtra("managerData");
        try {
            // getString throws JSONException for a missing key, and the catch below then leaves
            // any later fields unfilled.
            JSONObject jsonObject = new JSONObject(manager);

            MANAGER_ID = jsonObject.getString("userId");
            // An empty image string skips loading, so the layout's default photo stays.
            if (!jsonObject.getString("image").equals("")) {
                imageLoader.displayImage(jsonObject.getString("image"), cimgv_photo, Utility.getUserProfileOption());
            }
            edt_first_name.setText(jsonObject.getString("first_name"));
            edt_last_name.setText(jsonObject.getString("last_name"));
            edt_email.setText(jsonObject.getString("email"));
            edt_mobile.setText(jsonObject.getString("mobile"));
            edt_address.setText(jsonObject.getString("address"));
            if (jsonObject.has("department")) {
                // When the record carries a department array, each pass overwrites the label and
                // the ID, so the last entry wins; with departments A then B, the screen shows B
                // and sends B's uniqid.
                JSONArray department = jsonObject.optJSONArray("department");
                for (int i = 0; i < department.length(); i++) {
                    btn_select_department.setText(department.getJSONObject(i).getString("name"));
                    DEPARTMENT_ID = department.getJSONObject(i).getString("uniqid");
                }
            } else {
                // Otherwise the label and ID come from separate "departmentName" and
                // "departmentID" extras.
                btn_select_department.setText(intent.getStringExtra("departmentName"));
                DEPARTMENT_ID = intent.getStringExtra("departmentID");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLitionar() {
        img_edit.setOnClickListener(EditManagerActivity.this);
        img_save.setOnClickListener(EditManagerActivity.this);
        btn_select_department.setOnClickListener(EditManagerActivity.this);
        btn_back.setOnClickListener(EditManagerActivity.this);
    }

    private void setColor() {
    }

    @Override
    public void onClick(View v) {
        if (v == img_edit) {
            enableEditText();
            img_save.setVisibility(View.VISIBLE);
            img_edit.setVisibility(View.GONE);
            // Puts the cursor at the end of each field's existing text, so typing appends rather
            // than inserts at the start.
            edt_first_name.setSelection(edt_first_name.getText().length());
            edt_last_name.setSelection(edt_last_name.getText().length());
            edt_email.setSelection(edt_email.getText().length());
            edt_mobile.setSelection(edt_mobile.getText().length());
            edt_address.setSelection(edt_address.getText().length());
        } else if (v == img_save) {
            checkValidation();
        } else if (v == btn_select_department) {
            customDialog(context.getResources().getString(R.string.select_depart), btn_select_department);
        } else if (v == btn_back) {
            onBackPressed();
        }
    }

    /**
     * Shows a list dialog over the shared adapter. Tapping row i copies that row's "name" into
     * textView and its "uniqid" into DEPARTMENT_ID, then closes the dialog.
     */
    public void customDialog(String title, final TextView textView) {
        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        final TextView msgNotFound = dialog.findViewById(R.id.txt_msg);
        ListView listView = dialog.findViewById(R.id.lv_dialog_item);
        txt_title.setText(title);
        listView.setAdapter(customJSONDialogAdapter);
        dialog.setCancelable(true);
        dialog.show();
        // Checked only when the dialog opens; if the fetch fills the list afterwards, the message
        // is not cleared.
        if (departmentList.size() == 0) {
            msgNotFound.setText(context.getResources().getString(R.string.msg_dialog_depart_not_found));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the error that checkValidation sets when no department is chosen.
                textView.setError(null);
                try {
                    textView.setText(departmentList.get(i).getJsonObject().getString("name"));
                    DEPARTMENT_ID = departmentList.get(i).getJsonObject().getString("uniqid");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Locks the fields and restores the edit icon, then shows a full-width dialog anchored to the
     * bottom of the screen.
     */
    public void setSuccessDialog() {
        disableEditText();
        img_save.setVisibility(View.GONE);
        img_edit.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_successful);
        dialog.setCancelable(true);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_edit_manager));
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);
        final GifImageView img_gif = dialog.findViewById(R.id.img_gif);
        final ImageView img_success = dialog.findViewById(R.id.img_success);
        // Show the animation for three seconds, then swap in the static success image
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                }
                EditManagerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        t.start();
        // The dialog is cancelable, so back or an outside tap ends here: result code 2 tells the
        // caller the edit was saved, then the screen closes with a slide.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResult(2);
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
        // Hides the keyboard before leaving.
        Utility.hideSoftKeyboard(edt_address, context);
        Utility.gotoBack(context);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all field errors show at once.
     * The save runs only if none failed.
     */
    private void checkValidation() {
        boolean err = false;

        if (edt_first_name.getText().length() == 0) {
            edt_first_name.setError(context.getResources().getString(R.string.PleaseEnterFirstName));
            err = true;
        }
        if (edt_last_name.getText().length() == 0) {
            edt_last_name.setError(context.getResources().getString(R.string.PleaseEnterLastName));
            err = true;
        }
        if (edt_mobile.getText().length() == 0) {
            edt_mobile.setError(context.getResources().getString(R.string.PleaseEnterMobileNumber));
            err = true;
        }
        // An empty mobile number fails both checks, and this later setError replaces the first, so
        // the "valid number" message shows. A 5-digit entry such as "98765" fails here; 10 or more
        // characters pass.
        if (edt_mobile.getText().length() < 10) {
            edt_mobile.setError(context.getResources().getString(R.string.PleaseEnterValidMobileNumber));
            err = true;
        }
        if (edt_email.getText().length() == 0) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterEmailAddress));
            err = true;
        }
        // As with the mobile number, an empty email ends up showing the "valid email" message,
        // because this check runs second.
        if (!isValidEmail(edt_email.getText())) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterValidEmailAddress));
            err = true;
        }
        if (edt_address.getText().length() == 0) {
            edt_address.setError(context.getResources().getString(R.string.PleaseEnterValidAddress));
            err = true;
        }


        // The label still equals the placeholder text if no department was ever set from the data
        // or the picker.
        if (btn_select_department.getText().equals(context.getResources().getString(R.string.select_depart))) {
            btn_select_department.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            err = true;
        }

        if (!err) {
            Utility.hideSoftKeyboard(edt_address, context);
            editManager();
        }
    }


    /**
     * Requests the departments for the stored templeId. The list is cleared before the type check,
     * so a non-"success" reply leaves it empty. On success each "data" item is wrapped in an
     * IdModel. onFailure does nothing, so the list keeps its earlier contents.
     */
    private void departmentList() {
        apiServer.departmentList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    departmentList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            departmentList.add(new IdModel(jsonArray.getJSONObject(i), DEPARTMENT));
                        }
                        customJSONDialogAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());

    }

    /**
     * Shows a spinner and sends the manager ID, the chosen department ID, the raw field texts and
     * the logged-in userId from preferences. A "success" reply shows the success dialog; any other
     * type shows the server's "message".
     */
    private void editManager() {
        pd = Utility.showProgressDialog(context);
        apiServer.editManager(new APIResponse() {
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
                    // Reached after the spinner was already dismissed above, when "type" or
                    // "message" is missing from the reply.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // Transport failures show a generic error instead of the callback's message.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MANAGER_ID, DEPARTMENT_ID, edt_first_name.getText().toString(), edt_last_name.getText().toString(), edt_email.getText().toString(), edt_mobile.getText().toString(), edt_address.getText().toString(),
                MyPreference.getPreferenceValue(context, "userId").toString());
    }

    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Also disables the department label, so the picker can't open while the screen is read-only.
     */
    private void disableEditText() {
        edt_first_name.setEnabled(false);
        edt_last_name.setEnabled(false);
        edt_email.setEnabled(false);
        edt_mobile.setEnabled(false);
        edt_address.setEnabled(false);
        btn_select_department.setEnabled(false);
    }

    private void enableEditText() {
        edt_first_name.setEnabled(true);
        edt_last_name.setEnabled(true);
        edt_email.setEnabled(true);
        edt_mobile.setEnabled(true);
        edt_address.setEnabled(true);
        btn_select_department.setEnabled(true);
    }
}
