/*
 * Shows an admin the temple's events as a list that loads from the server in pages, and opens an
 * event for editing when it is tapped. onResume empties the list and asks for the first page.
 * Scrolling asks for more, and each request sends the current list size as its offset, so new rows
 * are added to the end. The isApiRunning flag is shared by the scroll listener and getEvent, and
 * it stops a second scroll request from starting while one is pending. The adapter is bound once
 * to eventArraylist, so each change to that list needs notifyDataSetChanged afterwards.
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

public class AdminViewEventListActivity extends BaseActivity implements View.OnClickListener {
    ImageView btn_back;
    ImageView img_no_item;
    TextView txt_msg, txt_msg_des;
    Context context;
    APIServer apiServer;
    ProgressDialog pd;
    ListView lv_recent_comp;
    ViewEventListAdapter viewEventListAdapter;
    /**
     * This is the adapter's backing list. Only getEvent responses fill it, and each resume empties
     * it.
     */
    ArrayList<JSONObject> eventArraylist = new ArrayList<>();
    /**
     * The flag is true while a request is pending. It also stays true after an empty page or a
     * reply whose type is not "success".
     */
    boolean isApiRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_event_list);
        // The order matters: setData needs the context from initialize and the list view from
        // setView, and the listeners need the views that setView finds.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(AdminViewEventListActivity.this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        lv_recent_comp = (ListView) findViewById(R.id.lv_recent_comp);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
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

                Intent intent = new Intent(context, AdminViewEditEventActivity.class);
                // The tapped event is passed on as its JSON text under the key "data".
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
                // onScroll also fires during layout, so this check stops an empty list from
                // starting a load.
                if (totalItemCount > 0) {
                    // This is the position just past the last visible row. A page is requested
                    // when it reaches a multiple of 5, e.g. first row 10 with 5 rows visible gives
                    // 15.
                    int last = firstVisibleItem + visibleItemCount;
                    if (last == 5 || last % 5 == 0) {
                        if (!isApiRunning) {
                            isApiRunning = true;
                            // getEvent sets the flag again itself, so onResume's direct call is
                            // covered as well.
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
        // With no network, nothing is cleared or requested, and the rows from the previous visit
        // stay on screen.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing before getEvent makes the offset 0, so the first page is fetched again
            // rather than added after old rows.
            eventArraylist.clear();
            viewEventListAdapter.notifyDataSetChanged();
            getEvent();
        }
    }

    public void getEvent() {
        isApiRunning = true;
        apiServer.getEventByAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                Utility.dismissProgressDialog(pd);
                try {
                    // If the reply's type is not "success", the flag stays set, the list is
                    // unchanged, and only the empty-state check below runs.
                    if (data.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        JSONArray jsonArray = data.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                eventArraylist.add(jsonArray.getJSONObject(i));
                            }
                        } else {
                            // An empty page marks the end of the data. Scrolling then stops
                            // calling getEvent until a later resume, because onResume calls
                            // getEvent without checking the flag.
                            isApiRunning = true;
                        }
                    }

                    // The empty-state message depends on the whole list, not the page just
                    // received, so an empty later page keeps the rows already shown.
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
                    // On a malformed reply, the empty-state views are left as they were and the
                    // adapter is not notified.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Clearing the flag on failure lets the next scroll onto a multiple of 5 retry
                // with the same offset.
                isApiRunning = false;
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(),eventArraylist.size() + "");
    }
}
