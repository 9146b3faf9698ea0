/*
 * Draws totalNumber dots, each ringed by the stroke paint, and fills the dot at mCurrentPage with
 * the fill colour. Both numbers come either from direct calls or from a bound ViewPager. In the
 * second case this view registers itself as the pager's page-change listener, takes the count from
 * the pager's adapter, and forwards the pager's callbacks to an optional listener after updating
 * its own state. Measuring and drawing use the same radius and spacing, so the measured width just
 * holds the row.
 */
package com.belvatec.futbol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of totalNumber dots; the dot of the current item is filled. It is driven by setCurrentItem,
 * or by a ViewPager when one is bound.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Public so callers can set it directly when no ViewPager is bound. After changing it they
     * must request layout themselves, because the measured width depends on it.
     */
    public int totalNumber = 0;

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private int mCurrentPage;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The dot radius is 4 dp. On a density-2 screen that is 8 px, and the stroke set below is
        // 2 px wide.
        mRadius = 4 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setPageColor(int color) {
        mPaintPageFill.setColor(color);
        invalidate();
    }

    public void setPaintFillColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setPaintStrokeColor(int color) {
        mPaintStroke.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalNumber == 0) return;
        // Dot centres are three radii apart, leaving one radius of gap between dots.
        float spacing = mRadius * 3;
        float rowWidth = spacing * (totalNumber - 1);
        // Centres the row inside the padding. With radius 8, six dots and a width of 200 px
        // without padding: spacing 24, row 120, left 40, so centres fall at 40, 64, up to 160.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < totalNumber; i++) {
            float cx = left + i * spacing;
            // The fill is drawn first and the ring on top, so every dot is outlined whichever
            // paint fills it.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots span 3n-1 radii: 2r per dot plus r per gap. Six dots of radius 8 give 136 + 1 =
        // 137 px. Math.max keeps the width non-negative when there are no dots.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, 3 * totalNumber - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets an exact or smaller parent size override the wanted one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // From now on onPageSelected moves the lit dot as the pager turns.
        mViewPager.addOnPageChangeListener(this);
        // Reads the page count from the pager's adapter now, which works only if the adapter is
        // already set.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // With a pager bound, the pager turns too, and its onPageSelected callback sets the same
        // page again.
        if (mViewPager != null) mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Without a pager or adapter, totalNumber keeps whatever a caller assigned.
        if (mViewPager != null && mViewPager.getAdapter() != null) totalNumber = mViewPager.getAdapter().getCount();
        // requestLayout is needed because the count changes the measured width, not only the
        // drawing.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        // The outside listener hears about the page after the dot has already moved.
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
