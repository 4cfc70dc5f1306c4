/*
 * Shows the manager's complaint list requested with "2" as its third argument, tagging each row
 * "pending", with live filtering from a search box in the host activity. onCreate builds the view
 * once and attaches the adapter, the row click handler and the search watcher; onResume empties
 * the list and calls complaintList, which appends the returned rows and reapplies the search
 * filter. No scroll listener is attached here, so within this class only the page at offset zero
 * is fetched, once per resume. Tapping a row opens ManagerComplaintActivity with that complaint's
 * JSON.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerPendingComplaintFragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    ProgressDialog pd;
    ListView lv_comp_type;
    ImageView img_no_item, img_clear_search;
    TextView txt_msg, txt_msg_des;
    EditText et_comp_search, et_search;
    ComplaintAdapter complaintAdapter;
    /**
     * Backing list handed to complaintAdapter; its size is sent as the request offset.
     */
    ArrayList<ComplaintModel> pendingComplaintList = new ArrayList<>();
    APIServer apiServer;


    Boolean isApiRunning = false;


    /**
     * The view is built here with no parent, so onCreateView returns this same object; setView
     * must run before setData, and setData before setLitionar, because each uses what the previous
     * one found.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_compaint_type, null, false);
        setHasOptionsMenu(true);

        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view made in onCreate rather than inflating a new one.
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
    }

    private void setView(View view) {
        lv_comp_type = view.findViewById(R.id.lv_comp_type);
        txt_msg = view.findViewById(R.id.txt_msg);
        img_no_item = view.findViewById(R.id.img_no_item);
        txt_msg_des = view.findViewById(R.id.txt_msg_des);
    }

    private void setColor() {

    }

    private void setData() {
        complaintAdapter = new ComplaintAdapter(context, pendingComplaintList);
        lv_comp_type.setAdapter(complaintAdapter);
        // These two views are looked up in the host activity's layout, not the fragment's, and are
        // null if the activity lacks those ids.
        et_comp_search = getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = getActivity().findViewById(R.id.img_clear_search);
    }

    private void setLitionar() {

        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent complaint = new Intent(context, ManagerComplaintActivity.class);
                // Asking the adapter for the item keeps the position in step with the filtered
                // rows on screen; the complaint travels as a JSON string under "complaintData".
                complaint.putExtra("complaintData", "" + ((ComplaintModel) complaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(complaint);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        // Filtering is wired only when the activity provided an EditText with that id.
        if (et_comp_search instanceof EditText) {
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change refilters with the whole current text and reveals the clear
                    // icon.
                    complaintAdapter.getFilter().filter(s.toString());
                    img_clear_search.setVisibility(View.VISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear icon hides again only when the field ends up empty.
                    if (et_comp_search.getText().length() == 0) {
                        img_clear_search.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with a network shows the progress dialog, empties the list and refetches, so
        // the list reflects changes made in the detail screen; offline, an error dialog shows and
        // the rows are kept.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            pendingComplaintList.clear();
            complaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends the stored "templeId" and "departmentId", the fixed "2", and the list size as offset;
     * since onResume clears first, that offset is 0.
     */
    public void complaintList() {
        isApiRunning = true;
        apiServer.complaintListManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Only a reply whose "type" is "success", ignoring case, adds rows and
                        // clears the empty-state message.
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray dataArr = response.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                pendingComplaintList.add(new ComplaintModel(dataArr.getJSONObject(i), "pending"));
                            }
                        } else {
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }
                    // The empty-state message and icon appear whenever the list is still empty
                    // after the reply, successful or not.
                    if (pendingComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    // Reapplies the current search text so fresh rows respect the active filter
                    // and the adapter redraws.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.dismissProgressDialog(pd);
                // Failure closes the dialog and reports a generic error; the list keeps whatever
                // it held.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "departmentId").toString(),"2", "" + pendingComplaintList.size());
    }
}
