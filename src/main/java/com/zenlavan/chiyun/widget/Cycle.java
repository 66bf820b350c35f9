/*
 * Draws a 270-degree ring gauge: a full background arc in the primary color, a value arc in the
 * secondary color whose sweep grows with the current value, a formatted value label just past the
 * end of the value arc, and a centered main text with a hint line below it. All geometry comes
 * from the outer radius, inner radius and arc width, which the constructor reads once from XML
 * attributes. onMeasure sizes the view to the outer diameter plus padding, and onDraw draws around
 * the point (outer radius, outer radius). Every setter except setSupportOff posts a redraw, and
 * one shared Paint and Rect are overwritten by each drawing step.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavan.chiyun.R;

public class Cycle extends View {

    /**
     * the start angle of arc
     */
    private static final float START_ANGLE = 135;

    /**
     * the finish angle of arc
     */
    private static final float END_ANGLE = 405;

    /**
     * Sweep kept at each end of the value range when supportOff is false; see getAngle.
     */
    private static final float PROTECT_ANGLE = 45;

    /**
     * the width of arc
     */
    private float mArcWidth;

    /**
     * Half the measured size, and also the x and y of the gauge center once padding is applied.
     */
    private float mRadiusOutter;
    /**
     * Inner edge of the stroke; the stroke runs outward from here by mArcWidth.
     */
    private float mRadiusInner;
    /**
     * Square bounds shared by both arcs, fixed once in the constructor.
     */
    private RectF mRectF;

    /**
     * Shared by all draw steps, so each step sets the properties it needs before drawing.
     */
    private Paint mPaint;
    /**
     * Scratch bounds that getTextBounds overwrites for each string measured.
     */
    private Rect mRect;

    private int mPrimaryColor = Color.GRAY;
    private int mSecondaryColor = Color.LTGRAY;

    private int mCenterTextColor;
    private int mHintTextColor;
    private int mTipTextColor;

    private float mCenterTextSize;
    private float mHintTextSize;
    private float mTipTextSize;

    private String mCenterText = "";
    private String mHintText = "";

    private Formatter mFormater;

    //min value
    private float mMinValue;
    //max value
    private float mMaxValue;
    //current value
    private float mValue;

    /**
     * When true, the value arc ranges over the full 0 to 270 degrees instead of 45 to 225.
     */
    private boolean supportOff;

    public Cycle(Context context) {
        this(context, null);
    }

    public Cycle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cycle(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Cycle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Cycle);
        // Only attributes actually set are visited; unset fields keep their initializers or zero.
        final int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);

            switch (attr) {
                case R.styleable.Cycle_arcWidth:
                    mArcWidth = array.getDimension(attr, 2);
                    break;
                case R.styleable.Cycle_centerText:
                    mCenterText = array.getString(attr);
                    break;
                case R.styleable.Cycle_hintText:
                    mHintText = array.getString(attr);
                    break;
                case R.styleable.Cycle_maxValue:
                    mMaxValue = array.getFloat(attr, 0);
                    break;
                case R.styleable.Cycle_minValue:
                    mMinValue = array.getFloat(attr, 0);
                    break;
                case R.styleable.Cycle_primaryColor:
                    mPrimaryColor = array.getColor(attr, Color.GRAY);
                    break;
                case R.styleable.Cycle_radiusInner:
                    mRadiusInner = array.getDimension(attr, 1);
                    break;
                case R.styleable.Cycle_radiusOutter:
                    mRadiusOutter = array.getDimension(attr, 1);
                    break;
                case R.styleable.Cycle_secondaryColor:
                    mSecondaryColor = array.getColor(attr, Color.LTGRAY);
                    break;
                case R.styleable.Cycle_centerTextColor:
                    mCenterTextColor = array.getColor(attr, 0);
                    break;
                case R.styleable.Cycle_centerTextSize:
                    mCenterTextSize = array.getDimension(attr, 10);
                    break;
                case R.styleable.Cycle_hintTextColor:
                    mHintTextColor = array.getColor(attr, 0);
                    break;
                case R.styleable.Cycle_hintTextSize:
                    mHintTextSize = array.getDimension(attr, 10);
                    break;
                case R.styleable.Cycle_tipTextColor:
                    mTipTextColor = array.getColor(attr, 0);
                    break;
                case R.styleable.Cycle_tipTextSize:
                    mTipTextSize = array.getDimension(attr, 10);
                    break;
                case R.styleable.Cycle_value:
                    mValue = array.getFloat(attr, 0);
                    break;

                default:
                    break;
            }
        }
        array.recycle();

        mRect = new Rect();
        mPaint = new Paint();
        mFormater = new FloatFormater();

        //init the rectF to form an arc
        float left;
        float right;
        // The square is centered on (outer, outer) with half-side inner + width/2, so the stroke
        // centerline sits at that radius; outer 100, inner 80, width 10 gives left 15, right 185
        // and a stroke from radius 80 to 90.
        left = mRadiusOutter - mRadiusInner - mArcWidth / 2.0f;
        right = mRadiusOutter + mRadiusInner + mArcWidth / 2.0f;
        mRectF = new RectF(left, left, right, right);
    }

    public void setValue(float value) {
        // Clamps into [min, max]; with 0..100, 150 becomes 100 and -5 becomes 0.
        value = Math.min(Math.max(value, mMinValue), mMaxValue);
        mValue = value;
        postInvalidate();
    }

    public void setMaxValue(float max) {
        // The current value is not re-clamped against the new maximum.
        mMaxValue = max;
        postInvalidate();
    }

    public void setCenterText(String text) {
        mCenterText = text;
        postInvalidate();
    }

    public void setHintText(String text) {
        mHintText = text;
        postInvalidate();
    }

    public void setSupportOff(boolean supportOff) {
        // No redraw is posted; the new mode shows on the next onDraw.
        this.supportOff = supportOff;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifts the origin past padding so the gauge center lands at (mRadiusOutter,
        // mRadiusOutter).
        canvas.translate(getPaddingLeft(), getPaddingTop());

        mPaint.reset();

        // This is a sweep measured from START_ANGLE, not an absolute angle.
        float angle = getAngle(mValue);

        //draw gauge
        drawArc(canvas, START_ANGLE, END_ANGLE - START_ANGLE, mPrimaryColor);

        //draw percent
        drawArc(canvas, START_ANGLE, angle, mSecondaryColor);

        // Clears the stroke style and round cap left by the arcs so the text is drawn filled.
        mPaint.reset();

        //draw tip text
        drawTipText(canvas, mFormater.format(mValue), angle);

        //draw value and hint
        drawText(canvas, mCenterText, mHintText);
    }

    /**
     * Draws an unfilled arc with round caps along mRectF, so its width is centered on the radius
     * inner + width/2.
     */
    private void drawArc(Canvas canvas, float start, float sweep, int color) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setColor(color);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(mRectF, start, sweep, false, mPaint);
    }

    /**
     * Draws a filled dot whose diameter equals the arc width at (x, y) in the current canvas
     * coordinates.
     */
    private void drawCycle(Canvas canvas, float x, float y, int color) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawCircle(x, y, mArcWidth / 2.0f, mPaint);
    }

    /**
     * Places the dot on the stroke centerline at the given absolute angle around the gauge center.
     */
    private void drawCycle(Canvas canvas, float angle, int color) {
        double rad = Math.PI * angle / 180;
        float x = (float) ((mRadiusInner + mArcWidth / 2.0f) * Math.cos(rad));
        float y = (float) ((mRadiusInner + mArcWidth / 2.0f) * Math.sin(rad));
        canvas.save();
        canvas.translate(mRadiusOutter, mRadiusOutter);
        drawCycle(canvas, x, y, color);
        canvas.restore();
    }

    private void drawTipText(Canvas canvas, String text, float angle) {
        mPaint.setTextSize(mTipTextSize);
        mPaint.setColor(mTipTextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);

        mPaint.getTextBounds(text, 0, text.length(), mRect);
        //draw text in center
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // fm.top is negative, so this offset centers the glyph box vertically on the anchor point.
        float baseline = (mRect.height() - fm.bottom + fm.top) / 2.0f - fm.top;

        // The label's diagonal is used to push it far enough from the arc that it does not
        // overlap.
        double length = Math.sqrt(mRect.width() * mRect.width() + mRect.height() * mRect.height());

        // Translating by (-x, -y) below adds 180 degrees, so the label sits at angle + 140, which
        // is 5 degrees past the arc end at 135 + angle; a sweep of 135 puts it at 275, just past
        // the top.
        double rad = Math.PI * (angle - 40) / 180;
        // Distance from the center: the outer edge of the stroke plus three fifths of the label
        // diagonal.
        float x = (float) ((mRadiusInner + mArcWidth + length * 3 / 5.0d) * Math.cos(rad));
        float y = (float) ((mRadiusInner + mArcWidth + length * 3 / 5.0d) * Math.sin(rad));

        canvas.save();
        canvas.translate(mRadiusOutter, mRadiusOutter);
        canvas.translate(-x, -y);
        canvas.drawText(text, 0, baseline, mPaint);
        canvas.restore();
    }

    private void drawText(Canvas canvas, String center, String hint) {
        mPaint.setTextSize(mCenterTextSize);
        mPaint.setColor(mCenterTextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);

        // Only the height of these bounds is used, as the step down to the hint line.
        mPaint.getTextBounds(center, 0, center.length(), mRect);
        //draw text in center
        Paint.FontMetrics fm = mPaint.getFontMetrics();

        canvas.save();
        canvas.translate(mRadiusOutter, mRadiusOutter);

        // Using the descent as baseline leaves the center text just above the gauge center.
        float baseline = fm.descent;

        canvas.drawText(center, 0, baseline, mPaint);
        // Moves down by the measured text height so the hint line sits below the center text.
        canvas.translate(0, mRect.height());

        mPaint.setTextSize(mHintTextSize);
        mPaint.setColor(mHintTextColor);
        mPaint.getTextBounds(center, 0, center.length(), mRect);
        fm = mPaint.getFontMetrics();
        baseline = fm.descent;
        canvas.drawText(hint, 0, baseline, mPaint);

        canvas.restore();
    }

    /**
     * Maps min..max linearly onto the sweep; with min 0, max 100, value 50 and supportOff false,
     * this is 45 + 180 * 0.5 = 135.
     */
    private float getAngle(float value) {
        float angleStart = supportOff ? 0 : PROTECT_ANGLE;
        return angleStart + (270 - angleStart * 2) * (value - mMinValue) / (mMaxValue - mMinValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result;
        // The measure spec is ignored; outer 50.3 gives 101.1, truncated to 101, plus padding.
        result = (int) (mRadiusOutter * 2 + 0.5f);

        return getPaddingLeft() + getPaddingRight() + result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        result = (int) (mRadiusOutter * 2 + 0.5f);
        return getPaddingTop() + getPaddingBottom() + result;
    }

    /**
     * Turns the current value into the label drawn beside the value arc.
     */
    public interface Formatter {
        String format(float value);
    }

    private class FloatFormater implements Formatter {
        @Override
        public String format(float value) {
            // Only an exact zero shows "OFF"; this does not depend on supportOff.
            if (value == 0.0f) {
                return "OFF";
            }
            // Width 4 with one decimal in the default locale: 5 becomes " 5.0" and 12.34 becomes
            // "12.3".
            return String.format("%1$4.1f", value);
        }
    }
}
