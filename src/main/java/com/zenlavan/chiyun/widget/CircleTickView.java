package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;

/**
 * Circular tick gauge: TICKS ticks over 270 degrees clockwise from the bottom left; the ticks from
 * the start up to the current value are coloured, the rest grey. Values are longs (the callers
 * pass temperatures x10).
 */
public class CircleTickView extends View {

    private static final int TICKS = 54;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTickLength = CMScreenUtils.dp2px(8);
    private final int mActiveColor;
    private long mStartTime;
    private long mMaxTime = 100;
    private long mCurrentTime;
    private boolean mCanResetZero = true;

    public CircleTickView(Context context) {
        this(context, null);
    }

    public CircleTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActiveColor = CMResourceUtils.resolveColor(context, R.attr.colorAccent, Color.rgb(0x21, 0x96, 0xF3));
        mPaint.setStrokeWidth(CMScreenUtils.dp2px(2));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * When false, a value at or below the start still lights the first tick.
     */
    public void setIsCanResetZero(boolean canResetZero) {
        mCanResetZero = canResetZero;
        invalidate();
    }

    /**
     * The gauge takes no touch input; callers only show values with it.
     */
    public void setSeekable(boolean seekable) {
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
        invalidate();
    }

    public void setMaxTime(long maxTime) {
        mMaxTime = maxTime;
        invalidate();
    }

    public void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) - mPaint.getStrokeWidth();
        long range = Math.max(mMaxTime - mStartTime, 1);
        float fraction = Math.max(0, Math.min(1, (mCurrentTime - mStartTime) / (float) range));
        int lit = Math.round(fraction * (TICKS - 1)) + (fraction > 0 || !mCanResetZero ? 1 : 0);
        for (int i = 0; i < TICKS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (TICKS - 1));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            mPaint.setColor(i < lit ? mActiveColor : Color.LTGRAY);
            canvas.drawLine(cx + (outer - mTickLength) * cos, cy + (outer - mTickLength) * sin,
                    cx + outer * cos, cy + outer * sin, mPaint);
        }
    }
}
