/*
 * Lets the user switch the app language between English and Gujarati with one switch. On creation
 * it binds the views and sets the switch from the stored "language" preference. Only after that
 * does it attach the change listener, which saves the preference and calls setLanguage through the
 * static instance. Both the back button and the system back key leave through Utility.gotoBack.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    /**
     * Set in initialize and read by the switch listener through getInstance; it points at the most
     * recently created settings screen.
     */
    public static SettingsActivity settingsActivity;

    public static SettingsActivity getInstance() {
        return settingsActivity;
    }

    ImageView
            btn_back;
    SwitchCompat
            switch_compat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settigns);
        initialize();
        setView();
        setData();
        // Runs after setData, so the setChecked calls made there happen before any listener exists
        // and neither rewrite the preference nor call setLanguage.
        setLitionar();
        setColor();
    }


    private void initialize() {
        context = this;
        settingsActivity = this;
        Utility.statusBarColor(SettingsActivity.this);
    }

    private void setView() {
        btn_back = findViewById(R.id.btn_back);
        switch_compat = findViewById(R.id.switch_compat);
    }

    /**
     * A missing preference or exactly "english" leaves the switch off; any other stored value,
     * such as "gujarati", turns it on.
     */
    private void setData() {
        if (!(MyPreference.getPreferenceValue(context, "language") == null)) {
            if (MyPreference.getPreferenceValue(context, "language").toString().equals("english")) {
                switch_compat.setChecked(false);
            } else {
                switch_compat.setChecked(true);
            }
        } else {
            switch_compat.setChecked(false);
        }
    }

    private void setLitionar() {
        btn_back.setOnClickListener(SettingsActivity.this);
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to "gujarati" with "gu", unchecked to "english" with "en"; the
                // preference is saved before setLanguage runs.
                if (isChecked) {
                    MyPreference.setPreferenceValue(context, "language", "gujarati");
                    SettingsActivity.getInstance().setLanguage("gu");
                } else {
                    MyPreference.setPreferenceValue(context, "language", "english");
                    SettingsActivity.getInstance().setLanguage("en");

                }
            }
        });
    }

    private void setColor() {

    }


    @Override
    public void onClick(View view) {
        if (view == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the default back handling, so the system back key and btn_back both go through
     * Utility.gotoBack.
     */
    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }
}
