package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.NotificationExpandListAdapter;
import com.brinodex.mymandirmyseva.model.NotificationHeadModel;
import com.brinodex.mymandirmyseva.model.NotificationModel;

import java.util.ArrayList;

public class AdminNotificationActivity extends BaseActivity implements View.OnClickListener {
    ImageView btn_back;
    ExpandableListView lv_notification;
    Context context;
    NotificationExpandListAdapter notificationExpandListAdapter;
    ArrayList<NotificationHeadModel> notificationHeadList = new ArrayList<>();
    ArrayList<NotificationModel> notificationList = new ArrayList<>();
    ArrayList<NotificationModel> notificationList2 = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // setView runs first because setData needs lv_notification and setLitionar needs btn_back.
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
        btn_back = (ImageView) findViewById(R.id.btn_back);
        lv_notification = (ExpandableListView) findViewById(R.id.lv_notification);
    }

    /**
     * The notification entries are built in code from fixed values. Nothing is requested from the
     * server, and onResume does not refresh them.
     */
    private void setData() {
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));
        notificationList.add(new NotificationModel(R.drawable.ic_progress_noti, "Complaint Name", "7:00 PM", "in Progress"));
        notificationList.add(new NotificationModel(R.drawable.ic_pending_noti, "Complaint Name", "7:00 PM", "pending"));
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));

        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));
        notificationList2.add(new NotificationModel(R.drawable.ic_progress_noti, "Complaint Name", "7:00 PM", "in Progress"));
        notificationList2.add(new NotificationModel(R.drawable.ic_pending_noti, "Complaint Name", "7:00 PM", "pending"));
        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));

        // Each header model carries its own child list, giving two groups of four rows.
        notificationHeadList.add(new NotificationHeadModel("Tuesday, 22 Dec, 2020", notificationList));
        notificationHeadList.add(new NotificationHeadModel("Friday, 23 Dec, 2020", notificationList2));

        // call adapter
        notificationExpandListAdapter = new NotificationExpandListAdapter(context, notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Groups can only be expanded after setAdapter, since the list has no groups before that.
        // Every group starts open.
        for (int i = 0; i < notificationHeadList.size(); i++) {
            lv_notification.expandGroup(i);
        }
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to Utility.gotoBack without calling super.onBackPressed, the same
        // exit the complaints screen uses.
        Utility.gotoBack(context);
    }
}
