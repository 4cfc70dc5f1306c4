/*
 * Lists the staff of the current temple, fetched in one request by `staffList` each time the
 * screen resumes. The rows are kept as raw `JSONObject`s in a list shared with `StaffAdapter`.
 * Typing in the search box filters the adapter's shown rows. Tapping a row opens the edit screen
 * with that row's JSON, and the add button opens the add screen; on return, `onResume` reloads the
 * list.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.StaffAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffListActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    APIServer apiServer;
    ProgressDialog pd;
    StaffAdapter staffAdapter;
    /**
     * Holds the raw JSON rows; the same list is handed to the adapter, and each successful
     * response replaces its contents.
     */
    ArrayList<JSONObject> staffList = new ArrayList<>();

    //component
    ListView lv_staff;
    ImageView btn_back, img_no_item, img_add;
    TextView txt_msg, txt_msg_des;
    EditText et_search;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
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
        lv_staff = findViewById(R.id.lv_staff);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        et_search = (EditText) findViewById(R.id.et_search);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        img_add = (ImageView) findViewById(R.id.img_add);
    }

    private void setData() {
        staffAdapter = new StaffAdapter(context, staffList);
        lv_staff.setAdapter(staffAdapter);
    }

    /**
     * Listeners are attached after `setData`, because the search watcher and the row click both
     * use `staffAdapter`.
     */
    private void setLitionar() {
        btn_back.setOnClickListener(this);
        img_add.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change, so deleting all text restores the full list.
                staffAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyboard is hidden once the search text becomes empty, e.g. after deleting
                // the last character.
                if (et_search.getText().length() == 0) {
                    Utility.hideSoftKeyboard(et_search, context);
                }
            }
        });
        lv_staff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditStaffActivity.class);
                // position indexes the adapter's shown list. The row's JSON is passed as a string to the
                // edit screen.
                intent.putExtra("staffData", staffAdapter.getItem(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {
        img_add.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) onBackPressed();
        else if (v == img_add) {
            Utility.gotoNext(context, AddStaffActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets rows added or edited on the add and edit screens appear
        // without a manual refresh.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            staffList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates back first, then hides the keyboard that the search box may have opened.
        Utility.gotoBack(context);
        Utility.hideSoftKeyboard(et_search, context);
    }

    //region StaffList

    public void staffList() {
        apiServer.staffList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // The list is cleared before rows are added, so a reload replaces the rows
                    // rather than duplicating them.
                    staffList.clear();
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    if (response.getString("type").equalsIgnoreCase("success")) {

                        // Throws `JSONException` when "data" is missing, which skips the
                        // empty-state setup and refilter below.
                        JSONArray data = response.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                staffList.add(data.getJSONObject(i));
                            }
                            // Called only when rows were added; when the list ends up empty, the
                            // refilter at the end is what runs the adapter over the cleared list.
                            staffAdapter.notifyDataSetChanged();
                        }
                    }
                    // The empty-state image and messages are shown only when the response gave no
                    // rows.
                    if (staffList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_staff_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_staff_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_staff));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    // The current search text is applied again, so a reload keeps the user's
                    // filter.
                    staffAdapter.getFilter().filter(et_search.getText().toString());
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // On failure an error dialog is shown, and `staffList` keeps the rows from the
                // previous successful load.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    //endregion

}
