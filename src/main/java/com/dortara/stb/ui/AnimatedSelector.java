package com.dortara.stb.ui;

import android.animation.IntEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * Draws nothing itself. It tracks the bounds it is given and moves the separate selector view
 * mView to follow them, animating between positions.
 */
public final class AnimatedSelector extends Drawable implements Animatable {
    private int moveDurationMs = 100;
    private View mView;
    private Drawable mDrawable;
    private int mFocusHeight;
    private int mFocusWidth;

    ValueAnimator mAnimator;

    /**
     * Defines how select moves from one position to another
     */
    PositionEvaluator mPositionEvaluator;

    private int mLeftOffset;
    private int mTopOffset;

    public AnimatedSelector(View view, Drawable drawable, int focusWidth, int focusHeight) {
        this.mView = view;
        this.mDrawable = drawable;
        this.mFocusHeight = focusHeight;
        this.mFocusWidth = focusWidth;
        mPositionEvaluator = new PositionEvaluator();
        // Start and end values are set in setBounds before each start.
        mAnimator = ValueAnimator.ofObject(mPositionEvaluator);
        mAnimator.setDuration(moveDurationMs);
        mAnimator.setInterpolator(new DecelerateInterpolator(2f));

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            /**
             * Moves the bounds and the selector view to the animated position.
             *
             * @param animation The running animation.
             */
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Rect current = getBounds();
                Rect target = (Rect) animation.getAnimatedValue();
                if (!current.equals(target)) {
                    // Goes through super.setBounds so each animation frame does not re-enter the
                    // override and restart the animation.
                    AnimatedSelector.super.setBounds(target.left, target.top, target.right, target.bottom);
                    // Update top-left position of the view. Important for animations
                    AnimatedSelector.this.mView.setX(target.left + AnimatedSelector.this.mLeftOffset);
                    AnimatedSelector.this.mView.setY(target.top + AnimatedSelector.this.mTopOffset);
                }
            }
        });
    }

    /**
     * Specify the bounds of the drawable.
     *
     * @param left   In pixels
     * @param top    In pixels
     * @param right  In pixels
     * @param bottom In pixels
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        Rect bounds = getBounds();
        // The first bounds are applied at once. The view is only repositioned here if it is not
        // visible.
        if (bounds.isEmpty()) {
            // Set bounds immediately if it's the first change
            super.setBounds(left, top, right, bottom);
            if (mView.getVisibility() != View.VISIBLE) {
                mView.setX(left + mLeftOffset);
                mView.setY(top + mTopOffset);
            }
            // The selector size is fixed on this first call: the focus size if both parts are
            // positive, else the size of the first rect. Later calls only move it.
            if (mFocusHeight > 0 && mFocusWidth > 0) {
                setSelectorDimensions(mFocusWidth, mFocusHeight);
            } else {
                setSelectorDimensions(right - left, bottom - top);
            }
        } else if (bounds.left != left || bounds.top != top) {
            // Animate value here
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
                // Make duration shorter if animation is currently running
                mAnimator.setDuration(moveDurationMs - (long) (mAnimator.getAnimatedFraction() * moveDurationMs));
            } else {
                // moveDurationMs is read here, so stopAnimation and startAnimation take effect
                // on the next move. A running animation keeps its duration.
                mAnimator.setDuration(moveDurationMs);
            }
            // New values will be set in listener on every animation run
            mAnimator.setObjectValues(copyBounds(), new Rect(left, top, right, bottom));
            mAnimator.setEvaluator(mPositionEvaluator);
            mAnimator.start();
        }
    }


    /**
     * Get the opacity of the wrapped drawable.
     *
     * @return opacity of the wrapped drawable
     */
    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }

    /**
     * Alpha and color filter have no effect because nothing is drawn.
     */
    @Override
    public void setAlpha(int alpha) {
        // just ignore
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Just ignore
    }

    /**
     * @return True if animator is currently running
     */
    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    /**
     * Start animator to move the selector to the current
     * view position
     */
    @Override
    public void start() {
        // Replays the last start and end values set in setBounds.
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        //just ignore
    }

    /**
     * Stop animator
     */
    @Override
    public void stop() {
        mAnimator.cancel();
    }

    public void setLeftOffset(int leftOffset) {
        mLeftOffset = leftOffset;
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
    }

    public void ensureViewVisible() {
        // The selector is never shown in touch mode.
        if (mView.getVisibility() != View.VISIBLE && !mView.isInTouchMode()) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hideView() {
        if (mView.getVisibility() != View.INVISIBLE) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set width and height in layout params for the select view
     *
     * @param width Width in pixels
     * @param height Height in pixels
     */
    private void setSelectorDimensions(int width, int height) {
        // mView must sit in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mView.setLayoutParams(layoutParams);
    }

    /**
     * Interpolates only the top-left position; the size of the start rect is kept.
     * A new Rect is returned on every step.
     */
    private static class PositionEvaluator implements TypeEvaluator {
        private IntEvaluator mEvaluator = new IntEvaluator();

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Rect startRect = (Rect) startValue;
            Rect endRect = (Rect) endValue;

            int left = mEvaluator.evaluate(fraction, startRect.left, endRect.left);
            int top = mEvaluator.evaluate(fraction, startRect.top, endRect.top);

            return new Rect(left, top, left + startRect.width(), top + startRect.height());
        }
    }

    /**
     * Stop any selector position animation.
     */
    public void stopAnimation() {
        // With a duration of 0, later moves jump straight to the target.
        moveDurationMs = 0;
    }

    /**
     * Restores selector position animation.
     */
    public void startAnimation() {
        moveDurationMs = 100;
    }
}
