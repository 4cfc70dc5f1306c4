/*
 * Shows the push notifications kept on this device as an expandable list, with every group opened
 * at start. setData fills notificationHeadList once during onCreate and binds it to the adapter.
 * The back button and the system back key both leave through Utility.gotoBack.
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

public class AdminNotificationActivity extends BaseActivity implements View.OnClickListener {
    ImageView btn_back;
    ExpandableListView lv_notification;
    Context context;
    NotificationExpandListAdapter notificationExpandListAdapter;
    ArrayList<NotificationHeadModel> notificationHeadList = new ArrayList<>();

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
        context = this;
        Utility.statusBarColor(this);
    }

    private void setView() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        lv_notification = (ExpandableListView) findViewById(R.id.lv_notification);
    }

    /**
     * The notification entries are those kept on this device as pushes arrived. Nothing is
     * requested from the server, and onResume does not refresh them.
     */
    private void setData() {
        // What FirebaseMessageReceiver kept of the pushes this device received, newest first.
        notificationHeadList.addAll(FirebaseMessageReceiver.getKeptNotifications(context));

        // call adapter
        notificationExpandListAdapter = new NotificationExpandListAdapter(context, notificationHeadList);
        lv_notification.setAdapter(notificationExpandListAdapter);

        // Expanding each group by index after setAdapter shows every child at once, without the
        // user tapping a header. Groups appear in the order the kept list gives them.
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
        // The header button goes through onBackPressed, so both ways out of the screen take the
        // same path.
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
        // This leaves directly; there is no panel or other state to close first, unlike the
        // complaints screen.
        Utility.gotoBack(context);
    }
}
