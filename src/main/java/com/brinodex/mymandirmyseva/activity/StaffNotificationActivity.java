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
import com.brinodex.mymandirmyseva.service.FirebaseMessageReceiver;

import java.util.ArrayList;

/**
 * Shows notifications grouped under date headings in an expandable list. All entries are built in
 * setData() from the pushes this device kept, and nothing is loaded from the server.
 */
public class StaffNotificationActivity extends BaseActivity implements View.OnClickListener {
    ExpandableListView lv_notification;
    ImageView btn_back;
    Context context;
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
        // What FirebaseMessageReceiver kept of the pushes this device received, newest first.
        notificationHeadList.addAll(FirebaseMessageReceiver.getKeptNotifications(context));

        notificationExpandListAdapter = new NotificationExpandListAdapter(context, notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Groups are expanded only after setAdapter, because expandGroup needs the adapter's
        // groups. The loop opens every heading.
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
