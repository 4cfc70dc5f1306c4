/*
 * Shows complaints in tabs: an AdminViewCompVPAdapter supplies the pages of a ViewPager, and the
 * TabLayout builds its tabs from that pager. A search bar slides in when the toolbar button is
 * tapped and slides out on close or back. Swiping or switching pages also hides it, clears its
 * text and hides the keyboard. Back first closes an open search bar and leaves the screen only
 * when the bar is already hidden.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AdminViewCompVPAdapter;

public class AdminViewComplaintActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ImageView btn_search, btn_back, img_close_search, img_clear_search;
    ViewPager vp_tab;
    LinearLayout ll_search;
    Animation animationIn, animationOut;
    TabLayout tl_comp_category;
    EditText et_comp_search;
    AdminViewCompVPAdapter adminViewCompVPAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_complaint);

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
        btn_search = findViewById(R.id.btn_search);
        ll_search = findViewById(R.id.ll_search);
        img_clear_search = findViewById(R.id.img_clear_search);
        btn_back = findViewById(R.id.btn_back);
        img_close_search = findViewById(R.id.img_close_search);
        vp_tab = findViewById(R.id.vp_tap);
        tl_comp_category = findViewById(R.id.tl_comp_category);
        et_comp_search = findViewById(R.id.et_comp_search);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);

        adminViewCompVPAdapter = new AdminViewCompVPAdapter(context, getSupportFragmentManager());
        vp_tab.setAdapter(adminViewCompVPAdapter);
        // setupWithViewPager builds one tab per adapter page, so it must come after setAdapter.
        tl_comp_category.setupWithViewPager(vp_tab);
        // Unselected tabs use grey text and the selected tab uses saffron.
        tl_comp_category.setTabTextColors(context.getResources().getColor(R.color.txt_grey), context.getResources().getColor(R.color.txt_saffron));

        // Add spacing after every tab except the last one
        ViewGroup vg = (ViewGroup) tl_comp_category.getChildAt(0);
        // With 4 tabs the loop visits indices 0 to 2. The margin of 20 is in pixels, not dp.
        for (int i = 0; i < vg.getChildCount() - 1; i++) {
            final View tabChild = vg.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabChild.getLayoutParams();
            params.setMarginEnd(20);
            tabChild.setLayoutParams(params);
            tl_comp_category.requestLayout();
        }
        // Keeps up to 3 pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        vp_tab.setOffscreenPageLimit(3);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);

        vp_tab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs repeatedly while a swipe is in progress, so any page drag closes and
                // clears the search bar at once.
                Utility.hideSoftKeyboard(et_comp_search, context);
                ll_search.setVisibility(View.GONE);
                et_comp_search.setText("");
            }

            @Override
            public void onPageSelected(int position) {
                Utility.hideSoftKeyboard(et_comp_search, context);
                ll_search.setVisibility(View.GONE);
                et_comp_search.setText("");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setColor() {
        btn_search.setColorFilter(context.getResources().getColor(R.color.white));
        img_clear_search.setColorFilter(context.getResources().getColor(R.color.black));
        img_close_search.setColorFilter(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        } else if (v == btn_search) {
            // Opens only when the bar is hidden, so a second tap while it is open does not replay
            // the animation.
            if (ll_search.getVisibility() == View.GONE) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                // Focus is requested first so that the keyboard opens for the search field.
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        } else if (v == img_close_search) {
            Utility.hideSoftKeyboard(et_comp_search, context);
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else if (v == img_clear_search) {
            // Clears the text but keeps the bar open.
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closing the search bar here leaves the keyboard as it is; only leaving the screen hides
        // it.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else {
            Utility.hideSoftKeyboard(et_comp_search, context);
            Utility.gotoBack(context);
        }
    }
}
