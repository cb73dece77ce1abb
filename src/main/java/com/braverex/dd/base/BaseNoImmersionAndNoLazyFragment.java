/*
 * Fragment base that runs initData directly in onViewCreated and never builds an immersion bar.
 */
package com.braverex.dd.base;

public abstract class BaseNoImmersionAndNoLazyFragment extends BaseNoLazyFragment {
    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }
}
