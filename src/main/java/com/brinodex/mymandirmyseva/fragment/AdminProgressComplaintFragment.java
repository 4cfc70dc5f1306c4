/*
 * Shows an admin a paged list of in-progress complaints for the temple id stored in preferences,
 * filtered by the host activity's search box, and opens the revise screen when a row is tapped.
 * onCreate builds the view once and wires views, adapter and listeners; onResume empties
 * progressComplaintList and fetches the first page. The scroll listener and the request callbacks
 * share the isApiRunning flag, so only one page request runs at a time. Each page is appended and
 * the adapter is filtered again with the current search text.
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
import com.brinodex.mymandirmyseva.activity.AdminReviseComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.AdminComplaintAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminProgressComplaintFragment extends Fragment implements View.OnClickListener {

    Context context;
    View view;
    ListView lv_comp_type;
    AdminComplaintAdapter adminComplaintAdapter;
    /**
     * Holds every loaded in-progress complaint; its size is the offset sent with the next page
     * request, and onResume resets it to empty.
     */
    ArrayList<ComplaintModel> progressComplaintList = new ArrayList<>();
    TextView txt_msg, txt_msg_des;
    ImageView img_no_item, img_clear_search;
    EditText et_search, et_comp_search;
    APIServer apiServer;
    ProgressDialog pd;
    /**
     * Blocks new page requests while one is running; an empty page or a non-success reply leaves
     * it true, which ends paging until the next onResume.
     */
    boolean isApiRunning = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so the views exist for setView straight away; onCreateView only
        // returns this view, and the fragment must already have a context.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_compaint_type, null, false);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        // The adapter is bound before setLitionar because its listeners call getFilter and getItem
        // on it.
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
        // Looked up in the host activity rather than in this fragment's layout, so the same search
        // box drives whichever list the activity shows.
        et_comp_search = (EditText) getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = (ImageView) getActivity().findViewById(R.id.img_clear_search);
    }

    private void setData() {
        adminComplaintAdapter = new AdminComplaintAdapter(context, progressComplaintList);
        lv_comp_type.setAdapter(adminComplaintAdapter);
    }


    private void setLitionar() {
        // Skipped when the lookup returned null, since instanceof is false for null.
        if (et_comp_search instanceof EditText) {
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adminComplaintAdapter.getFilter().filter(s.toString());
                    // This watcher only hides the clear icon when the box becomes empty; it never
                    // makes it visible.
                    if (et_comp_search.getText().length() == 0) {
                        img_clear_search.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, AdminReviseComplaintActivity.class);
                // Sent as a JSON string extra "complaintData", taken by position from
                // the adapter's shown list.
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
                    // One past the last visible row; first row 5 with 10 visible gives 15, a
                    // multiple of 5, so a page is requested, whereas 11 visible gives 16 and
                    // nothing happens.
                    int lastInScreen = i + visibleItemCount;
                    if ((lastInScreen == 5 || (lastInScreen % 5 == 0))) {
                        // Here load more items.
                        if (!isApiRunning) {
                            // Raised before calling so the stream of scroll events during a
                            // request cannot start another.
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
        if (Utility.isNetworkAvailable(context)) {
            // The dialog is shown only here; paging loads started by scrolling show none.
            pd = Utility.showProgressDialog(context);
            progressComplaintList.clear();
            adminComplaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    public void complaintList() {
        // Raised here too because onResume calls directly without checking the flag.
        isApiRunning = true;

        // After the callback it passes the temple id, a fixed "3" and the number already loaded as
        // the offset, so 15 held complaints send "15".
        apiServer.complaintListAdmin(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {

                Utility.dismissProgressDialog(pd);

                try {
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Paging resumes only after a success reply; the empty-state views are
                        // reset before the list is checked below.
                        isApiRunning = false;
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);

                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each record is tagged "progress" and added after the ones
                                // already held.
                                progressComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "progress"));
                            }

                        } else {
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }

                    // Looks at the full list, so the empty message appears only when nothing at
                    // all has been loaded.
                    if (progressComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }

                    // Filters again with the box's text so new rows follow an active search.
                    adminComplaintAdapter.getFilter().filter(et_comp_search.getText().toString());


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                // Clearing the flag lets the next qualifying scroll try the same offset again.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), "3", progressComplaintList.size() + "");

    }


    private void setColor() {

    }

    @Override
    public void onClick(View v) {

    }
}
