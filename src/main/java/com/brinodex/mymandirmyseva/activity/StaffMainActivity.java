/*
 * Runs the staff home screen: a drawer menu, a three-tab bottom bar and a header filled from
 * stored preferences. onCreate calls initialize, setView, setData and setListener in that order,
 * because setData and setListener use the views bound in setView and the image loader set up in
 * initialize. Tab taps go through onClick to setFragmentMainTab, which swaps the fragment
 * container only when the tag differs from frg. The drawer, menu list and adapter are static, so
 * setDrawer can reset the highlight to Home and toggle the drawer without an instance. Back
 * presses close the drawer or ask to exit, and the Logout item asks, calls the server, then clears
 * preferences and opens the login screen.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.NavigationMenuAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.fragment.StaffHistoryFragment;
import com.brinodex.mymandirmyseva.fragment.StaffHomeFragment;
import com.brinodex.mymandirmyseva.fragment.StaffSearchFragment;
import com.brinodex.mymandirmyseva.model.NavigationMenuModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so the static setDrawer can reach it; it is assigned in setView, so setDrawer must
     * not run before an instance has bound its views.
     */
    private static DrawerLayout drawer;
    Context context;
    FrameLayout fragment_container;
    Bundle savedInstanceState;
    ProgressDialog pd;
    APIServer apiServer;
    /**
     * Tag of the fragment now in the container; it starts as an empty string so the first
     * setFragmentMainTab call always commits.
     */
    String frg = "";

    LinearLayout ll_bottom_navigation;

    StaffHomeFragment homeFragment;
    StaffHistoryFragment historyFragment;
    StaffSearchFragment searchFragment;

    ImageView img_home, img_history, img_search;
    TextView txt_home_selected, txt_history_selected, txt_search_selected;
    FrameLayout fl_home, fl_history, fl_search;
    TextView txt_temple;
    TextView txt_user_type;
    TextView txt_user_name;
    CircleImageView cimgv_photo;
    ImageLoader imageLoader;

    /**
     * Static and shared by every instance of this activity, which is why setData clears it before
     * filling it again.
     */
    public static ArrayList<NavigationMenuModel> naviagtionList = new ArrayList<>();

    public static NavigationMenuAdapter navigationMenuAdapter;

    private static NavigationView nv_home;
    ListView lv_nv_menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bundle is kept in a field so onClick can pass it to setFragmentMainTab later.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_staff);
        initialize();
        setView();
        setData(savedInstanceState);
        setListener();
        setColor();
    }

    /**
     * The image loader is initialized here, before setData and onResume call displayImage on it.
     */
    private void initialize() {
        context = StaffMainActivity.this;
        apiServer = new APIServer(StaffMainActivity.this);
        Utility.statusBarColor(context);
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        img_home = findViewById(R.id.img_home);
        txt_home_selected = findViewById(R.id.txt_home_selected);
        fl_home = findViewById(R.id.fl_home);

        img_history = findViewById(R.id.img_history);
        txt_history_selected = findViewById(R.id.txt_history_selected);
        fl_history = findViewById(R.id.fl_history);

        img_search = findViewById(R.id.img_search);
        txt_search_selected = findViewById(R.id.txt_search_selected);
        fl_search = findViewById(R.id.fl_search);

        fragment_container = findViewById(R.id.fragment_container);

        drawer = findViewById(R.id.drawer);

        nv_home = findViewById(R.id.nv_home);
        lv_nv_menu = findViewById(R.id.lv_nv_menu);

        ll_bottom_navigation = findViewById(R.id.ll_bottom_navigation);

        txt_user_type = findViewById(R.id.txt_user_type);
        txt_user_name = findViewById(R.id.txt_user_name);
        cimgv_photo = findViewById(R.id.cimgv_photo);

        txt_temple = findViewById(R.id.txt_temple);
    }

    private void setData(Bundle savedInstanceState) {
        deviceInfo();

        this.savedInstanceState = savedInstanceState;

        // The full name is first and last name joined by one space, for example "Ram" and "Das"
        // give "Ram Das".
        txt_user_name.setText(MyPreference.getPreferenceValue(context, "first_name").toString() + " " + MyPreference.getPreferenceValue(context, "last_name").toString());
        txt_user_type.setText(MyPreference.getPreferenceValue(context, "rolename").toString());
        txt_temple.setText(MyPreference.getPreferenceValue(context, "templeName").toString());

        // An empty stored photo value skips the load, leaving the view's own image in place.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            imageLoader.displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }

        // Hide the bottom navigation while the soft keyboard is shown
        drawer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        drawer.getWindowVisibleDisplayFrame(r);
                        // The visible frame's height is subtracted from the root view's height, so
                        // heightDiff is the number of pixels covered at the bottom or top of the
                        // window.
                        int heightDiff = drawer.getRootView().getHeight() - (r.bottom - r.top);
                        // For example, a root of 2000 pixels with a visible frame of 1200 gives
                        // 800, above 300, so the bar is hidden; a difference of 0 shows it again.
                        if (heightDiff > 300) {
                            ll_bottom_navigation.setVisibility(View.GONE);
                        } else {
                            ll_bottom_navigation.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // The order of these six entries must match the position checks in the click listener
        // below: 0 Home, 1 Profile, 2 Events, 3 Terms, 4 Settings, 5 Logout.
        naviagtionList.clear();
        naviagtionList.add(new NavigationMenuModel(R.string.home, R.drawable.ic_home, true));
        naviagtionList.add(new NavigationMenuModel(R.string.profile, R.drawable.ic_profile, false));
        naviagtionList.add(new NavigationMenuModel(R.string.events, R.drawable.ic_view_event, false));
        naviagtionList.add(new NavigationMenuModel(R.string.terms, R.drawable.ic_terms_conditions, false));
        naviagtionList.add(new NavigationMenuModel(R.string.settings, R.drawable.ic_setting, false));
        naviagtionList.add(new NavigationMenuModel(R.string.logout, R.drawable.ic_logout, false));

        // setDrawer reads this static adapter, so it must be set before any path that calls
        // setDrawer.
        navigationMenuAdapter = new NavigationMenuAdapter(context, naviagtionList);
        lv_nv_menu.setAdapter(navigationMenuAdapter);

        lv_nv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the tapped entry is left marked as clicked, then the adapter redraws the
                // list.
                for (int i = 0; i < naviagtionList.size(); i++) {
                    naviagtionList.get(i).setClicked(false);
                }
                naviagtionList.get(position).setClicked(true);
                navigationMenuAdapter.notifyDataSetChanged();

                // Each branch calls setDrawer first, which toggles the drawer and sets the
                // highlight back to the Home entry before the chosen screen or dialog opens.
                if (position == 0) {
                    setDrawer();
                    fl_home.performClick();
                } else if (position == 1) {
                    setDrawer();
                    Utility.gotoNext(context, StaffProfileActivity.class);
                } else if (position == 2) {
                    setDrawer();
                    Utility.gotoNext(context, ManagerStaffEventListActivity.class);
                } else if (position == 3) {
                    setDrawer();
                    Utility.gotoNext(context, TermsAndConditionActivity.class);
                } else if (position == 4) {
                    setDrawer();
                    Utility.gotoNext(context, SettingsActivity.class);
                } else if (position == 5) {
                    setDrawer();
                    setLogout();
                }
            }
        });

        // frg is still empty here, so this first call always commits the home fragment; the bottom
        // bar then shows Home as selected.
        homeFragment = new StaffHomeFragment();
        setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
        frg = "HomeFragment";
        txt_home_selected.setVisibility(View.VISIBLE);
        img_home.setVisibility(View.GONE);
    }

    private void setListener() {
        fl_home.setOnClickListener(this);
        fl_history.setOnClickListener(this);
        fl_search.setOnClickListener(this);
        cimgv_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each tab branch first resets all three tab buttons with setButtonView, then marks its
        // own one as selected by showing its text and hiding its icon.
        if (v == fl_home) {

            setButtonView();
            txt_home_selected.setVisibility(View.VISIBLE);
            img_home.setVisibility(View.GONE);

            // Fragments are created on the first tap and reused after that, so a tab keeps the
            // same fragment instance while the activity lives.
            if (homeFragment == null) {
                homeFragment = new StaffHomeFragment();
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
                frg = "HomeFragment";
            } else {
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
                frg = "HomeFragment";
            }

        } else if (v == fl_history) {

            setButtonView();
            txt_history_selected.setVisibility(View.VISIBLE);
            img_history.setVisibility(View.GONE);

            if (historyFragment == null) {
                historyFragment = new StaffHistoryFragment();
                setFragmentMainTab(historyFragment, "HistoryFragment", savedInstanceState);
                frg = "HistoryFragment";
            } else {
                setFragmentMainTab(historyFragment, "HistoryFragment", savedInstanceState);
                frg = "HistoryFragment";
            }

        } else if (v == fl_search) {

            setButtonView();
            txt_search_selected.setVisibility(View.VISIBLE);
            img_search.setVisibility(View.GONE);

            if (searchFragment == null) {
                searchFragment = new StaffSearchFragment();
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceState);
                frg = "SearchFragment";
            } else {
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceState);
                frg = "SearchFragment";
            }

        }else if (v == cimgv_photo) {
            // A tap on the photo toggles the drawer the same way as the menu entries do, then
            // opens the staff profile screen.
            setDrawer();
            Utility.gotoNext(context, StaffProfileActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The photo is loaded again on every resume, so a stored photo value that changed while
        // another screen was in front is shown.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            imageLoader.displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the fragment back stack is never popped by
        // the back key.
        setBackPressed();
    }

    /**
     * Requires naviagtionList to be non-empty and navigationMenuAdapter to be set, both done in
     * setData; otherwise get(0) or notifyDataSetChanged throws.
     */
    public static void setDrawer() {
        for (int i = 0; i < naviagtionList.size(); i++) {
            naviagtionList.get(i).setClicked(false);
        }
        naviagtionList.get(0).setClicked(true);
        navigationMenuAdapter.notifyDataSetChanged();

        // The drawer is toggled: closed if it is open, opened otherwise.
        if (drawer.isDrawerOpen(nv_home)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    public void setBackPressed() {
        // With the drawer open, back only closes it; with it closed, back asks whether to leave
        // the app.
        if (drawer.isDrawerOpen(nv_home)) {
            setDrawer();
        } else {
            setExitApp();
        }
    }

    public void setFragmentMainTab(Fragment fragment, String fragmentName, Bundle savedInstanceState) {
        // A tap on the tab that is already shown does nothing; for example, with frg at
        // "HomeFragment", tapping history commits a replace and sets frg to "HistoryFragment",
        // while a second history tap commits nothing.
        if (!fragmentName.equals(frg)) {
            frg = fragmentName;
            // Each switch is added to the back stack under its tag, and commitAllowingStateLoss
            // lets the commit go through even after the activity state has been saved.
            getSupportFragmentManager().beginTransaction().replace(fragment_container.getId(), fragment, fragmentName).addToBackStack(fragmentName).commitAllowingStateLoss();
        }
    }

    /**
     * Puts all three tabs in the unselected state: selection text hidden and icon shown.
     */
    public void setButtonView() {
        txt_home_selected.setVisibility(View.GONE);
        txt_history_selected.setVisibility(View.GONE);
        txt_search_selected.setVisibility(View.GONE);

        img_home.setVisibility(View.VISIBLE);
        img_history.setVisibility(View.VISIBLE);
        img_search.setVisibility(View.VISIBLE);
    }

    /**
     * Only the Yes button calls logOut; No just closes the dialog.
     */
    public void setLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.logout));
        builder.setMessage(context.getResources().getString(R.string.msg_logout));

        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                logOut();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void setExitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert");
        builder.setMessage(context.getResources().getString(R.string.msg_exit_app));

        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Yes ends the whole process with status 0 rather than finishing this activity.
                System.exit(0);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Fetches the Firebase instance ID and token asynchronously and, when both arrive, sends them
     * with the user and device details to the server; the server reply is ignored.
     */
    public void deviceInfo() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token request is dropped silently, so nothing is stored or
                        // sent.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The instance ID is stored first and then read back from preferences as
                        // an argument below, so the store must come before the call.
                        MyPreference.setPreferenceValue(context, "FirebaseId", task.getResult().getId());
                        // An empty token is not sent to the server.
                        if (!token.equals("")) {
                            apiServer.deviceInfo(new APIResponse() {
                                @Override
                                public void onSuccess(JSONObject response) {

                                }

                                @Override
                                public void onFailure(String msg) {
                                }
                            }, MyPreference.getPreferenceValue(context, "userId").toString(), MyPreference.getPreferenceValue(context, "FirebaseId").toString(), Utility.getDeviceId(context), token, "Android", Utility.getVersionName(), Utility.getDeviceName(), Utility.getOSVersion());
                        }
                    }
                });
    }

    public void logOut() {
        pd = Utility.showProgressDialog(context);
        // The progress dialog is dismissed on both success and failure before anything else
        // happens.
        apiServer.logOut(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // Only a reply whose "type" is "success", in any letter case, logs the user
                    // out; any other type leaves the user on this screen, and a reply without
                    // "type" throws a JSONException that is printed.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        MyPreference.setPreferenceValue(context, "isLogin", "false");
                        // isLogin is written as "false" and then all preferences are deleted, so
                        // the stored name, photo and user ID are gone before the login screen
                        // opens.
                        MyPreference.deleteAllPreference(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        context.startActivity(i);
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the user stays logged in and on this screen.
                Utility.dismissProgressDialog(pd);
            }
        }, Utility.getDeviceId(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to all attached fragments
        FragmentManager fragMgr = getSupportFragmentManager();
        // Every fragment the support fragment manager holds receives the same request code, result
        // code and intent.
        for (Fragment frag : fragMgr.getFragments()) {

            frag.onActivityResult(requestCode, resultCode, data);

        }
    }


    private void setColor() {
    }
}
