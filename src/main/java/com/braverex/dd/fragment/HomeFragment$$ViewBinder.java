/*
 * Binds the home screen's title bar, pull-to-refresh wrapper and list from an inflated layout onto
 * HomeFragment's fields, and clears them again. bind runs once per inflated layout, before the
 * fragment touches any of these fields, and unbind is its counterpart.
 */
package com.braverex.dd.fragment;

import android.view.View;

import com.braverex.dd.R;

public class HomeFragment$$ViewBinder<T extends com.braverex.dd.fragment.HomeFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source, then cast to the field's declared type. The quoted field
   * name only feeds the error message that ButterKnife raises when an id is absent or has the
   * wrong type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.recyclerview, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwiperefreshlayout'");
    target.mSwiperefreshlayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwiperefreshlayout'");
    view = finder.findRequiredView(source, R.id.iv_location, "field 'mIvLocation'");
    target.mIvLocation = finder.castView(view, R.id.iv_location, "field 'mIvLocation'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mTvLocation'");
    target.mTvLocation = finder.castView(view, R.id.tv_location, "field 'mTvLocation'");
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'mTvTitleName'");
    target.mTvTitleName = finder.castView(view, R.id.tv_title_name, "field 'mTvTitleName'");
    view = finder.findRequiredView(source, R.id.iv_service, "field 'mIvService'");
    target.mIvService = finder.castView(view, R.id.iv_service, "field 'mIvService'");
    view = finder.findRequiredView(source, R.id.rl_title, "field 'mRlTitle'");
    target.mRlTitle = finder.castView(view, R.id.rl_title, "field 'mRlTitle'");
    view = finder.findRequiredView(source, R.id.ll_line, "field 'mLlLine'");
    target.mLlLine = finder.castView(view, R.id.ll_line, "field 'mLlLine'");
  }

  /**
   * Nulls every field set in bind so the fragment keeps no references to views it no longer shows.
   * HomeFragment's null checks on mSwiperefreshlayout guard against callbacks that arrive after
   * this.
   */
  @Override public void unbind(T target) {
    target.mRecyclerview = null;
    target.mSwiperefreshlayout = null;
    target.mIvLocation = null;
    target.mTvLocation = null;
    target.mTvTitleName = null;
    target.mIvService = null;
    target.mRlTitle = null;
    target.mLlLine = null;
  }
}
