/*
 * setViewPager builds one text tab per adapter page and installs the strip's own page listener on
 * the pager. That listener records the current page and swipe offset, scrolls the strip to centre
 * the tab, and forwards every callback to the delegate. onDraw reads the recorded position and
 * offset to draw the indicator under a tab or between two tabs. Because the strip takes the
 * pager's listener, other code hears page changes through setOnPageChangeListener here.
 * setViewPager needs a pager that already has an adapter.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of a ViewPager, with a line under the selected tab. A tap selects its
 * page; the pager's callbacks are forwarded to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStripBonus extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private int mTextColor = Color.WHITE;
    /**
     * The page under the indicator's left end, and the fraction of a swipe towards the next page,
     * which is 0 at rest.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            // Centres the tab, shifted by the swipe fraction: left 300, width 200, strip 600 and
            // offset 0.5 give 300 + 100 - 200 = 200.
            if (tab != null) scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            invalidate();
            if (mDelegatePageListener != null) mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            invalidate();
            if (mDelegatePageListener != null) mDelegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the position is read again from the pager and the offset
            // cleared, so the line rests fully under one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                invalidate();
            }
            if (mDelegatePageListener != null) mDelegatePageListener.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStripBonus(Context context) {
        super(context);
        init(context);
    }

    public PagerSlidingTabStripBonus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Lets the weighted tabs stretch across the strip when they need less than its width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this line the indicator would never be drawn.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Indicator height of 3 dp, converted to pixels for this display.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any listener already set on the pager.
        mPager.setOnPageChangeListener(mPageListener);
        mCurrentPosition = mPager.getCurrentItem();

        // Old tabs are cleared first, so calling this again rebuilds the strip for the current
        // adapter.
        mTabsContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy so that each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(mTextColor);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Weight 1 spreads spare width evenly when all tabs fit; otherwise they keep their
            // text width and the strip scrolls.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setTextColor(int color) {
        // Stored for tabs built later and applied to the existing tabs now.
        mTextColor = color;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No tab at this position, as before setViewPager, means no line is drawn.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        // While a swipe is under way the line slides towards the next tab.
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentPositionOffset > 0f && next != null) {
            // Linear blend of the two tabs' edges: offset 0.25 between tabs spanning 0..200 and
            // 200..360 gives a line from 50 to 240.
            left += mCurrentPositionOffset * (next.getLeft() - left);
            right += mCurrentPositionOffset * (next.getRight() - right);
        }
        // Drawn along the bottom edge, inside the strip's own height.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
