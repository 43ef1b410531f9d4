package com.app.zorooms.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, is as tall as all its rows, so it can sit inside a scrolling
 * parent or a dialog without scrolling itself.
 */
public class ExtendedHeightListView extends ListView {

    private boolean expanded;

    public ExtendedHeightListView(Context context) {
        super(context);
    }

    public ExtendedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    /**
     * Expanded, the list measures to the height of all its rows unless its parent fixes an exact
     * height (as a height animation does).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The largest AT_MOST size a spec can carry lets the list measure every row.
            int fullHeightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, fullHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
