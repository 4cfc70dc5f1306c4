/*
 * Shows a manager's complaints as swipeable pages with matching tabs, both supplied by
 * ManagerViewCompVPAdapter, plus a search bar that slides in over them. The search bar's
 * visibility steers three paths. The search button opens the bar only when it is hidden. The close
 * button, the back button and any page scroll or selection all hide the bar and clear its text.
 * Back leaves the screen only once the bar is already hidden.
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
import com.brinodex.mymandirmyseva.adapter.ManagerViewCompVPAdapter;

public class ManagerViewComplaintActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ManagerViewCompVPAdapter managerViewCompVPAdapter;
    ViewPager vp_tap;
    TabLayout tl_comp_category;
    ImageView img_close_search, img_clear_search, btn_back, btn_search;
    EditText et_comp_search;
    Animation animationIn, animationOut;
    LinearLayout ll_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_complaint_manager);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = ManagerViewComplaintActivity.this;
        Utility.statusBarColor(this);
    }

    private void setView() {
        btn_search = findViewById(R.id.btn_search);
        vp_tap = findViewById(R.id.vp_tap);
        tl_comp_category = findViewById(R.id.tl_comp_category);
        btn_back = findViewById(R.id.btn_back);
        img_clear_search = findViewById(R.id.img_clear_search);
        img_close_search = findViewById(R.id.img_close_search);
        et_comp_search = findViewById(R.id.et_comp_search);
        ll_search = findViewById(R.id.ll_search);
    }

    private void setData() {
        animationIn = AnimationUtils.loadAnimation(context, R.anim.view_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.view_out);

        managerViewCompVPAdapter = new ManagerViewCompVPAdapter(context, getSupportFragmentManager());
        vp_tap.setAdapter(managerViewCompVPAdapter);
        // setupWithViewPager builds one tab for each adapter page, so the tab strip read below has
        // one child per page.
        tl_comp_category.setupWithViewPager(vp_tap);

        // Unselected tab text is grey and the selected tab's text is saffron.
        tl_comp_category.setTabTextColors(context.getResources().getColor(R.color.txt_grey), context.getResources().getColor(R.color.txt_saffron));

        // add spacing after every tab except the last one
        ViewGroup slidingTabStrip = (ViewGroup) tl_comp_category.getChildAt(0);
        // Child 0 of the TabLayout is its tab strip, and the loop stops one short of the child
        // count; with four tabs, the first three get a 10-pixel end margin and the last gets none.
        for (int i = 0; i < slidingTabStrip.getChildCount() - 1; i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.setMarginEnd(10);
            tab.setLayoutParams(layoutParams);
            tl_comp_category.requestLayout();
        }
        // Up to four pages on each side of the current one are kept alive, so with five or fewer
        // pages none is destroyed while swiping.
        vp_tap.setOffscreenPageLimit(4);
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_close_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);

        vp_tap.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This callback fires over and over during a swipe, so the search bar is hidden
                // and its text cleared as soon as the user starts moving to another page.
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
            // Pressing search while the bar is already open does nothing.
            if (ll_search.getVisibility() == View.GONE) {
                ll_search.startAnimation(animationIn);
                ll_search.setVisibility(View.VISIBLE);
                et_comp_search.requestFocus();
                Utility.showSOftKeyboard(et_comp_search, context);
            }
        } else if (v == img_close_search) {
            // The keyboard is hidden before the bar slides out, so it does not stay up with no
            // visible field.
            Utility.hideSoftKeyboard(et_comp_search, context);
            ll_search.startAnimation(animationOut);
            ll_search.setVisibility(View.GONE);
            et_comp_search.setText("");
        } else if (v == img_clear_search) {
            et_comp_search.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open search bar takes the first back press, which closes it and clears its text; only
        // a second press leaves the screen.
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
