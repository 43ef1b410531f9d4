package com.app.zorooms.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Height animations that show or hide a view by growing or shrinking it.
 */
public class AnimationUtils {

    private static final int DURATION = 300;

    /**
     * Makes the view VISIBLE at once and grows it from 0 to targetHeight pixels.
     */
    public static void expand(final View view, int targetHeight) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = 0;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, targetHeight, null);
    }

    /**
     * Shrinks the view from its current height to 0, then makes it GONE and puts back the
     * layout height it had.
     */
    public static void collapse(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int initialHeight = view.getMeasuredHeight();
        final int originalHeight = params.height;
        animateHeight(view, initialHeight, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                params.height = originalHeight;
                view.setLayoutParams(params);
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, Animator.AnimatorListener listener) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
