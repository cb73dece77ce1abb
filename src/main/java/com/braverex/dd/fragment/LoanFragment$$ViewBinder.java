/*
 * Fills six view fields of a LoanFragment from the views with the matching ids in source, and
 * clears them again on unbind. bind finds each id as a required view, then casts it to the field's
 * declared type; the quoted field name passed with it is the label used in the finder's messages.
 * unbind nulls the same six fields so the fragment holds no views after teardown.
 */
package com.braverex.dd.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class LoanFragment$$ViewBinder<T extends com.braverex.dd.fragment.LoanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshView'");
    target.mRefreshView = finder.castView(view, R.id.refresh_view, "field 'mRefreshView'");
    view = finder.findRequiredView(source, R.id.iv_location, "field 'mIvLocation'");
    target.mIvLocation = finder.castView(view, R.id.iv_location, "field 'mIvLocation'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mTvLocation'");
    target.mTvLocation = finder.castView(view, R.id.tv_location, "field 'mTvLocation'");
    view = finder.findRequiredView(source, R.id.iv_service, "field 'mIvService'");
    target.mIvService = finder.castView(view, R.id.iv_service, "field 'mIvService'");
    view = finder.findRequiredView(source, R.id.ll_line, "field 'mLlLine'");
    target.mLlLine = finder.castView(view, R.id.ll_line, "field 'mLlLine'");
    view = finder.findRequiredView(source, R.id.rl_title, "field 'mRlTitle'");
    target.mRlTitle = finder.castView(view, R.id.rl_title, "field 'mRlTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mRefreshView = null;
    target.mIvLocation = null;
    target.mTvLocation = null;
    target.mIvService = null;
    target.mLlLine = null;
    target.mRlTitle = null;
  }
}
