/*
 * Shows the logged-in staff member's completed complaints page by page and opens a status-update
 * screen for a tapped row. onResume clears the list and fetches from offset zero, and the scroll
 * listener asks for more when the visible end lands on a multiple of five. Each request sends
 * templeId, userId, "4" and the current list size, and each successful page is appended to
 * completeTaskList, which the adapter displays. isApiRunning is shared by the scroll listener and
 * the callbacks so that only one load runs at a time and loading stops after an empty page.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.StaffComplaintStatusUpdateActivity;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffHistoryFragment extends Fragment implements View.OnClickListener {

    Context context;
    View view;
    APIServer apiServer;

    ListView lv_recent_comp;
    ComplaintAdapter complaintAdapter;
    /**
     * Its size is sent as the offset of the next request, so it must be cleared before a fresh
     * load starts at zero.
     */
    ArrayList<ComplaintModel> completeTaskList = new ArrayList<>();
    TextView txt_msg;
    ImageView img_no_item;
    TextView txt_msg_des;
    /**
     * Set before every request. It is cleared after a non-empty page or a failure, and stays set
     * after an empty page, a non-success reply or bad JSON, which blocks further scroll loads.
     */
    Boolean isApiRunning = false;
    ProgressDialog pd;
    ImageView  btn_back, btn_search, btn_notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_history, null, false);
        this.view = view;

        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    private void setView(View view) {

        lv_recent_comp = view.findViewById(R.id.lv_recent_comp);
        btn_search = view.findViewById(R.id.btn_search);
        btn_back = view.findViewById(R.id.btn_back);
        btn_notification = view.findViewById(R.id.btn_notification);
        txt_msg = view.findViewById(R.id.txt_msg);
        img_no_item = view.findViewById(R.id.img_no_item);
        txt_msg_des = view.findViewById(R.id.txt_msg_des);
    }

    private void setData() {

        complaintAdapter = new ComplaintAdapter(context, completeTaskList);
        lv_recent_comp.setAdapter(complaintAdapter);
    }

    private void setLitionar() {

        lv_recent_comp.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int visibleItemCount, int totalItemCount) {
                // Load the next page when scrolled to a multiple of the page size
                if (totalItemCount > 0) {
                    // lastItem is the position just past the last visible row. Example: first row
                    // 3 with 7 visible gives 10, which triggers a load; first row 0 with 7 visible
                    // gives 7, which does not. onScroll fires repeatedly, so the flag keeps a
                    // single request in flight.
                    final int lastItem = i + visibleItemCount;
                    if (lastItem == 5 || lastItem % 5 == 0) {
                        if (isApiRunning == false) {
                            isApiRunning = true;
                            taskList();
                        }
                    }
                }
            }
        });
        lv_recent_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is used directly as an index into completeTaskList, and the
                // row's JSON is passed as a string extra.
                Intent complaintStatusActivity = new Intent(context, StaffComplaintStatusUpdateActivity.class);
                complaintStatusActivity.putExtra("complaintData", completeTaskList.get(i).getJsonObject().toString());
                startActivity(complaintStatusActivity);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {
        // Tints the three toolbar icons white.
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
        btn_notification.setColorFilter(context.getResources().getColor(R.color.white));

    }


    @Override
    public void onResume() {
        super.onResume();
        // Without a network only an error dialog appears, and the list keeps its previous rows.
        if (Utility.isNetworkAvailable(context)) {
            // Only resume-triggered loads show a progress dialog; scroll loads do not create a new
            // one.
            pd = Utility.showProgressDialog(context);
            completeTaskList.clear();
            complaintAdapter.notifyDataSetChanged();
            taskList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    public void taskList() {
        // onResume calls this without checking the flag, so the flag is set here too.
        isApiRunning = true;
        // Arguments are templeId and userId from preferences, "4" as given, and the current list
        // size as a string offset.
        apiServer.staffComplaintList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Rows are appended, not replaced. Example: with 5 rows loaded, the
                        // request sends "5", and a page of 5 brings the list to 10.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                completeTaskList.add(new ComplaintModel(object, "complete"));
                            }
                        } else {
                            // An empty page leaves the flag set, so scrolling requests nothing
                            // more until the next onResume.
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }

                    // The placeholder appears only when nothing at all has loaded, such as an
                    // empty first page or a non-success reply.
                    if (completeTaskList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_history_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_history_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    complaintAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                Utility.dismissProgressDialog(pd);
                // A failure clears the flag, so the next qualifying scroll retries the same
                // offset.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), "4", "" + completeTaskList.size());
    }

    @Override
    public void onClick(View view) {
    }
}
