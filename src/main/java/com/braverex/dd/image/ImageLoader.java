/*
 * Loads an image from a URL into an ImageView with Glide, showing the empty_photo drawable while
 * loading and again if the load fails.
 */
package com.braverex.dd.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.braverex.dd.R;

/**
 * 加载图片
 */
public class ImageLoader {

    /**
     * Placeholder and error use the same drawable, so a failed load looks the same as one still in
     * progress.
     */
    private static int placeholderResId = R.drawable.empty_photo;
    private static int errorResId = R.drawable.empty_photo;

    public static void display(Context context,String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(placeholderResId)			//		设置占位图片
                .error(errorResId)				//	   	设置错误图片
                .into(imageView);
    }
}
