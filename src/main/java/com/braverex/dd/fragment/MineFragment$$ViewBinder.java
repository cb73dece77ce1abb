/*
 * Fills nine view fields of a MineFragment from the views with the matching ids in source, and
 * nulls them on unbind. Each lookup goes through findRequiredView, and castView converts the found
 * view to the field's declared type. The quoted field name is the label the finder uses in its
 * messages.
 */
package com.braverex.dd.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class MineFragment$$ViewBinder<T extends com.braverex.dd.fragment.MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // None of the nine lookups is optional, so a layout that lacks one of these ids makes
    // findRequiredView fail, and the fields after it stay unset.
    View view;
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'mIvPhoto'");
    target.mIvPhoto = finder.castView(view, R.id.iv_photo, "field 'mIvPhoto'");
    view = finder.findRequiredView(source, R.id.iv_login, "field 'mIvLogin'");
    target.mIvLogin = finder.castView(view, R.id.iv_login, "field 'mIvLogin'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'");
    target.mTvPhone = finder.castView(view, R.id.tv_phone, "field 'mTvPhone'");
    view = finder.findRequiredView(source, R.id.tv_net_dai_recording, "field 'mTvNetDaiRecording'");
    target.mTvNetDaiRecording = finder.castView(view, R.id.tv_net_dai_recording, "field 'mTvNetDaiRecording'");
    view = finder.findRequiredView(source, R.id.tv_browse_recording, "field 'mTvBrowseRecording'");
    target.mTvBrowseRecording = finder.castView(view, R.id.tv_browse_recording, "field 'mTvBrowseRecording'");
    view = finder.findRequiredView(source, R.id.tv_private, "field 'mTvPrivate'");
    target.mTvPrivate = finder.castView(view, R.id.tv_private, "field 'mTvPrivate'");
    view = finder.findRequiredView(source, R.id.tv_service, "field 'mTvService'");
    target.mTvService = finder.castView(view, R.id.tv_service, "field 'mTvService'");
    view = finder.findRequiredView(source, R.id.tv_helping, "field 'mTvHelping'");
    target.mTvHelping = finder.castView(view, R.id.tv_helping, "field 'mTvHelping'");
    view = finder.findRequiredView(source, R.id.tv_setting, "field 'mTvSetting'");
    target.mTvSetting = finder.castView(view, R.id.tv_setting, "field 'mTvSetting'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the nine fields that bind set, so the fragment keeps no view references after
    // unbinding.
    target.mIvPhoto = null;
    target.mIvLogin = null;
    target.mTvPhone = null;
    target.mTvNetDaiRecording = null;
    target.mTvBrowseRecording = null;
    target.mTvPrivate = null;
    target.mTvService = null;
    target.mTvHelping = null;
    target.mTvSetting = null;
  }
}
