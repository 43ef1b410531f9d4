/*
 * Traces a fixed outline as a looping loader. The constructor scales an eight-segment path from a
 * 1000-unit design grid into an AnimatorPath, and startAnimation runs a ValueAnimator over the
 * segment indices. Each update computes the partial end point of the current segment and
 * invalidates. draw then strokes the whole outline faintly and overlays the finished segments plus
 * the partial one at full opacity. The listener and draw share currentSegment and pathPoint, and
 * nothing is drawn until the first update sets pathPoint.
 */
package com.app.zorooms.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.app.zorooms.utils.AnimatorPath;
import com.app.zorooms.utils.PathPoint;

/**
 * Custom loader to be used in loading dialogs in app. Draws custom path for
 * loading and animates is based on supplied colour and size.
 */
public class ZoLoaderDrawable extends Drawable {

    private static final float CANVAS_SIZE = 1000.0f;
    /**
     * Each row is one segment as {start, end, control0, control1} in grid units. When both
     * controls equal the end points, the segment is built as a straight line. Controls may lie
     * outside the grid, as 1047 does.
     */
    private static final float[][][] POINTS_SPLINE = {
            { { 26.0f, 286.0f }, { 362.0f, 286.0f }, { 26.0f, 286.0f }, { 362.0f, 286.0f } },
            { { 362.0f, 286.0f }, { 37.0f, 687.0f }, { 362.0f, 286.0f }, { 37.0f, 687.0f } },
            { { 37.0f, 687.0f }, { 261.0f, 690.0f }, { 37.0f, 687.0f }, { 261.0f, 690.0f } },
            { { 261.0f, 690.0f }, { 498.0f, 497.0f }, { 300.0f, 689.0f }, { 424.0f, 648.0f } },
            { { 498.0f, 497.0f }, { 760.0f, 291.0f }, { 552.0f, 386.0f }, { 661.0f, 291.0f } },
            { { 760.0f, 291.0f }, { 763.0f, 714.0f }, { 1047.0f, 291.0f }, { 1043.0f, 713.0f } },
            { { 763.0f, 714.0f }, { 502.0f, 489.0f }, { 671.0f, 713.0f }, { 577.0f, 656.0f } },
            { { 502.0f, 489.0f }, { 362.0f, 286.0f }, { 502.0f, 489.0f }, { 362.0f, 286.0f } } };

    private Paint mPaint = new Paint();
    private int color = 0xff0000;
    private ValueAnimator pathTraceAnimator;
    /**
     * Partial end point of the current segment, replaced on every animator update; it stays null
     * until the first update, which keeps draw empty.
     */
    private PathPoint pathPoint;
    private Path drawablePath;
    private Path drawableTransparentPath;
    /**
     * Index of the segment being traced; points 1 through this index end the finished segments
     * drawn in full.
     */
    private int currentSegment;
    private float size = 20;
    private AnimatorPath animatorPath;

