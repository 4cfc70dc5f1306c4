/*
 * Acts as the manager's main screen, with a drawer menu of seven items and a bottom bar of four
 * tabs (home, add complaint, history, search). The tabs swap fragments into fragment_container.
 * onCreate fills the drawer header from stored preferences, registers the device's Firebase token
 * with the server, and opens the home tab. frg holds the tag of the tab last shown, and
 * setFragmentMainTab skips a replace when the requested tag matches it. Back closes an open drawer
 * or asks before exiting, and logout asks, calls the server, clears the preferences and goes to
 * LoginActivity.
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
import com.brinodex.mymandirmyseva.fragment.ManagerAddCompFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerHistoryFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerHomeFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerSearchFragment;
import com.brinodex.mymandirmyseva.model.NavigationMenuModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerMainActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    Bundle savedInstanceState;
    APIServer apiServer;
    ProgressDialog pd;
    ImageLoader imageLoader;

    /**
     * These are static, so the views found by the most recently created instance are the ones
     * every instance uses.
     */
    private static DrawerLayout drawer;
    private static NavigationView nv_home;
    ListView lv_nv_menu;

    LinearLayout ll_bottom_navigation;
    ImageView img_home, img_history, img_search;
    /**
     * These are public static, so other classes can reach the add-complaint tab's icon and label
     * without an instance.
     */
    public static ImageView img_add_comp;
    TextView txt_home_selected, txt_history_selected, txt_search_selected, txt_user_type, txt_user_name,txt_temple;
    public static TextView txt_add_comp_selected;
    FrameLayout fl_home, fl_add_comp, fl_history, fl_search, fragment_container;
    CircleImageView cimgv_photo;

    ManagerHomeFragment homeFragment;
    ManagerAddCompFragment addComplaintFragment;
    ManagerHistoryFragment historyFragment;
    ManagerSearchFragment searchFragment;

    /**
     * Starts empty, so the first setFragmentMainTab call, for the home tab, always performs a
     * replace.
     */
    String frg = "";

    NavigationMenuAdapter navigationMenuAdapter;
    /**
     * A row's index in this list is the position the drawer's click listener switches on, 0 for
     * home through 6 for logout.
     */
    ArrayList<NavigationMenuModel> naviagtionList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initialize();
        setView();
        // setData reads the views found by setView and displays the photo through the loader that
        // initialize sets up, so these calls must keep this order.
        setData(savedInstanceState);
        setListener();
        setColor();
    }

    private void initialize() {
        context = this;
        apiServer = new APIServer(this);
        Utility.statusBarColor(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    private void setView() {
        img_home = (ImageView) findViewById(R.id.img_home);
        txt_home_selected = (TextView) findViewById(R.id.txt_home_selected);
        fl_home = (FrameLayout) findViewById(R.id.fl_home);
        img_add_comp = (ImageView) findViewById(R.id.img_add_comp);
        txt_add_comp_selected = (TextView) findViewById(R.id.txt_add_comp_selected);
        fl_add_comp = (FrameLayout) findViewById(R.id.fl_add_comp);
        img_history = (ImageView) findViewById(R.id.img_history);
        txt_history_selected = (TextView) findViewById(R.id.txt_history_selected);
        fl_history = (FrameLayout) findViewById(R.id.fl_history);
        img_search = (ImageView) findViewById(R.id.img_search);
        txt_search_selected = (TextView) findViewById(R.id.txt_search_selected);
        fl_search = (FrameLayout) findViewById(R.id.fl_search);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        nv_home = (NavigationView) findViewById(R.id.nv_home);
        lv_nv_menu = (ListView) findViewById(R.id.lv_nv_menu);
        ll_bottom_navigation = (LinearLayout) findViewById(R.id.ll_bottom_navigation);
        txt_user_type = (TextView) findViewById(R.id.txt_user_type);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        cimgv_photo = (CircleImageView) findViewById(R.id.cimgv_photo);
        txt_temple = (TextView) findViewById(R.id.txt_temple);
    }

    private void setData(final Bundle savedInstanceState) {
        // The token request finishes asynchronously, so the registration it triggers completes
        // after onCreate has returned.
        deviceInfo();
        this.savedInstanceState = savedInstanceState;
        txt_user_name.setText(MyPreference.getPreferenceValue(context, "first_name").toString() + " " + MyPreference.getPreferenceValue(context, "last_name").toString());
        txt_user_type.setText(MyPreference.getPreferenceValue(context, "rolename").toString());
        txt_temple.setText(MyPreference.getPreferenceValue(context, "templeName").toString());
        // The photo is loaded only when the stored URL is non-empty, and onResume repeats this so
        // a photo changed elsewhere shows on return.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            imageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }

        // Hide the bottom navigation while the soft keyboard is shown
        drawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                drawer.getWindowVisibleDisplayFrame(r);
                // The height of the visible frame is subtracted from the root height. For example,
                // a root of 2000 and a visible frame from 0 to 1200 give 800, which is above 300,
                // so the bar is hidden. A difference of 300 or less keeps it visible.
                int heightDiff = drawer.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 300) {
                    ll_bottom_navigation.setVisibility(View.GONE);
                } else {
                    ll_bottom_navigation.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clearing first keeps the list at exactly seven entries even if setData runs again.
        naviagtionList.clear();
        naviagtionList.add(new NavigationMenuModel(R.string.home, R.drawable.ic_home, true));
        naviagtionList.add(new NavigationMenuModel(R.string.add_complaint, R.drawable.ic_add_comp, false));
        naviagtionList.add(new NavigationMenuModel(R.string.profile, R.drawable.ic_profile, false));
        naviagtionList.add(new NavigationMenuModel(R.string.events, R.drawable.ic_view_event, false));
        naviagtionList.add(new NavigationMenuModel(R.string.terms, R.drawable.ic_terms_conditions, false));
        naviagtionList.add(new NavigationMenuModel(R.string.settings, R.drawable.ic_setting, false));
        naviagtionList.add(new NavigationMenuModel(R.string.logout, R.drawable.ic_logout, false));

        navigationMenuAdapter = new NavigationMenuAdapter(context, naviagtionList);
        lv_nv_menu.setAdapter(navigationMenuAdapter);

        lv_nv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < naviagtionList.size(); i++) {
                    naviagtionList.get(i).setClicked(false);
                }
                naviagtionList.get(position).setClicked(true);
                navigationMenuAdapter.notifyDataSetChanged();
                // setDrawer resets the highlight to the first item and closes the open drawer
                // before the chosen action runs.
                setDrawer();
                if (position == 0) {
                    // Positions 0 and 1 reuse the bottom-bar click handlers, so the tab highlight
                    // and the shown fragment stay in step with a bottom-bar tap.
                    fl_home.performClick();
                } else if (position == 1) {
                    fl_add_comp.performClick();
                } else if (position == 2) {
                    Utility.gotoNext(context, ManagerProfileActivity.class);
                } else if (position == 3) {
                    Utility.gotoNext(context, ManagerStaffEventListActivity.class);
                } else if (position == 4) {
                    Utility.gotoNext(context, TermsAndConditionActivity.class);
                } else if (position == 5) {
                    Utility.gotoNext(context, SettingsActivity.class);
                } else if (position == 6) {
                    setLogout();
                }
            }
        });

        // The home fragment is created here, so onClick's null check for home only matters if this
        // field is cleared.
        homeFragment = new ManagerHomeFragment();
        setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
        frg = "HomeFragment";
        txt_home_selected.setVisibility(View.VISIBLE);
        img_home.setVisibility(View.GONE);
    }

    private void setListener() {
        fl_home.setOnClickListener(this);
        fl_add_comp.setOnClickListener(this);
        fl_history.setOnClickListener(this);
        fl_search.setOnClickListener(this);
        cimgv_photo.setOnClickListener(this);
    }

    private void setColor() {

    }

    @Override
    public void onClick(View v) {
        if (v == fl_home) {
            // All four tabs are reset to their icon first, and then only this tab's label replaces
            // its icon, so exactly one tab shows as selected.
            setButtonView();
            txt_home_selected.setVisibility(View.VISIBLE);
            img_home.setVisibility(View.GONE);
            // Each tab's fragment is created on its first tap, and later taps pass the same
            // instance back to setFragmentMainTab.
            if (homeFragment == null) {
                homeFragment = new ManagerHomeFragment();
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
                frg = "HomeFragment";
            } else {
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceState);
                frg = "HomeFragment";
            }
        } else if (v == fl_add_comp) {
            setButtonView();
            txt_add_comp_selected.setVisibility(View.VISIBLE);
            img_add_comp.setVisibility(View.GONE);
            if (addComplaintFragment == null) {
                addComplaintFragment = new ManagerAddCompFragment();
                setFragmentMainTab(addComplaintFragment, "ComplaintFragment", savedInstanceState);
                frg = "ComplaintFragment";
            } else {
                setFragmentMainTab(addComplaintFragment, "ComplaintFragment", savedInstanceState);
                frg = "ComplaintFragment";
            }
        } else if (v == fl_history) {
            setButtonView();
            txt_history_selected.setVisibility(View.VISIBLE);
            img_history.setVisibility(View.GONE);
            if (historyFragment == null) {
                historyFragment = new ManagerHistoryFragment();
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
                searchFragment = new ManagerSearchFragment();
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceState);
                frg = "SearchFragment";
            } else {
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceState);
                frg = "SearchFragment";
            }
        } else if (v == cimgv_photo) {
            // Tapping the photo toggles the drawer and then opens the manager's profile.
            setDrawer();
            Utility.gotoNext(context, ManagerProfileActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals("")) {
            imageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
        }
    }

    @Override
    public void onBackPressed() {
        setBackPressed();
    }

    // DRAWER
    public void setDrawer() {
        // Every call resets the drawer highlight to the first item, whichever item was tapped.
        for (int i = 0; i < naviagtionList.size(); i++) {
            naviagtionList.get(i).setClicked(false);
        }
        naviagtionList.get(0).setClicked(true);
        navigationMenuAdapter.notifyDataSetChanged();

        // The drawer is toggled, closing it if nv_home is open and opening it from the left
        // otherwise.
        if (drawer.isDrawerOpen(nv_home)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    // SET BACK PRESSED
    public void setBackPressed() {
        // An open drawer is closed; otherwise the exit dialog is shown.
        // super.onBackPressed is never called, so back does not pop fragment back-stack entries.
        if (drawer.isDrawerOpen(nv_home)) {
            setDrawer();
        } else {
            setExitApp();
        }
    }

    // SET FRAGMENT MAIN
    public void setFragmentMainTab(final Fragment fragment, String frag, final Bundle savedInstanceState) {
        // Tapping the tab already shown does nothing. Each real switch adds one back-stack entry
        // tagged with the fragment's name.
        if (!frag.equals(frg)) {
            frg = frag;

            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved, accepting that it may not be restored.
            getSupportFragmentManager().beginTransaction().replace(fragment_container.getId(), fragment, frag).addToBackStack(frag).commitAllowingStateLoss();
        }
    }

    // SET BUTTON VIEW
    public void setButtonView() {
        txt_home_selected.setVisibility(View.GONE);
        txt_add_comp_selected.setVisibility(View.GONE);
        txt_history_selected.setVisibility(View.GONE);
        txt_search_selected.setVisibility(View.GONE);
        img_home.setVisibility(View.VISIBLE);
        img_add_comp.setVisibility(View.VISIBLE);
        img_history.setVisibility(View.VISIBLE);
        img_search.setVisibility(View.VISIBLE);
    }

    // SET LOGOUT
    public void setLogout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.logout));
        alertDialog.setMessage(context.getResources().getString(R.string.msg_logout));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before logOut starts, so the progress dialog is the only
                // dialog left showing.
                dialog.cancel();
                logOut();
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    // SET EXIT APP
    public void setExitApp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.Alert));
        alertDialog.setMessage(context.getResources().getString(R.string.msg_exit_app));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // System.exit(0) ends the whole process rather than only finishing this activity.
                System.exit(0);
            }
        });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    public void deviceInfo() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // If the token request failed, nothing is stored and the device is not registered.
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult().getToken();
                // The id is stored before the call below, which reads it back from preferences as
                // one of its arguments.
                MyPreference.setPreferenceValue(context, "FirebaseId", task.getResult().getId());
                // An empty token skips registration, and the server's reply is ignored on both
                // success and failure.
                if(!token.equals("")) {
                    apiServer.deviceInfo(new APIResponse() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailure(String str) {
                        }
                    }, MyPreference.getPreferenceValue(context, "userId").toString(), MyPreference.getPreferenceValue(context, "FirebaseId").toString(), Utility.getDeviceId(context), token, "Android", Utility.getVersionName(), Utility.getDeviceName(), Utility.getOSVersion());
                }
            }
        });
    }

    public void logOut() {
        // The progress dialog stays up until the server answers, and the failure branch dismisses
        // it without any message.
        pd = Utility.showProgressDialog(context);
        apiServer.logOut(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // Only a "success" type logs the user out; any other type just closes the
                    // progress dialog and leaves the screen as it is.
                    if (response.getString("type").equalsIgnoreCase("success")) {

                        MyPreference.setPreferenceValue(context, "isLogin", "false");
                        // Setting isLogin is followed by deleting every preference, so after
                        // logout no stored key remains, isLogin included.
                        MyPreference.deleteAllPreference(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String str) {
                Utility.dismissProgressDialog(pd);
            }
        }, Utility.getDeviceId(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to all fragments the manager holds, so each fragment has to
        // check requestCode itself to pick out its own results.
        List<Fragment> listFragment = getSupportFragmentManager().getFragments();
        for (Fragment fragment : listFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
