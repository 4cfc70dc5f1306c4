/*
 * Shows the manager's completed complaints for the stored temple and department, filtered live by
 * a search box that lives in the host activity's layout. onCreate inflates and wires the view
 * once. Each onResume clears the list and reloads it from the server, so coming back from the
 * detail screen refreshes it. complaintList fills completeComplaintList, which the adapter shares,
 * then reapplies the current search text. Tapping a row opens ManagerComplaintActivity with that
 * complaint's JSON.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class ManagerCompletedComplaintFragment extends Fragment implements View.OnClickListener {
    View view;
    Context context;

    EditText et_search, et_comp_search;
    ImageView img_no_item, img_clear_search;
    TextView txt_msg, txt_msg_des;

    ListView lv_comp_type;
    ComplaintAdapter complaintAdapter;
    /**
     * Shared with complaintAdapter; complaintList appends to it and onResume empties it.
     */
    ArrayList<ComplaintModel> completeComplaintList = new ArrayList<>();

    APIServer apiServer;
    /**
     * True while a request is in flight. It stays true after an empty or non-success response and
     * returns to false after a response with rows or a failure.
     */
    Boolean isApiRunning = false;

    ProgressDialog pd;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated once here without a parent; onCreateView returns this same view.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

    private void setData() {
        complaintAdapter = new ComplaintAdapter(context, completeComplaintList);
        lv_comp_type.setAdapter(complaintAdapter);
        // The search field and clear icon are looked up in the activity's view hierarchy, not the
        // fragment's, so the activity must already have set its content.
        et_comp_search = getActivity().findViewById(R.id.et_comp_search);
        img_clear_search = getActivity().findViewById(R.id.img_clear_search);
    }

    private void setLitionar() {
        // instanceof is false for null, so the watcher is attached only when the activity actually
        // has the search field.
        if (et_comp_search instanceof EditText) {
            et_search = et_comp_search;
            et_comp_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change refilters the adapter and shows the clear icon;
                    // afterTextChanged hides the icon again once the field is empty.
                    complaintAdapter.getFilter().filter(charSequence.toString());
                    img_clear_search.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (et_comp_search.getText().length() == 0) {
                        img_clear_search.setVisibility(View.GONE);
                    }
                }
            });
        }

        lv_comp_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, ManagerComplaintActivity.class);
                // The row is read through the adapter that backs the ListView and passed on as a
                // JSON string under "complaintData".
                intent.putExtra("complaintData", ((ComplaintModel) complaintAdapter.getItem(i)).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    private void setColor() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume when online; offline, it shows a network error and leaves the
        // list untouched.
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing first also sets the offset argument, taken from the list size, to "0", so
            // the reload starts from the beginning.
            completeComplaintList.clear();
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
        apiServer.complaintListManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    isApiRunning = false;
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        // Clears any earlier empty-state text and icon before new rows are added.
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                completeComplaintList.add(new ComplaintModel(jsonArray.getJSONObject(i), "complete"));
                            }
                        } else {
                            isApiRunning = true;
                        }
                    } else {
                        isApiRunning = true;
                    }

                    // The empty state appears only when the list is still empty after the response
                    // has been handled.
                    if (completeComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }

                    // Reapplies the current search text so freshly loaded rows obey the query
                    // already typed.
                    complaintAdapter.getFilter().filter(et_comp_search.getText().toString());

                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utility.dismissProgressDialog(pd);
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "departmentId").toString(), "4", completeComplaintList.size() + "");
    }
}
