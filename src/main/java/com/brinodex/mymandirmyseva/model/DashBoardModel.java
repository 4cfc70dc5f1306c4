package com.brinodex.mymandirmyseva.model;

/**
 * One dashboard tile: an int icon value, a name and an optional count string.
 */
public class DashBoardModel {
    int img;
    String name;
    String count;

    /**
     * count stays null with this constructor.
     */
    public DashBoardModel(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public DashBoardModel(int img, String name, String count) {
        this.img = img;
        this.name = name;
        this.count = count;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
