/*
 * Connects each view field of the register-code screen to its view in the layout. bind looks up
 * the view for every resource id, requires it to be present, and casts it to the field's type.
 * unbind clears the same seven fields so the screen stops holding its views.
 */
package com.braverex.dd.activity.login;

import android.view.View;

import butterknife.ButterKnife;

import com.braverex.dd.R;
import com.braverex.dd.view.VerificationCodeView;

/**
 * Finds and casts the views annotated with {@code Bind} from the activity.
 */
public class RegisterTwoActivity$$ViewBinder<T extends RegisterTwoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookup and cast run in pairs, one pair per field. The quoted field name is used only to
   * describe the error when a required id is missing from source or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_service, "field 'mIvService'");
    target.mIvService = finder.castView(view, R.id.iv_service, "field 'mIvService'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'");
    target.mTvPhone = finder.castView(view, R.id.tv_phone, "field 'mTvPhone'");
    view = finder.findRequiredView(source, R.id.ver_code, "field 'mVerCode'");
    target.mVerCode = finder.castView(view, R.id.ver_code, "field 'mVerCode'");
    view = finder.findRequiredView(source, R.id.main, "field 'mMain'");
    target.mMain = finder.castView(view, R.id.main, "field 'mMain'");
    view = finder.findRequiredView(source, R.id.tv_timer, "field 'mTvTimer'");
    target.mTvTimer = finder.castView(view, R.id.tv_timer, "field 'mTvTimer'");
    view = finder.findRequiredView(source, R.id.tv_type_name, "field 'mTvTypeName'");
    target.mTvTypeName = finder.castView(view, R.id.tv_type_name, "field 'mTvTypeName'");
    view = finder.findRequiredView(source, R.id.tv_type_name_english, "field 'mTvTypeNameEnglish'");
    target.mTvTypeNameEnglish = finder.castView(view, R.id.tv_type_name_english, "field 'mTvTypeNameEnglish'");
  }

  /**
   * Nulls exactly the fields that bind filled. After this the target must not use these views.
   */
  @Override public void unbind(T target) {
    target.mIvService = null;
    target.mTvPhone = null;
    target.mVerCode = null;
    target.mMain = null;
    target.mTvTimer = null;
    target.mTvTypeName = null;
    target.mTvTypeNameEnglish = null;
  }
}
