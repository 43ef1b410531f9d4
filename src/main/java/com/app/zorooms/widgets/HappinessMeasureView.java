/*
 * Draws a face as a ring, two eyes and a mouth curve whose color and bend both follow one float
 * state set through setSmileyState. onMeasure squares the view and caches the bounding rectangle
 * and the mouth end points, and onDraw reads them, so drawing depends on measurement having run
 * first. The state blends two fixed colors and moves the mouth curve's control point.
 */
package com.app.zorooms.widgets;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HappinessMeasureView extends View {

    /**
     * Drives both color and mouth shape: 0 gives the first color and a frown, 0.5 a flat mouth,
     * and 1 the second color and a smile.
     */
    private float smileyState;
    private static int STROKE_WIDTH = 4;// dp;
    private static int EYE_RADIUS = 2;
    private Paint colorPaint;
    private RectF mainRect;
    private PointF startPointSmiley, endPointSmiley;
    private ArgbEvaluator colorEvaluator;

    public HappinessMeasureView(Context context) {
        super(context);
        init();
    }

    public HappinessMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HappinessMeasureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        colorPaint = new Paint();

        colorPaint.setAntiAlias(true);
        colorPaint.setFilterBitmap(true);
        colorPaint.setDither(true);

        colorPaint.setColor(0xffff0000);
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeWidth(dpToPx(STROKE_WIDTH));
        smileyState = 0;
        colorEvaluator = new ArgbEvaluator();
    }

    public void setSmileyState(float state) {
        smileyState = state;
        // postInvalidate lets this be called off the UI thread, and the redraw waits for the next
        // frame.
        postInvalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Shrinks the longer side to the shorter one, so a 300 by 200 spec measures 200 by 200.
        if (width <= height) {
            height = width;
        } else {
            width = height;
        }
        setMeasuredDimension(width, height);
        mainRect = new RectF(0, 0, width, height);
        // Mouth ends sit at 5/8 and 11/8 of center x and at 5/4 of center y; for a 200 px square
        // that is (62.5, 125) and (137.5, 125).
        startPointSmiley = new PointF(mainRect.centerX() * 5 / 8, mainRect.centerY() * 5 / 4);
        endPointSmiley = new PointF(mainRect.centerX() * 11 / 8, mainRect.centerY() * 5 / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int resultColor = (int) colorEvaluator.evaluate(smileyState, 0xffe92b1c, 0xff56c961);
        colorPaint.setColor(resultColor);
        canvas.drawCircle(mainRect.centerX(), mainRect.centerY(), mainRect.width() / 2 - STROKE_WIDTH * 2, colorPaint);
        canvas.drawCircle(mainRect.centerX() * 5 / 8, mainRect.centerY() * 3 / 4, dpToPx(EYE_RADIUS), colorPaint);
        canvas.drawCircle(mainRect.centerX() * 11 / 8, mainRect.centerY() * 3 / 4, dpToPx(EYE_RADIUS), colorPaint);

        Path smileyPath = new Path();
        smileyPath.moveTo(startPointSmiley.x, startPointSmiley.y);
        // The control point's y is the end points' y plus three quarters of center y times (state
        // - 0.5); in a 200 px square, state 1 puts it at 162.5, below the ends (a smile), and
        // state 0 puts it at 87.5, above them (a frown).
        smileyPath.quadTo(mainRect.centerX(), endPointSmiley.y + mainRect.centerY() * 3 / 4 * (smileyState - 0.5f),
                endPointSmiley.x, endPointSmiley.y);
        canvas.drawPath(smileyPath, colorPaint);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by horizontal dpi over the 160 baseline, so 4 dp becomes 8 px at 320 xdpi.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
