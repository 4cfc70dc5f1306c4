/*
 * Shows a paged, searchable list of complaints fetched with APIServer.complaintListAdmin, each
 * wrapped as a ComplaintModel tagged "complete". The view is inflated once in onCreate; onResume
 * empties the list and reloads from offset zero, and the scroll listener asks for further pages,
 * using the current list size as the offset. The isApiRunning flag stops overlapping loads and,
 * after a page comes back empty, stops further paging until the next reload. The search box lives
 * in the host activity and feeds the adapter's filter, and a row tap opens
 * AdminReopenComplaintActivity with that complaint's JSON.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class AdminCompletedComplaintFragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    APIServer apiServer;
    ProgressDialog pd;

    ListView lv_comp_type;
    TextView txt_msg, txt_msg_des;
    EditText et_search;
    ImageView img_no_item, img_clear_search;

    // data set
    ArrayList<ComplaintModel> completeComplaintList = new ArrayList<>();
    AdminComplaintAdapter adminComplaintAdapter;
    EditText et_comp_search;
    /**
     * True while a request is out or paging has ended; the scroll listener only calls
     * complaintList while it is false.
     */
    boolean isApiRunning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_compaint_type, null, false);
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

        // These two views are looked up in the activity's view hierarchy, not this fragment's, so
        // they are found only if the host activity's layout holds them when onCreate runs.
        et_comp_search = getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = getActivity().findViewById(R.id.img_clear_search);
    }
    // get data from another method and set to list or other data model
    private void setData() {

        adminComplaintAdapter = new AdminComplaintAdapter(context, completeComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);
    }
    // listioners
    private void setLitionar() {
        // instanceof is false for null, so when the activity has no such field no text watcher is
        // added.
        if(et_comp_search instanceof EditText){
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke re-filters the adapter; the clear icon is shown on any change
                    // and hidden again in afterTextChanged once the text is empty.
                    adminComplaintAdapter.getFilter().filter(s.toString());
                    img_clear_search.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(et_comp_search.getText().length() == 0 ){
                        img_clear_search.setVisibility(View.GONE);
                    }

                }
            });
        }


        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Intent intent = new Intent(context, AdminReopenComplaintActivity.class);
                // The item comes from the adapter, so while a search is active the tapped row maps
                // to the filtered entry rather than to completeComplaintList at that index.
                intent.putExtra("complaintData", ((ComplaintModel) adminComplaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        // load the next page when the visible end reaches a multiple of 5
        lv_comp_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (totalItemCount > 0)
                {
                    // Example: first visible 5 plus 5 visible gives 10, 10 % 5 == 0, so a load
                    // starts; 7 plus 5 gives 12 and does not. onScroll fires many times at one
                    // position, so isApiRunning keeps that position from sending repeated
                    // requests.
                    if(firstVisibleItem + visibleItemCount == 5 || (firstVisibleItem + visibleItemCount) % 5 == 0) {
                        if(!isApiRunning){
                            isApiRunning = true;
                            complaintList();
                        }
                    }

                }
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
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing first makes the size-based offset zero, so the first page is fetched anew
            // instead of being appended after stale rows.
            completeComplaintList.clear();
            adminComplaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    // get completed complaint list
    public void complaintList() {
        // Set here as well as in the scroll listener so that a load started from onResume also
        // blocks scroll-triggered loads.
        isApiRunning = true;
        // The offset sent is the number of rows already held; for example, with 10 rows loaded the
        // next request sends "10".
        apiServer.complaintListAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Flag by outcome: success with rows sets it false so paging may continue;
                        // an empty array or a non-success type leaves it true, ending paging; a
                        // failure sets it false so the next scroll can retry.
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray jsonArray = response.getJSONArray("data");
                        if(jsonArray.length() > 0){

                            for (int i = 0; i < jsonArray.length(); i++){
                                completeComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "complete"));
                            }

                        }else {
                            isApiRunning = true;
                        }
                    }else {
                        isApiRunning = true;
                    }


                    // The empty-state message shows only when no rows at all are held; any success
                    // reply first clears it above.
                    if(completeComplaintList.size() == 0){
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }

                    // The list is updated by re-running the adapter's filter with the current
                    // search text, so new rows show under the active query.
                    adminComplaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), "4", ""+completeComplaintList.size());
    }

    private void setColor() {
    }

}
