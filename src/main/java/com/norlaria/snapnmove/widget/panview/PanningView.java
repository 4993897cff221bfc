/*
 * Animates the image matrix so the picture, scaled to cover the view, slides horizontally from its
 * left edge to its right and back, without end. startPanning builds the animator, whose updates
 * call pan with a fraction from 0 to 1; onDetachedFromWindow cancels it.
 */
package com.norlaria.snapnmove.widget.panview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly pans its image across, scaled to the view's height, back and forth.
 */
public class PanningView extends ImageView {
    private ValueAnimator animator;

    public PanningView(Context context) {
        super(context);
    }

    public PanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPanning() {
        // A repeated call cancels the running animation first, so only one animator drives the
        // matrix.
        if (animator != null) {
            animator.cancel();
        }
        setScaleType(ScaleType.MATRIX);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(20000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pan((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void pan(float fraction) {
        Drawable image = getDrawable();
        if (image == null || image.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger of the height and width ratios makes the image cover the view. For a 1000x500
        // image in a 400x250 view, scale is max(0.5, 0.4) = 0.5, so the image is 500 wide and
        // extra is 100. At fraction 0.5 it shifts 50 px left.
        float scale = Math.max(getHeight() / (float) image.getIntrinsicHeight(),
                getWidth() / (float) Math.max(1, image.getIntrinsicWidth()));
        float extra = image.getIntrinsicWidth() * scale - getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-extra * fraction, 0);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
