/*
 * Runs the admin home screen: a side drawer menu and a bottom tab bar, which swap four fragments
 * into one container and open other admin activities. onCreate must run initialize, setView,
 * setData and setListener in that order, because data and listeners need the views found first.
 * The menu list, its adapter and the drawer views are static so that the static setDrawer can
 * reach them. The field frg holds the tag of the fragment on screen, and setFragmentMainTab uses
 * it to skip redundant swaps. On start the screen also fetches request categories and registers
 * the device's messaging token. Logout clears stored preferences only after the server confirms
 * it.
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
import com.brinodex.mymandirmyseva.Global.GlobalApplication;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.NavigationMenuAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.fragment.AdminAddCompFragment;
import com.brinodex.mymandirmyseva.fragment.AdminAddRequestFragment;
import com.brinodex.mymandirmyseva.fragment.AdminHomeFragment;
import com.brinodex.mymandirmyseva.fragment.AdminSearchFragment;
import com.brinodex.mymandirmyseva.model.NavigationMenuModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the admin tabs and drawer and handles clicks on the four bottom tabs and on the header
 * photo through onClick.
 */
public class AdminMainActivity extends BaseActivity implements View.OnClickListener {
    Bundle savedInstanceStateG;
    Context context;
    FrameLayout fragment_container;
    APIServer apiServer;
    ProgressDialog pd;
    ImageLoader imageLoader;
    /**
     * Static so that setDrawer, itself static, can toggle the drawer; it stays null until an
     * instance has run setView.
     */
    private static NavigationView nv_home;
    private static DrawerLayout drawer;
    /**
     * Shared static adapter and list; setDrawer needs both filled by setData, or it fails on a
     * null adapter or an empty list.
     */
    public static NavigationMenuAdapter navigationMenuAdapter;
    public static ArrayList<NavigationMenuModel> naviagtionList = new ArrayList<>();
    ListView lv_nv_menu;
    FrameLayout fl_home, fl_add_comp, fl_history, fl_search;
    TextView txt_home_selected, txt_add_comp_selected, txt_history_selected, txt_search_selected;
    ImageView img_home, img_add_comp, img_history, img_search;
    CircleImageView cimgv_photo;
    TextView txt_temple, txt_user_type, txt_user_name;
    LinearLayout ll_bottom_navigation;
    /**
     * Tag of the fragment now in the container; starting empty means the first setFragmentMainTab
     * call always commits.
     */
    String frg = "";
    /**
     * Tab fragments are kept in fields so that returning to a tab reuses the same instance instead
     * of building a new one.
     */
    AdminHomeFragment homeFragment;
    AdminAddCompFragment addComplaintFragment;
    AdminAddRequestFragment adminAddRequestFragment;
    AdminSearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceStateG) {
        this.savedInstanceStateG = savedInstanceStateG;
        super.onCreate(savedInstanceStateG);
        setContentView(R.layout.activity_main);
        initialize();
        setView();
        setData(this.savedInstanceStateG);
        setListener();
        setColor();
    }

    private void setColor() {
    }

    /**
     * The image loader singleton is set up here so that setData can display the profile photo
     * right after.
     */
    private void initialize() {
        context = this;
        apiServer = new APIServer(this);
        Utility.statusBarColor(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Looks up every view this screen touches; a missing id in activity_main would leave a field
     * null and crash later steps.
     */
    private void setView() {
        img_home = findViewById(R.id.img_home);
        txt_home_selected = findViewById(R.id.txt_home_selected);
        fl_home = findViewById(R.id.fl_home);
        img_add_comp = findViewById(R.id.img_add_comp);
        txt_add_comp_selected = findViewById(R.id.txt_add_comp_selected);
        fl_add_comp = findViewById(R.id.fl_add_comp);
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

    /**
     * Starts two network calls without waiting for them, fills the header from stored preferences,
     * builds the drawer menu and shows the home tab.
     */
    private void setData(Bundle savedInstanceStateG) {
        getRequestCategory();
        deviceInfo();
        this.savedInstanceStateG = savedInstanceStateG;
        txt_user_name.setText(MyPreference.getPreferenceValue(context, "first_name").toString() + " " + MyPreference.getPreferenceValue(context, "last_name").toString());
        txt_user_type.setText(MyPreference.getPreferenceValue(context, "rolename").toString());
        txt_temple.setText(MyPreference.getPreferenceValue(context, "templeName").toString());

        // The photo is loaded only when the stored value is non-empty, so the default image stays
        // for users without one.
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals(""))
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());

        // The list is static and outlives a recreated activity, so without this clear every
        // restart would append a second set of 15 entries.
        naviagtionList.clear();
        // Order matters: each entry's index is the position that onItemClick maps to an action.
        // For example, the entry at index 7, add_complaint, triggers the add-complaint tab.
        naviagtionList.add(new NavigationMenuModel(R.string.home, R.drawable.ic_home, true));
        naviagtionList.add(new NavigationMenuModel(R.string.add_request, R.drawable.add_request, false));
        naviagtionList.add(new NavigationMenuModel(R.string.all_requests, R.drawable.all_request, false));
        naviagtionList.add(new NavigationMenuModel(R.string.categories, R.drawable.ic_comp_category, false));
        naviagtionList.add(new NavigationMenuModel(R.string.departments, R.drawable.ic_department, false));
        naviagtionList.add(new NavigationMenuModel(R.string.managers, R.drawable.manager, false));
        naviagtionList.add(new NavigationMenuModel(R.string.staffs, R.drawable.ic_staff_manager, false));
        naviagtionList.add(new NavigationMenuModel(R.string.add_complaint, R.drawable.ic_add_comp, false));
        naviagtionList.add(new NavigationMenuModel(R.string.complaint_history, R.drawable.ic_history, false));
        naviagtionList.add(new NavigationMenuModel(R.string.add_event, R.drawable.ic_menu_add_event, false));
        naviagtionList.add(new NavigationMenuModel(R.string.view_event, R.drawable.ic_view_event, false));
        naviagtionList.add(new NavigationMenuModel(R.string.profile, R.drawable.ic_profile, false));
        naviagtionList.add(new NavigationMenuModel(R.string.terms, R.drawable.ic_terms_conditions, false));
        naviagtionList.add(new NavigationMenuModel(R.string.settings, R.drawable.ic_setting, false));
        naviagtionList.add(new NavigationMenuModel(R.string.logout, R.drawable.ic_logout, false));

        navigationMenuAdapter = new NavigationMenuAdapter(context, naviagtionList);
        lv_nv_menu.setAdapter(navigationMenuAdapter);

        // Because frg is still empty here, this call commits the home fragment and sets frg to
        // "HomeFragment". Later home taps then take the reuse branch in onClick.
        homeFragment = new AdminHomeFragment();
        setFragmentMainTab(homeFragment, "HomeFragment", this.savedInstanceStateG);

        // A selected tab shows its text label and hides its icon; the other tabs start in the
        // reverse state.
        txt_home_selected.setVisibility(View.VISIBLE);
        img_home.setVisibility(View.GONE);
    }

    private void setListener() {
        fl_home.setOnClickListener(this);
        fl_add_comp.setOnClickListener(this);
        fl_history.setOnClickListener(this);
        fl_search.setOnClickListener(this);
        cimgv_photo.setOnClickListener(this);

        // Runs on every layout pass to guess whether the soft keyboard is open, and hides the
        // bottom tabs while it is so they don't ride above the keyboard.
        drawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                drawer.getWindowVisibleDisplayFrame(r);
                int screenHeight = drawer.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // Example: a root height of 2000 with a visible frame from 60 to 2000 gives 60, so
                // the tabs stay shown. A frame from 60 to 1200 gives 860, above the 300 threshold,
                // so the tabs are hidden.
                if (keypadHeight > 300) {
                    ll_bottom_navigation.setVisibility(View.GONE);
                } else {
                    ll_bottom_navigation.setVisibility(View.VISIBLE);
                }
            }
        });

        // Highlights the tapped entry, then calls setDrawer, which moves the highlight back to the
        // first entry and closes the open drawer before the chosen action runs.
        lv_nv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < naviagtionList.size(); i++) {
                    naviagtionList.get(i).setClicked(false);
                }
                naviagtionList.get(position).setClicked(true);

                navigationMenuAdapter.notifyDataSetChanged();
                setDrawer();
                if (position == 0) {
                    fl_home.performClick();
                } else if (position == 1) {
                    setButtonView();
                    fl_history.performClick();
                } else if (position == 2) {
                    Utility.gotoNext(context, AdminAllRequestActivity.class);
                } else if (position == 3) {
                    Utility.gotoNext(context, CategoryListActivity.class);
                } else if (position == 4) {
                    Utility.gotoNext(context, DeparmentListActivity.class);
                } else if (position == 5) {
                    Utility.gotoNext(context, ManagerListActivity.class);
                } else if (position == 6) {
                    Utility.gotoNext(context, StaffListActivity.class);
                } else if (position == 7) {
                    setButtonView();
                    fl_add_comp.performClick();
                } else if (position == 8) {
                    Utility.gotoNext(context, AdminComplainHistoryActivity.class);
                } else if (position == 9) {
                    Utility.gotoNext(context, AddEventActivity.class);
                } else if (position == 10) {
                    Utility.gotoNext(context, AdminViewEventListActivity.class);
                } else if (position == 11) {
                    Utility.gotoNext(context, AdminProfileActivity.class);
                } else if (position == 12) {
                    Utility.gotoNext(context, TermsAndConditionActivity.class);
                } else if (position == 13) {
                    Utility.gotoNext(context, SettingsActivity.class);
                } else if (position == 14) {
                    setLogout();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tab branch clears all tab highlights, marks its own, creates its fragment on first
        // use and hands it to setFragmentMainTab, which ignores the call if that tab is already
        // shown.
        if (view == fl_home) {
            setButtonView();
            txt_home_selected.setVisibility(View.VISIBLE);
            img_home.setVisibility(View.GONE);
            if (homeFragment == null) {
                homeFragment = new AdminHomeFragment();
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceStateG);
                frg = "HomeFragment";
            } else {
                setFragmentMainTab(homeFragment, "HomeFragment", savedInstanceStateG);
                frg = "HomeFragment";
            }
        } else if (view == fl_add_comp) {
            setButtonView();
            txt_add_comp_selected.setVisibility(View.VISIBLE);
            img_add_comp.setVisibility(View.GONE);
            // On first use the fragment is built here; afterwards the stored instance is passed
            // again, so its state carries over between tab switches.
            if (addComplaintFragment == null) {
                addComplaintFragment = new AdminAddCompFragment();
                setFragmentMainTab(addComplaintFragment, "ComplaintFragment", savedInstanceStateG);
                frg = "ComplaintFragment";
            } else {
                setFragmentMainTab(addComplaintFragment, "ComplaintFragment", savedInstanceStateG);
                frg = "ComplaintFragment";
            }
        } else if (view == fl_history) {
            setButtonView();
            txt_history_selected.setVisibility(View.VISIBLE);
            img_history.setVisibility(View.GONE);
            if (adminAddRequestFragment == null) {
                adminAddRequestFragment = new AdminAddRequestFragment();
                setFragmentMainTab(adminAddRequestFragment, "AdminAddRequestFragment", savedInstanceStateG);
                frg = "AdminAddRequestFragment";
            } else {
                setFragmentMainTab(adminAddRequestFragment, "AdminAddRequestFragment", savedInstanceStateG);
                frg = "AdminAddRequestFragment";
            }
        } else if (view == fl_search) {
            setButtonView();
            txt_search_selected.setVisibility(View.VISIBLE);
            img_search.setVisibility(View.GONE);
            if (searchFragment == null) {
                searchFragment = new AdminSearchFragment();
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceStateG);
                frg = "SearchFragment";
            } else {
                setFragmentMainTab(searchFragment, "SearchFragment", savedInstanceStateG);
                frg = "SearchFragment";
            }
        } else if (view == cimgv_photo) {
            // setDrawer toggles the drawer, so tapping the header photo while the drawer is open
            // closes it before the profile screen opens.
            setDrawer();
            Utility.gotoNext(context, AdminProfileActivity.class);
        }
    }

    /**
     * Reloads the header photo each time the screen comes back to the foreground, so it shows the
     * currently stored photo value.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!MyPreference.getPreferenceValue(context, "photo").toString().equals(""))
            ImageLoader.getInstance().displayImage(MyPreference.getPreferenceValue(context, "photo").toString(), cimgv_photo, Utility.getUserProfileOption());
    }

    @Override
    public void onBackPressed() {
        // Back never pops the fragment back stack, even though tab switches add entries to it. It
        // only closes the drawer or asks to exit.
        setBackPressed();
    }

    /**
     * Resets the menu highlight to the first entry, then opens the drawer if it is closed or
     * closes it if it is open. It needs the static list to be non-empty, or get(0) throws.
     */
    public static void setDrawer() {
        for (int i = 0; i < naviagtionList.size(); i++) {
            naviagtionList.get(i).setClicked(false);
        }
        naviagtionList.get(0).setClicked(true);

        navigationMenuAdapter.notifyDataSetChanged();
        if (drawer.isDrawerOpen(nv_home)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    public void setBackPressed() {
        // An open drawer is closed; otherwise the exit prompt is shown.
        if (drawer.isDrawerOpen(nv_home)) {
            setDrawer();
        } else {
            setExitApp();
        }
    }

    /**
     * Replaces the container content only when the tag differs from the current one. For example,
     * tapping home twice commits once, because the second call finds frg already equal to
     * "HomeFragment".
     */
    public void setFragmentMainTab(Fragment fragment, String frg, Bundle savedInstanceStateG) {
        if (!frg.equals(this.frg)) {
            this.frg = frg;
            // The state-loss-tolerant commit avoids an exception when a tab switch happens after
            // the activity has saved its state, such as from a late click.
            getSupportFragmentManager().beginTransaction().replace(fragment_container.getId(), fragment, frg).addToBackStack(frg).commitAllowingStateLoss();
        }
    }

    /**
     * Puts all four tabs into the unselected look: label hidden and icon shown. Callers then mark
     * the chosen tab.
     */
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

    /**
     * Asks for confirmation; only the positive button starts the server logout, and the negative
     * one just dismisses.
     */
    public void setLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.logout));
        builder.setMessage(context.getResources().getString(R.string.msg_logout));
        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                logOut();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * A positive answer ends the whole process through System.exit rather than finishing this
     * activity.
     */
    public void setExitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Alert));
        builder.setMessage(context.getResources().getString(R.string.msg_exit_app));
        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                System.exit(0);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Fetches the Firebase instance id and token, stores the id in preferences, then reads it back
     * as one of the device details sent to the server. A failed task returns silently, and the
     * server's reply is ignored in both callbacks.
     */
    public void deviceInfo() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String refreshToken = task.getResult().getToken();
                MyPreference.setPreferenceValue(context, "FirebaseId", task.getResult().getId());
                // The registration call is skipped when the token is empty, so no blank token is
                // sent.
                if (!refreshToken.equals("")) {
                    apiServer.deviceInfo(new APIResponse() {
                        @Override
                        public void onSuccess(JSONObject data) {

                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    }, MyPreference.getPreferenceValue(context, "userId").toString(),
                            MyPreference.getPreferenceValue(context, "FirebaseId").toString(),
                            Utility.getDeviceId(context),
                            refreshToken,
                            "Android",
                            Utility.getVersionName(),
                            Utility.getDeviceName(),
                            Utility.getOSVersion());
                }
            }
        });
    }

    /**
     * Shows a progress dialog, sends the device id to the logout endpoint and dismisses the dialog
     * on both outcomes. Only a response whose type is "success" clears local data and moves to
     * login.
     */
    public void logOut() {
        pd = Utility.showProgressDialog(context);
        apiServer.logOut(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jObject) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (jObject.getString("type").equalsIgnoreCase("success")) {
                        MyPreference.setPreferenceValue(context, "isLogin", "false");
                        // Wipes every stored preference, including the login flag just written, so
                        // the next launch starts logged out.
                        MyPreference.deleteAllPreference(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        context.startActivity(i);
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        // Finishing this activity keeps back navigation from the login screen from
                        // returning to the admin screen.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
            }
        }, Utility.getDeviceId(context));
    }

    /**
     * Loads request categories into a static field on GlobalApplication, where other screens can
     * read them. A non-success response leaves the previous value in place.
     */
    private void getRequestCategory() {
        apiServer.getRequestCategory(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jObject) {
                Utility.dismissProgressDialog(pd);
                try {
                    if (jObject.getString("type").equalsIgnoreCase("success")) {
                        GlobalApplication.jsonArrayRequestCategory = jObject.getJSONArray("data");
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
            }
        });
    }

    /**
     * Forwards every activity result to each fragment in the manager, so a fragment whose request
     * came back through this activity still receives the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