    @SuppressWarnings("deprecation")
    public ZoLoaderDrawable(int size, int color) {
        this.size = size;
        this.color = color;
        // Bounds match the size, so a TextView can place this as a compound drawable without
        // further setup.
        setBounds(0, 0, size, size);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        animatorPath = new AnimatorPath();
        // Each coordinate is divided by the grid size and multiplied by the pixel size; with size
        // 100, (26, 286) becomes (2.6, 28.6).
        animatorPath.moveTo(POINTS_SPLINE[0][0][0] / CANVAS_SIZE * size, POINTS_SPLINE[0][0][1] / CANVAS_SIZE * size);

        for (int i = 0; i < POINTS_SPLINE.length; i++) {
            if ((POINTS_SPLINE[i][0][0] == POINTS_SPLINE[i][2][0])
                    && (POINTS_SPLINE[i][0][1] == POINTS_SPLINE[i][2][1])
                    && (POINTS_SPLINE[i][1][0] == POINTS_SPLINE[i][3][0])
                    && (POINTS_SPLINE[i][1][1] == POINTS_SPLINE[i][3][1])) {
                // draw a line to the second point from the first point

                animatorPath.lineTo(POINTS_SPLINE[i][1][0] / CANVAS_SIZE * size, POINTS_SPLINE[i][1][1] / CANVAS_SIZE
                        * size);
            } else {
                // draw a curve to the second point from the first point
                animatorPath.curveTo(POINTS_SPLINE[i][2][0] / CANVAS_SIZE * size, POINTS_SPLINE[i][2][1] / CANVAS_SIZE
                        * size, POINTS_SPLINE[i][3][0] / CANVAS_SIZE * size, POINTS_SPLINE[i][3][1] / CANVAS_SIZE * size,
                        POINTS_SPLINE[i][1][0] / CANVAS_SIZE * size, POINTS_SPLINE[i][1][1] / CANVAS_SIZE * size);
            }
        }
        drawablePath = new Path();
        drawableTransparentPath = new Path();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    public void setSize(int size) {
        // Only the bounds and the stroke width follow the new size; the path points stay scaled to
        // the size given to the constructor.
        this.size = size;
        setBounds(0, 0, size, size);
        invalidateSelf();
    }

    public float getSize() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke is one tenth of the size, for example 10 px at size 100.
        mPaint.setStrokeWidth(size / 10);

        if (pathPoint != null) {
            drawablePath.reset();
            drawablePath.moveTo(animatorPath.getPoints().get(0).mX, animatorPath.getPoints().get(0).mY);
            // This first pass strokes every segment at alpha 100 as a faint track under the trace.
            mPaint.setAlpha(100);
            int i;
            for (i = 1; i < animatorPath.getPoints().size(); i++) {
                // operation 2 is a curve
                if (animatorPath.getPoints().get(i).mOperation == PathPoint.CURVE) {
                    drawablePath.cubicTo(animatorPath.getPoints().get(i).mControl0X,
                            animatorPath.getPoints().get(i).mControl0Y, animatorPath.getPoints().get(i).mControl1X,
                            animatorPath.getPoints().get(i).mControl1Y, animatorPath.getPoints().get(i).mX,
                            animatorPath.getPoints().get(i).mY);
                } else {
                    drawablePath.lineTo(animatorPath.getPoints().get(i).mX, animatorPath.getPoints().get(i).mY);
                }
            }
            canvas.drawPath(drawablePath, mPaint);

            drawablePath.reset();
            drawablePath.moveTo(animatorPath.getPoints().get(0).mX, animatorPath.getPoints().get(0).mY);
            mPaint.setAlpha(255);
            // Point i ends segment i - 1, so stopping at currentSegment draws only the segments
            // finished before the current one.
            for (i = 1; i < currentSegment + 1; i++) {
                if (animatorPath.getPoints().get(i).mOperation == PathPoint.CURVE) {
                    drawablePath.cubicTo(animatorPath.getPoints().get(i).mControl0X,
                            animatorPath.getPoints().get(i).mControl0Y, animatorPath.getPoints().get(i).mControl1X,
                            animatorPath.getPoints().get(i).mControl1Y, animatorPath.getPoints().get(i).mX,
                            animatorPath.getPoints().get(i).mY);
                } else {
                    drawablePath.lineTo(animatorPath.getPoints().get(i).mX, animatorPath.getPoints().get(i).mY);
                }
            }
            // During the last segment, index size - 2, nothing is drawn at full opacity, so only
            // the faint track shows.
            if (currentSegment != animatorPath.getPoints().size() - 2) {
                if (pathPoint.mOperation == PathPoint.CURVE) {
                    drawablePath.cubicTo(pathPoint.mControl0X, pathPoint.mControl0Y, pathPoint.mControl1X,
                            pathPoint.mControl1Y, pathPoint.mX, pathPoint.mY);
                } else {
                    drawablePath.lineTo(pathPoint.mX, pathPoint.mY);
                }
                mPaint.setAlpha(255);
                canvas.drawPath(drawablePath, mPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void initializeAnimation() {
        currentSegment = 0;
        pathPoint = null;
        // Runs from 0 to the last point index, one unit per segment; a move plus eight segments
        // gives nine points, so the value runs from 0 to 8 over 1800 ms.
        pathTraceAnimator = ValueAnimator.ofFloat(0.0f, animatorPath.getPoints().size() - 1);
        pathTraceAnimator.setDuration(1800);
        pathTraceAnimator.setStartDelay(300);
        pathTraceAnimator.setInterpolator(new LinearInterpolator());
        pathTraceAnimator.setRepeatMode(ValueAnimator.RESTART);
        pathTraceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pathTraceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentBaseValue = (Float) animation.getAnimatedValue();
                // The integer part picks the segment and the remainder is the fraction along it,
                // so 3.25 gives segment 3 at t = 0.25. The clamp keeps the final value 8 on
                // segment 7 at t = 1 instead of reading past the last point.
                int segment = Math.min((int) Math.floor(currentBaseValue), animatorPath.getPoints().size() - 2);
                currentSegment = segment;
                float value = (currentBaseValue - segment);
                pathPoint = calculateBezierPoint(value, animatorPath.getPoints().get(segment),
                        animatorPath.getPoints().get(segment + 1));
                // invalidateSelf reaches the host view through the drawable's callback, and that
                // is how each frame is redrawn.
                invalidateSelf();
            }
        });
    }

    public void startAnimation() {
        // Cancelling first keeps only one animator writing currentSegment and pathPoint, since
        // each start builds a new animator.
        stopAnimation();
        initializeAnimation();
        pathTraceAnimator.start();
    }

    public void stopAnimation() {
        if (pathTraceAnimator != null) {
            pathTraceAnimator.cancel();
        }
    }

    private static PathPoint calculateBezierPoint(float t, PathPoint startValue, PathPoint endValue) {
        float u = 1 - t;
        PathPoint point;
        float x, y;
        // operation 2 is a curve, 1 is a line, anything else a move
        if (endValue.mOperation == PathPoint.CURVE) {
            // Cubic Bernstein form evaluated at t, built from the start point and the end point's
            // two controls.
            x = (u * u * u) * (startValue.mX) + (3 * u * u * t) * (endValue.mControl0X)
                    + (3 * u * t * t) * (endValue.mControl1X) + (t * t * t) * (endValue.mX);
            y = (u * u * u) * (startValue.mY) + (3 * u * u * t) * (endValue.mControl0Y)
                    + (3 * u * t * t) * (endValue.mControl1Y) + (t * t * t) * (endValue.mY);
            // These are the de Casteljau controls of the sub-curve from the start to t, so cubicTo
            // with them draws exactly the traced part of the original curve.
            float cp1X = startValue.mX * u + endValue.mControl0X * t;
            float cp1Y = startValue.mY * u + endValue.mControl0Y * t;
            float cp2X = u * u * startValue.mX + 2 * t * u * endValue.mControl0X + t * t * endValue.mControl1X;
            float cp2Y = u * u * startValue.mY + 2 * t * u * endValue.mControl0Y + t * t * endValue.mControl1Y;
            point = PathPoint.curveTo(cp1X, cp1Y, cp2X, cp2Y, x, y);
        } else if (endValue.mOperation == PathPoint.LINE) {
            // Linear interpolation, so t = 0.5 gives the midpoint.
            x = startValue.mX * u + endValue.mX * t;
            y = startValue.mY * u + endValue.mY * t;
            point = PathPoint.lineTo(x, y);
        } else {
            // A move has no in-between points, so the end point is returned for any t.
            x = endValue.mX;
            y = endValue.mY;
            point = PathPoint.moveTo(x, y);
        }
        return point;
    }
}
