/*
 * Lists a staff member's pending complaints, loading them from the server in pages and letting the
 * user filter them by text. onResume empties the list and fetches from offset zero, and scrolling
 * fetches more, with isApiRunning keeping requests from overlapping and halting loads once a page
 * comes back empty. Each response appends rows to pendingTaskList, which backs the adapter, then
 * reapplies the current search text as a filter. Tapping a row opens the status update screen with
 * that complaint's JSON. The search bar slides in and out, and back closes it before leaving the
 * screen.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPendingTaskActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ProgressDialog pd;
    ListView lv_task;
    TextView txt_length, txt_msg, txt_msg_des;
    ImageView btn_back, btn_search, img_close_search, img_clear_search, img_no_item;
    LinearLayout ll_search, ll_count;
    EditText et_comp_search;
    Animation animationIn, animationOut;
    ArrayList<ComplaintModel> pendingTaskList = new ArrayList<>();
    ComplaintAdapter complaintAdapter;
    APIServer apiServer;
    /**
     * Set true before every request and reset to false only on failure or on a success response; a
     * non-success type or an empty data array leaves it true, so scrolling stops asking for pages
     * until a later fetch succeeds.
     */
    Boolean isApiRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_pending_task);
        // setView must run before setData, since setData attaches the adapter to lv_task, which is
        // only found in setView.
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
        lv_task = findViewById(R.id.lv_task);
        txt_length = findViewById(R.id.txt_length);
        btn_back = findViewById(R.id.btn_back);
        btn_search = findViewById(R.id.btn_search);
        txt_msg = findViewById(R.id.txt_msg);
        img_close_search = findViewById(R.id.img_close_search);
        img_clear_search = findViewById(R.id.img_clear_search);
        ll_search = findViewById(R.id.ll_search);
        et_comp_search = findViewById(R.id.et_comp_search);
        img_no_item = findViewById(R.id.img_no_item);
        txt_msg_des = findViewById(R.id.txt_msg_des);
        ll_count = findViewById(R.id.ll_count);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);
        // Rows are later appended to pendingTaskList and followed by notifyDataSetChanged, so the
        // list must be the one given to the adapter here.
        complaintAdapter = new ComplaintAdapter(context, pendingTaskList);
        lv_task.setAdapter(complaintAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);

        lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StaffComplaintStatusUpdateActivity.class);
                // The complaint goes to the next screen as a JSON string taken from the row at
                // this position in the adapter's shown list.
                intent.putExtra("complaintData", ((ComplaintModel) complaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_task.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page whenever the visible end reaches a multiple of five items
                if (totalItemCount > 0) {
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // For example, firstVisibleItem 3 with 7 visible gives lastItem 10, which
                    // loads, while 11 does not; onScroll fires many times at the same position, so
                    // the flag check below is what stops duplicate requests.
                    if (lastItem == 5 || lastItem % 5 == 0) {
                        if (!isApiRunning) {
                            isApiRunning = true;
                            taskList();
                        }
                    }
                }
            }
        });

        et_comp_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter's shown rows and reveals the clear icon, and
                // afterTextChanged hides it again once the field is empty.
                complaintAdapter.getFilter().filter(s.toString());
                img_clear_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_comp_search.getText().length() == 0)
                    img_clear_search.setVisibility(View.GONE);
            }
        });
    }

    private void setColor() {
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        img_clear_search.setColorFilter(context.getResources().getColor(R.color.black));
        img_close_search.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        } else if (v == btn_search) {
            // Opens the bar only when hidden, so tapping search while it is open does nothing.
            if (ll_search.getVisibility() == View.GONE) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        } else if (v == img_close_search) {
            Utility.hideSoftKeyboard(et_comp_search, context);
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            // Clearing the text fires the TextWatcher, which resets the filter to empty and hides
            // the clear icon.
            et_comp_search.setText("");
        } else if (v == img_clear_search) {
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again after returning from the update screen, so the
        // list is rebuilt each time; clearing it first makes the offset sent by taskList zero.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            pendingTaskList.clear();
            complaintAdapter.notifyDataSetChanged();
            taskList();
        } else
            Utility.errDialog(context.getString(R.string.network), context);
    }

    @Override
    public void onBackPressed() {
        if (ll_search.getVisibility() == View.VISIBLE) {
            // With search open, back only closes the bar and clears the filter instead of leaving
            // the screen.
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }

    public void taskList() {
        isApiRunning = true;
        // Besides the callback, the request sends templeId and userId from preferences, "2", and
        // the current row count as the offset, so after 10 loaded rows the next call asks from 10.
        apiServer.staffComplaintList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The dialog is dismissed on every response, including ones started by scrolling.
                Utility.dismissProgressDialog(pd);
                try {
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);

                    // The count shown comes from the server's "count" field, not from the number
                    // of rows loaded.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        txt_length.setText(jsonObject.getString("count"));
                        // A success response without a data key leaves the flag false, so the next
                        // scroll may request again.
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty array marks the end of the results; keeping the flag true
                            // blocks further scroll loads.
                            if (jsonArray.length() > 0) {
                                ll_count.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    pendingTaskList.add(new ComplaintModel(jsonArray.getJSONObject(i), "pending"));
                                }
                                complaintAdapter.notifyDataSetChanged();
                            } else
                                isApiRunning = true;
                        }
                    } else
                        isApiRunning = true;

                    // The empty-state message appears only when no rows are loaded at all; a
                    // failed or empty later page leaves earlier rows on screen.
                    if (pendingTaskList.size() == 0) {
                        txt_length.setText("");
                        ll_count.setVisibility(View.GONE);
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setVisibility(View.VISIBLE);
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                    }
                    // Reapplying the current search text makes newly appended rows obey the filter
                    // the user already typed.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // Clearing the flag on failure lets the next qualifying scroll retry the same
                // offset.
                isApiRunning = false;
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(),
                MyPreference.getPreferenceValue(context, "userId").toString(),
                "2", pendingTaskList.size() + "");
    }
}
