/*
 * Horizontal scroll view that reports to a single public listener. The first touch calls
 * isTouched, and every later scroll change calls scrolled with the new x. Nothing in this class
 * resets isTouched, so once touched, all scroll changes are reported; before any touch, none are.
 */
package com.belvatec.futbol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class gxuHorizontalScrollView extends HorizontalScrollView {
    public gxuHorizontalScrollViewListener listener;
    public boolean isTouched;
    View v;

    /**
     * This constructor installs no touch listener, so such an instance reports scrolls only if
     * isTouched is set from outside.
     */
    public gxuHorizontalScrollView(Context context) {
        super(context);
    }

    public gxuHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        v = this;
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( !isTouched ) {
                    isTouched = true;
                    if ( listener != null ) listener.isTouched(v);
                }
                // Returning false leaves the event unconsumed, so the view still scrolls normally.
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if ( listener != null )
            if(isTouched) listener.scrolled(this, l);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
