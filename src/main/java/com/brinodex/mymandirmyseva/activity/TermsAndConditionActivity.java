/*
 * A static screen whose only behaviour is going back. Both the back button and system back go
 * through Utility.gotoBack, which finishes the screen with the slide-left transition, so the
 * screen that opened it comes back into view.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;

/**
 * Shows the terms and conditions text, which the layout takes from the terms_text string.
 */
public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
    }

    private void setView() {
        btn_back = findViewById(R.id.btn_back);
    }

    private void setData() {

    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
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
    public void onBackPressed() {
        // super is not called. gotoBack's finish takes the place of the default back handling, so
        // the slide-left animation is the one used.
        Utility.gotoBack(context);
    }
}
