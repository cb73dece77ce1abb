/*
 * Turns off lazy loading, so initData and the immersion bar are set up as soon as the view is
 * created.
 */
package com.braverex.dd.base;

public abstract class BaseNoLazyFragment extends BaseLazyFragment {
    @Override
    protected boolean isLazyEnabled() {
        return false;
    }
}
