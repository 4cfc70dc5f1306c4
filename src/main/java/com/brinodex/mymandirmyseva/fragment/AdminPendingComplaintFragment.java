/*
 * Shows an admin a paged list of pending complaints for the temple id stored in preferences,
 * filters it by the host activity's search box and opens the reassign screen on tap. onCreate
 * builds the view and wires views, adapter and listeners in a fixed order, and onResume empties
 * the list and requests the first page. Each reply appends to pendingComplaintList, and the scroll
 * listener asks for more only while the shared isApiRunning flag is false. After every load the
 * adapter is re-filtered with the current search text.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AdminReassignComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.AdminComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPendingComplaintFragment extends Fragment implements View.OnClickListener {

    Context context;
    View view;
    ListView lv_comp_type;
    AdminComplaintAdapter adminComplaintAdapter;
    /**
     * Backing list given to the adapter; it is emptied only in onResume and grows page by page,
     * and its size is sent as the offset of the next request.
     */
    ArrayList<ComplaintModel> pendingComplaintList = new ArrayList<>();
    TextView txt_msg, txt_msg_des;
    ImageView img_no_item, img_clear_search;
    EditText et_search, et_comp_search;
    APIServer apiServer;
    ProgressDialog pd;
    /**
     * True while a request is out, and also left true after an empty page or a non-success reply,
     * so scrolling requests nothing more until onResume starts over.
     */
    Boolean isApiRunning = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated here instead of in onCreateView so setView can run at once; onCreateView hands
        // back this single instance, and getContext must already be non-null.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_compaint_type, null, false);
        setHasOptionsMenu(true);
        initialize();
        // Order matters: setView needs the view and context from initialize, setData needs
        // lv_comp_type, and setLitionar needs the adapter and the search views.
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

    private void setView(View pview) {
        lv_comp_type = (ListView) pview.findViewById(R.id.lv_comp_type);
        txt_msg = (TextView) pview.findViewById(R.id.txt_msg);
        img_no_item = (ImageView) pview.findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) pview.findViewById(R.id.txt_msg_des);
        // These two are found in the host activity, not in this layout, so the search box and
        // clear icon are shared with the activity; its layout must be set before this onCreate
        // runs.
        et_comp_search = (EditText) getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = (ImageView) getActivity().findViewById(R.id.img_clear_search);
    }

    private void setData() {
        adminComplaintAdapter = new AdminComplaintAdapter(context, pendingComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);
    }


    private void setLitionar() {

        // instanceof is false for null, so no watcher is added when the activity has no such box.
        if (et_comp_search instanceof EditText) {
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering changes only what the adapter shows; pendingComplaintList keeps
                    // every loaded item.
                    adminComplaintAdapter.getFilter().filter(s.toString());
                    img_clear_search.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change shows the clear icon in onTextChanged; this hides it again once
                    // the box is empty.
                    if (et_comp_search.getText().length() == 0) {
                        img_clear_search.setVisibility(View.GONE);
                    }
                }
            });
        }

        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, AdminReassignComplaintActivity.class);
                // The complaint goes to the next screen as a JSON string under "complaintData",
                // read by position from the adapter's shown list.
                intent.putExtra("complaintData", ((ComplaintModel) adminComplaintAdapter.getItem(position)).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        lv_comp_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    // Position just past the last visible row; for example first row 3 with 7 rows
                    // visible gives 10, a multiple of 5, which asks for a page, while 8 visible
                    // gives 11 and does nothing.
                    int lastInScreen = i + visibleItemCount;
                    if ((lastInScreen == 5 || (lastInScreen % 5 == 0))) {
                        // Here load more items.
                        if (!isApiRunning) {
                            // Set before the call so scroll events during the request cannot start
                            // a second one.
                            isApiRunning = true;
                            complaintList();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from the start: emptying the list first makes the next
        // offset 0.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            pendingComplaintList.clear();
            adminComplaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    public void complaintList() {
        // Set here as well because onResume calls this directly, without the scroll listener's
        // check.
        isApiRunning = true;

        // After the callback it sends the temple id, a fixed "2" and the loaded count as a string
        // offset, for example "20" once 20 complaints are held.
        apiServer.complaintListAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {


                Utility.dismissProgressDialog(pd);

                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Only a success reply frees the flag for more paging; the empty-state
                        // views are cleared and shown again below if nothing is loaded.
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);

                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each item is tagged "pending" and appended after those already
                                // held, so pages accumulate in request order.
                                pendingComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "pending"));
                            }

                        } else {
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }

                    // Tests the whole accumulated list, so a later empty page does not bring back
                    // the empty message while earlier items are on screen.
                    if (pendingComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }

                    // Re-applies the current search text so newly added items obey an active
                    // filter.
                    adminComplaintAdapter.getFilter().filter(et_comp_search.getText().toString());

                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // A failed request frees the flag, so the next qualifying scroll retries with the
                // same offset.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), "2", pendingComplaintList.size() + "");

    }


    private void setColor() {

    }

    @Override
    public void onClick(View v) {

    }
}
