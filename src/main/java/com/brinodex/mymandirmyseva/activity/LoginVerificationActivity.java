/*
 * Takes the typed code through two checks, that it is not empty and that a network is up, and only
 * then sends it with the trimmed mobile number through APIServer.verifyOtp. The progress dialog
 * kept in pd is opened in onClick and closed in both callbacks of that request. The signed-in flag
 * is written to MyPreference here. The role that picks the next screen is read from the "rolename"
 * preference, so that value must already be stored before this screen verifies.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the one-time code sent for the mobile number in the "mobile" extra and checks it with
 * the server. A right code marks the user signed in and opens the role's main screen.
 */
public class LoginVerificationActivity extends BaseActivity implements View.OnClickListener {

    APIServer apiServer;
    TextView txt_mobile, btn_verify;
    EditText et_otp;
    /**
     * Set by onClick just before verifyOtp and dismissed by either callback; dismissProgressDialog
     * accepts a dialog that is already closed.
     */
    ProgressDialog pd;
    Context context;
    /**
     * The trimmed number from the launching intent, shown in txt_mobile and sent with every code.
     */
    String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verification);
        // The order matters: setView must find the views before setData writes into txt_mobile and
        // before setLitionar attaches the click handler.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
    }

    private void setView() {
        txt_mobile = findViewById(R.id.txt_mobile);
        et_otp = findViewById(R.id.et_otp);
        btn_verify = findViewById(R.id.btn_verify);
    }

    private void setData() {
        // LoginActivity passes the number as typed; verifyMobile sent it trimmed.
        mobile = getIntent().getStringExtra("mobile").trim();
        txt_mobile.setText(mobile);
    }

    private void setLitionar() {
        btn_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_verify) {
            // Trimmed, so a code of only spaces counts as empty and is rejected before any request
            // is made.
            String otp = et_otp.getText().toString().trim();
            if (otp.isEmpty()) {
                et_otp.setError(context.getString(R.string.verification_enter_code));
                et_otp.requestFocus();
                return;
            }
            // Without a connection no dialog is opened and no request is sent; only the network
            // alert appears.
            if (Utility.isNetworkAvailable(context)) {
                pd = Utility.showProgressDialog(context);
                verifyOtp(otp);
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
            // The keyboard is hidden in both branches, after the request has been queued or the
            // alert shown.
            Utility.hideSoftKeyboard(et_otp, context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On a "success" reply stores "isLogin" and opens the role's main screen as the root of a new
     * task, as SplashActivity does for a signed-in user; otherwise shows the server's message.
     */
    private void verifyOtp(String otp) {
        apiServer.verifyOtp(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // "type" is compared ignoring case. A reply without "type" throws
                    // JSONException, which is caught below; the dialog is already dismissed and
                    // the screen stays as it is.
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        MyPreference.setPreferenceValue(context, "isLogin", true);
                        // The stored preference object is turned into text; "admin", "manager" and
                        // "staff" are matched ignoring case.
                        String rolename = MyPreference.getPreferenceValue(context, "rolename").toString();
                        Intent intentSub = null;
                        if (rolename.equalsIgnoreCase("admin")) {
                            intentSub = new Intent(context, AdminMainActivity.class);
                        } else if (rolename.equalsIgnoreCase("manager")) {
                            intentSub = new Intent(context, ManagerMainActivity.class);
                        } else if (rolename.equalsIgnoreCase("staff")) {
                            intentSub = new Intent(context, StaffMainActivity.class);
                        }
                        if (intentSub != null) {
                            // NEW_TASK with CLEAR_TASK drops this screen and everything behind it,
                            // so pressing back on the main screen cannot return to verification.
                            intentSub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intentSub);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        }
                    } else {
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.dismissProgressDialog(pd);
                // The library's error text is not shown; every failure gets the same generic
                // msg_error alert.
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, mobile, otp);
    }

    private void setColor() {
    }

}
