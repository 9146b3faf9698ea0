/*
 * Draws a filled white circle, fitted as a centred square inside its bounds, with a minutes label
 * such as 45' near the top and a larger score string centred inside it. Text sizes, the circle
 * inset and the label margin are fixed in dp and converted to pixels once in the constructor.
 * Callers set both strings and their colours before the drawable is drawn. draw rebuilds its
 * rectangles from getBounds() on every call, replacing those that onBoundsChange computed.
 */
package com.belvatec.futbol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

public class timeDrawable extends Drawable {

    float START_ANGLE;
    int maxValue;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF mBoundsF;
    RectF mInnerBoundsF;
    float mDrawTo;
    int currentValue;
    String minutesText;
    String scoreText;
    RectF mBigBounds;
    RectF mSmallBounds;
    float textSize;
    float smallTextSize;
    float insetPX;
    float minutesTopMargin;
    int textScoreColor;
    int textMinutesColor;
    
    public void setScoreText(String text){
    	scoreText = text;
    }
    
    public void setMinutesText(String text){
    	minutesText = text;
    }
    
    public void setTextScoreColor(int color){
    	textScoreColor = color;
    }

    /**
     * Converts dp to pixels with the context's display density; at density 2 the 10dp inset
     * becomes 20px and the 20dp score text becomes 40px.
     */
    public timeDrawable(Context context) {
    	insetPX =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    	textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    	smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    	minutesTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
    }

    /**
     * Width is given in dp and scaled by density, so 2dp at density 3 gives a 6px stroke, which
     * widens a FILL_AND_STROKE circle by half that on each side.
     */
    public void setBorderWidth(float aDipWidth, DisplayMetrics aDisplayMetrics) {
        float borderWidth = aDipWidth * aDisplayMetrics.density;
        mPaint.setStrokeWidth(borderWidth);
    }

    public void setColor(int aColor) {
    	mPaint.setColor(aColor);
    }
    
    public void setMinutesTextColor(int aColor) {
    	textMinutesColor = aColor;
     }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Rect scoreBounds = new Rect(0,0,0,0);
        
        // Centres a square whose side is the smaller dimension: for 200x100 bounds the square runs
        // from x 50 to 150 and y 0 to 100; integer division drops half pixels.
        if (bounds.width() > bounds.height()) {
            mBoundsF = mInnerBoundsF = new RectF((bounds.width() - bounds.height()) / 2,  0, (bounds.width() - ((bounds.width() - bounds.height()) / 2)), bounds.height());
        } else {
            // Tall case: for 100x200 bounds the square spans y 50 to 150.
            mBoundsF = mInnerBoundsF = new RectF(bounds.left,  (-bounds.width() + bounds.height())/2,bounds.right, (bounds.width() + bounds.height())/2);
        }

        mBigBounds = mBoundsF;

        mSmallBounds = new RectF(mBigBounds);
        // The circle sits insetPX inside the square on every side.
        mSmallBounds.inset(insetPX, insetPX);

        mPaint.setARGB(255, 0, 255, 255);// Set color to cyan
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// Set to fill
    
        // The rotation is undone right after the oval, so the text below is drawn upright.
        canvas.rotate(-90, mSmallBounds.centerX(), mSmallBounds.centerY());

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);		// again to fill
        mPaint.setARGB(255, 255, 255, 255);   		// Set to white
        canvas.drawOval(mSmallBounds, mPaint);				// Draw the small oval
        canvas.rotate(90, mSmallBounds.centerX(), mSmallBounds.centerY());
        
        //ADD TEXTS
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The minutes label is measured with its apostrophe appended so the centring includes it;
        // a null minutesText prints as null'.
        mPaint.setColor(textMinutesColor);
        float txSize = smallTextSize;
        mPaint.setTextSize(txSize);
        float stringLength = mPaint.measureText(minutesText + "\'");
        // scoreText must be set before draw because its length is read here; its height at the
        // small size places the minutes baseline scoreHeight plus minutesTopMargin below the
        // circle top.
        mPaint.getTextBounds(scoreText, 0, scoreText.length(), scoreBounds);
        float scoreHeight = scoreBounds.height();
     
        canvas.drawText(minutesText + "\'", (mSmallBounds.left + mSmallBounds.width()/2) - (stringLength / 2), mSmallBounds.top+scoreHeight+minutesTopMargin, mPaint);
        
        mPaint.setColor(textScoreColor);
        txSize = textSize;
        mPaint.setTextSize(txSize);
        
        mPaint.getTextBounds(scoreText, 0, scoreText.length(), scoreBounds);
        scoreHeight = scoreBounds.height();
        stringLength = mPaint.measureText(scoreText);
        
        // Putting the baseline at the circle centre plus half the text height roughly centres the
        // score's glyph box vertically, and x centres it by measured width.
        canvas.drawText(scoreText, (mSmallBounds.left + mSmallBounds.width()/2) - (stringLength / 2), mSmallBounds.top + mSmallBounds.height()/2+scoreHeight/2, mPaint);
    }

    /**
     * mBoundsF and mInnerBoundsF name one object, so the half-stroke inset moves both; the small
     * circle is inset by 20 raw pixels, and draw overwrites all of these before use.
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
        mSmallBounds.inset(20, 20);
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
    
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Returns currentValue as a share of a full turn, so 45 of 90 gives 180 degrees. A maxValue of
     * 0 makes the float division give infinity or NaN, which Math.round turns into
     * Integer.MAX_VALUE or 0. Each call also writes an error-level log line.
     */
    public int calculateSweepAngle() {
        float percentage = this.currentValue * 100.0f / (this.maxValue*1.0f);
        float angle = 360 * percentage / 100;
        int angulo = Math.round(angle);
        Log.e("Degrees", "Degrees " + angulo);
        return angulo;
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
     * Translucent because the corners outside the circle are left unpainted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
