/*
 * Assigns each of LoginTwoActivity's seven @Bind view fields from the layout by resource id, and
 * sets all seven back to null on unbind, so the views are reachable through those fields only
 * between the two calls.
 */
package com.braverex.dd.activity.login;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class LoginTwoActivity$$ViewBinder<T extends LoginTwoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so a layout that lacks one of these ids fails
     * binding with a message naming the field, and castView converts the found view to the field's
     * declared type.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mIvService = finder.castView(finder.findRequiredView(source, R.id.iv_service, "field 'mIvService'"), R.id.iv_service, "field 'mIvService'");
        target.mEtPhone = finder.castView(finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'"), R.id.et_phone, "field 'mEtPhone'");
        target.mEtPsw = finder.castView(finder.findRequiredView(source, R.id.et_psw, "field 'mEtPsw'"), R.id.et_psw, "field 'mEtPsw'");
        target.mTvContinue = finder.castView(finder.findRequiredView(source, R.id.tv_continue, "field 'mTvContinue'"), R.id.tv_continue, "field 'mTvContinue'");
        target.mMain = finder.castView(finder.findRequiredView(source, R.id.main, "field 'mMain'"), R.id.main, "field 'mMain'");
        target.mTvForgetPsw = finder.castView(finder.findRequiredView(source, R.id.tv_forget_psw, "field 'mTvForgetPsw'"), R.id.tv_forget_psw, "field 'mTvForgetPsw'");
        target.mLlBack = finder.castView(finder.findRequiredView(source, R.id.ll_back, "field 'mLlBack'"), R.id.ll_back, "field 'mLlBack'");
    }

    /**
     * Mirrors bind field for field, so a field added to bind needs clearing here too.
     */
    @Override public void unbind(T target) {
        target.mIvService = null;
        target.mEtPhone = null;
        target.mEtPsw = null;
        target.mTvContinue = null;
        target.mMain = null;
        target.mTvForgetPsw = null;
        target.mLlBack = null;
    }
}
