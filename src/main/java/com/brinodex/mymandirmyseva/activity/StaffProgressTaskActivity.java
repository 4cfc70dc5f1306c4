/*
 * Shows a paged list of staff complaints for the stored temple and user, lets the user filter it
 * through a sliding search bar, and opens a tapped row in StaffComplaintStatusUpdateActivity.
 * onCreate finds the views, binds a ComplaintAdapter to progressTaskList and attaches the
 * listeners. onResume clears that list and loads the first page; the scroll listener then calls
 * taskList for more pages. taskList appends each reply's rows to the shared list and reapplies the
 * current search text, while isApiRunning keeps scroll loads from overlapping. A static field
 * keeps the latest instance for getInstance.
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

public class StaffProgressTaskActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ProgressDialog pd;
    APIServer apiServer;
    /**
     * Assigned in initialize, so it refers to the most recently created instance and stays null
     * until the first onCreate.
     */
    public static StaffProgressTaskActivity staffProgressTaskActivity;

    ListView lv_task;
    ImageView btn_back, img_clear_search, img_close_search, btn_search, img_no_item;
    TextView txt_length, txt_msg, txt_msg_des;
    ComplaintAdapter complaintAdapter;
    EditText et_comp_search;
    LinearLayout ll_search, ll_count;

    Animation animationIn;
    Animation animationOut;

    /**
     * The same list object is handed to complaintAdapter, so rows appended by taskList appear
     * after notifyDataSetChanged; its size is also the last argument of each list request.
     */
    ArrayList<ComplaintModel> progressTaskList = new ArrayList();
    /**
     * Gates scroll-triggered loads. It is set while a request is in flight and a "success" reply
     * or a failure clears it. An empty page or a non-success reply leave it set, so scrolling
     * stops asking for more until onResume reloads.
     */
    Boolean isApiRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_progress_task);
        // initialize must run first because setData and the APIServer need context, and setView
        // must run before setData and setLitionar, which use the views it finds.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

    }

    /**
     * Returns the instance saved by initialize, not necessarily the one on screen.
     */
    public static StaffProgressTaskActivity getInstance() {
        return staffProgressTaskActivity;
    }

    private void initialize() {
        context = StaffProgressTaskActivity.this;
        Utility.statusBarColor(StaffProgressTaskActivity.this);
        apiServer = new APIServer(context);
        staffProgressTaskActivity= this;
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
        // The adapter gets progressTaskList itself, not a copy made here, which is why clearing or
        // adding to the list and then notifying refreshes the rows.
        complaintAdapter = new ComplaintAdapter(context, progressTaskList);
        lv_task.setAdapter(complaintAdapter);
    }

    private void setLitionar() {

        lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, StaffComplaintStatusUpdateActivity.class);
                // The row is read from the adapter at the clicked position, and its JSON travels
                // as a string under "complaintData".
                intent.putExtra("complaintData", ((ComplaintModel) complaintAdapter.getItem(i)).getJsonObject().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        lv_task.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires when the list is first laid out; with no rows this check
                // stops a load, leaving the first page to onResume.
                if (totalItemCount > 0) {
                    // load the next page each time the visible end reaches a multiple of 5
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Example: firstVisibleItem 4 and visibleItemCount 6 give 10, a multiple of 5,
                    // so a load starts if none is running; 11 would not.
                    if ((lastInScreen == 5 || lastInScreen % 5 == 0) && !isApiRunning) {
                        isApiRunning = true;
                        taskList();
                    }
                }
            }
        });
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
                // onTextChanged always shows the clear icon, and afterTextChanged, which runs
                // after it, hides it again once the text is empty.
                complaintAdapter.getFilter().filter(s.toString());
                img_clear_search.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable edit) {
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
    public void onClick(View view) {

        if (view == btn_back) {
            onBackPressed();
        } else if (view == btn_search) {
            // A tap while the bar is already open does nothing, so the slide-in animation is not
            // replayed.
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
            // Clearing the text fires the TextWatcher, which filters with an empty string and
            // hides the clear icon.
            et_comp_search.setText("");
        } else if (view == img_clear_search) {
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the update screen, reloads from scratch: the list
        // is emptied before taskList, so the request sends "0" as its last argument.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            progressTaskList.clear();
            complaintAdapter.notifyDataSetChanged();
            taskList();
        } else {
            // With no network the old rows stay on screen and no request is sent.
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the search bar and clears the filter; the next one leaves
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

    public void taskList() {
        // Also set here so the load started by onResume blocks the scroll listener until it
        // finishes.
        isApiRunning = true;
        // The request passes the stored templeId and userId, a fixed "3", and the current row
        // count as a string, e.g. "20" when 20 rows are loaded.
        apiServer.staffComplaintList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    txt_msg.setText("");
                    txt_msg_des.setText("");
                    img_no_item.setVisibility(View.GONE);
                    Utility.dismissProgressDialog(pd);
                    // Only a "success" type reopens paging; if "data" is present but "count" is
                    // missing, getString throws and the catch below handles it.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        if (jsonObject.has("data")) {
                            txt_length.setText(jsonObject.getString("count"));
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                ll_count.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    progressTaskList.add(new ComplaintModel(jsonArray.getJSONObject(i), "progress"));
                                }
                                complaintAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page keeps isApiRunning true, so no more scroll loads
                                // happen until onResume.
                                isApiRunning = true;
                            }
                        }
                    } else {
                        isApiRunning = true;
                    }
                    // The empty-state text and image show whenever no rows are loaded at all,
                    // whether from an empty page, a non-success reply or a reply without "data".
                    if (progressTaskList.size() == 0) {
                        txt_length.setText("");
                        ll_count.setVisibility(View.GONE);
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setVisibility(View.VISIBLE);
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                    }
                    // Reapplying the search text makes a query typed before the reply also cover
                    // the newly added rows.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    // isApiRunning keeps whatever value it had reached before the exception.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // Clearing the flag lets the next qualifying scroll retry the request.
                isApiRunning = false;
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(),
                MyPreference.getPreferenceValue(context, "userId").toString(), "3",
                "" + progressTaskList.size());
    }
}
