/*
 * Binds the phone input, the continue button and the root layout of LoginOneActivity to its
 * fields, and clears them on unbind. Each view is looked up by id and cast to the field type, and
 * any missing id stops the bind.
 */
package com.braverex.dd.activity.login;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class LoginOneActivity$$ViewBinder<T extends LoginOneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.tv_continue, "field 'mTvContinue'");
    target.mTvContinue = finder.castView(view, R.id.tv_continue, "field 'mTvContinue'");
    view = finder.findRequiredView(source, R.id.main, "field 'mMain'");
    target.mMain = finder.castView(view, R.id.main, "field 'mMain'");
  }

  @Override public void unbind(T target) {
    // After unbind the activity holds none of these three views.
    target.mEtPhone = null;
    target.mTvContinue = null;
    target.mMain = null;
  }
}
