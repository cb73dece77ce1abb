/*
 * Connects ChangePswOneActivity's phone label, code input and timer label fields to the layout
 * views tv_phone, ver_code and tv_timer. findRequiredView fails if any of them is absent, and
 * unbind sets all three fields back to null.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class ChangePswOneActivity$$ViewBinder<T extends ChangePswOneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.mTvPhone = finder.castView(finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'"), R.id.tv_phone, "field 'mTvPhone'");
        target.mVerCode = finder.castView(finder.findRequiredView(source, R.id.ver_code, "field 'mVerCode'"), R.id.ver_code, "field 'mVerCode'");
        target.mTvTimer = finder.castView(finder.findRequiredView(source, R.id.tv_timer, "field 'mTvTimer'"), R.id.tv_timer, "field 'mTvTimer'");
    }

    @Override
    public void unbind(T target) {
        target.mTvPhone = null;
        target.mVerCode = null;
        target.mTvTimer = null;
    }
}
