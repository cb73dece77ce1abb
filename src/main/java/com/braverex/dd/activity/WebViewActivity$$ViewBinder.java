/*
 * Looks up the four views that WebViewActivity needs in the inflated layout and stores them in the
 * activity's fields. It clears those fields again on unbind. Each bind step finds the view by id,
 * then casts it to the field's declared type.
 */
package com.braverex.dd.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name identifies which
    // binding broke, so a layout missing any of these ids stops the activity from starting.
    view = finder.findRequiredView(source, R.id.ll_back, "field 'mLlBack'");
    target.mLlBack = finder.castView(view, R.id.ll_back, "field 'mLlBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar1'");
    target.mProgressBar1 = finder.castView(view, R.id.progressBar1, "field 'mProgressBar1'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebview'");
    target.mWebview = finder.castView(view, R.id.webview, "field 'mWebview'");
  }

  @Override public void unbind(T target) {
    // Nulling every field on unbind lets the activity drop its references to the views.
    target.mLlBack = null;
    target.mTvTitle = null;
    target.mProgressBar1 = null;
    target.mWebview = null;
  }
}
