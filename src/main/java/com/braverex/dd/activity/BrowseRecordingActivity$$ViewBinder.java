/*
 * Connects BrowseRecordingActivity's refresh view field to the layout view with id refresh_view on
 * bind. On unbind it clears that field, so the activity no longer holds the view.
 */
package com.braverex.dd.activity;

import butterknife.ButterKnife;

import com.braverex.dd.R;

public class BrowseRecordingActivity$$ViewBinder<T extends BrowseRecordingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.mRefreshView = finder.castView(finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshView'"), R.id.refresh_view, "field 'mRefreshView'");
    }

    @Override
    public void unbind(T target) {
        target.mRefreshView = null;
    }
}
