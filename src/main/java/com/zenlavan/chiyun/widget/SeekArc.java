/*
 * Keeps an integer progress in 0..max, draws it as an arc over a fixed track and maps touches back
 * to progress. Every change, from setProgress, setMax or a drag, goes through updateProgress,
 * which clamps, tells the listener whether the user made the change, and redraws. A drag reports
 * onStartTrackingTouch on down, progress on each move, and onStopTrackingTouch on up or cancel.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;

/**
 * Arc seek bar: a 270-degree track clockwise from the bottom left, the progress arc over it and a
 * round thumb at its end. Dragging the thumb sets the progress from the touch angle.
 */
public class SeekArc extends View {

    /**
     * Canvas angles: 0 is at 3 o'clock and angles grow clockwise, so 135 is the bottom left and
     * the arc ends at 405, which is 45, the bottom right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mArcWidth = CMScreenUtils.dp2px(4);
    private final float mThumbRadius = CMScreenUtils.dp2px(10);
    private final int mProgressColor;
    private int mMax = 100;
    private int mProgress;
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressColor = CMResourceUtils.resolveColor(context, R.attr.colorAccent, Color.rgb(0x21, 0x96, 0xF3));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        // Clamps the current progress again to the new max and reports it as not from the user.
        mMax = Math.max(max, 1);
        updateProgress(mProgress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // The listener is called even when the value is unchanged, for example setProgress with
        // the current value.
        mProgress = Math.max(0, Math.min(progress, mMax));
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb radius is subtracted so the thumb is not clipped at the view's edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mThumbRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With progress 50 of 100 the sweep is 135, so the thumb sits at 270 degrees, the top.
        float sweep = SWEEP_ANGLE * mProgress / mMax;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // The thumb below keeps this colour, so it turns grey too when the view is disabled.
        mPaint.setColor(isEnabled() ? mProgressColor : Color.GRAY);
        canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateOnTouch(event);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void updateOnTouch(MotionEvent event) {
        // atan2 of the offset from the centre gives -180..180 in Canvas angles, because y grows
        // downward.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Adding 720 keeps the value positive before the modulo. A touch straight below the centre
        // is at 90 and gives (90 - 135 + 720) % 360 = 315, inside the gap.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // The gap covers 270..360 and its midpoint is 315. A touch exactly at 315 is not above it,
        // so it goes to the end and gives max.
        if (fromStart > SWEEP_ANGLE) {
            // In the gap under the arc: the nearer end wins.
            fromStart = fromStart > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        // For example, fromStart 135 with max 100 gives progress 50.
        updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * mMax), true);
    }
}
