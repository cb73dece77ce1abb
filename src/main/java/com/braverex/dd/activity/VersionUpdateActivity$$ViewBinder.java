/*
 * Binds the nine views of the update dialog into VersionUpdateActivity's fields. bind requires
 * each id to exist in the source and casts the found view to the field's type. unbind sets all
 * nine fields back to null. VersionUpdateActivity binds right after setContentView, so these
 * fields are usable from initDialog onward.
 */
package com.braverex.dd.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class VersionUpdateActivity$$ViewBinder<T extends VersionUpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.iv_dismiss, "field 'mIvDismiss'");
    target.mIvDismiss = finder.castView(view, R.id.iv_dismiss, "field 'mIvDismiss'");
    view = finder.findRequiredView(source, R.id.ll_dismiss, "field 'mLlDismiss'");
    target.mLlDismiss = finder.castView(view, R.id.ll_dismiss, "field 'mLlDismiss'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.tv_content, "field 'mTvContent'");
    // A TextView that the activity makes visible only for forced updates.
    view = finder.findRequiredView(source, R.id.update_must, "field 'mUpdateMust'");
    target.mUpdateMust = finder.castView(view, R.id.update_must, "field 'mUpdateMust'");
    // The bar the activity reveals when a download starts and fills with percentage messages.
    view = finder.findRequiredView(source, R.id.update_progressbar, "field 'mUpdateProgressbar'");
    target.mUpdateProgressbar = finder.castView(view, R.id.update_progressbar, "field 'mUpdateProgressbar'");
    view = finder.findRequiredView(source, R.id.bt_left, "field 'mBtLeft'");
    target.mBtLeft = finder.castView(view, R.id.bt_left, "field 'mBtLeft'");
    view = finder.findRequiredView(source, R.id.bt_right, "field 'mBtRight'");
    target.mBtRight = finder.castView(view, R.id.bt_right, "field 'mBtRight'");
    view = finder.findRequiredView(source, R.id.dialog_root, "field 'mDialogRoot'");
    target.mDialogRoot = finder.castView(view, R.id.dialog_root, "field 'mDialogRoot'");
  }

  /**
   * After this, every bound field in the activity is null, so handlers that touch them must not
   * run later.
   */
  @Override public void unbind(T target) {
    target.mIvDismiss = null;
    target.mLlDismiss = null;
    target.mTvTitle = null;
    target.mTvContent = null;
    target.mUpdateMust = null;
    target.mUpdateProgressbar = null;
    target.mBtLeft = null;
    target.mBtRight = null;
    target.mDialogRoot = null;
  }
}
