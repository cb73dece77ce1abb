/*
 * Copies the seven views of the record-details layout into the activity's fields by id, and clears
 * them again. bind looks each id up under source, casts it to the field's declared type and
 * assigns it. unbind sets every one of those fields back to null, so the activity keeps no view
 * references once unbound.
 */
package com.braverex.dd.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class RecordDetailsActivity$$ViewBinder<T extends RecordDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent under
    // source, so all seven ids must exist in that layout.
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete'");
    target.mIvDelete = finder.castView(view, R.id.iv_delete, "field 'mIvDelete'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'");
    target.mEtContent = finder.castView(view, R.id.et_content, "field 'mEtContent'");
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'mTvMoney'");
    target.mTvMoney = finder.castView(view, R.id.tv_money, "field 'mTvMoney'");
    view = finder.findRequiredView(source, R.id.tv_pay_type, "field 'mTvPayType'");
    target.mTvPayType = finder.castView(view, R.id.tv_pay_type, "field 'mTvPayType'");
    view = finder.findRequiredView(source, R.id.tv_pay_time, "field 'mTvPayTime'");
    target.mTvPayTime = finder.castView(view, R.id.tv_pay_time, "field 'mTvPayTime'");
    view = finder.findRequiredView(source, R.id.ll_container, "field 'mLlContainer'");
    target.mLlContainer = finder.castView(view, R.id.ll_container, "field 'mLlContainer'");
  }

  @Override public void unbind(T target) {
    target.mIvDelete = null;
    target.mEtContent = null;
    target.mBtSure = null;
    target.mTvMoney = null;
    target.mTvPayType = null;
    target.mTvPayTime = null;
    target.mLlContainer = null;
  }
}
