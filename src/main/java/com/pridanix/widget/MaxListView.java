/*
 * Caps a ListView's height: once a positive height is set, every measure pass is limited to it,
 * and otherwise measuring is left to ListView.
 */
package com.pridanix.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that grows with its rows up to a set height.
 */
public class MaxListView extends ListView {

    private int listViewHeight = -1;

    public MaxListView(Context context) {
        super(context);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > 0) {
            // The parent's spec is replaced, so a cap of 600 gives AT_MOST 600 even if the parent
            // offered exactly 200, and a short list still measures to its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
