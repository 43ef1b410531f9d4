package com.app.zorooms.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows only its first lines, ending in an ellipsis, until it is tapped; a tap
 * shows the whole text and another tap collapses it again. The collapsed line count is the
 * android:maxLines set on the view, or DEFAULT_COLLAPSED_LINES without one.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int DEFAULT_COLLAPSED_LINES = 4;

    private int collapsedLines;
    private boolean expanded;
    private OnExpandCollapseListener onExpandCollapseListener;

    /**
     * Told after each tap whether the text is now expanded.
     */
    public interface OnExpandCollapseListener {
        void onExpandCollapse(boolean expand);
    }

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int maxLines = getMaxLines();
        // Without android:maxLines, TextView reports no limit (Integer.MAX_VALUE).
        collapsedLines = maxLines > 0 && maxLines != Integer.MAX_VALUE ? maxLines : DEFAULT_COLLAPSED_LINES;
        setMaxLines(collapsedLines);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setOnExpandCollapseListener(OnExpandCollapseListener listener) {
        this.onExpandCollapseListener = listener;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        if (expanded) {
            setEllipsize(null);
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
            setMaxLines(collapsedLines);
        }
        if (onExpandCollapseListener != null) {
            onExpandCollapseListener.onExpandCollapse(expanded);
        }
    }
}
