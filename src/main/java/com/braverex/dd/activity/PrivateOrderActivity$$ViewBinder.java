/*
 * Binds PrivateOrderActivity's single button field, mBtSure, to the required bt_sure view, and
 * sets it back to null on unbind.
 */
package com.braverex.dd.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class PrivateOrderActivity$$ViewBinder<T extends PrivateOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'");
  }

  @Override
  public void unbind(T target) {
    target.mBtSure = null;
  }
}
