package com.brinodex.mymandirmyseva.model;

import java.io.Serializable;

/**
 * One attachment: a URL or local path, and the index the server gave the image when it was loaded. Serializable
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
}
