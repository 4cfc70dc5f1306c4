/*
 * Shows the manager's complaint list requested with "1" as its third argument. Rows are paged in
 * from the server as the user scrolls and narrowed by a search box that lives in the host
 * activity. onCreate builds the view once and wires the list, the search watcher and the scroll
 * pager; onResume empties the list and fetches from offset zero, and complaintList appends each
 * page at the current list size. The isApiRunning flag is shared by the scroll listener and the
 * response callbacks, so only one request runs at a time and paging stops once a page comes back
 * empty or unsuccessful.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintEditActivity;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerNewComplaintFragment extends Fragment implements View.OnClickListener {

    View view;
    Context context;
    ProgressDialog pd;
    ListView lv_comp_type;
    ImageView img_no_item, img_clear_search;
    TextView txt_msg, txt_msg_des;
    EditText et_comp_search, et_search;
    ComplaintAdapter complaintAdapter;
    /**
     * Backing list handed to complaintAdapter; its size is also the offset sent with each request.
     */
    ArrayList<ComplaintModel> newComplaintList = new ArrayList<>();
    APIServer apiServer;

    /**
     * True while a request is outstanding, and also left true after an empty page or a non-success
     * reply, which blocks later scroll-triggered loads until onResume starts a new request;
     * onFailure sets it false so a later scroll can retry.
     */
    Boolean isApiRunning = false;


    /**
     * The whole view is built here, inflated with no parent, so onCreateView hands back this same
     * object. Order matters: setView must find the list before setData attaches the adapter, and
     * setData must look up the search box before setLitionar attaches its watcher.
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
        // Returns the view inflated in onCreate; no new layout is made per call.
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
        complaintAdapter = new ComplaintAdapter(context, newComplaintList);
        lv_comp_type.setAdapter(complaintAdapter);
        // The search field and clear icon belong to the host activity's layout, not this
        // fragment's, so they are found through getActivity() and are null when the activity has
        // no view with that id.
        et_comp_search = getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = getActivity().findViewById(R.id.img_clear_search);
    }

    private void setLitionar() {
        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent complaint = new Intent(context, ManagerComplaintEditActivity.class);
                // The item comes from the adapter, not the list, so the position refers to the
                // filtered rows the user sees; the complaint is passed on as its JSON string under
                // "complaintData" to the edit screen.
                complaint.putExtra("complaintData", "" + ((ComplaintModel) complaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(complaint);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_comp_type.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // load the next page when the visible range ends on a multiple of five
                if (totalItemCount > 0) {
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // Example: first visible 10 with 5 visible gives lastItem 15, a multiple of
                    // five, so a page is requested unless one is already running; lastItem 12
                    // requests nothing. onScroll fires repeatedly at the same position, so the
                    // isApiRunning check is what stops it issuing many requests.
                    if ((lastItem == 5 || lastItem % 5 == 0) && !isApiRunning) {
                        isApiRunning = true;
                        complaintList();
                    }
                }
            }
        });
        // The watcher is attached only when the activity supplied an EditText with that id;
        // otherwise typing does not filter this list.
        if (et_comp_search instanceof EditText) {
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change refilters the adapter with the full current text and shows the
                    // clear icon.
                    complaintAdapter.getFilter().filter(s.toString());
                    img_clear_search.setVisibility(View.VISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear icon is hidden again only once the field is empty after the
                    // change.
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
        // With a network, each resume shows the progress dialog, empties the list and reloads from
        // offset zero, so returning from the edit screen shows fresh data; without one, only an
        // error dialog appears and the old rows stay.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            newComplaintList.clear();
            complaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void complaintList() {
        isApiRunning = true;
        // Arguments are the stored "templeId" and "departmentId" preferences, the fixed "1", and
        // the current list size as the offset, so after 20 loaded rows the next request asks from
        // offset 20.
        apiServer.complaintListManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utility.dismissProgressDialog(pd);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Only a reply whose "type" equals "success", ignoring case, frees the
                        // flag for the next page.
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray dataArr = response.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                newComplaintList.add(new ComplaintModel(dataArr.getJSONObject(i), "new"));
                            }
                        } else {
                            // An empty page leaves the flag set, so scrolling stops asking for
                            // more.
                            isApiRunning = true;
                        }
                    } else {
                        // A non-success reply also leaves the flag set, so paging stops here too.
                        isApiRunning = true;
                    }
                    // The empty-state message and icon appear only when nothing at all has been
                    // loaded, not when a later page is empty.
                    if (newComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    // Reapplies the current search text so newly appended rows obey the active
                    // filter and the adapter redraws.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.dismissProgressDialog(pd);
                // A failed request frees the flag, so the next qualifying scroll retries the same
                // offset.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "departmentId").toString(),"1", "" + newComplaintList.size());
    }
}
