/*
 * Holds a dialogItem string and an optional mobile number, with getters and setters for each.
 */
package com.brinodex.mymandirmyseva.model;

public class DialogModel {
    String mobile_no,dialogItem;

    public DialogModel(String dialogItem, String mobile_no) {
        this.dialogItem = dialogItem;
        this.mobile_no = mobile_no;
    }
    /**
     * With this constructor mobile_no stays null.
     */
    public DialogModel(String dialogItem) {
        this.dialogItem = dialogItem;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    /**
     * getCategoty and setCategoty read and write the dialogItem field.
     */
    public String getCategoty() {
        return dialogItem;
    }

    public void setCategoty(String categoty) {
        this.dialogItem = categoty;
    }
}
