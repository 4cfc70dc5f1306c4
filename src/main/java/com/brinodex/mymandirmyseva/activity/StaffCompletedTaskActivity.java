/*
 * Shows the completed complaints assigned to the logged-in staff member, loaded in pages from
 * `staffComplaintList` and appended to `completeTaskList`, which the `ComplaintAdapter` also
 * holds. `onResume` clears the list and requests from offset zero. The list's scroll listener asks
 * for the next page, using the current list size as the offset. The `isApiRunning` flag is shared
 * by the scroll listener and `taskList`, so only one request runs at a time and paging stops once
 * the server returns an empty page. The search box filters the adapter, and tapping a row opens
 * the status update screen with that row's JSON.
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

public class StaffCompletedTaskActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    APIServer apiServer;
    ProgressDialog pd;
    Animation animationIn, animationOut;
    ComplaintAdapter complaintAdapter;
    /**
     * Passed by reference to the adapter in `setData`, so rows appended in `taskList` reach the
     * list once the filter is applied again; `onResume` clears it before each fresh load.
     */
    ArrayList<ComplaintModel> completeTaskList = new ArrayList<>();
    /**
     * True while a request is in flight, and also left true after the server returns an empty page
     * or a non-success type, which blocks further scroll-triggered loads.
     */
    Boolean isApiRunning = false;

    //component
    ListView lv_task;
    LinearLayout ll_search, ll_count;
    ImageView img_close_search, btn_back, btn_search, img_no_item, img_clear_search;
    TextView txt_msg, txt_msg_des, txt_length;
    EditText et_comp_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_completed_task);
        // `setView` must run before `setData`, which sets the adapter on `lv_task`, and the
        // adapter must exist before `setLitionar` wires the search filter and row clicks to it.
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
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        img_close_search = (ImageView) findViewById(R.id.img_close_search);
        img_clear_search = (ImageView) findViewById(R.id.img_clear_search);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        et_comp_search = (EditText) findViewById(R.id.et_comp_search);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
        ll_count = (LinearLayout) findViewById(R.id.ll_count);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);
        complaintAdapter = new ComplaintAdapter(context, completeTaskList);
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
                // position indexes the adapter's shown list. The full row JSON is passed as a
                // string for the status screen.
                intent.putExtra("complaintData", ((ComplaintModel) complaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        lv_task.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (totalItemCount > 0) {
                    // Position just past the last visible row, e.g. first visible 3 plus 7 visible
                    // gives 10.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // load the next page when the visible end reaches a multiple of five
                    if (lastInScreen == 5 || lastInScreen % 5 == 0) {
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
                // Every keystroke refilters the adapter's shown rows, and the clear icon is shown
                // on any change; `afterTextChanged` hides it again when the box ends up empty.
                complaintAdapter.getFilter().filter(s.toString());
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
        img_clear_search.setColorFilter(context.getResources().getColor(R.color.black));
        img_close_search.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) onBackPressed();
        else if (v == btn_search) {
            // Opening only when hidden makes a second tap on the search button do nothing rather
            // than replay the animation.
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
            // Clearing the text fires the `TextWatcher`, which resets the filter to all rows and
            // hides the clear icon.
            et_comp_search.setText("");
        } else if (v == img_clear_search) {
            et_comp_search.setText("");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on every return, e.g. back from the status update screen, so the
        // list is rebuilt from offset 0 with fresh data.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing before `taskList` makes the request send offset "0", since the offset
            // argument is the list size.
            completeTaskList.clear();
            complaintAdapter.notifyDataSetChanged();
            taskList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and clears its filter; only a second press leaves
        // the screen.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }

    //region Task List

    public void taskList() {
        // Set here as well as in the scroll listener, so calls from `onResume` also block
        // scroll-triggered loads until the response arrives.
        isApiRunning = true;
        apiServer.staffComplaintList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                // `pd` is only created in `onResume`; for later page loads this dismisses the
                // dialog from that earlier call.
                Utility.dismissProgressDialog(pd);
                try {

                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // The flag is released only on a success response; if that response has no
                        // "data" key it stays released.
                        isApiRunning = false;
                        // The total from the server is shown, not the number of rows loaded so
                        // far.
                        txt_length.setText(response.getString("count"));

                        if (response.has("data")) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() > 0) {
                                ll_count.setVisibility(View.VISIBLE);
                                for (int i = 0; i < data.length(); i++) {
                                    completeTaskList.add(new ComplaintModel(data.getJSONObject(i), "complete"));
                                }
                            } else {
                                // An empty page means there is nothing past the current offset, so
                                // the flag stays set and scrolling stops requesting.
                                isApiRunning = true;
                            }
                        }
                    } else {
                        isApiRunning = true;
                    }
                    // The empty state is shown only when nothing has been loaded at all; an empty
                    // later page leaves earlier rows visible.
                    if (completeTaskList.size() == 0) {
                        txt_length.setText("");
                        ll_count.setVisibility(View.GONE);
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setVisibility(View.VISIBLE);
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                    }
                    // The current search text is applied again, so the new rows pass through the
                    // same filter as the rows already shown.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    // A missing key such as "type" or "count" ends parsing here, and
                    // `isApiRunning` keeps whatever value it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // Releasing the flag lets the next qualifying scroll retry the same offset.
                isApiRunning = false;
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), "4", "" + completeTaskList.size());
    }

    //endregion

}
