package com.app.zorooms.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A path kept as its list of steps, so an animation can walk it point by point (a Path can't be
 * read back).
 */
public class AnimatorPath {

    private final ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        mPoints.add(PathPoint.lineTo(x, y));
    }

    /**
     * A cubic Bezier curve from the previous point to (x, y), with control points (c0X, c0Y) and
     * (c1X, c1Y).
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    /**
     * The steps in the order they were added.
     */
    public List<PathPoint> getPoints() {
        return mPoints;
    }
}
