/*
 * Lists the requests the server returns for the stored user, loading them in pages and opening a
 * detail screen when a row is tapped. Each onResume clears the list and fetches again from the
 * start when the network is up; scrolling fetches more, sending the current list size with each
 * request. The isApiRunning flag is shared by the scroll listener and requestList to stop
 * overlapping fetches, and it stays set after an empty page so paging ends. The adapter wraps
 * requestArraylist itself, so new rows appear only after notifyDataSetChanged.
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
import com.brinodex.mymandirmyseva.adapter.AllRequestAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminAllRequestActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ListView lv_recent_comp;
    ImageView btn_search;
    ImageView btn_back;
    ImageView btn_notification;

    /**
     * Holds the raw JSON objects of every loaded page in display order. The adapter and the
     * item-click handler both read it by position.
     */
    ArrayList<JSONObject> requestArraylist = new ArrayList<>();
    AllRequestAdapter allRequestAdapter;

    APIServer apiServer;
    ProgressDialog pd;
    /**
     * True while a fetch is in flight. It is also left true after an empty page or a non-success
     * response, so scrolling stops asking for more.
     */
    boolean isApiRunning = false;

    TextView txt_msg;
    ImageView img_no_item;
    TextView txt_msg_des;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_all_request);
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
        lv_recent_comp = (ListView) findViewById(R.id.lv_recent_comp);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_notification = (ImageView) findViewById(R.id.btn_notification);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        img_no_item = (ImageView) findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        allRequestAdapter = new AllRequestAdapter(context, requestArraylist);
        lv_recent_comp.setAdapter(allRequestAdapter);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        lv_recent_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent inDetail = new Intent(context, AdminRequestDetailActivity.class);
                // The detail screen receives the row as a JSON string under the "data" key, not as
                // an object.
                inDetail.putExtra("data", requestArraylist.get(position).toString());
                startActivity(inDetail);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_recent_comp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll can fire before any rows exist, so an empty list never triggers a
                // fetch.
                if (totalItemCount > 0) {
                    // A fetch starts whenever the position just past the last visible row is a
                    // multiple of five. For example, first visible 3 with 7 visible gives 10, so
                    // another page is requested.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    //is reach to last
                    if ((lastInScreen == 5 || (lastInScreen % 5 == 0)) && !isApiRunning) {
                        isApiRunning = true;
                        //fetch here the data with service and pagination
                        requestList();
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
        // Without a network the list is neither cleared nor reloaded, so it keeps whatever it
        // showed before.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            requestArraylist.clear();
            allRequestAdapter.notifyDataSetChanged();
            requestList();
        }
    }

    public void requestList() {
        // Set here as well because onResume calls this method directly, without going through the
        // scroll check.
        isApiRunning = true;
        // The request sends the stored userId and the number of rows already held, as a string.
        // That number is zero right after onResume clears the list.
        apiServer.getAllRequest(new APIResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (result.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        JSONArray arr = result.getJSONArray("data");
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                requestArraylist.add(arr.getJSONObject(i));
                            }
                        } else {
                            // An empty page leaves the flag set, so no later scroll starts another
                            // fetch.
                            isApiRunning = true;
                        }
                    }

                    // The empty-state text and image depend on the whole list, not the last page,
                    // so they show only when nothing has been loaded.
                    if (requestArraylist.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_request_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_history_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_history));
                        img_no_item.setVisibility(View.VISIBLE);
                    } else {
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                    }

                    allRequestAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On malformed JSON the dialog is closed and the flag keeps its current value.
                    // It stays true if parsing failed before the success branch reset it.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data) {
                // Clearing the flag on failure lets a later scroll retry from the same list size.
                isApiRunning = false;
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "userId").toString(), "" + requestArraylist.size());
    }

}
