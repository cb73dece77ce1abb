/*
 * Connects HelpingResultActivity's confirm button field to the layout view bt_sure on bind, and
 * sets it back to null on unbind.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class HelpingResultActivity$$ViewBinder<T extends HelpingResultActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.mBtSure = finder.castView(finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'"), R.id.bt_sure, "field 'mBtSure'");
    }

    @Override
    public void unbind(T target) {
        target.mBtSure = null;
    }
}
