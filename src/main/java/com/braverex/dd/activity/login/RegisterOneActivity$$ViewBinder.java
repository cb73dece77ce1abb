/*
 * Connects a RegisterOneActivity's nine view fields to the views with matching ids, and
 * disconnects them again. bind looks each id up in source and casts the found view into the
 * matching field of target. unbind sets the same nine fields back to null, so the activity no
 * longer holds its views.
 */
package com.braverex.dd.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.braverex.dd.R;

public class RegisterOneActivity$$ViewBinder<T extends RegisterOneActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. When an id is missing from source, the lookup fails and its message
    // carries the quoted field name from the last argument, so the layout must contain all nine
    // ids.
    view = finder.findRequiredView(source, R.id.iv_service, "field 'mIvService'");
    target.mIvService = finder.castView(view, R.id.iv_service, "field 'mIvService'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'");
    target.mTvPhone = finder.castView(view, R.id.tv_phone, "field 'mTvPhone'");
    view = finder.findRequiredView(source, R.id.iv_psw_hint, "field 'mIvPswHint'");
    target.mIvPswHint = finder.castView(view, R.id.iv_psw_hint, "field 'mIvPswHint'");
    view = finder.findRequiredView(source, R.id.et_psw, "field 'mEtPsw'");
    target.mEtPsw = finder.castView(view, R.id.et_psw, "field 'mEtPsw'");
    view = finder.findRequiredView(source, R.id.tv_complete, "field 'mTvComplete'");
    target.mTvComplete = finder.castView(view, R.id.tv_complete, "field 'mTvComplete'");
    view = finder.findRequiredView(source, R.id.tv_type_name, "field 'mTvTypeName'");
    target.mTvTypeName = finder.castView(view, R.id.tv_type_name, "field 'mTvTypeName'");
    view = finder.findRequiredView(source, R.id.tv_type_name_english, "field 'mTvTypeNameEnglish'");
    target.mTvTypeNameEnglish = finder.castView(view, R.id.tv_type_name_english, "field 'mTvTypeNameEnglish'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'mTvType'");
    target.mTvType = finder.castView(view, R.id.tv_type, "field 'mTvType'");
    view = finder.findRequiredView(source, R.id.tv_protocol, "field 'mTvProtocol'");
    target.mTvProtocol = finder.castView(view, R.id.tv_protocol, "field 'mTvProtocol'");
  }

  @Override public void unbind(T target) {
    // Nulls exactly the fields that bind filled, so any field added to bind must be cleared here
    // too.
    target.mIvService = null;
    target.mTvPhone = null;
    target.mIvPswHint = null;
    target.mEtPsw = null;
    target.mTvComplete = null;
    target.mTvTypeName = null;
    target.mTvTypeNameEnglish = null;
    target.mTvType = null;
    target.mTvProtocol = null;
  }
}
