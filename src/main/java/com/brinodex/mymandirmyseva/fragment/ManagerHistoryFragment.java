/*
 * Shows a manager's completed-complaint history as a paged list fetched from the server. onCreate
 * inflates the layout once and then sets up views, the adapter and the listeners, and onCreateView
 * only returns that stored view. Each onResume empties completeComplaintList and requests the
 * first page. The scroll listener requests later pages, and the current list size goes out as the
 * last request argument. The isApiRunning flag, shared by the scroll listener and complaintList,
 * stops a second request while one is pending, and stops scroll-driven requests after an empty or
 * unsuccessful reply. Tapping a row opens ManagerComplaintActivity with that complaint's JSON.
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

public class ManagerHistoryFragment extends Fragment implements View.OnClickListener {

    ImageView btn_back, btn_search, btn_notification, img_no_item;
    ProgressDialog pd;
    TextView txt_msg, txt_msg_des;

    ListView lv_recent_comp;
    ComplaintAdapter complaintAdapter;
    /**
     * Backing list shared by reference with complaintAdapter, so rows are appended or cleared in
     * place and then the adapter is notified; replacing this instance would detach it from the
     * list view.
     */
    ArrayList<ComplaintModel> completeComplaintList = new ArrayList<>();
    View view;
    Context context;
    APIServer apiServer;
    /**
     * Paging guard: true while a request is outstanding, and it stays true after a reply with no
     * rows or a non-success type.
     */
    Boolean isApiRunning=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated here without a parent instead of in onCreateView, so the widgets exist before
        // setData and setLitionar run.
        view = inflater.inflate(R.layout.fragment_history, null, false);
        setHasOptionsMenu(true);

        // Order matters: initialize sets context, which setData and setColor use, and setView must
        // find the widgets before the adapter and listeners attach to them.
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }


    // Initialization Variable
    private void initialize() {

        context = getContext();
        apiServer = new APIServer(context);

    }


    // Initialization View
    private void setView(View view) {
        lv_recent_comp = (ListView) view.findViewById(R.id.lv_recent_comp);

        btn_search = (ImageView) view.findViewById(R.id.btn_search);
        btn_back = (ImageView) view.findViewById(R.id.btn_back);
        btn_notification = (ImageView) view.findViewById(R.id.btn_notification);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        img_no_item = (ImageView) view.findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) view.findViewById(R.id.txt_msg_des);

    }


    //Display Data on View
    private void setData() {
        // The adapter holds completeComplaintList itself, which is why later updates only change
        // the list and call notifyDataSetChanged.
        complaintAdapter = new ComplaintAdapter(context, completeComplaintList);
        lv_recent_comp.setAdapter(complaintAdapter);

    }


    //Set Listner
    private void setLitionar() {

        lv_recent_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, ManagerComplaintActivity.class);
                // Position indexes directly into completeComplaintList, which matches the
                // adapter's order; the activity receives the complaint as a JSON string under
                // complaintData.
                intent.putExtra("complaintData", completeComplaintList.get(position).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });


        lv_recent_comp.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: first visible 5 with 5 visible gives 10, a multiple of 5, so a page is
                // requested; with 7 visible it gives 12 and nothing happens.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // An empty list never triggers a request from here, so only onResume starts the
                // first load.
                if (totalItemCount > 0) {
                    if ((lastInScreen == 5 || (lastInScreen % 5) == 0) && !isApiRunning) {
                        // Set before the call so that further onScroll callbacks during the same
                        // scroll cannot start duplicate requests.
                        isApiRunning = true;
                        complaintList();
                    }
                }
            }

        });
    }


    // Set Color
    private void setColor() {
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
        btn_notification.setColorFilter(context.getResources().getColor(R.color.white));
    }


    @Override
    public void onClick(View view) {

    }


    @Override
    public void onResume() {
        super.onResume();
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Clearing first makes the last request argument "0", so each resume reloads history
            // from the start.
            completeComplaintList.clear();
            complaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }

    }


    // API Call For GET Complaint List
    public void complaintList() {
        // Set here as well because onResume calls this method directly, without going through the
        // scroll guard.
        isApiRunning = true;
        apiServer.complaintListManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {

                    // Dismissed before parsing, so the dialog closes on every reply that reaches
                    // onSuccess.
                    Utility.dismissProgressDialog(pd);

                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        // Only a success reply reopens paging, and an empty data array sets the
                        // flag back to true just below, which ends scroll-driven loading.
                        isApiRunning = false;

                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);

                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray.length() > 0) {
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                completeComplaintList.add(new ComplaintModel(dataJsonArray.getJSONObject(i), "complete"));
                            }
                        } else {
                            isApiRunning = true;
                        }

                    } else {
                        isApiRunning = true;
                    }

                    // The empty-state message and image appear only when nothing has been loaded
                    // at all, not when a later page comes back empty.
                    if (completeComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_history_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_history_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_history));
                        img_no_item.setVisibility(View.VISIBLE);
                    }
                    complaintAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                Utility.dismissProgressDialog(pd);
                // Unlike an empty reply, a failure clears the guard, so the next qualifying scroll
                // sends the request again.
                isApiRunning = false;
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "departmentId").toString(), "4", completeComplaintList.size() + "");

    }

}
