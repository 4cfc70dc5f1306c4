/*
 * Shows the attachments passed in the launching intent as swipeable pages in a ViewPager backed by
 * SliderAdapter, starting at the page given by the "position" extra, or 0 if that extra is absent.
 * Back navigation goes through Utility.gotoBack.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.SliderAdapter;

import java.util.ArrayList;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    Intent intent;
    ViewPager view_pager_attachment;
    SliderAdapter sliderAdapter;

    int currentPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_img);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

    }

    private void initialize() {
        context = ZoomImageActivity.this;
        Utility.statusBarColor(ZoomImageActivity.this);
    }

    private void setView() {
        view_pager_attachment = findViewById(R.id.view_pager_attachment);
    }

    private void setData() {
        intent = getIntent();
        // The "attachments" extra is read as a raw ArrayList and passed to SliderAdapter
        // unchecked; getSerializableExtra gives null if the extra is absent.
        final ArrayList photoList = (ArrayList) intent.getSerializableExtra("attachments");
        currentPos = intent.getIntExtra("position", 0);
        sliderAdapter = new SliderAdapter(context, photoList);
        view_pager_attachment.setAdapter(sliderAdapter);
        // This runs after setAdapter so the pager has pages to select; e.g. a position of 2 opens
        // on the third attachment.
        view_pager_attachment.setCurrentItem(currentPos);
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

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }
}
