/*
 * Copies the seventeen views of the new-record form into the activity's fields by id, and clears
 * them again. bind looks each id up under source, casts it to the field's declared type and
 * assigns it. unbind nulls every one of those same fields, so nothing in the form stays referenced
 * after unbinding.
 */
package com.braverex.dd.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class RecordOneAccountActivity$$ViewBinder<T extends RecordOneAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing under source,
    // and castView rejects a view whose type does not fit the field. The layout must therefore
    // hold all seventeen ids with matching view types.
    view = finder.findRequiredView(source, R.id.et_plat_name, "field 'mEtPlatName'");
    target.mEtPlatName = finder.castView(view, R.id.et_plat_name, "field 'mEtPlatName'");
    view = finder.findRequiredView(source, R.id.et_one_time_money, "field 'mEtOneTimeMoney'");
    target.mEtOneTimeMoney = finder.castView(view, R.id.et_one_time_money, "field 'mEtOneTimeMoney'");
    view = finder.findRequiredView(source, R.id.tv_one_pay_time, "field 'mTvOnePayTime'");
    target.mTvOnePayTime = finder.castView(view, R.id.tv_one_pay_time, "field 'mTvOnePayTime'");
    view = finder.findRequiredView(source, R.id.ll_one_time_pay, "field 'mLlOneTimePay'");
    target.mLlOneTimePay = finder.castView(view, R.id.ll_one_time_pay, "field 'mLlOneTimePay'");
    view = finder.findRequiredView(source, R.id.tv_month_term, "field 'mTvMonthTerm'");
    target.mTvMonthTerm = finder.castView(view, R.id.tv_month_term, "field 'mTvMonthTerm'");
    view = finder.findRequiredView(source, R.id.tv_month_give_time, "field 'mTvMonthGiveTime'");
    target.mTvMonthGiveTime = finder.castView(view, R.id.tv_month_give_time, "field 'mTvMonthGiveTime'");
    view = finder.findRequiredView(source, R.id.tv_money_pay_time, "field 'mTvMoneyPayTime'");
    target.mTvMoneyPayTime = finder.castView(view, R.id.tv_money_pay_time, "field 'mTvMoneyPayTime'");
    view = finder.findRequiredView(source, R.id.et_month_pay_money, "field 'mEtMonthPayMoney'");
    target.mEtMonthPayMoney = finder.castView(view, R.id.et_month_pay_money, "field 'mEtMonthPayMoney'");
    view = finder.findRequiredView(source, R.id.ll_month_pay, "field 'mLlMonthPay'");
    target.mLlMonthPay = finder.castView(view, R.id.ll_month_pay, "field 'mLlMonthPay'");
    // bt_sure is the same id the record-details binder uses; each binder only searches under the
    // source it is given, so the two never collide.
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'");
    // The two radio buttons and their group are bound as separate fields; the activity listens for
    // changes on the group.
    view = finder.findRequiredView(source, R.id.radio1, "field 'mRadio1'");
    target.mRadio1 = finder.castView(view, R.id.radio1, "field 'mRadio1'");
    view = finder.findRequiredView(source, R.id.radio2, "field 'mRadio2'");
    target.mRadio2 = finder.castView(view, R.id.radio2, "field 'mRadio2'");
    view = finder.findRequiredView(source, R.id.radio_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radio_group, "field 'mRadioGroup'");
    // These four rows are the tap targets that open the pickers. The text views bound above are
    // where the pickers write what was chosen.
    view = finder.findRequiredView(source, R.id.rl_one_pay_time, "field 'mRlOnePayTime'");
    target.mRlOnePayTime = finder.castView(view, R.id.rl_one_pay_time, "field 'mRlOnePayTime'");
    view = finder.findRequiredView(source, R.id.rl_month_loan_term, "field 'mRlMonthLoanTerm'");
    target.mRlMonthLoanTerm = finder.castView(view, R.id.rl_month_loan_term, "field 'mRlMonthLoanTerm'");
    view = finder.findRequiredView(source, R.id.rl_month_give_term, "field 'mRlMonthGiveTerm'");
    target.mRlMonthGiveTerm = finder.castView(view, R.id.rl_month_give_term, "field 'mRlMonthGiveTerm'");
    view = finder.findRequiredView(source, R.id.rl_month_pay_term, "field 'mRlMonthPayTerm'");
    target.mRlMonthPayTerm = finder.castView(view, R.id.rl_month_pay_term, "field 'mRlMonthPayTerm'");
  }

  /**
   * Nulls the same seventeen fields that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.mEtPlatName = null;
    target.mEtOneTimeMoney = null;
    target.mTvOnePayTime = null;
    target.mLlOneTimePay = null;
    target.mTvMonthTerm = null;
    target.mTvMonthGiveTime = null;
    target.mTvMoneyPayTime = null;
    target.mEtMonthPayMoney = null;
    target.mLlMonthPay = null;
    target.mBtSure = null;
    target.mRadio1 = null;
    target.mRadio2 = null;
    target.mRadioGroup = null;
    target.mRlOnePayTime = null;
    target.mRlMonthLoanTerm = null;
    target.mRlMonthGiveTerm = null;
    target.mRlMonthPayTerm = null;
  }
}
