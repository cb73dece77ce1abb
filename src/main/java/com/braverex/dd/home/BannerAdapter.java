/*
 * Serves a ViewPager with one full-size image per page, cycling through a list of image URLs so
 * pages repeat without end. Each page is a new ImageView loaded through ImageLoader and added to
 * the pager, and destroyItem removes it again. A click reports the URL index to the
 * OnBannerClickListener.
 */
package com.braverex.dd.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.braverex.dd.image.ImageLoader;

import java.util.List;

/**
 * 功能：图片轮播的Adapter
 */

public class BannerAdapter extends PagerAdapter {

    private Context context;

    List<String> imageUrls;

    private OnBannerClickListener listener;

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public BannerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // The count is effectively endless so the pager can keep scrolling. Real pages come from
        // the position modulo the URL count. Without URLs there is no page.
        return imageUrls.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // matches each page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Maps the virtual page to a real URL; with three URLs, position 7 gives index 1.
        final int index = position % imageUrls.size();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置图片
        ImageLoader.display(context.getApplicationContext(), imageUrls.get(index), imageView);
        ((ViewPager) container).addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Reports the URL index, not the pager position.
                    listener.onBannerClick(index);
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);

    }

    public interface OnBannerClickListener {
        public void onBannerClick(int position);
    }
}
