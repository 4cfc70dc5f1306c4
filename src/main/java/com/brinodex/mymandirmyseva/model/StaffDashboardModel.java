package com.brinodex.mymandirmyseva.model;

/**
 * One staff dashboard row: an int icon value, a name and a value string.
 */
public class StaffDashboardModel {
    int img;
    String name;
    String value;

    public StaffDashboardModel(int img, String name, String value) {
        this.img = img;
        this.name = name;
        this.value = value;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
