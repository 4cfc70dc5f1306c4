/*
 * Builds the staff home screen: a live clock, the profile photo, a three-row dashboard of pending,
 * in-progress and completed complaint counts, and a list of complaints taken from the server's
 * pending array. The layout is inflated once in onCreate, which then wires widgets, adapters and
 * listeners in a fixed order, and onCreateView hands back that same view. On each onResume, when
 * the network is up, dashBoardApi is called. Its success callback rewrites the counts held in
 * list, refills complaintList and notifies both adapters. Taps on dashboard rows, on complaints
 * and on the header icons open the matching staff activities.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.StaffComplaintStatusUpdateActivity;
import com.brinodex.mymandirmyseva.activity.StaffCompletedTaskActivity;
import com.brinodex.mymandirmyseva.activity.StaffMainActivity;
import com.brinodex.mymandirmyseva.activity.StaffNotificationActivity;
import com.brinodex.mymandirmyseva.activity.StaffPendingTaskActivity;
import com.brinodex.mymandirmyseva.activity.StaffProfileActivity;
import com.brinodex.mymandirmyseva.activity.StaffProgressTaskActivity;
import com.brinodex.mymandirmyseva.adapter.ComplaintAdapter;
import com.brinodex.mymandirmyseva.adapter.StaffDashBoardAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.ComplaintModel;
import com.brinodex.mymandirmyseva.model.StaffDashboardModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffHomeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    View view;
    ImageView btn_navi_menu, btn_notification;
    //Profile
    CircleImageView btn_profile;

    ListView lv_dashboard, lv_today_task;
    TextView txt_day;


    /**
     * Dashboard rows in a fixed order: position 0 is pending, 1 is in progress and 2 is completed.
     * setData, the row click listener and dashBoardApi all rely on these indexes.
     */
    ArrayList<StaffDashboardModel> list = new ArrayList<>();
    StaffDashBoardAdapter staffDashBoardAdapter;

    /**
     * Backs lv_today_task. It is filled only by dashBoardApi and read by position when a row is
     * tapped.
     */
    ArrayList<ComplaintModel> complaintList = new ArrayList<>();
    ComplaintAdapter complaintAdapter;
    Context context;


    ProgressDialog pd;
    APIServer apiServer;

    //NO_DATA
    TextView txt_msg, txt_msg_des;
    ImageView img_no_item;

    /**
     * Count strings shown on the dashboard. They start at "0" until the first successful
     * dashBoardApi response replaces them.
     */
    String PENDING_COUNT = "0", PROGRESS_COUNT = "0", COMPLETE_COUNT = "0";

    ImageLoader imageLoader;
    /**
     * Main-thread handler that drives the clock in txt_day.
     */
    Handler handler;


    public StaffHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is already non-null here because onCreate runs after the fragment is
        // attached. The layout is inflated without a parent and kept in view.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_home_staff, null, false);
        setHasOptionsMenu(true);
        // Order matters. initialize sets context, apiServer and the ImageLoader that setData uses,
        // and setView must fill the widget fields before setData and setLitionar touch them.
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built once in onCreate instead of inflating a new one, so the fields
        // bound in setView point at the widgets that are shown.
        return view;
    }

    private void initialize() {
        context = getContext();
        apiServer = new APIServer(context);
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a shared singleton, configured here before any displayImage call in
        // setData or onResume.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView(View view) {
        lv_dashboard = (ListView) view.findViewById(R.id.lv_dashboard);
        lv_today_task = (ListView) view.findViewById(R.id.lv_today_task);
        txt_day = (TextView) view.findViewById(R.id.txt_day);
        btn_navi_menu = (ImageView) view.findViewById(R.id.btn_navi_menu);
        btn_notification = (ImageView) view.findViewById(R.id.btn_notification);

        btn_profile = (CircleImageView) view.findViewById(R.id.btn_profile);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg_des = (TextView) view.findViewById(R.id.txt_msg_des);
        img_no_item = (ImageView) view.findViewById(R.id.img_no_item);
    }

    private void setData() {

        handler = new Handler(Looper.getMainLooper());
        // The first clock tick runs after 10 ms, and each run reposts itself for one second later.
        // So txt_day refreshes about once a second until its callbacks are removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Produces two lines: the weekday with 12-hour time and an AM/PM marker, then the
                // day, full month name and year.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, hh:mm a\ndd MMMM, yyyy");
                Date date = Calendar.getInstance().getTime();
                String displayValue = sdf.format(date);
                txt_day.setText(displayValue);


                handler.postDelayed(this, 1000);  //1 seconds
            }
        }, 10);


        // The photo is loaded only when the stored "photo" preference is non-empty. Otherwise the
        // layout's own image stays.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance()
                    .displayImage(MyPreference.getPreferenceValue(context, "photo").toString(),
                            btn_profile, Utility.getUserProfileOption());
        }


        // Rows start with the count "0". dashBoardApi later updates them in place by index.
        list.add(new StaffDashboardModel(R.drawable.ic_pendding, context.getResources().getString(R.string.pending), PENDING_COUNT));
        list.add(new StaffDashboardModel(R.drawable.ic_in_progress, context.getResources().getString(R.string.progress), PROGRESS_COUNT));
        list.add(new StaffDashboardModel(R.drawable.ic_completed, context.getResources().getString(R.string.completed), COMPLETE_COUNT));

        staffDashBoardAdapter = new StaffDashBoardAdapter(context, list);
        lv_dashboard.setAdapter(staffDashBoardAdapter);
        Utility.setListViewHeightBasedOnItems(lv_dashboard);


        complaintAdapter = new ComplaintAdapter(context, complaintList);
        lv_today_task.setAdapter(complaintAdapter);

    }

    private void setLitionar() {
        btn_navi_menu.setOnClickListener(this);
        btn_notification.setOnClickListener(this);

        btn_profile.setOnClickListener(this);

        lv_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the three rows added in setData: 0 is pending, 1 is in progress
                // and 2 is completed. Any other position does nothing.
                if (position == 0) {
                    Utility.gotoNext(context, StaffPendingTaskActivity.class);
                } else if (position == 1) {
                    Utility.gotoNext(context, StaffProgressTaskActivity.class);
                } else if (position == 2) {
                    Utility.gotoNext(context, StaffCompletedTaskActivity.class);
                }
            }
        });
        lv_today_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StaffComplaintStatusUpdateActivity.class);
                // The tapped complaint is passed as its JSON text under "complaintData", so the
                // next screen gets the server object at that position in complaintList.
                intent.putExtra("complaintData", complaintList.get(position).getJsonObject().toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

    }

    private void setColor() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields bound in setView.
        if (v == btn_navi_menu) {
            StaffMainActivity activity = ((StaffMainActivity) getActivity());
            // The menu button delegates to StaffMainActivity's static setDrawer.
            StaffMainActivity.setDrawer();

        } else if (v == btn_notification) {
            Utility.gotoNext(context, StaffNotificationActivity.class);

        } else if (v == btn_profile) {
            Utility.gotoNext(context, StaffProfileActivity.class);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dashboard is fetched again on every resume, so counts and complaints reflect changes
        // made in the screens opened from here. Without a network only an error dialog is shown
        // and the previous data stays.
        if (Utility.isNetworkAvailable(context)) {
            try {
                // If the progress dialog cannot be shown, the exception is ignored and the request
                // still goes out.
                pd = Utility.showProgressDialog(context);
            } catch (Exception e) {
            }
            dashBoardApi();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
        // The photo is reloaded here as well, so a change made in the profile screen shows on
        // return.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            ImageLoader.getInstance()
                    .displayImage(MyPreference.getPreferenceValue(context, "photo").toString(),
                            btn_profile, Utility.getUserProfileOption());
        }
    }

    // The clock started in onCreate stops with the fragment.
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Sends the stored templeId and userId. Every callback path dismisses pd before anything else.
     */
    public void dashBoardApi() {

        apiServer.staffDashboard(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Utility.dismissProgressDialog(pd);

                    // Only a "type" of "success", in any letter case, updates the dashboard. Any
                    // other value clears the complaint list and shows the no-task message and
                    // image.
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        complaintList.clear();
                        txt_msg.setText("");
                        txt_msg_des.setText("");
                        img_no_item.setVisibility(View.GONE);


                        // Example: if data holds "pendindComptCount" as "3", PENDING_COUNT becomes
                        // "3", row 0 takes that value, and notifyDataSetChanged redraws the
                        // dashboard. The same happens for rows 1 and 2.
                        JSONObject json = jsonObject.getJSONObject("data");

                        PENDING_COUNT = json.getString("pendindComptCount");
                        list.get(0).setValue(PENDING_COUNT);

                        PROGRESS_COUNT = json.getString("progressComptCount");
                        list.get(1).setValue(PROGRESS_COUNT);

                        COMPLETE_COUNT = json.getString("completedComptCount");
                        list.get(2).setValue(COMPLETE_COUNT);

                        staffDashBoardAdapter.notifyDataSetChanged();

                        // The "pending" array is optional. When it is absent, the list stays empty
                        // after the clear above. Each element that is present becomes a
                        // ComplaintModel tagged "pending".
                        if (json.has("pending")){
                            JSONArray jsonArray = json.getJSONArray("pending");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                complaintList.add(new ComplaintModel(jsonArray.getJSONObject(i),"pending"));
                            }
                        }

                        Utility.setListViewHeightBasedOnItems(lv_today_task);

                        complaintAdapter.notifyDataSetChanged();

                    } else {

                        complaintList.clear();
                        complaintAdapter.notifyDataSetChanged();

                        txt_msg.setText(context.getResources().getString(R.string.msg_task_not_found));
                        txt_msg_des.setText(context.getResources().getString(R.string.msg_complaint_not_found_des));

                        img_no_item.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_complaints));
                        img_no_item.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    // A missing key or a wrong type stops parsing at that point. The dialog is
                    // still dismissed and the stack trace is printed.
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure only the dialog is closed. Counts and the list keep their last
                // values.
                Utility.dismissProgressDialog(pd);
            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString());
    }
}
