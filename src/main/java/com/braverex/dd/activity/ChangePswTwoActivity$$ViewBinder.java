/*
 * Connects ChangePswTwoActivity's phone label, password visibility icon, password input and
 * confirm button fields to the layout views tv_phone, iv_psw_hint, et_psw and bt_sure.
 * findRequiredView fails if any of them is absent, and unbind sets all four fields back to null,
 * releasing the views.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class ChangePswTwoActivity$$ViewBinder<T extends ChangePswTwoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.mTvPhone = finder.castView(finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'"), R.id.tv_phone, "field 'mTvPhone'");
        target.mIvPswHint = finder.castView(finder.findRequiredView(source, R.id.iv_psw_hint, "field 'mIvPswHint'"), R.id.iv_psw_hint, "field 'mIvPswHint'");
        target.mEtPsw = finder.castView(finder.findRequiredView(source, R.id.et_psw, "field 'mEtPsw'"), R.id.et_psw, "field 'mEtPsw'");
        target.mBtSure = finder.castView(finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'"), R.id.bt_sure, "field 'mBtSure'");
    }

    @Override
    public void unbind(T target) {
        target.mTvPhone = null;
        target.mIvPswHint = null;
        target.mEtPsw = null;
        target.mBtSure = null;
    }
}
