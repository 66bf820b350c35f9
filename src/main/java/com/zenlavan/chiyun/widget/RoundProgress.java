/*
 * Draws a full grey ring, the progress arc over it starting at 12 o'clock, and the whole-number
 * percentage centred inside. The setters clamp and store their value, then call postInvalidate so
 * onDraw runs on the UI thread; the volatile fields let that thread see values written elsewhere.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;

/**
 * Progress ring filled clockwise from the top, with the percentage in the middle. setProgress
 * may be called from any thread.
 */
public class RoundProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mProgressColor;
    private final int mTextColor;
    private volatile int mMax = 100;
    private volatile int mProgress;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressColor = CMResourceUtils.resolveColor(context, R.attr.colorAccent, Color.rgb(0x21, 0x96, 0xF3));
        mTextColor = CMResourceUtils.resolveColor(context, android.R.attr.textColorPrimary, Color.BLACK);
        mPaint.setStrokeWidth(CMScreenUtils.dp2px(4));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressMax(int max) {
        // At least 1, so the divisions in onDraw never divide by zero.
        mMax = Math.max(max, 1);
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the stroke, which is centred on the circle, stays inside
        // the view.
        float radius = Math.min(cx, cy) - mPaint.getStrokeWidth();
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mProgressColor);
        // -90 degrees is the top. For example, 25 of 100 sweeps 90 degrees clockwise, ending at 3
        // o'clock.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(radius / 2.5f);
        // Long division truncates, so 2 of 3 shows 66%. Subtracting half of descent plus ascent
        // centres the text vertically on cy.
        canvas.drawText(100L * mProgress / mMax + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
