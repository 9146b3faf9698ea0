/*
 * Drawable that paints two percentage values as adjoining pie wedges starting at the top, then
 * paints a white oval over the centre. Callers set the values, the colours and, optionally, the
 * border width. onBoundsChange builds the rectangles that draw uses, so draw relies on bounds
 * having been set first.
 */
package com.belvatec.futbol.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class MetricGraph extends Drawable {
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF mBoundsF;
    RectF mInnerBoundsF;
    RectF mBigBounds;
    RectF mSmallBounds;
    RectF mSmallerBounds;
    int value1;
    int value2;
    int colorGreen;
    int colorRed;

    public void setColorGreen(int colorGreen){
        this.colorGreen = colorGreen;
    }

    public void setColorRed(int colorRed){
        this.colorRed = colorRed;
    }

    public void setmPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    /**
     * Converts dp to pixels using the display density, e.g. 2 dp at density 3.0 gives a 6 px
     * stroke. onBoundsChange insets by half of this width, so set it before the bounds.
     */
    public void setBorderWidth(float widthDp, DisplayMetrics dm) {
        // Have to do this conversion from dp to pixels ourselves
        float width = (widthDp * dm.density);
        mPaint.setStrokeWidth(width);
    }

    public void setColor(int color) {
    }

    @Override
    public void draw(Canvas canvas) {

        // Rotating by -90 degrees around the centre moves angle 0 from the right side to the top,
        // so the wedges start at twelve o'clock.
        canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int sweep1 = calculateSweepAngle(value1);
        int sweep2 = calculateSweepAngle(value2);
        int start1 = 0;
        int start2 = 0 + sweep2;
        // The first wedge spans value2's angle and the second follows it with value1's angle. The
        // larger value gets colorGreen; on a tie, value2's wedge is green and value1's wedge is
        // red.
        if (value1 > value2) mPaint.setColor(colorRed);
        else mPaint.setColor(colorGreen);
        canvas.drawArc(mBoundsF, start1, sweep2, true, mPaint);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (value1 > value2) mPaint.setColor(colorGreen);
        else mPaint.setColor(colorRed);
        canvas.drawArc(mBoundsF, start2, sweep1, true, mPaint);
        // The rotation is undone before the oval, leaving the canvas in its original orientation.
        canvas.rotate(90, getBounds().centerX(), getBounds().centerY());
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setARGB also sets alpha to 255, replacing any alpha set through setAlpha.
        mPaint.setARGB( 255, 255, 255, 255 );
        canvas.drawOval(mSmallerBounds, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // mBoundsF and mInnerBoundsF are one object, so the inset shrinks both, and mBigBounds
        // aliases it as well. For example, a 4 px stroke gives a border of (2 + 0.5) truncated to
        // 2.
        mBoundsF = mInnerBoundsF = new RectF(bounds);

        int border = (int) (mPaint.getStrokeWidth() / 2f + 0.5f);
        mInnerBoundsF.inset(border, border);
        mBigBounds = mBoundsF;
        mSmallBounds = new RectF(mBigBounds);
        // The centre oval ends up 40 px inside the stroke-inset bounds on each side; e.g. 200x200
        // bounds with no stroke give a 120x120 oval.
        mSmallBounds.inset(10,10);
        mSmallerBounds = new RectF(mSmallBounds);
        mSmallerBounds.inset(30,30);
    }

    public void setValue1(int aValue) {
        value1 = aValue;
    }

    public void setValue2(int aValue) {
        value2 = aValue;
    }


    public int calculateSweepAngle(int value) {
        // Converts a percentage to degrees with integer arithmetic, e.g. 25 gives 90 and 33 gives
        // 118 (11880 / 100, truncated).
        return value * 360 / 100;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
