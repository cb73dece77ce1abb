/*
 * Connects a RegisterSuccessActivity's confirm button, protocol text and back container to their
 * views by id; unbind sets the three fields back to null.
 */
package com.braverex.dd.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.braverex.dd.R;

public class RegisterSuccessActivity$$ViewBinder<T extends RegisterSuccessActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Each view must exist in source; a missing id fails the lookup, and the message carries the
    // quoted field name.
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'");
    view = finder.findRequiredView(source, R.id.tv_protocol, "field 'mTvProtocol'");
    target.mTvProtocol = finder.castView(view, R.id.tv_protocol, "field 'mTvProtocol'");
    view = finder.findRequiredView(source, R.id.ll_back, "field 'mLlBack'");
    target.mLlBack = finder.castView(view, R.id.ll_back, "field 'mLlBack'");
  }

  /**
   * Clears the same three fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.mBtSure = null;
    target.mTvProtocol = null;
    target.mLlBack = null;
  }
}
