/*
 * Holds one navigation menu entry: an int title, an int icon, and optionally a clicked flag or a
 * text value. Each of the three constructors sets one of these optional parts, and the remaining
 * fields keep their defaults.
 */
package com.brinodex.mymandirmyseva.model;

public class NavigationMenuModel {

    int img_icon, btn_title;
    String txt_value;
    /**
     * A Boolean object, so it stays null unless the Boolean constructor or setClicked sets it;
     * unboxing that null would throw.
     */
    Boolean clicked;

    /**
     * The arguments come title first and icon second, the reverse of the field order.
     */
    public NavigationMenuModel(int btn_title, int img_icon, Boolean clicked) {
        this.img_icon = img_icon;
        this.btn_title = btn_title;
        this.clicked = clicked;
    }

    public NavigationMenuModel(int btn_title, int img_icon) {
        this.img_icon = img_icon;
        this.btn_title = btn_title;
    }

    public NavigationMenuModel(int btn_title, int img_icon, String txt_value) {
        this.img_icon = img_icon;
        this.btn_title = btn_title;
        this.txt_value = txt_value;
    }

    public Boolean getClicked() {
        return clicked;
    }

    public void setClicked(Boolean clicked) {
        this.clicked = clicked;
    }

    public int getImg_icon() {
        return img_icon;
    }

    public void setImg_icon(int img_icon) {
        this.img_icon = img_icon;
    }

    public int getBtn_title() {
        return btn_title;
    }

    public void setBtn_title(int btn_title) {
        this.btn_title = btn_title;
    }

    public String getTxt_value() {
        return txt_value;
    }

    public void setTxt_value(String txt_value) {
        this.txt_value = txt_value;
    }
}
