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

/**
 * Lists notifications under date headers in an expandable list, with every group opened when the
 * screen loads.
 */
public class ManagerNotificationActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView btn_back;
    ExpandableListView lv_notification;

    NotificationExpandListAdapter notificationExpandListAdapter;
    ArrayList<NotificationHeadModel> notificationHeadList=new ArrayList<>();
    ArrayList<NotificationModel> notificationList=new ArrayList<>();
    ArrayList<NotificationModel> notificationList2=new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // initialize sets context before the adapter is built in setData, and setView must run
        // before setData and setLitionar because both use the views it finds.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context =this;
        Utility.statusBarColor(ManagerNotificationActivity.this);
    }

    private void setView() {
        btn_back      = findViewById(R.id.btn_back);

        lv_notification     = findViewById(R.id.lv_notification);
    }

    private void setData() {
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti,"Complaint Name","7:00 PM","has been Completed"));
        notificationList.add(new NotificationModel(R.drawable.ic_progress_noti,"Complaint Name","7:00 PM","in Progress"));
        notificationList.add(new NotificationModel(R.drawable.ic_pending_noti,"Complaint Name","7:00 PM","pending"));
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti,"Complaint Name","7:00 PM","has been Completed"));

        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti,"Complaint Name","7:00 PM","has been Completed"));
        notificationList2.add(new NotificationModel(R.drawable.ic_progress_noti,"Complaint Name","7:00 PM","in Progress"));
        notificationList2.add(new NotificationModel(R.drawable.ic_pending_noti,"Complaint Name","7:00 PM","pending"));
        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti,"Complaint Name","7:00 PM","has been Completed"));

        // Each header owns its own child list, so the two groups can hold different items without
        // sharing rows.
        notificationHeadList.add(new NotificationHeadModel("Tuesday, 22 Dec, 2020",notificationList));
        notificationHeadList.add(new NotificationHeadModel("Friday, 23 Dec, 2020",notificationList2));

        notificationExpandListAdapter = new NotificationExpandListAdapter(context,notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Must run after setAdapter, since groups exist only once the adapter is set; with two
        // headers this expands groups 0 and 1.
        for (int i = 0; i < notificationHeadList.size(); i++) {  // Expand All Option.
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
        // Back, from the button or the system key, goes through Utility.gotoBack instead of the
        // default finish.
        Utility.gotoBack(context);
    }

}
