/*
 * Horizontal scroll view that forwards every scroll change to registered listeners and detects the
 * end of scrolling by polling from a background Timer. The first scroll change starts a timer
 * that, every 100 ms, compares the latest scroll x with the value it saw at its previous tick.
 * When two ticks see the same value, the timer cancels itself and reports SCROLL_STATE_IDLE on the
 * UI thread. Idle reports reach state listeners only while mEnableStateChange is true. At
 * construction it also sets an item width of one seventh of the screen width.
 */
package com.belvatec.futbol.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarHorizontalScrollView extends HorizontalScrollView {

    /**
     * A new timer is created at each scroll start; its own task cancels it once the position
     * settles.
     */
    private Timer mTimer;

    /**
     * True from the first scroll change until the timer sees the position settle, so only one
     * timer polls at a time.
     */
    private boolean mIsScrolling = false;
    private int mCurrentScrollX = 0;
    private int mPreviousScrollX = 0;

    /**
     * When false, idle reports are dropped rather than held, so listeners never learn of a stop
     * that happens while it is disabled.
     */
    private boolean mEnableStateChange = true;

    public boolean ismEnableStateChange() {
        return mEnableStateChange;
    }

    public void setmEnableStateChange(boolean mEnableStateChange) {
        this.mEnableStateChange = mEnableStateChange;
    }

    int mWidth;
    int mHeight;

    /**
     * Item width in pixels, computed as screen width / 7 with integer division; e.g. 1080 px gives
     * 154.
     */
    int mItemsize;
    int mCurrentItemsize;

    private void setDimensions() {

        // Casts the context to Activity, so constructing the view with a non-Activity context
        // throws.
        WindowManager wm = (WindowManager) ((Activity) getContext()).getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;

        mItemsize = mWidth / 7;
        mCurrentItemsize = mItemsize;
    }

    public CalendarHorizontalScrollView(Context context) {
        super(context);
        setDimensions();
    }

    public CalendarHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDimensions();
    }

    public CalendarHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDimensions();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private ArrayList<OnScrollChangedListener> mOnScrollChangedlisteners = new ArrayList<>();

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedlisteners.add(listener);
    }

    public static interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!mIsScrolling) {

            mIsScrolling = true;

            // Polls the scroll position until it stops changing, then reports the idle state
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // A tick that finds x moved only records the new value, so idle is reported on
                    // the first tick after a quiet one, roughly 100 to 200 ms after the last
                    // movement.
                    if (mCurrentScrollX != mPreviousScrollX) {
                        mPreviousScrollX = mCurrentScrollX;
                    } else {
                        // Cancelled before the flag is cleared, so a scroll that starts meanwhile
                        // makes a new timer only after this one is stopped.
                        mTimer.cancel();
                        mIsScrolling = false;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                onScrollStateChanged(mCurrentScrollX, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

                            }
                        });

                    }

                }
            }, 100, 100);
        }

        // The timer task reads this from its own thread to decide whether scrolling has stopped.
        mCurrentScrollX = l;

        // Every change is forwarded, whatever the value of mEnableStateChange.
        for (OnScrollChangedListener listener : mOnScrollChangedlisteners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private ArrayList<OnScrollStateChangedListener> mOnScrollStateChangedListeners = new ArrayList<>();

    public void addOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListeners.add(listener);

    }

    public static interface OnScrollStateChangedListener {
        public void onScrollStateChanged(int scrollX, int scrollState);
    }

    /**
     * Public, so callers can also push a state directly; it reaches listeners only while state
     * changes are enabled.
     */
    public void onScrollStateChanged(int scrollX, int scrollState) {

        if (ismEnableStateChange()) {
            for (OnScrollStateChangedListener listener : mOnScrollStateChangedListeners) {
                listener.onScrollStateChanged(scrollX, scrollState);
            }
        }
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getmItemsize() {
        return mItemsize;
    }

    public int getmCurrentItemsize() {
        return mCurrentItemsize;
    }
}
