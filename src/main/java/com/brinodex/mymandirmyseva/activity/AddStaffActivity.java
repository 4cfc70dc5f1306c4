/*
 * An Android screen for adding a staff member. On creation it fetches the temple's categories into
 * categoryList, which backs a picker dialog; picking one puts its name on the category button and
 * keeps its uniqid in CATEGORY_ID. The staff button runs checkValidation, which marks every
 * failing field and submits through addStaff only when none failed, sending the temple and user
 * ids read from preferences. A success reply clears the form and shows a bottom-anchored dialog
 * that either opens the staff list or just closes so another entry can be made.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.CustomJSONDialogAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AddStaffActivity extends BaseActivity implements View.OnClickListener {

    ImageView btn_back;
    TextView btn_staff, btn_select_category;
    APIServer apiServer;
    Context context;
    ProgressDialog pd;
    LinearLayout ll_parent;
    EditText edt_first_name, edt_last_name, edt_mobile, edt_email, edt_address;
    CustomJSONDialogAdapter customJSONDialogAdapter;
    /**
     * Filled by the success callback in categoryList() and shared with the adapter built in
     * setData, so the picker shows new rows only after notifyDataSetChanged.
     */
    ArrayList<IdModel> categoryList = new ArrayList<>();
    String CATEGORY = "category";
    /**
     * uniqid of the category last picked; null until a pick succeeds. addStaff sends it as-is,
     * while checkValidation judges the selection by the button text.
     */
    String CATEGORY_ID;
    TextView btn_view_more, btn_add_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        // initialize must run first because setData needs context and apiServer; setView must
        // precede setLitionar, which attaches listeners to the views it looks up.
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
    }

    private void setView() {
        btn_staff = findViewById(R.id.btn_staff);
        btn_select_category = findViewById(R.id.btn_select_category);
        btn_back = findViewById(R.id.btn_back);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_email = findViewById(R.id.edt_email);
        edt_address = findViewById(R.id.edt_address);
        ll_parent = findViewById(R.id.ll_parent);

    }

    private void setData() {
        // Without a network the request is never sent and the list stays empty, so the picker
        // shows the not-found message.
        if (Utility.isNetworkAvailable(context)) {
            categoryList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
        // The adapter wraps the same list object the callback fills, so later rows reach it
        // without rebuilding the adapter.
        customJSONDialogAdapter = new CustomJSONDialogAdapter(context, categoryList);
    }

    private void setLitionar() {
        btn_staff.setOnClickListener(this);
        btn_select_category.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity because this activity is the single listener for all
        // three clickable views.
        if (view == btn_staff) {
            checkValidation();
        } else if (view == btn_select_category) {
            customDialog(context.getResources().getString(R.string.select_category), btn_select_category);
        } else if (view == btn_back) {
            onBackPressed();
        }
    }

    /**
     * Builds a fresh dialog on every open around the shared adapter; tv receives the chosen name.
     */
    public void customDialog(String title, TextView tv) {
        final Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        ListView lv_dialog_item = dialog.findViewById(R.id.lv_dialog_item);
        txt_title.setText(title);
        lv_dialog_item.setAdapter(customJSONDialogAdapter);
        dialog.setCancelable(true);
        if (categoryList.size() == 0) {
            txt_msg.setText(context.getResources().getString(R.string.msg_dialog_category_not_found));
        }
        lv_dialog_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears any error checkValidation put on the button.
                tv.setError(null);
                try {
                    // i indexes categoryList directly. If "name" is missing nothing changes; if
                    // only "uniqid" is missing, the text updates but CATEGORY_ID keeps its
                    // previous value.
                    tv.setText(categoryList.get(i).getJsonObject().getString("name"));
                    CATEGORY_ID = categoryList.get(i).getJsonObject().getString("uniqid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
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
        Utility.hideSoftKeyboard(edt_address, context);
        Utility.gotoBack(context);
    }

    private void checkValidation() {
        // Every check runs with no early exit, so all bad fields get an error in one pass; a later
        // check on the same field replaces the earlier message.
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
        // An empty number also fails here, so this message overwrites the one above; e.g. "12345"
        // shows only the valid-number error.
        if (edt_mobile.getText().length() < 10) {
            edt_mobile.setError(context.getResources().getString(R.string.PleaseEnterValidMobileNumber));
            cancel = true;
        }
        if (edt_email.getText().length() == 0) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterEmailAddress));
            cancel = true;
        }
        // isValidEmail returns false for empty text, so an empty email ends with this message.
        if (!isValidEmail(edt_email.getText())) {
            edt_email.setError(context.getResources().getString(R.string.PleaseEnterValidEmailAddress));
            cancel = true;
        }
        if (edt_address.getText().length() == 0) {
            edt_address.setError(context.getResources().getString(R.string.PleaseEnterValidAddress));
            cancel = true;
        }
        // Selection is detected only by comparing the button text with the placeholder string.
        if (btn_select_category.getText().equals(context.getResources().getString(R.string.select_category))) {
            btn_select_category.setError(context.getResources().getString(R.string.PleaseSelectCategory));
            cancel = true;
        }
        if (!cancel) {
            Utility.hideSoftKeyboard(edt_address, context);
            addStaff();
        }

    }

    /**
     * Rows are appended without clearing the list first, so each successful reply adds its items
     * after whatever is already there. A non-success "type" or onFailure leaves the list
     * unchanged.
     */
    private void categoryList() {
        apiServer.categoryList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryList.add(new IdModel(jsonArray.getJSONObject(i), CATEGORY));
                        }
                        // The adapter is notified once, after the whole array is added.
                        customJSONDialogAdapter.notifyDataSetChanged();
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

    /**
     * Shows a progress dialog before the request; each callback path dismisses it. Field values
     * are read when the call is made, in the order temple id, category id, first name, last name,
     * email, mobile, address, user id.
     */
    private void addStaff() {
        pd = Utility.showProgressDialog(context);
        apiServer.addStaff(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        setSuccessDialog();
                    } else {
                        // On a non-success reply the server's "message" text is shown as-is.
                        Utility.errDialog(jsonObject.getString("message"), context);
                    }
                } catch (JSONException e) {
                    // Reached when "type" or "message" is missing; the progress dialog was already
                    // dismissed on entry.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // The error string passed in is ignored; the user sees a fixed message.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), CATEGORY_ID, edt_first_name.getText().toString(), edt_last_name.getText().toString(), edt_email.getText().toString(), edt_mobile.getText().toString(), edt_address.getText().toString(), MyPreference.getPreferenceValue(context, "userId").toString());

    }

    public void setSuccessDialog() {
        edt_first_name.setText("");
        edt_last_name.setText("");
        edt_email.setText("");
        edt_mobile.setText("");
        edt_address.setText("");

        edt_first_name.clearFocus();
        edt_last_name.clearFocus();
        edt_email.clearFocus();
        edt_mobile.clearFocus();
        edt_address.clearFocus();

        // Restoring the placeholder text makes checkValidation treat the category as unselected
        // again; CATEGORY_ID keeps its last value.
        btn_select_category.setText(context.getResources().getString(R.string.select_category));


        final Dialog dialog = new Dialog(context, R.style.success_dialog);
        // Reuses the manager success layout; only the message text set below differs.
        dialog.setContentView(R.layout.dialog_add_manager_success);
        dialog.setCancelable(true);

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Makes the dialog full-width and as tall as its content, then pins it to the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        final GifImageView img_gif = dialog.findViewById(R.id.img_gif);
        final ImageView img_success = dialog.findViewById(R.id.img_success);
        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.msg_dialog_staff_add_success));
        // Show the animation for three seconds, then swap in the static success image
        Thread timer = new Thread() {
            public void run() {
                try {
                    // An interrupt is swallowed, so the swap then happens at once instead of after
                    // three seconds.
                    sleep(3000);
                } catch (InterruptedException ex) {
                }
                // Posted to the UI thread because view visibility cannot be changed from this
                // background thread.
                AddStaffActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img_gif.setVisibility(View.GONE);
                        img_success.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        timer.start();
        btn_view_more = dialog.findViewById(R.id.btn_view_more);
        btn_add_more = dialog.findViewById(R.id.btn_add_more);

        btn_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The dialog is cancelled before navigating so it is not left over this screen.
                Utility.gotoNext(context, StaffListActivity.class);
            }
        });
        btn_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; the form is already cleared for another entry.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the platform's Patterns.EMAIL_ADDRESS regex
        // runs.
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    private void setColor() {
    }
}
