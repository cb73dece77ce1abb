/*
 * Connects HelpingActivity's feedback text field and submit button to the layout views et_content
 * and bt_sure on bind, and sets both fields back to null on unbind.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class HelpingActivity$$ViewBinder<T extends HelpingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.mEtContent = finder.castView(finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'"), R.id.et_content, "field 'mEtContent'");
        target.mBtSure = finder.castView(finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'"), R.id.bt_sure, "field 'mBtSure'");
    }

    @Override
    public void unbind(T target) {
        target.mEtContent = null;
        target.mBtSure = null;
    }
}
