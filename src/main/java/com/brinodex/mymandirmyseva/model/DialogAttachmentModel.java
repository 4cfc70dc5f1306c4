/*
 * Holds an int img_icon and a title string for one dialog attachment entry, both set by the
 * constructor and open to change through setters.
 */
package com.brinodex.mymandirmyseva.model;

public class DialogAttachmentModel {
    int img_icon;
    String txt_title;

    public DialogAttachmentModel(int img_icon, String txt_title) {
        this.img_icon = img_icon;
        this.txt_title = txt_title;
    }

    public int getImg_icon() {
        return img_icon;
    }

    public void setImg_icon(int img_icon) {
        this.img_icon = img_icon;
    }

    public String getTxt_title() {
        return txt_title;
    }

    public void setTxt_title(String txt_title) {
        this.txt_title = txt_title;
    }
}
