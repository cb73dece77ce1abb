/*
 * Binds SettingActivity's four settings views. bind looks up each required view by id in the
 * source and casts it into the matching field. unbind sets the same four fields back to null.
 */
package com.braverex.dd.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.rl_change_psw, "field 'mRlChangePsw'");
    target.mRlChangePsw = finder.castView(view, R.id.rl_change_psw, "field 'mRlChangePsw'");
    view = finder.findRequiredView(source, R.id.rl_private_protocol, "field 'mRlPrivateProtocol'");
    target.mRlPrivateProtocol = finder.castView(view, R.id.rl_private_protocol, "field 'mRlPrivateProtocol'");
    view = finder.findRequiredView(source, R.id.rl_clear_cache, "field 'mRlClearCache'");
    target.mRlClearCache = finder.castView(view, R.id.rl_clear_cache, "field 'mRlClearCache'");
    view = finder.findRequiredView(source, R.id.bt_out_login, "field 'mBtOutLogin'");
    target.mBtOutLogin = finder.castView(view, R.id.bt_out_login, "field 'mBtOutLogin'");
  }

  /**
   * After this runs, the activity's view fields are null, so nothing may touch them until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.mRlChangePsw = null;
    target.mRlPrivateProtocol = null;
    target.mRlClearCache = null;
    target.mBtOutLogin = null;
  }
}
