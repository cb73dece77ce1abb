/*
 * Generic row holder that looks up child views of its item by id, as used by BrowseRecordAdapter.
 */
package com.braverex.dd.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int resId) {
        return itemView.findViewById(resId);
    }

    public void setTextById(int id, String text) {
        View view = findView(id);
        // Ids that are absent or not TextViews are skipped, so no text is set for them.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
