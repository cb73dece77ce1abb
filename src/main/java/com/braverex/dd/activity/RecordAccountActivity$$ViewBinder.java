/*
 * Binds RecordAccountActivity's refresh list, confirm button, back area and title bar to its
 * fields, and nulls them on unbind. A missing or wrongly typed view makes ButterKnife fail with
 * the quoted field description.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;
import com.example.refreshview.CustomRefreshView;

public class RecordAccountActivity$$ViewBinder<T extends RecordAccountActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mRefreshView = finder.castView(finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshView'"), R.id.refresh_view, "field 'mRefreshView'");
        target.mBtSure = finder.castView(finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure'"), R.id.bt_sure, "field 'mBtSure'");
        target.mLlBack = finder.castView(finder.findRequiredView( source, R.id.ll_back, "field 'mLlBack'"), R.id.ll_back, "field 'mLlBack'");
        target.mRlTitle = finder.castView(finder.findRequiredView( source, R.id.rl_title, "field 'mRlTitle'"), R.id.rl_title, "field 'mRlTitle'");
    }

    @Override
    public void unbind(T target) {
        target.mRefreshView = null;
        target.mBtSure = null;
        target.mLlBack = null;
        target.mRlTitle = null;
    }
}
