/*
 * A ViewPager with only the two standard constructors, the second being the one layout inflation
 * uses.
 */
package com.braverex.dd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页底部的图片轮播
 */
public class LqcViewPager extends ViewPager {

    public LqcViewPager(Context context) {
        super(context);
    }

    public LqcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
