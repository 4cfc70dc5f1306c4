/*
 * Shows the in-progress complaints for the stored temple in a list inside the admin home pager.
 * setData starts the request through complaintList and attaches an adapter over
 * progressComplaintList; the dashboard reply's "progress" array then refills that list and the
 * view is redrawn. When the list ends up empty, a not-found message, description and image are
 * shown instead. The home screen calls the public complaintList to reload when this tab is
 * selected, and tapping a row opens the revise screen with that complaint's JSON.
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

import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AdminReviseComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.AdminComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomeProgressComplaintFragment extends Fragment implements View.OnClickListener{

    View view;
    Context context;
    ListView lv_comp_type;
    APIServer apiServer;
    TextView txt_msg,txt_msg_des;
    ImageView img_no_item;

    AdminComplaintAdapter adminComplaintAdapter;

    /**
     * Shared with adminComplaintAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<ComplaintModel> progressComplaintList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.fragment_compaint_type, container,false);
        } catch (InflateException ignored) {

        }
        // initialize must run before setView and setData because it sets context and apiServer,
        // which both use.
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
        return view;
    }

    private void initialize(){
        context=getContext();
        apiServer=new APIServer(context);

    }

    private void setView(View v){
        lv_comp_type=(ListView)v.findViewById(R.id.lv_comp_type);
        txt_msg=(TextView)v.findViewById(R.id.txt_msg);
        img_no_item=(ImageView)v.findViewById(R.id.img_no_item);
        txt_msg_des=(TextView)v.findViewById(R.id.txt_msg_des);
    }

    private void setData(){
        // Without a network an error dialog is shown and no request is sent, but the adapter below
        // is still attached, so the list starts empty.
        if(Utility.isNetworkAvailable(context)){
            complaintList();
        }else{
            Utility.errDialog(context.getString(R.string.network), context);
        }

        // The adapter wraps the same list the reply fills, so rows added in the callback show
        // after its notify call.
        adminComplaintAdapter=new AdminComplaintAdapter(context,progressComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);

    }

    private void setLitionar(){
        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(context,AdminReviseComplaintActivity.class);
                // The tapped row's complaint JSON is passed as a string extra under
                // "complaintData"; the index i matches progressComplaintList because the adapter
                // wraps that same list.
                intent.putExtra("complaintData",progressComplaintList.get(i).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Sends a request only when a templeId preference exists. The "progress" array of a success
     * reply replaces the list, so an empty or missing array leaves no rows. A failed request
     * changes nothing.
     */
    public void complaintList(){
        if(MyPreference.getPreferenceValue(context, "templeId")!=null){
            apiServer.dashboard(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if(response.getString("type").equalsIgnoreCase("success")){
                            // Cleared before refilling so repeated calls, such as each time the
                            // tab is selected, do not add duplicate rows.
                            progressComplaintList.clear();
                            if(response.getJSONObject("data").has("progress")){
                                JSONArray arr= response.getJSONObject("data").getJSONArray("progress");
                                // The empty-state text and image are cleared only when at least
                                // one complaint arrives.
                                if(arr.length()>0){
                                    txt_msg.setText("");
                                    txt_msg_des.setText("");
                                    img_no_item.setVisibility(View.GONE);
                                    for(int i=0;i<arr.length();i++){
                                        // Each entry is wrapped with the status "progress", which
                                        // sets it apart from the "pending" entries of the sibling
                                        // fragment.
                                        progressComplaintList.add(new ComplaintModel(arr.getJSONObject(i),"progress"));
                                    }
                                    Utility.setListViewHeightBasedOnItems(lv_comp_type);
                                }
                            }

                        }

                        // Also runs for a non-success reply; in that case the list was not
                        // cleared, so the empty state appears only if it was already empty.
                        if(progressComplaintList.size()==0){
                            txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                            txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                            img_no_item.setVisibility(View.VISIBLE);
                            img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        }
                        adminComplaintAdapter.notifyDataSetChanged();
                        // The list's height is recalculated after the adapter is notified, so it
                        // reflects the rows now held, including none.
                        Utility.setListViewHeightBasedOnItems(lv_comp_type);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String err) {

                }
            },MyPreference.getPreferenceValue(context, "templeId").toString());
        }


    }


    private void setColor(){

    }

}
