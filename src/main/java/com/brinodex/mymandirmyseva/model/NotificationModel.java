/*
 * Holds one notification row: an int icon plus name, time and status strings, all set by the
 * constructor and changeable through setters.
 */
package com.brinodex.mymandirmyseva.model;

public class NotificationModel {
    int noti_img;
    String comp_name, time, comp_status;

    /**
     * getKeptNotifications passes the icon, title, formatted time and message, so there
     * comp_status carries the message text.
     */
    public NotificationModel(int noti_img, String comp_name, String time, String comp_status) {
        this.noti_img = noti_img;
        this.comp_name = comp_name;
        this.time = time;
        this.comp_status = comp_status;
    }

    public int getNoti_img() {
        return noti_img;
    }

    public void setNoti_img(int noti_img) {
        this.noti_img = noti_img;
    }

    public String getComp_name() {
        return comp_name;
    }

    public void setComp_name(String comp_name) {
        this.comp_name = comp_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComp_status() {
        return comp_status;
    }

    public void setComp_status(String comp_status) {
        this.comp_status = comp_status;
    }
}
