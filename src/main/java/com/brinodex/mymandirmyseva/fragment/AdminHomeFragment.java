/*
 * Builds the admin home screen: a dashboard grid of four shortcut tiles, a live clock label, a
 * profile button and a tabbed pager of complaint lists. onCreateView runs initialize, setView,
 * setData, setListener and setColor in that order, each relying on fields set by the ones before
 * it. dashBoardApi fetches the new-complaint count into the first tile, both when the view is
 * built and on every onResume. Selecting a pager page asks that page's fragment to reload its
 * complaint list, and a main-thread Handler redraws the clock each second until onDestroyView.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AddManagerActivity;
import com.brinodex.mymandirmyseva.activity.AddStaffActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.AdminNewComplaintsActivity;
import com.brinodex.mymandirmyseva.activity.AdminNotificationActivity;
import com.brinodex.mymandirmyseva.activity.AdminProfileActivity;
import com.brinodex.mymandirmyseva.activity.AdminTaskActivity;
import com.brinodex.mymandirmyseva.activity.AdminViewComplaintActivity;
import com.brinodex.mymandirmyseva.adapter.AdminHomeComplaintVPAdapter;
import com.brinodex.mymandirmyseva.adapter.DashBoardAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.DashBoardModel;
import com.brinodex.mymandirmyseva.widget.CustomViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    View view;
    Context context;
    GridView gv_dashboard;
    CustomViewPager vp_tab;
    APIServer apiServer;
    TabLayout tl_comp_category;
    TextView txt_day;

    DashBoardAdapter dashBoardAdapter;
    /**
     * Backs the dashboard grid; setData fills it with four tiles in a fixed order, and both the
     * grid click handler (by position) and dashBoardApi (index 0) depend on that order.
     */
    ArrayList<DashBoardModel> list=new ArrayList<>();
    AdminHomeComplaintVPAdapter adminHomeComplaintVPAdapter;

    /**
     * Holds the newComptCount string from the latest success reply; it starts empty and is copied
     * into the first tile's count.
     */
    String TOTAL_NEW_COMPLAINT="";
    ImageView btn_navi_menu,btn_notification,btn_task;
    CircleImageView btn_profile;
    /**
     * Runs the clock runnable on the main thread so it can touch txt_day; onDestroyView clears
     * every pending post on it.
     */
    Handler someHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier creation is detached from its old parent; a fresh layout is
        // inflated right after and replaces it.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.fragment_home_admin, container,false);
        } catch (InflateException ignored) {

        }

        // Order matters: initialize sets context and apiServer, which setData uses, and setView
        // must find the widgets before setData, setListener and setColor touch them.
        initialize();
        setView(view);
        setData();
        setListener();
        setColor();
        return view;
    }


    private void initialize(){
        context=getContext();
        apiServer=new APIServer(context);
    }

    private void setView(View v){
        gv_dashboard=(GridView)v.findViewById(R.id.gv_dashboard);
        vp_tab=(CustomViewPager)v.findViewById(R.id.vp_tab);
        tl_comp_category=(TabLayout)v.findViewById(R.id.tl_comp_category);
        txt_day=(TextView)v.findViewById(R.id.txt_day);
        btn_navi_menu=(ImageView)v.findViewById(R.id.btn_navi_menu);
        btn_notification=(ImageView)v.findViewById(R.id.btn_notification);
        btn_profile=(CircleImageView)v.findViewById(R.id.btn_profile);
        btn_task=(ImageView) v.findViewById(R.id.btn_task);
    }

    private void setData(){

        // The count is only requested here when a network is available; otherwise an error dialog
        // is shown, and the rest of the screen is still built.
        if(Utility.isNetworkAvailable(context)){
            dashBoardApi();
        }else{
            Utility.errDialog(context.getString(R.string.network), context);
        }
        // The profile image is loaded only when a non-empty photo preference is stored; otherwise
        // the button keeps its layout image.
        if(!MyPreference.getPreferenceValue(context, "photo").toString().equals("")){
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(),btn_profile, Utility.getUserProfileOption());
        }

        // Refresh the date/time label every second
        someHandler = new Handler(Looper.getMainLooper());
        // Starts after 10 ms, then re-posts itself every 1000 ms, so the label tracks the minute
        // without waiting a full second on first display.
        someHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pattern gives the weekday with 12-hour time and AM/PM on the first line, and
                // the day, full month name and year on the second.
                txt_day.setText(new SimpleDateFormat("EEEE, hh:mm a\ndd MMMM, yyyy").format(Calendar.getInstance().getTime()));
                someHandler.postDelayed(this, 1000);
            }
        }, 10);


        // Cleared first so a re-created view does not append a second set of tiles to the field
        // list. Only the first tile gets an initial count of "0", the value dashBoardApi later
        // replaces.
        list.clear();
        list.add(new DashBoardModel(R.drawable.ic_add_complaints,context.getResources().getString(R.string.assign_complaints),"0"));
        list.add(new DashBoardModel(R.drawable.ic_view_complaints,context.getResources().getString(R.string.view_complaints)));
        list.add(new DashBoardModel(R.drawable.ic_manager,context.getResources().getString(R.string.add_manager)));
        list.add(new DashBoardModel(R.drawable.ic_add_staff,context.getResources().getString(R.string.add_staff)));

        dashBoardAdapter=new DashBoardAdapter(context,list);
        gv_dashboard.setAdapter(dashBoardAdapter);

        adminHomeComplaintVPAdapter=new AdminHomeComplaintVPAdapter(context,getChildFragmentManager());
        vp_tab.setAdapter(adminHomeComplaintVPAdapter);
        tl_comp_category.setupWithViewPager(vp_tab);
        // Unselected tab titles are grey and the selected one is black.
        tl_comp_category.setTabTextColors(context.getResources().getColor(R.color.txt_grey), context.getResources().getColor(R.color.black));
        // Keeps up to three pages on each side of the current one alive, so switching tabs reuses
        // fragments instead of rebuilding them.
        vp_tab.setOffscreenPageLimit(3);
        vp_tab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The adapter's fragments list is indexed by page position; whichever of the three
                // complaint fragment types sits there reloads its list, and any other entry or a
                // null is ignored.
                Fragment fragment = adminHomeComplaintVPAdapter.fragments.get(i);
                if (fragment != null && fragment instanceof AdminHomeProgressComplaintFragment){
                    AdminHomeProgressComplaintFragment instance = (AdminHomeProgressComplaintFragment) fragment;
                    instance.complaintList();
                }else if (fragment != null && fragment instanceof AdminHomePendingComplaintFragment){
                    AdminHomePendingComplaintFragment instance = (AdminHomePendingComplaintFragment) fragment;
                    instance.complaintList();
                }else if (fragment != null && fragment instanceof AdminHomeCompletedComplaintFragment){
                    AdminHomeCompletedComplaintFragment instance = (AdminHomeCompletedComplaintFragment) fragment;
                    instance.complaintList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setListener(){
        btn_navi_menu.setOnClickListener(this);
        btn_notification.setOnClickListener(this);
        btn_profile.setOnClickListener(this);
        btn_task.setOnClickListener(this);
        gv_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions match the tile order set in setData: 0 new complaints, 1 view
                // complaints, 2 add manager, 3 add staff; any other position does nothing.
                if(pos==0){
                    Utility.gotoNext(getActivity(), AdminNewComplaintsActivity.class);
                }else if(pos==1){
                    Utility.gotoNext(getActivity(), AdminViewComplaintActivity.class);
                }else if(pos==2){
                    Utility.gotoNext(getActivity(), AddManagerActivity.class);
                }else if(pos==3){
                    Utility.gotoNext(getActivity(), AddStaffActivity.class);
                }
            }
        });
    }

    private void setColor(){
        btn_task.setColorFilter(context.getResources().getColor(R.color.white));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        // The drawer is opened through a static method on AdminMainActivity.
        if(view==btn_navi_menu){
            AdminMainActivity activity = ((AdminMainActivity) getActivity());
            AdminMainActivity.setDrawer();
        }else if(view==btn_notification){
            Utility.gotoNext(context, AdminNotificationActivity.class);
        }else if(view==btn_profile){
            Utility.gotoNext(context,AdminProfileActivity.class);
        }else if(view==btn_task){
            Utility.gotoNext(context, AdminTaskActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike setData, this refresh is sent without a network check, so returning to the screen
        // always re-requests the count and reloads the photo.
        dashBoardApi();

        if(!MyPreference.getPreferenceValue(context, "photo").toString().equals("")){
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(),btn_profile, Utility.getUserProfileOption());
        }
    }

    // The clock started with the view in setData stops with it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        someHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Requests the dashboard for the stored templeId and writes the returned new-complaint count
     * into the first tile, then redraws the grid.
     */
    public void dashBoardApi(){
        apiServer.dashboard(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only a reply whose type is "success", in any letter case, updates the tile;
                    // any other type leaves the count as it was.
                    if(response.getString("type").equalsIgnoreCase("success")){
                        JSONObject data=response.getJSONObject("data");
                        TOTAL_NEW_COMPLAINT=data.getString("newComptCount");
                        list.get(0).setCount(TOTAL_NEW_COMPLAINT);
                        dashBoardAdapter.notifyDataSetChanged();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the tile keeps its last count.
            @Override
            public void onFailure(String err) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }


}
