/*
 * Feeds an expandable list of notifications grouped under date headers: each NotificationHeadModel
 * is a group carrying a date, and its notification list supplies the children, each shown with an
 * icon, a complaint name and a status. Group and child views are reused when convertView is given,
 * but their child views are looked up and refilled on every call, with no holder.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.model.NotificationHeadModel;

import java.util.ArrayList;

public class NotificationExpandListAdapter extends BaseExpandableListAdapter {
    Context context;
    private ArrayList<NotificationHeadModel> notificationsList = new ArrayList<>();

    public NotificationExpandListAdapter(Context context, ArrayList<NotificationHeadModel> notificationsList) {
        this.context = context;
        this.notificationsList = notificationsList;
    }

    @Override
    public int getGroupCount() {
        return notificationsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes straight from the group's notification list, so every group needs a
        // non-null list.
        return notificationsList.get(groupPosition).getNotifications().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return notificationsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return notificationsList.get(groupPosition).getNotifications().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids repeat across groups: the first child of every
        // group has id 0. hasStableIds returning false tells the list not to treat these ids as
        // identities across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View header = convertView;

        if (header == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            header = inflater.inflate(R.layout.item_notification_head, null);
        }

        TextView txt_date = header.findViewById(R.id.txt_title);

        ImageView img_calender = header.findViewById(R.id.img_calender);
        // The tint is applied on every call, whether the view is new or reused, so every header's
        // calendar icon ends up dark grey.
        img_calender.setColorFilter(ContextCompat.getColor(context, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

        txt_date.setText(notificationsList.get(groupPosition).getDate());
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View child = convertView;

        if (child == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            child = inflater.inflate(R.layout.item_notification, null);
        }
        ImageView img_icon = child.findViewById(R.id.img_icon);
        TextView txt_comp_name = child.findViewById(R.id.txt_comp_name);
        TextView txt_comp_status = child.findViewById(R.id.txt_comp_status);

        // The icon is a drawable resource id taken from the notification model, not an image
        // address.
        img_icon.setImageResource(notificationsList.get(groupPosition).getNotifications().get(childPosition).getNoti_img());
        txt_comp_name.setText(notificationsList.get(groupPosition).getNotifications().get(childPosition).getComp_name());
        txt_comp_status.setText(notificationsList.get(groupPosition).getNotifications().get(childPosition).getComp_status());
        return child;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on individual notifications.
        return true;
    }
}
