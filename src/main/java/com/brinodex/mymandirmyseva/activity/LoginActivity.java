/*
 * Takes a mobile number, requires at least 10 characters after trimming, and asks the server to
 * verify it. On a success reply it stores the user's profile, temple and a role-specific
 * department or category in preferences, then opens LoginVerificationActivity with the trimmed
 * number. The progress dialog kept in pd is shown in onClick just before the request and dismissed
 * on every callback path, including a JSON error.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    APIServer apiServer;
    TextView btn_login;
    EditText et_mobile;
    ProgressDialog pd;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
        btn_login = findViewById(R.id.btn_login);
        et_mobile = findViewById(R.id.et_mobile);
    }

    private void setData() {

    }

    private void setLitionar() {
        btn_login.setOnClickListener(this);
        et_mobile.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_login) {
            String mobile = et_mobile.getText().toString().trim();
            // Trimmed length under 10 is rejected, so " 98765 " trims to 5 characters and fails;
            // there is no upper limit or digit check.
            if (mobile.isEmpty() || mobile.length() < 10) {
                et_mobile.setError("Enter a valid mobile");
                et_mobile.requestFocus();
                return;
            }
            // Without a network no request is sent; either way the keyboard is hidden once the
            // number passes the length check.
            if (Utility.isNetworkAvailable(context)) {
                pd = Utility.showProgressDialog(context);
                verifyMobile();
            } else {
                Utility.errDialog(context.getString(R.string.network), context);
            }
            Utility.hideSoftKeyboard(et_mobile, context);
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

    private void verifyMobile() {

        apiServer.verifyMobile(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Dismissed before parsing so the dialog closes whatever the reply contains.
                    Utility.dismissProgressDialog(pd);
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONObject jObj = response.getJSONObject("data");

                        // Only managers get a department and only staff get a category, each from
                        // the first entry of its array; an empty array throws JSONException,
                        // caught below, so nothing else is stored and no screen opens.
                        if (jObj.getString("rolename").equalsIgnoreCase("manager")) {
                            MyPreference.setPreferenceValue(context, "departmentId", jObj.getJSONArray("department").getJSONObject(0).getString("uniqid"));
                            MyPreference.setPreferenceValue(context, "departmentName", jObj.getJSONArray("department").getJSONObject(0).getString("name"));
                        }

                        if (jObj.getString("rolename").equalsIgnoreCase("staff")) {
                            MyPreference.setPreferenceValue(context, "categoryId", jObj.getJSONArray("category").getJSONObject(0).getString("uniqid"));
                            MyPreference.setPreferenceValue(context, "categoryName", jObj.getJSONArray("category").getJSONObject(0).getString("name"));
                        }

                        // Each getString throws on a missing key, so a partial reply stores only
                        // the values before that key and does not open the next screen.
                        MyPreference.setPreferenceValue(context, "userId", jObj.getString("userId"));
                        MyPreference.setPreferenceValue(context, "templeId", jObj.getString("templeId"));
                        MyPreference.setPreferenceValue(context, "rolename", jObj.getString("rolename"));
                        MyPreference.setPreferenceValue(context, "first_name", jObj.getString("first_name"));
                        MyPreference.setPreferenceValue(context, "last_name", jObj.getString("last_name"));
                        MyPreference.setPreferenceValue(context, "mobile", jObj.getString("mobile"));
                        MyPreference.setPreferenceValue(context, "email", jObj.getString("email"));
                        MyPreference.setPreferenceValue(context, "register_date", jObj.getString("createdAt"));
                        MyPreference.setPreferenceValue(context, "templeName", jObj.getString("templeName"));
                        MyPreference.setPreferenceValue(context, "photo", jObj.getString("image"));

                        Intent i = new Intent(context, LoginVerificationActivity.class);
                        // The number is read again from the field and trimmed the same way as the
                        // value that was sent.
                        i.putExtra("mobile", et_mobile.getText().toString().trim());
                        context.startActivity(i);
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        // A non-success type shows the server's message and stays on this screen.
                        Utility.errDialog(response.getString("message"), context);
                    }
                } catch (JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Network or server failure shows a generic error; nothing is stored.
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
            }
        }, et_mobile.getText().toString().trim());
    }

    private void setColor() {
    }

}
