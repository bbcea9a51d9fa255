/*
 * A ViewPager that also stores a page-click listener for its BannerItem pages. The listener is
 * only kept here; getOnBannerItemClickListener hands it to whatever wires up clicks on the pages.
 * Setting and refreshing the adapter go through the pager's own adapter calls.
 */
package com.welbetec.gaeagame.base.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.BannerAdapter;

/**
 * The notice banner: its pages swipe sideways, one BannerItem each.
 */
public class Banner extends ViewPager {
    private OnBannerItemClickListener onBannerItemClickListener;

    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerItem data, int position);
    }

    /**
     * This two-argument constructor is the one layout inflation uses, so the banner can be
     * declared in XML.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        onBannerItemClickListener = listener;
    }

    /**
     * The listener that a tap on a page reaches, or null.
     */
    public OnBannerItemClickListener getOnBannerItemClickListener() {
        return onBannerItemClickListener;
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * Shows the adapter's items again after they changed.
     */
    public void notifyDataHasChanged() {
        // Without an adapter the call does nothing instead of throwing.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
