/*
 * Shows the completed complaints carried in the dashboard reply from APIServer.dashboard. Each
 * onCreateView detaches any earlier view from its parent, inflates a new one and reruns the setup
 * chain, while onResume loads nothing, so the list is fetched once per view creation. Each success
 * reply replaces the rows with the "completed" array under "data", and a row tap opens
 * AdminReopenComplaintActivity with that complaint's JSON.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brinodex.mymandirmyseva.activity.AdminReopenComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.AdminComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomeCompletedComplaintFragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    APIServer apiServer;

    ListView lv_comp_type;
    TextView txt_msg, txt_msg_des;
    ImageView img_no_item;
    // data set
    ArrayList<ComplaintModel> completeComplaintList = new ArrayList<>();
    AdminComplaintAdapter adminComplaintAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any previous view is detached from its parent before a new one is inflated in its place.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null)
                parent.removeView(view);
        }
        try{
            view = inflater.inflate(R.layout.fragment_compaint_type,container,false);
        }catch (InflateException e){

        }
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
        return view;
    }

    // initialize all object and variable
    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }
    // get all id from xml file and set to java
    private void setView(View view) {
        lv_comp_type = view.findViewById(R.id.lv_comp_type);
        txt_msg = view.findViewById(R.id.txt_msg);
        img_no_item = view.findViewById(R.id.img_no_item);
        txt_msg_des = view.findViewById(R.id.txt_msg_des);
    }
    // get data from another method and set to list or other data model
    private void setData() {
        // Without a network only the error dialog shows; the adapter is still created and
        // attached, so the list starts empty.
        if (Utility.isNetworkAvailable(context)) {
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
        adminComplaintAdapter = new AdminComplaintAdapter(context, completeComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);
    }
    // listioners
    private void setLitionar() {

        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Intent intent = new Intent(context, AdminReopenComplaintActivity.class);
                // Rows are read from completeComplaintList by position; this fragment has no
                // search filter, so the list index and the tapped row always match.
                intent.putExtra("complaintData", completeComplaintList.get(position).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });


    }

    // listioners
    @Override
    public void onClick(View v) {

    }

    // when activity visible to start or again comming
    @Override
    public void onResume() {
        super.onResume();

    }

    // get completed complaint list from the dashboard
    public void complaintList() {
        // The request is sent only when a templeId preference exists; otherwise the list keeps
        // whatever it already holds.
        if(MyPreference.getPreferenceValue(context, "templeId") != null){
            apiServer.dashboard(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            // The list is replaced on every success reply, so a missing or empty
                            // "completed" array leaves no rows.
                            completeComplaintList.clear();
                            // The "completed" key is optional, and when it is absent the list
                            // stays empty after the clear above.
                            if(response.getJSONObject("data").has("completed")){
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("completed");
                                if(jsonArray.length() > 0){
                                    txt_msg.setText("");
                                    txt_msg_des.setText("");
                                    img_no_item.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        completeComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "complete"));
                                    }
                                    Utility.setListViewHeightBasedOnItems(lv_comp_type);
                                }
                            }


                        }

                        // A non-success type skips the clear, so earlier rows remain and the
                        // empty-state message appears only if no rows are held.
                        if(completeComplaintList.size() == 0){
                            txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                            txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                            img_no_item.setVisibility(View.VISIBLE);
                            img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        }

                        // Notifying after the empty check lets the adapter pick up both the
                        // cleared and the refilled list, and the height is recomputed after the
                        // adapter has the new rows.
                        adminComplaintAdapter.notifyDataSetChanged();
                        Utility.setListViewHeightBasedOnItems(lv_comp_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failure leaves the rows and any message unchanged and shows no dialog.
                @Override
                public void onFailure(String error) {

                }
            }, MyPreference.getPreferenceValue(context, "templeId").toString());
        }

    }

    private void setColor() {
    }
}
