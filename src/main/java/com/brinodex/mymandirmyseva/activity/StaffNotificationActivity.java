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
 * Shows notifications grouped under date headings in an expandable list. All entries are built in
 * setData(), and nothing is loaded from elsewhere.
 */
public class StaffNotificationActivity extends BaseActivity implements View.OnClickListener {
    ExpandableListView lv_notification;
    ImageView btn_back;
    Context context;
    ArrayList<NotificationModel> notificationList = new ArrayList<>();
    ArrayList<NotificationModel> notificationList2 = new ArrayList<>();
    ArrayList<NotificationHeadModel> notificationHeadList = new ArrayList<>();
    NotificationExpandListAdapter notificationExpandListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = StaffNotificationActivity.this;
        Utility.statusBarColor(StaffNotificationActivity.this);
    }

    private void setView() {
        lv_notification = findViewById(R.id.lv_notification);
        btn_back = findViewById(R.id.btn_back);
    }

    private void setData() {
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));
        notificationList.add(new NotificationModel(R.drawable.ic_progress_noti, "Complaint Name", "7:00 PM", "in Progress"));
        notificationList.add(new NotificationModel(R.drawable.ic_pending_noti, "Complaint Name", "7:00 PM", "pending"));
        notificationList.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));

        // A separate list is used so that each heading owns its own children. Sharing one list
        // would make both groups change together.
        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));
        notificationList2.add(new NotificationModel(R.drawable.ic_progress_noti, "Complaint Name", "7:00 PM", "in Progress"));
        notificationList2.add(new NotificationModel(R.drawable.ic_pending_noti, "Complaint Name", "7:00 PM", "pending"));
        notificationList2.add(new NotificationModel(R.drawable.ic_complete_noti, "Complaint Name", "7:00 PM", "has been Completed"));

        notificationHeadList.add(new NotificationHeadModel("Tuesday, 22 Dec, 2020", notificationList));
        notificationHeadList.add(new NotificationHeadModel("Friday, 23 Dec, 2020", notificationList2));

        notificationExpandListAdapter = new NotificationExpandListAdapter(context, notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Groups are expanded only after setAdapter, because expandGroup needs the adapter's
        // groups. The loop opens every heading, which is both of them here.
        for (int i = 0; i < notificationHeadList.size(); i++) {
            lv_notification.expandGroup(i);
        }
    }

    private void setLitionar() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes through Utility.gotoBack instead of super, so the on-screen back button and
        // the system back key behave the same way.
        Utility.gotoBack(context);
    }


    private void setColor() {

    }
}
