package com.app.zorooms.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose background is wider than one page and slides along more slowly than the
 * pages: across all pages it moves from its left edge to its right edge. The background is
 * scaled to the pager's height.
 */
public class ParallaxViewPager extends ViewPager {

    /**
     * Not initialised here: View's constructor may already set it through setBackgroundDrawable.
     */
    private Drawable parallaxBackground;

    public ParallaxViewPager(Context context) {
        super(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setBackground and setBackgroundResource end here too. The drawable is kept for onDraw
     * instead of being drawn fixed behind the pages.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        parallaxBackground = background;
        super.setBackgroundDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallaxBackground != null && getWidth() > 0 && getHeight() > 0) {
            int height = getHeight();
            int width = getWidth();
            int intrinsicWidth = parallaxBackground.getIntrinsicWidth();
            int intrinsicHeight = parallaxBackground.getIntrinsicHeight();
            // A drawable without a size of its own (a colour) just covers the page.
            int backgroundWidth = width;
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                backgroundWidth = Math.max(width, Math.round((float) intrinsicWidth * height / intrinsicHeight));
            }

            // The canvas is already shifted by the scroll, so getScrollX() is the visible left
            // edge. The background's share of that scroll is its extra width spread over the
            // scrollable width of the pages.
            int pageCount = getAdapter() == null ? 1 : getAdapter().getCount();
            int scrollRange = (pageCount - 1) * (width + getPageMargin());
            float offset = 0;
            if (scrollRange > 0) {
                offset = (float) (backgroundWidth - width) * getScrollX() / scrollRange;
            }
            int left = Math.round(getScrollX() - offset);
            parallaxBackground.setBounds(left, 0, left + backgroundWidth, height);
            parallaxBackground.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
