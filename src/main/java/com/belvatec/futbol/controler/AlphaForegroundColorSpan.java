/*
 * Colours the spanned text with a fixed RGB value and an alpha that can be changed between draws.
 */
package com.belvatec.futbol.controler;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Foreground colour span whose alpha (0 transparent to 1 opaque) can be changed after creation.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = getForegroundColor();
        // The span colour's own alpha is discarded: mAlpha 0.5 gives round(127.5) = 128 with the
        // same red, green and blue.
        ds.setColor(Color.argb(Math.round(mAlpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
