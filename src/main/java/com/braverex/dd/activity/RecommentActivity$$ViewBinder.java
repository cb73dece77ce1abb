/*
 * Binds the RecommentActivity form views to the activity's fields and clears them again. bind()
 * looks up each view by id in the given source, casts it to the field's type and stores it on the
 * target. Any view that is absent or of the wrong type makes ButterKnife fail with the quoted
 * field description. unbind() nulls the same fourteen fields, so the activity no longer holds the
 * views.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class RecommentActivity$$ViewBinder<T extends RecommentActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mEtName = finder.castView(finder.findRequiredView( source, R.id.et_name, "field 'mEtName'"), R.id.et_name, "field 'mEtName'");
        target.mEtIdNum = finder.castView(finder.findRequiredView( source, R.id.et_id_num, "field 'mEtIdNum'"), R.id.et_id_num, "field 'mEtIdNum'");
        target.mEtZhima = finder.castView(finder.findRequiredView( source, R.id.et_zhima, "field 'mEtZhima'"), R.id.et_zhima, "field 'mEtZhima'");
        target.mTvEducationLevel = finder.castView(finder.findRequiredView( source, R.id.tv_education_level, "field 'mTvEducationLevel'"), R.id.tv_education_level, "field 'mTvEducationLevel'");
        target.mTvMoney = finder.castView(finder.findRequiredView( source, R.id.tv_money, "field 'mTvMoney'"), R.id.tv_money, "field 'mTvMoney'");
        target.mTvTerm = finder.castView(finder.findRequiredView( source, R.id.tv_term, "field 'mTvTerm'"), R.id.tv_term, "field 'mTvTerm'");
        target.mBtSure = finder.castView(finder.findRequiredView( source, R.id.bt_sure, "field 'mBtSure'"), R.id.bt_sure, "field 'mBtSure'");
        target.mTvProtocol = finder.castView(finder.findRequiredView( source, R.id.tv_protocol, "field 'mTvProtocol'"), R.id.tv_protocol, "field 'mTvProtocol'");
        // The six checkboxes are bound here too, because submitApplication reads their checked
        // state and text to build the labels parameter.
        target.mCheckbox1 = finder.castView(finder.findRequiredView(source, R.id.checkbox1, "field 'mCheckbox1'"), R.id.checkbox1, "field 'mCheckbox1'");
        target.mCheckbox2 = finder.castView(finder.findRequiredView(source, R.id.checkbox2, "field 'mCheckbox2'"), R.id.checkbox2, "field 'mCheckbox2'");
        target.mCheckbox3 = finder.castView(finder.findRequiredView(source, R.id.checkbox3, "field 'mCheckbox3'"), R.id.checkbox3, "field 'mCheckbox3'");
        target.mCheckbox4 = finder.castView(finder.findRequiredView(source, R.id.checkbox4, "field 'mCheckbox4'"), R.id.checkbox4, "field 'mCheckbox4'");
        target.mCheckbox5 = finder.castView(finder.findRequiredView(source, R.id.checkbox5, "field 'mCheckbox5'"), R.id.checkbox5, "field 'mCheckbox5'");
        target.mCheckbox6 = finder.castView(finder.findRequiredView(source, R.id.checkbox6, "field 'mCheckbox6'"), R.id.checkbox6, "field 'mCheckbox6'");
    }

    @Override
    public void unbind(T target) {
        target.mEtName = null;
        target.mEtIdNum = null;
        target.mEtZhima = null;
        target.mTvEducationLevel = null;
        target.mTvMoney = null;
        target.mTvTerm = null;
        target.mBtSure = null;
        target.mTvProtocol = null;
        target.mCheckbox1 = null;
        target.mCheckbox2 = null;
        target.mCheckbox3 = null;
        target.mCheckbox4 = null;
        target.mCheckbox5 = null;
        target.mCheckbox6 = null;
    }
}
