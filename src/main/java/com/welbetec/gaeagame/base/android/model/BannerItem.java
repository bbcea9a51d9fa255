/*
 * Mutable holder of one banner page's values, with a getter and a setter for each field.
 */
package com.welbetec.gaeagame.base.android.model;

/**
 * One page of the notice banner: its picture, the picture shown until it loads, the page it links
 * to and its place in the banner.
 */
public class BannerItem {
    /**
     * imageURL and linkURL stay null, and the two ints stay 0, until their setters run.
     */
    private String imageURL;
    private String linkURL;
    private int imageResouceId;
    private int showPosition;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public int getImageResouceId() {
        return imageResouceId;
    }

    public void setImageResouceId(int imageResouceId) {
        this.imageResouceId = imageResouceId;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }
}
