/*
 * Builds one TextView tab per string given to setTabsText, inside a horizontal LinearLayout that
 * can scroll when the tabs are too wide. The tabs are coloured from the colour resource array. A
 * tap goes through setCurrentPosition, which restyles the tabs and scrolls the chosen one to the
 * middle. Only the tap then calls the delegate. setTabsColors must be called with at least one id
 * per tab before setTabsText or setCurrentPosition restyles the tabs.
 */
package com.belvatec.futbol.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatec.futbol.controler.IPageStripDelegate;

/**
 * Row of coloured tabs with no ViewPager behind it. A tap selects the tab and tells the listener;
 * the selected tab is filled with its colour, the others show their colour in the text only.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private IPageStripDelegate mListener;
    /**
     * Empty until setTabsColors runs. updateTabStyles indexes it by tab, so fewer ids than tabs
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] mTabsColors = new int[0];
    private int mCurrentPosition = 0;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        init(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Stretches the container to the strip's width, so the weighted tabs share the space when
        // they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public IPageStripDelegate getListener() {
        return mListener;
    }

    public void setListener(IPageStripDelegate listener) {
        mListener = listener;
    }

    /**
     * Colour resource ids, one per tab, in the order of the texts given to setTabsText.
     */
    public void setTabsColors(int[] colorResIds) {
        // Stored without restyling. The colours show at the next setTabsText or
        // setCurrentPosition.
        mTabsColors = colorResIds;
    }

    public void setTabsText(String[] texts) {
        // Old tabs are dropped, so calling this again replaces the row instead of adding to it.
        mTabsContainer.removeAllViews();
        // 16 dp of side padding, converted to pixels for the current screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < texts.length; i++) {
            // The click handler needs a final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlight first, then notify, so the delegate sees the new tab already
                    // selected.
                    setCurrentPosition(position);
                    if (mListener != null) mListener.tabPageChanged(position);
                }
            });
            // Wrap-content width with weight 1: each tab gets its text width plus an equal share
            // of any spare room.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection across a new set of texts when it still exists, otherwise falls back
        // to the first tab.
        if (mCurrentPosition >= texts.length) mCurrentPosition = 0;
        updateTabStyles();
    }

    /**
     * Highlights the tab at position without calling the listener.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        updateTabStyles();
        // Posted because tab positions are known only after layout. The scroll centres the tab: a
        // tab at left 300 and 100 wide in a 400-wide strip gives scrollTo(150).
        post(new Runnable() {
            @Override
            public void run() {
                // The position is read when the runnable runs, so after several quick calls the
                // last one decides the scroll.
                View tab = mTabsContainer.getChildAt(mCurrentPosition);
                if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Resolves the resource id to a colour each time. The same colour fills the selected
            // tab behind white bold text, and tints the text of the others.
            int color = getResources().getColor(mTabsColors[i]);
            if (i == mCurrentPosition) {
                tab.setBackgroundColor(color);
                tab.setTextColor(Color.WHITE);
                tab.setTypeface(null, Typeface.BOLD);
            } else {
                tab.setBackgroundColor(Color.TRANSPARENT);
                tab.setTextColor(color);
                tab.setTypeface(null, Typeface.NORMAL);
            }
        }
    }
}
