/*
 * Builds the manager dashboard: a live clock, the profile photo, a grid of four shortcut tiles and
 * a list of new complaints from the server. onCreate inflates the layout and runs initialize,
 * setView, setData, setLitionar and setColor in that order, and onCreateView returns the stored
 * view. setData starts a main-thread Handler loop that rewrites the date text about once a second,
 * and onDestroy removes it. Each onResume clears newComplaintList, reloads it through
 * complaintList and refreshes the photo. Grid taps switch the host ManagerMainActivity's tab or
 * open other activities, and list taps open ManagerComplaintEditActivity with the complaint's
 * JSON.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AddEventActivity;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintEditActivity;
import com.brinodex.mymandirmyseva.activity.ManagerMainActivity;
import com.brinodex.mymandirmyseva.activity.ManagerNotificationActivity;
import com.brinodex.mymandirmyseva.activity.ManagerProfileActivity;
import com.brinodex.mymandirmyseva.activity.ManagerViewComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.adapter.DashBoardAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;
import com.brinodex.mymandirmyseva.model.DashBoardModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerHomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView txt_day, txt_msg, txt_msg_des;
    ManagerAddCompFragment addComplaintFragment;
    ImageView btn_navi_menu, btn_profile, btn_notification, img_no_item;
    GridView gv_dashboard;
    ProgressDialog pd;

    ListView lv_recent_comp;
    ComplaintAdapter complaintAdapter;
    /**
     * Backing list shared with complaintAdapter; it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    ArrayList<ComplaintModel> newComplaintList = new ArrayList<>();


    DashBoardAdapter dashBoardAdapter;
    /**
     * Tile models for the grid; their insertion order fixes which action each grid position runs.
     */
    ArrayList<DashBoardModel> list = new ArrayList<>();

    View view;
    Context context;
    APIServer apiServer;

    String frg;
    Bundle savedInstanceStateG;

    ImageLoader imageLoader;
    /**
     * Drives the clock started in setData and is kept as a field so onDestroy can clear its queue.
     */
    Handler someHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent in onCreate, so the widgets exist before setData starts the
        // clock and loads the photo.
        view = inflater.inflate(R.layout.fragment_home_manager, null, false);
        setHasOptionsMenu(true);

        // initialize must come first, because it sets context and initialises ImageLoader, and
        // both are used by setData.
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

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a shared singleton and has to be initialised before displayImage is
        // called in setData and onResume.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }


    // Initialization View
    private void setView(View view) {
        gv_dashboard = (GridView) view.findViewById(R.id.gv_dashboard);
        lv_recent_comp = (ListView) view.findViewById(R.id.lv_recent_comp);

        txt_day = (TextView) view.findViewById(R.id.txt_day);
        btn_navi_menu = (ImageView) view.findViewById(R.id.btn_navi_menu);
        btn_notification = (ImageView) view.findViewById(R.id.btn_notification);
        btn_profile = (ImageView) view.findViewById(R.id.btn_profile);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        img_no_item = (ImageView) view.findViewById(R.id.img_no_item);
        txt_msg_des = (TextView) view.findViewById(R.id.txt_msg_des);

    }


    //Display Data on View
    private void setData() {

        // Loads the photo only when the stored value is non-empty; otherwise btn_profile keeps the
        // image given by the layout.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), btn_profile, Utility.getUserProfileOption());
        }

        //Set Current Date/Time
        someHandler = new Handler(Looper.getMainLooper());
        // The runnable first runs after 10 ms and then reposts itself every 1000 ms, so txt_day
        // keeps updating until onDestroy removes the callbacks.
        someHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The pattern gives the weekday and 12-hour time with AM/PM on the first line,
                // then the day, full month name and year on the second, using the device's default
                // locale.
                String date = new SimpleDateFormat("EEEE, hh:mm a\ndd MMMM, yyyy").format(Calendar.getInstance().getTime());
                txt_day.setText(date);
                someHandler.postDelayed(this, 1000);
            }
        }, 10);


        // Cleared before adding, so the grid holds exactly these four tiles.
        list.clear();

        list.add(new DashBoardModel(R.drawable.ic_add_complaints, context.getResources().getString(R.string.add_complaints)));
        list.add(new DashBoardModel(R.drawable.ic_view_complaints, context.getResources().getString(R.string.view_complaints)));
        list.add(new DashBoardModel(R.drawable.ic_view_profile, context.getResources().getString(R.string.view_profile)));

        list.add(new DashBoardModel(R.drawable.ic_add_event, context.getResources().getString(R.string.add_event)));

        dashBoardAdapter = new DashBoardAdapter(context, list);
        gv_dashboard.setAdapter(dashBoardAdapter);

        complaintAdapter = new ComplaintAdapter(context, newComplaintList);
        lv_recent_comp.setAdapter(complaintAdapter);

    }


    //Set Listner
    private void setLitionar() {

        btn_navi_menu.setOnClickListener(this);
        btn_notification.setOnClickListener(this);
        btn_profile.setOnClickListener(this);

        lv_recent_comp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, ManagerComplaintEditActivity.class);
                // Position indexes directly into newComplaintList in adapter order; the edit
                // activity receives the complaint as a JSON string under complaintData.
                intent.putExtra("complaintData", newComplaintList.get(position).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });


        gv_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Positions follow the insertion order in setData: 0 add complaint, 1 view
                // complaints, 2 profile, 3 add event. Adding or reordering tiles needs a matching
                // branch here.
                if (position == 0) {

                    ((ManagerMainActivity) getActivity()).setButtonView();
                    // Changes ManagerMainActivity's static add-complaint views after
                    // setButtonView; this branch assumes the host activity is ManagerMainActivity.
                    ManagerMainActivity.txt_add_comp_selected.setVisibility(View.VISIBLE);
                    ManagerMainActivity.img_add_comp.setVisibility(View.GONE);
                    // A new ManagerAddCompFragment is built on each tap and handed to the activity
                    // under the tag ComplaintFragment together with savedInstanceStateG.
                    addComplaintFragment = new ManagerAddCompFragment();
                    ((ManagerMainActivity) getActivity()).setFragmentMainTab(addComplaintFragment, "ComplaintFragment", savedInstanceStateG);
                    frg = "ComplaintFragment";

                } else if (position == 1) {

                    Utility.gotoNext(context, ManagerViewComplaintActivity.class);

                } else if (position == 2) {

                    Utility.gotoNext(context, ManagerProfileActivity.class);

                } else if (position == 3) {

                    Utility.gotoNext(context, AddEventActivity.class);

                }

            }
        });

    }


    // Set Color
    private void setColor() {

    }


    /**
     * Required by the interface but does nothing; the grid and the list use their own anonymous
     * listeners instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onClick(View view) {

        // Matches by identity against the three buttons registered in setLitionar; the menu branch
        // casts the host to ManagerMainActivity.
        if (view == btn_navi_menu) {
            ((ManagerMainActivity) getActivity()).setDrawer();

        } else if (view == btn_notification) {
            Utility.gotoNext(context, ManagerNotificationActivity.class);

        } else if (view == btn_profile) {
            Utility.gotoNext(context, ManagerProfileActivity.class);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utility.isNetworkAvailable(context)) {
            pd = Utility.showProgressDialog(context);
            // Cleared before fetching, so each resume replaces the new-complaint list instead of
            // adding to it.
            newComplaintList.clear();
            complaintAdapter.notifyDataSetChanged();
            complaintList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
        // The photo reloads on every resume, so a value stored in preferences while another screen
        // was open shows on return.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), btn_profile, Utility.getUserProfileOption());
        }
    }

    // The clock started in onCreate stops with the fragment.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post on this handler, which stops the self-reposting
        // clock runnable from touching txt_day after destruction.
        someHandler.removeCallbacksAndMessages(null);
    }


    // API Call For GET Complaint List
    public void complaintList() {

        // Unlike the history screen there is no paging: each resume sends one request with the
        // fixed arguments "1" and "0".
        apiServer.complaintListManager(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {

                    Utility.dismissProgressDialog(pd);

                    // A non-success type adds no rows and falls through to the empty-state check
                    // below.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {

                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);


                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray.length() > 0) {
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                newComplaintList.add(new ComplaintModel(dataJsonArray.getJSONObject(i), "new"));
                            }
                            // Called after the rows are appended, so the utility works from the
                            // updated item count of lv_recent_comp.
                            Utility.setListViewHeightBasedOnItems(lv_recent_comp);

                        }

                    }

                    // Because onResume cleared the list, this shows the empty state whenever the
                    // reply had no rows or a non-success type.
                    if (newComplaintList.size() == 0) {
                        txt_msg.setText(context.getResources().getString(R.string.msg_complaint_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));
                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);
                    }

                    complaintAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A reply missing type or data only dismisses the dialog and logs the error;
                    // the adapter is not notified on this path.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                // On failure the list stays empty from onResume, and only the error dialog is
                // shown, not the empty-state view.
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "departmentId").toString(), "1", "0");

    }

}
