/*
 * Shows a grid of departments loaded from the server for the temple id kept in preferences. It
 * also offers a slide-in search bar that filters the grid and a bottom dialog for adding a
 * department. The grid's adapter wraps the departmentList field, so departmentList() refills that
 * list in place and notifies the adapter instead of building a new one. Loading starts in
 * onResume, not onCreate, so the grid is fetched again each time the screen returns to the
 * foreground. A successful add reloads the list and closes the dialog.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.DepartmentAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeparmentListActivity extends BaseActivity implements View.OnClickListener {
    GridView gv_department;
    Context context;
    DepartmentAdapter departmentAdapter;
    TextView txt_gv_length, txt_title_category;
    APIServer apiServer;
    ProgressDialog pd;
    ImageView btn_search, btn_back, img_add, img_clear_search, img_close_search;
    /**
     * Backing list for departmentAdapter. The same instance is handed to the adapter in setData,
     * so it must be cleared and refilled, never reassigned, or the grid would stop tracking it.
     */
    ArrayList<JSONObject> departmentList = new ArrayList<>();
    LinearLayout ll_search;
    EditText et_comp_search, edt_add_department;
    Dialog addDepartmentDialog;
    /**
     * Holds the most recently created instance, assigned in initialize. getInstance returns null
     * until an onCreate has run.
     */
    public static DeparmentListActivity deparmentListActivity;
    Animation animationIn, animationOut;
    ImageView img_no_item;
    TextView txt_msg, txt_msg_des;

    public static DeparmentListActivity getInstance() {
        return deparmentListActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initialize sets context before setData uses it, and setView must
        // find the views before setLitionar attaches listeners to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_list);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = DeparmentListActivity.this;
        Utility.statusBarColor(DeparmentListActivity.this);
        apiServer = new APIServer(context);
        deparmentListActivity = DeparmentListActivity.this;
    }

    private void setView() {

        gv_department = findViewById(R.id.gv_department);
        txt_gv_length = findViewById(R.id.txt_gv_length);
        btn_back = findViewById(R.id.btn_back);
        btn_search = findViewById(R.id.btn_search);
        img_add = findViewById(R.id.img_add);

        txt_msg = findViewById(R.id.txt_msg);

        img_close_search = findViewById(R.id.img_close_search);
        img_clear_search = findViewById(R.id.img_clear_search);
        txt_title_category = findViewById(R.id.txt_title_category);
        ll_search = findViewById(R.id.ll_search);
        et_comp_search = findViewById(R.id.et_comp_search);

        img_no_item = findViewById(R.id.img_no_item);
        txt_msg_des = findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);
        // Shows 0 at first because the list stays empty until the first response arrives.
        txt_gv_length.setText(String.valueOf(departmentList.size()));
        departmentAdapter = new DepartmentAdapter(context, departmentList);
        gv_department.setAdapter(departmentAdapter);
    }

    private void setLitionar() {
        gv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, DepartmentActivity.class);
                // The clicked department travels as its JSON text. DepartmentActivity parses it
                // back and reads name, uniqid and managerRecords from it.
                intent.putExtra("departmentData", departmentAdapter.getItem(i).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        btn_back.setOnClickListener(this);
        img_add.setOnClickListener(this);

        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);

        et_comp_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters the grid and shows the clear icon. When the box becomes
                // empty, afterTextChanged runs after this and hides the icon again.
                departmentAdapter.getFilter().filter(s.toString());
                img_clear_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_comp_search.getText().length() == 0) {
                    img_clear_search.setVisibility(View.GONE);
                }
            }

        });

    }

    private void setColor() {

        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        img_add.setColorFilter(context.getResources().getColor(R.color.white));

        img_clear_search.setColorFilter(context.getResources().getColor(R.color.black));
        img_close_search.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        } else if (view == img_add) {
            setAddDepartmentDialog();
        } else if (view == btn_search) {
            // The bar only animates in while it is hidden, so tapping search again while it is
            // open does nothing.
            if (ll_search.getVisibility() == View.GONE) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        } else if (view == img_close_search) {
            Utility.hideSoftKeyboard(et_comp_search, context);
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            // Emptying the text fires the watcher with "", which resets the filter before the bar
            // is gone.
            et_comp_search.setText("");
        } else if (view == img_clear_search) {
            et_comp_search.setText("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the grid is reloaded each
        // time. pd is dismissed by whichever callback departmentList receives.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            departmentList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open search bar and clears its filter. Only a back
        // press with the bar already closed leaves the screen.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }

    public void setAddDepartmentDialog() {
        // A new dialog is built on each tap. edt_add_department is repointed to the new dialog's
        // field, which is the one addDepartment reads.
        addDepartmentDialog = new Dialog(context, R.style.success_dialog);
        addDepartmentDialog.setContentView(R.layout.dialog_add_department);
        addDepartmentDialog.setCancelable(true);

        Rect displayRectangle = new Rect();
        Window window = addDepartmentDialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Sizes the dialog to full width and content height, then anchors it to the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        TextView txt_add_department_dialog = addDepartmentDialog.findViewById(R.id.txt_add_department_dialog);
        edt_add_department = addDepartmentDialog.findViewById(R.id.edt_add_department);
        txt_add_department_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. Any other text is sent exactly as typed.
                if (edt_add_department.getText().length() == 0) {
                    edt_add_department.setError("Please enter department name");
                } else {
                    Utility.hideSoftKeyboard(edt_add_department, context);
                    addDepartment();
                }
            }
        });

        // Fires on back, on an outside touch (the dialog is cancelable) and on the cancel() after
        // a successful add, so the keyboard is hidden in each case.
        addDepartmentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Utility.hideSoftKeyboard(edt_add_department, context);
            }
        });

        addDepartmentDialog.show();
    }

    public void departmentList() {
        // Fetches departments for the stored templeId.
        apiServer.departmentList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                // The progress dialog is dismissed before parsing, so it still closes if the JSON
                // turns out to be malformed.
                Utility.dismissProgressDialog(pd);
                try {
                    // The list and the empty-state views are reset first, so a reply that isn't
                    // "success" leaves the list empty and shows the not-found message below.
                    departmentList.clear();
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    if (object.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = object.getJSONArray("data");

                        // For example, a "data" array with 3 objects sets the count to "3" and
                        // adds 3 rows before the adapter is notified.
                        if (jsonArray.length() > 0) {
                            txt_title_category.setVisibility(View.VISIBLE);
                            txt_gv_length.setVisibility(View.VISIBLE);
                            txt_gv_length.setText(String.valueOf(jsonArray.length()));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                departmentList.add(jsonArray.getJSONObject(i));
                            }
                            departmentAdapter.notifyDataSetChanged();
                        }
                    }
                    // Reached when the type isn't "success" or "data" is empty. A JSONException
                    // thrown earlier skips this block.
                    if (departmentList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_depart_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_depart_not_found_des));
                        img_no_item.setVisibility(View.VISIBLE);
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_department));
                    }
                    // Reapplies whatever is still in the search box, so a reload does not undo the
                    // user's filter.
                    departmentAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context,"templeId").toString());
    }

    private void addDepartment() {
        // Reuses pd for this request's progress dialog, which the callbacks below dismiss.
        pd = Utility.showProgressDialog(context);
        // Sends the dialog's department name together with the stored templeId and userId.
        apiServer.addDepartment(new APIResponse() {
            @Override
            public void onSuccess(JSONObject object) {
                Utility.dismissProgressDialog(pd);
                try {
                    // On success the grid is reloaded and the dialog cancelled, which also fires
                    // its cancel listener. On a rejection the server's message is shown and the
                    // dialog stays open for another try.
                    if (object.getString("type").equalsIgnoreCase("success")) {
                        departmentList();
                        addDepartmentDialog.cancel();
                    } else {
                        Utility.errDialog(object.getString("message"), context);
                    }
                    // The name field is emptied whether or not the server accepted it.
                    edt_add_department.setText("");
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, edt_add_department.getText().toString(), MyPreference.getPreferenceValue(context,"templeId").toString(), MyPreference.getPreferenceValue(context,"userId").toString());
    }
}
