/*
 * Shows the splash layout full screen, then sends the user either straight to a screen chosen by a
 * notification or, after a delay, to the home screen for their role. setData scans the launch
 * extras for "noticode" and, depending on the stored "rolename", starts the matching admin,
 * manager or staff screen and finishes at once. When there are no extras or no branch matches,
 * redirectNormal waits SPLASH_TIME_OUT milliseconds. It then opens the main screen for the role,
 * or the login screen when "isLogin" is unset. Every path that starts a screen also finishes this
 * one.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    Context
            context;
    /**
     * Delay in milliseconds before redirectNormal's routing runs; 2000 means two seconds.
     */
    private static int SPLASH_TIME_OUT = 2000;

    /**
     * Parsed from the "noticode" extra and compared against 101 to 103 for admins and 105 for
     * managers and staff.
     */
    int noticode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Forces the light theme and the full-screen window flag before super.onCreate, so the
        // splash is built without night mode and without a status bar.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }


    private void initialize() {
        context = this;
        Utility.statusBarColor(SplashActivity.this);
    }

    private void setView() {

    }

    // When launched from a notification, opens the screen for its code and the user's role
    private void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays false unless a branch has started a screen; after the loop it decides whether
            // the timed redirect still runs.
            boolean notification = false;
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (key.equalsIgnoreCase("noticode")) {
                    // The value is turned into a string before parsing, so an extra stored as the
                    // text "102" or as the int 102 both give 102; a non-numeric value makes
                    // parseInt throw NumberFormatException.
                    noticode = Integer.parseInt(value + "");
                    // With no stored "rolename" no role matches, and the normal redirect runs.
                    if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("admin")) {
                        // Admin codes open AdminAssignComplaintActivity for 101,
                        // AdminReviseComplaintActivity for 102 and AdminReopenComplaintActivity
                        // for 103, each with the complaintId extra; any other code leaves
                        // notification false, so the admin falls through to the normal redirect.
                        if (noticode == 101) {
                            notification = true;
                            Intent intentSub = new Intent(context, AdminAssignComplaintActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("complaintId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                            // Stops scanning the remaining extras once a screen has been started.
                            break;
                        } else if (noticode == 102) {
                            notification = true;
                            Intent intentSub = new Intent(context, AdminReviseComplaintActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("complaintId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                            break;
                        } else if (noticode == 103) {
                            notification = true;
                            Intent intentSub = new Intent(context, AdminReopenComplaintActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("complaintId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                            break;
                        }
                    } else if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("manager")) {
                        // For managers, 105 opens the event view and every other code, unknown
                        // ones included, opens ManagerComplaintActivity, so a manager with a
                        // noticode never reaches the normal redirect.
                        if (noticode == 105) {
                            notification = true;
                            Intent intentSub = new Intent(context, ManagerStaffViewEventActivity.class);
                            // The event id is passed under the key "complaintId", the key
                            // ManagerStaffViewEventActivity is given here.
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("eventId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                            break;

                        } else {
                            // Unlike the other branches, this one has no break, so the loop goes
                            // on over the remaining extras after finish().
                            notification = true;
                            Intent intentSub = new Intent(context, ManagerComplaintActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("complaintId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();

                        }
                    } else if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("staff")) {
                        // Staff follow the manager pattern: 105 opens the event view, and anything
                        // else opens StaffComplaintStatusUpdateActivity.
                        if (noticode == 105) {
                            notification = true;
                            Intent intentSub = new Intent(context, ManagerStaffViewEventActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("eventId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                            break;

                        } else {
                            notification = true;
                            Intent intentSub = new Intent(context, StaffComplaintStatusUpdateActivity.class);
                            intentSub.putExtra("complaintId", getIntent().getExtras().getString("complaintId"));
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();

                        }
                    }
                }
            }
            if (notification == false) {
                redirectNormal();
            }
        } else {
            redirectNormal();
        }
    }

    private void redirectNormal() {
        // The Handler is created on the main thread during onCreate, so the Runnable runs there
        // once SPLASH_TIME_OUT has passed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Nothing is opened once the user has left the splash with back.
                if (isFinishing()) return;
                // Login is judged only by isLogin being non-null; its value is never inspected.
                if (!(MyPreference.getPreferenceValue(context, "isLogin") == null)) {
                    if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("admin")) {
                        Intent intentSub = new Intent(context, AdminMainActivity.class);
                        // NEW_TASK with CLEAR_TASK starts the role's main screen in a fresh task
                        // and removes earlier screens, so back cannot return to them.
                        intentSub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSub);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("manager")) {
                        Intent intentSub = new Intent(context, ManagerMainActivity.class);
                        intentSub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSub);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else if (String.valueOf(MyPreference.getPreferenceValue(context, "rolename")).equalsIgnoreCase("staff")) {
                        Intent intentSub = new Intent(context, StaffMainActivity.class);
                        intentSub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSub);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                } else {
                    Utility.gotoNext(context, LoginActivity.class);
                }
                // Runs on every path past the isFinishing check, including a logged-in user with
                // an unrecognised rolename, for whom nothing is started.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    private void setLitionar() {

    }

    private void setColor() {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps the default, so back just finishes the splash; the delayed Runnable then sees
     * isFinishing and opens nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
