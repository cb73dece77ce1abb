/*
 * Connects the twelve view fields of a LoanDetailsActivity to views from its layout, and later
 * clears them. bind looks up each id in source through the finder, casts the found view to the
 * field's declared type and stores it on target. unbind sets the same twelve fields back to null,
 * so the activity no longer holds its views afterwards.
 */
package com.braverex.dd.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class LoanDetailsActivity$$ViewBinder<T extends LoanDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused: each lookup overwrites it just before its cast, so the two
    // lines for a field must stay together and in this order.
    View view;
    // Every lookup here is required: if the layout lacks the id, the finder fails at this point,
    // and the quoted description names the field in the error.
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'");
    view = finder.findRequiredView(source, R.id.rl_bottom, "field 'mRlBottom'");
    target.mRlBottom = finder.castView(view, R.id.rl_bottom, "field 'mRlBottom'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'mTvMoney'");
    target.mTvMoney = finder.castView(view, R.id.tv_money, "field 'mTvMoney'");
    view = finder.findRequiredView(source, R.id.tv_range, "field 'mTvRange'");
    target.mTvRange = finder.castView(view, R.id.tv_range, "field 'mTvRange'");
    view = finder.findRequiredView(source, R.id.tv_radio, "field 'mTvRadio'");
    target.mTvRadio = finder.castView(view, R.id.tv_radio, "field 'mTvRadio'");
    view = finder.findRequiredView(source, R.id.et_money, "field 'mEtMoney'");
    target.mEtMoney = finder.castView(view, R.id.et_money, "field 'mEtMoney'");
    view = finder.findRequiredView(source, R.id.tv4, "field 'mTv4'");
    target.mTv4 = finder.castView(view, R.id.tv4, "field 'mTv4'");
    view = finder.findRequiredView(source, R.id.tv_term, "field 'mTvTerm'");
    target.mTvTerm = finder.castView(view, R.id.tv_term, "field 'mTvTerm'");
    view = finder.findRequiredView(source, R.id.tv_payment_money, "field 'mTvPaymentMoney'");
    target.mTvPaymentMoney = finder.castView(view, R.id.tv_payment_money, "field 'mTvPaymentMoney'");
    view = finder.findRequiredView(source, R.id.tv_apply_point, "field 'mTvApplyPoint'");
    target.mTvApplyPoint = finder.castView(view, R.id.tv_apply_point, "field 'mTvApplyPoint'");
    view = finder.findRequiredView(source, R.id.tv_apply_require, "field 'mTvApplyRequire'");
    target.mTvApplyRequire = finder.castView(view, R.id.tv_apply_require, "field 'mTvApplyRequire'");
    view = finder.findRequiredView(source, R.id.ll_container, "field 'mLlContainer'");
    target.mLlContainer = finder.castView(view, R.id.ll_container, "field 'mLlContainer'");
  }

  /**
   * Must null exactly the fields that bind assigned; a field added to bind without a matching line
   * here stays referenced after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mBtSure = null;
    target.mRlBottom = null;
    target.mTvMoney = null;
    target.mTvRange = null;
    target.mTvRadio = null;
    target.mEtMoney = null;
    target.mTv4 = null;
    target.mTvTerm = null;
    target.mTvPaymentMoney = null;
    target.mTvApplyPoint = null;
    target.mTvApplyRequire = null;
    target.mLlContainer = null;
  }
}
