/*
 * Shows the admin a scrolling list of completed complaints for the current temple and opens a
 * tapped complaint in the reopen screen. onResume clears the shared list and fetches from the
 * start, and the scroll listener fetches more rows as the user nears the end. Each request sends
 * the current list size, and successful replies append to the same list the adapter displays. The
 * isApiRunning flag stops overlapping requests, and it stays set after an empty page or a
 * non-success reply, so paging halts until the next resume.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class AdminComplainHistoryActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ProgressDialog pd;
    APIServer apiServer;

    ComplaintAdapter complaintAdapter;
    /**
     * The adapter displays this list directly. Its size is sent with every fetch, so it must only
     * grow between clears.
     */
    ArrayList<ComplaintModel> completeComplaintList = new ArrayList<>();

    ListView lv_comp;

    /**
     * Set at the start of every fetch. It is cleared only by a successful reply or a network
     * failure, so later scroll events skip fetching while it is true.
     */
    boolean isApiRunning = false;

    ImageView btn_back, btn_search, btn_notification,img_no_item;
    TextView txt_msg,txt_msg_des;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_history);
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
        lv_comp = (ListView) findViewById(R.id.lv_recent_comp);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_notification = (ImageView) findViewById(R.id.btn_notification);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        // The adapter keeps this same list instance, so appending to it and calling
        // notifyDataSetChanged is enough to refresh the rows.
        complaintAdapter = new ComplaintAdapter(context, completeComplaintList);
        lv_comp.setAdapter(complaintAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        lv_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, AdminReopenComplaintActivity.class);
                // The position indexes completeComplaintList directly. The complaint travels to
                // the next screen as a JSON string extra.
                intent.putExtra("complaintData", completeComplaintList.get(position).getJsonObject().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_comp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    // Load the next page whenever the last visible position hits a multiple of 5
                    int locationValue = firstVisibleItem + visibleItemCount;
                    // For example, with five rows visible and firstVisibleItem 0, the sum is 5 and
                    // a fetch starts. At firstVisibleItem 2 the sum is 7 and nothing happens.
                    // onScroll fires many times per gesture, so the check below stops duplicate
                    // requests.
                    if (locationValue == 5 || locationValue % 5 == 0) {
                        if (!isApiRunning)
                            complaintList();
                    }
                }
            }
        });
    }

    private void setColor() {
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
        btn_notification.setColorFilter(context.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, nothing is cleared or fetched, and the previous rows stay on screen.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing first resets the size sent with the request to 0, so returning to this
            // screen reloads from the start.
            completeComplaintList.clear();
            complaintAdapter.notifyDataSetChanged();
            complaintList();
        }
    }

    public void complaintList(){
        isApiRunning = true;
        // Sends the temple id from preferences, a fixed "4", and the number of rows already
        // loaded.
        apiServer.complaintListAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Scroll-triggered fetches create no new dialog, so this dismisses whatever dialog
                // pd still holds from the last onResume.
                Utility.dismissProgressDialog(pd);
                try {
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                completeComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "complete"));
                            }
                        } else {
                            // An empty page leaves the flag set, which ends paging for this visit.
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }
                    // The empty-state message and image appear only when no rows were loaded at
                    // all, whether the reply was empty or not a success.
                    if(completeComplaintList.size() == 0){
                        txt_msg.setText(context.getResources().getString(R.string.msg_history_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_history_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_history));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    complaintAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // After a parse error the flag stays true, so scrolling will not retry until
                    // the next onResume.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                Utility.dismissProgressDialog(pd);
                // Unlike an empty or non-success reply, a network failure clears the flag, so the
                // next qualifying scroll tries again.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), "4", completeComplaintList.size() + "");
    }
}
