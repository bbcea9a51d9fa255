/*
 * Holds four values set once in the constructor and only read through getters; none is checked, so
 * any may be null.
 */
package com.welbetec.gaeagame.share;

/**
 * What a Facebook link share shows: the title, description and image of the link, and the link.
 * Empty values are left out of the share.
 */
public class ShareParams {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String contentUrl;

    /**
     * The order is title, description, image, link; all are strings, so a swap still compiles.
     */
    public ShareParams(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
