/*
 * Lists the push notifications kept by FirebaseMessageReceiver in an expandable list with every
 * group open, and its back button leaves through Utility.gotoBack. onCreate runs the setup steps
 * in a fixed order: setView finds the views that setData and setLitionar then use.
 */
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

public class ManagerNotificationActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView btn_back;
    ExpandableListView lv_notification;

    NotificationExpandListAdapter notificationExpandListAdapter;
    /**
     * Holds the group rows that the adapter shows. It is filled once in setData and is empty if
     * nothing was kept.
     */
    ArrayList<NotificationHeadModel> notificationHeadList=new ArrayList<>();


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
        context =this;
        Utility.statusBarColor(ManagerNotificationActivity.this);
    }

    private void setView() {
        btn_back      = findViewById(R.id.btn_back);

        lv_notification     = findViewById(R.id.lv_notification);
    }

    /**
     * Builds the adapter from the kept list. If the list is empty, the loop below does nothing and
     * an empty list is shown.
     */
    private void setData() {
        // What FirebaseMessageReceiver kept of the pushes this device received, newest first.
        notificationHeadList.addAll(FirebaseMessageReceiver.getKeptNotifications(context));

        notificationExpandListAdapter = new NotificationExpandListAdapter(context,notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Must run after setAdapter, since groups exist only once the adapter is set.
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
        // Only the back arrow is registered, so no other click is handled.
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
        // Both the arrow and the system back key go through Utility.gotoBack instead of the
        // default finish.
        Utility.gotoBack(context);
    }

}
