package com.belvatec.futbol.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text size until the text fits its width.
 */
public class gxuTextView extends TextView {
    private static final float MIN_TEXT_SIZE_DP = 8;
    private float mOriginalTextSize;

    public gxuTextView(Context context) {
        super(context);
        init();
    }

    public gxuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mOriginalTextSize = getTextSize();
        setSingleLine(true);
    }

    /**
     * Goes back to the size the view was created with, then fits the text again.
     */
    public void resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int viewWidth) {
        // onTextChanged runs from the TextView constructor, before the original size is known.
        if (mOriginalTextSize == 0) return;
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) return;

        String text = getText().toString();
        float minSize = MIN_TEXT_SIZE_DP * getResources().getDisplayMetrics().density;
        float size = mOriginalTextSize;
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
