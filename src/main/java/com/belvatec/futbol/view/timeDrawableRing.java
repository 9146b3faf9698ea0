/*
 * Draws a pie-style dial: a full circle in the inactive colour, a wedge in the active colour for
 * currentValue out of maxValue, and a translucent dark wedge over them for seconds out of 60. Both
 * wedges start at twelve o'clock and grow clockwise. Values and colours are plain fields read on
 * each draw, and no setter calls invalidateSelf, so the caller must invalidate the drawable to
 * show new values.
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
import android.util.Log;

public class timeDrawableRing extends Drawable {

    float START_ANGLE;
    int maxValue;
    Paint mPaint;
    RectF mBoundsF;
    RectF mInnerBoundsF;
    float mDrawTo;
    int currentValue;
    int seconds;
    RectF mBigBounds;
    RectF mSmallerBounds;
    RectF mSmallBounds;

    private int inactiveColor;
    private int activeColor;
    

    /**
     * This overload only writes a log line; setCurrentValue(int) stores the value.
     */
    public void setCurrentValue() {
    	Log.e("Se cambia?", "JUEGA?");
    }
    
    public void setSeconds(int value){
    	this.seconds = value;
    }

    /**
     * maxValue is the denominator of the main wedge and must be nonzero for a finite angle.
     */
    public timeDrawableRing(int maxValue) {
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maxValue = maxValue;
    }

    public void setBorderWidth(float aDipWidth, DisplayMetrics aDisplayMetrics) {
        float borderWidth = aDipWidth * aDisplayMetrics.density;
        mPaint.setStrokeWidth(borderWidth);
    }

    public void setColor(int aColor) {
    	mPaint.setColor(aColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
 
        // Same centred-square fit as the circle drawable: 300x200 bounds give a square from x 50
        // to 250 and y 0 to 200.
        if (bounds.width() > bounds.height()) 
        {
            mBoundsF = mInnerBoundsF = new RectF((bounds.width() - bounds.height()) / 2,  0, (bounds.width() - ((bounds.width() - bounds.height()) / 2)), bounds.height());
        } else {
            mBoundsF = mInnerBoundsF = new RectF(0,  (-bounds.width() + bounds.height())/2,bounds.right, (bounds.width() + bounds.height())/2);
        }

        mBigBounds = mBoundsF;

        mSmallBounds = new RectF(mBigBounds);
        mSmallBounds.inset(40, 40);
        
        mSmallerBounds = new RectF(mSmallBounds);
        mSmallerBounds.inset(60, 60);

        // For currentValue 30 of maxValue 90 the active wedge sweeps 120 degrees, and 15 seconds
        // sweeps 90 degrees.
        float finalDegress = calculateSweepAngle();
        float secondsDegrees = calculateSweepAngle(seconds);
        float startDegress = -90f;

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// Set to fill
        mPaint.setColor(inactiveColor);
        // Rotating by -90 around the centre moves the arc's 0-degree start from three o'clock to
        // twelve, so positive sweeps run clockwise from the top.
        canvas.rotate(startDegress, mBigBounds.centerX(), mBoundsF.centerY());
        canvas.drawOval(mBigBounds, mPaint); // Draw the full inactive circle
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// again to fill
        mPaint.setColor(activeColor);
        // useCenter true joins the arc to the centre, giving a filled pie slice rather than an
        // outline.
        canvas.drawArc(mBigBounds, 0, finalDegress, true, mPaint); // Draw big
                                                                         // Arc
                                                                         // clockwise
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Black at alpha 50 of 255 darkens whatever it covers, so the seconds wedge shows as a
        // shade over both earlier layers.
        mPaint.setARGB(50, 0, 0, 0);
        canvas.drawArc(mBigBounds, 0, secondsDegrees, true, mPaint);
        // Undoes the rotation so later drawing on the shared canvas is unaffected.
        canvas.rotate(-startDegress, mBigBounds.centerX(), mBoundsF.centerY());

    }

    /**
     * As in the circle drawable, mBoundsF and mInnerBoundsF share one object, and draw replaces
     * these rectangles from getBounds() before use.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (bounds.width() > bounds.height()) {
            mBoundsF = mInnerBoundsF = new RectF(bounds.left,  bounds.top,bounds.bottom, bounds.bottom);
        } else {
            mBoundsF = mInnerBoundsF = new RectF(bounds.left,  bounds.top,bounds.right, bounds.right);
        }
        int halfOfBorder = (int) (mPaint.getStrokeWidth() / 2 + 0.5f);
        mInnerBoundsF.inset(halfOfBorder, halfOfBorder);
        mBigBounds = mBoundsF;

        mSmallBounds = new RectF(mBigBounds);
        mSmallBounds.inset(10, 10);
        
        mSmallerBounds = new RectF(mSmallBounds);
        mSmallerBounds.inset(30, 30);
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
    
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
    
    public void setRingInactiveColor(int aColor) {
    	inactiveColor = aColor;
    }
    
    public void setRingActiveColor(int aColor) {
    	activeColor = aColor;
    }

    public int calculateSweepAngle() { 
        float angle = this.currentValue * 360.0f / this.maxValue;
        return Math.round(angle);
    }
    
    /**
     * Maps seconds onto a 60-step turn of 6 degrees each: 45 gives 270 and 60 gives a full circle.
     */
    public int calculateSweepAngle(int value) { 
        float angle = value * 360.0f/60.0f;
        return Math.round(angle);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    /**
     * Translucent because the corners are unpainted and the seconds wedge is partly transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
