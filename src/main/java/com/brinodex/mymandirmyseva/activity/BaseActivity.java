/*
 * Shared parent for these screens: it extends LocalizationActivity, and onResume only calls super.
 */
package com.brinodex.mymandirmyseva.activity;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

public class BaseActivity extends LocalizationActivity {


    @Override
    public void onResume() {
        super.onResume();

    }
}
