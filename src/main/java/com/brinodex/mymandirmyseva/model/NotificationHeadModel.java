package com.brinodex.mymandirmyseva.model;

import java.util.ArrayList;

/**
 * A date header with the notifications listed under it. The list reference is stored as given.
 */
public class NotificationHeadModel {
    String date;
    ArrayList<NotificationModel> notifications;

    public NotificationHeadModel(String date, ArrayList<NotificationModel> notifications) {
        this.date = date;
        this.notifications = notifications;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<NotificationModel> getNotifications() {
        return notifications;
    }
}
