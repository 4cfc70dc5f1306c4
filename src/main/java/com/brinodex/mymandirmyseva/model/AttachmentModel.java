package com.brinodex.mymandirmyseva.model;

import java.io.Serializable;

/**
 * One attachment: a URL or local path, and the tag the server knows the image by. Serializable
 * because the list travels as an intent extra to ZoomImageActivity.
 */
public class AttachmentModel implements Serializable {
    String img;
    String tag;

    /**
     * tag stays null with this constructor.
     */
    public AttachmentModel(String img) {
        this.img = img;
    }

    public AttachmentModel(String img, String tag) {
        this.img = img;
        this.tag = tag;
    }

    public String getImg() {
        return img;
    }

    public String getTag() {
        return tag;
    }
}
