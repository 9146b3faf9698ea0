/*
 * Cycles through drawable resources on two stacked full-size image views. The visible view pans
 * and zooms for ten seconds while a Handler timer, started by setResourceIds, brings in the next
 * image and cross-fades the pair. mActiveView marks which view is on top and mResourceIndex which
 * image it shows; swapImage advances both. The timer runs only with two or more images and stops
 * when setResourceIds is called again or the view leaves its window.
 */
package com.belvatec.futbol.controler;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows a set of images one at a time, each slowly panning and zooming, cross-fading into the
 * next one.
 */
public class KenBurnsSupportView extends FrameLayout {

    private static final long IMAGE_DURATION = 10000;
    private static final long FADE_DURATION = 500;
    private static final float MAX_SCALE = 1.3f;

    /**
     * Bound to the looper of the thread that creates the view, so the swaps run on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Random mRandom = new Random();
    private ImageView[] mImageViews;
    private int mActiveView = 0;
    private int[] mResourceIds;
    private int mResourceIndex = 0;

    private final Runnable mSwapImageRunnable = new Runnable() {
        @Override
        public void run() {
            swapImage();
            // The next swap comes 9500 ms later, so each 500 ms fade ends just as the outgoing
            // image's 10 s pan does.
            mHandler.postDelayed(this, IMAGE_DURATION - FADE_DURATION);
        }
    };

    public KenBurnsSupportView(Context context) {
        super(context);
        init(context);
    }

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mImageViews = new ImageView[2];
        for (int i = 0; i < 2; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setResourceIds(int... resourceIds) {
        // Cancels any pending swap first, so two timers never run at once when the images are
        // replaced.
        mHandler.removeCallbacks(mSwapImageRunnable);
        mResourceIds = resourceIds;
        mResourceIndex = 0;
        // With no images, the views keep whatever they showed and nothing is scheduled.
        if (resourceIds.length == 0) return;

        ImageView active = mImageViews[mActiveView];
        active.setImageResource(resourceIds[0]);
        active.setAlpha(1f);
        // The hidden view is made fully transparent so that only the first image shows.
        mImageViews[1 - mActiveView].setAlpha(0f);
        animatePanZoom(active);
        if (resourceIds.length > 1) {
            mHandler.postDelayed(mSwapImageRunnable, IMAGE_DURATION - FADE_DURATION);
        }
    }

    private void swapImage() {
        // Wraps around: with three images the index runs 0, 1, 2, 0.
        mResourceIndex = (mResourceIndex + 1) % mResourceIds.length;
        ImageView previous = mImageViews[mActiveView];
        mActiveView = 1 - mActiveView;
        ImageView active = mImageViews[mActiveView];

        active.setImageResource(mResourceIds[mResourceIndex]);
        animatePanZoom(active);
        // Both fades start together, so the incoming view reaches full opacity as the outgoing one
        // disappears.
        ObjectAnimator.ofFloat(active, View.ALPHA, 0f, 1f).setDuration(FADE_DURATION).start();
        ObjectAnimator.ofFloat(previous, View.ALPHA, 1f, 0f).setDuration(FADE_DURATION).start();
    }

    /**
     * Zooms between two random scales while moving towards a random point that keeps the image
     * covering the view.
     */
    private void animatePanZoom(View view) {
        // Scales lie in [1, 1.3), so the image never shrinks below the view's size.
        float fromScale = 1f + mRandom.nextFloat() * (MAX_SCALE - 1f);
        float toScale = 1f + mRandom.nextFloat() * (MAX_SCALE - 1f);
        float toX = randomTranslation(getWidth(), toScale);
        float toY = randomTranslation(getHeight(), toScale);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, toY));
        animator.setDuration(IMAGE_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private float randomTranslation(int size, float scale) {
        // Half the extra size that scaling about the centre adds: width 1000 at scale 1.2 gives
        // 100, so any end shift in [-100, 100] keeps the edges covered. Before layout the size is
        // 0, so the shift is 0.
        float maxShift = size * (scale - 1f) / 2f;
        return (mRandom.nextFloat() * 2f - 1f) * maxShift;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so that no swaps run on a detached view.
        mHandler.removeCallbacks(mSwapImageRunnable);
        super.onDetachedFromWindow();
    }
}
