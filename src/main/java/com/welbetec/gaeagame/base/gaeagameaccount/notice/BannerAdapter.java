/*
 * Supplies a Banner with one ImageView page per BannerItem, built on demand in instantiateItem and
 * removed again in destroyItem. Each page first shows the item's resource image. It swaps in the
 * loaded bitmap when the image utility calls back, posting to the view so the swap runs on the
 * view's thread. A tap looks up the banner's listener at the moment of the click.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.view.Banner;

import java.util.List;

/**
 * The pages of a Banner: each item's picture, with its placeholder until the picture is loaded
 * from the caches or the network. A tap reaches the banner's item listener.
 */
public class BannerAdapter extends PagerAdapter {
    private final List<BannerItem> bannerItemList;

    public BannerAdapter(List<BannerItem> bannerItemList) {
        this.bannerItemList = bannerItemList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of throwing.
        return bannerItemList == null ? 0 : bannerItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final BannerItem item = bannerItemList.get(position);
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(item.getImageResouceId());
        GaeaGameImageUtil.getInstance().getLocalImage(item.getImageURL(),
                (url, bitmap) -> imageView.post(() -> imageView.setImageBitmap(bitmap)));
        imageView.setOnClickListener(v -> {
            // The listener is read on every click, not when the page is built, so a listener set
            // later still applies. The container must be a Banner, or this cast throws
            // ClassCastException.
            Banner.OnBannerItemClickListener listener = ((Banner) container).getOnBannerItemClickListener();
            if (listener != null) {
                listener.onBannerItemClick(item, position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
