/*
 * Immutable: the constructor fixes the three ids, and they are only read afterwards.
 */
package com.welbetec.gaeagame.base.android.model;

/**
 * A sign-in way's icon in the login center: which way it is (GaeaGameLoginCenter.GOOGLELOGO, ...),
 * its drawable and its label's string resource.
 */
public class GaeaLogoImage {
    private final int logoName;
    private final int resourceId;
    private final int textResId;

    /**
     * The arguments are the sign-in way's number, the icon's drawable id and the label's string
     * id, in that order.
     */
    public GaeaLogoImage(int logoName, int resourceId, int textResId) {
        this.logoName = logoName;
        this.resourceId = resourceId;
        this.textResId = textResId;
    }

    public int getLogoName() {
        return logoName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getTextResId() {
        return textResId;
    }
}
