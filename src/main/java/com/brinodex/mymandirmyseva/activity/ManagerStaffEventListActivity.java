/*
 * Shows the events of the signed-in manager or staff member as a list that grows page by page as
 * the user scrolls, and opens a tapped event in ManagerStaffViewEventActivity. onResume empties
 * the list and loads it again from the start. onScroll asks for more rows whenever the last
 * visible position is a multiple of five. getEvent adds each returned page to eventArraylist, the
 * same list the adapter holds, then refreshes the adapter and the empty-state views. The
 * isApiRunning flag is shared by the scroll listener and the request callbacks, so only one
 * scroll-started request runs at a time and paging stops after an empty page.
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
import com.brinodex.mymandirmyseva.adapter.ViewEventListAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerStaffEventListActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ProgressDialog pd;
    ViewEventListAdapter viewEventListAdapter;
    /**
     * The adapter is given this list by reference, so it must be changed in place, never replaced,
     * and each change must be followed by notifyDataSetChanged.
     */
    ArrayList<JSONObject> eventArraylist = new ArrayList<>();
    ListView lv_recent_comp;
    ImageView btn_back, img_no_item;
    TextView txt_msg, txt_msg_des;
    APIServer apiServer;
    /**
     * The flag is set while a request is pending. It also stays set after an empty page, so
     * scrolling asks for nothing more; onResume calls getEvent without checking it.
     */
    boolean isApiRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_event_list);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = ManagerStaffEventListActivity.this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        lv_recent_comp = findViewById(R.id.lv_recent_comp);
        btn_back = findViewById(R.id.btn_back);
        txt_msg = findViewById(R.id.txt_msg);
        img_no_item = findViewById(R.id.img_no_item);
        txt_msg_des = findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        viewEventListAdapter = new ViewEventListAdapter(context, eventArraylist);
        lv_recent_comp.setAdapter(viewEventListAdapter);
    }


    private void setLitionar() {
        btn_back.setOnClickListener(this);
        lv_recent_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ManagerStaffViewEventActivity.class);
                // The whole event goes to the next screen as JSON text under the "data" key, and
                // that screen fills its fields from it without calling the server.
                intent.putExtra("data", eventArraylist.get(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_recent_comp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    // load the next page whenever the visible end reaches a multiple of 5
                    int lastVisibleCount = firstVisibleItem + visibleItemCount;
                    // For example, firstVisibleItem 3 with 7 visible rows gives 10, a multiple of
                    // five, so a load starts unless one is already pending; a total of 9 starts
                    // nothing.
                    if (lastVisibleCount == 5 || lastVisibleCount % 5 == 0) {
                        if (!isApiRunning) {
                            isApiRunning = true;
                            getEvent();
                        }
                    }
                }
            }
        });

    }

    private void setColor() {
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
    }


    @Override
    public void onClick(View v) {
        if (v == btn_back) {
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
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing the list first makes the count sent by getEvent "0", so each return to this
            // screen reloads from the first event instead of adding the same events again.
            eventArraylist.clear();
            viewEventListAdapter.notifyDataSetChanged();
            getEvent();
        }

    }

    public void getEvent() {

        // The role code is "3" when the stored role name is manager in any letter case, and "4"
        // otherwise.
        String role = MyPreference.getPreferenceValue(context, "rolename").toString().equalsIgnoreCase("manager") ? "3" : "4";
        isApiRunning = true;
        apiServer.getEventByManagerStaff(new APIResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Utility.dismissProgressDialog(pd);
                try {


                    if (result.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;

                        JSONArray dataArray = result.getJSONArray("data");

                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                eventArraylist.add(dataArray.getJSONObject(i));
                            }
                        } else {
                            // An empty page means there is nothing more to load, so the flag stays
                            // set and stops further scroll-started requests.
                            isApiRunning = true;
                        }
                    }

                    // The empty-state image and messages show only when nothing at all has been
                    // loaded, not when a later page comes back empty.
                    if (eventArraylist.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.NoRecordFound));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_history_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_history));
                        img_no_item.setVisibility(View.VISIBLE);
                    } else {
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                    }


                    viewEventListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Clearing the flag after a failure lets the next qualifying scroll try the same
                // page again.
                isApiRunning = false;
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "userId").toString(), role, eventArraylist.size() + "");

    }


}
