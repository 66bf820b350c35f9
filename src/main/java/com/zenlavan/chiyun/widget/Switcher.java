/*
 * Draws a two-state switch from four styled drawables and turns horizontal touches on it into
 * on/off changes. onMeasure sizes the view from the larger of the off and on track images plus
 * padding and gives each drawable its bounds, and onDraw paints a track with a thumb over it.
 * onTouchEvent records where the press began, marks a drag once the finger passes the touch slop,
 * and on release picks the new state from the release position relative to that start. Touch
 * changes go through trigger, which notifies the listener before storing the state and repainting.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.LogUtil;

public class Switcher extends View {

    /**
     * Track drawn when off; mOn is drawn when on, mAction replaces both during a drag, and mThumb
     * is drawn on top of whichever is shown.
     */
    private Drawable mBackground;
    private Drawable mOn;
    private Drawable mAction;
    private Drawable mThumb;
    /**
     * Notified only of changes made by touch; calling setSwitch directly does not reach it.
     */
    private OnSwitchListener mListener;

    // The initial touch location
    private float mFirstX;
    private float mLastX;
    private float mX;
    private float mY;
    /**
     * Horizontal distance a move must exceed before it counts as a drag.
     */
    private int mTouchSlop = ViewConfiguration.getTouchSlop();
    private boolean mHover;
    // switch on or switch off.
    private boolean mStatus;
    // Whether the thumb is being dragged
    private boolean mMove;


    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switcher(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Switcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // Only attributes present in the layout or style are visited, so a drawable not given
        // stays null, while onMeasure and onDraw use all four.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Switcher);
        final int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.Switcher_switcherAction:
                    mAction = array.getDrawable(attr);
                    break;
                case R.styleable.Switcher_switcherBackground:
                    mBackground = array.getDrawable(attr);
                    break;
                case R.styleable.Switcher_switcherOn:
                    mOn = array.getDrawable(attr);
                    break;
                case R.styleable.Switcher_switcherThumb:
                    mThumb = array.getDrawable(attr);
                    break;
                default:
                    break;
            }
        }
        array.recycle();
    }

    public interface OnSwitchListener {
        void onViewSwitch(View view, boolean isChecked);
    }

    /**
     * The listener runs before mStatus changes, so isOn() inside the callback still returns the
     * previous state.
     */
    private void trigger(boolean status) {
        if (mListener != null) {
            mListener.onViewSwitch(this, status);
        }
        setSwitch(status);
    }

    /**
     * The status to switch the switch.
     */
    public void setSwitch(boolean status) {
        LogUtil.e("setSwitch:" + status);
        mStatus = status;
        invalidate();
    }

    public boolean isOn() {
        return mStatus;
    }

    public void setListener(OnSwitchListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mFirstX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                mLastX = x;
                // Ignore drags towards the side the switch is already on
                if (mStatus) {
                    if (x > mFirstX) {
                        return true;
                    }
                } else {
                    if (x < mFirstX) {
                        return true;
                    }
                }
                // Smaller moves leave mMove false, so the release is handled as a tap-like
                // gesture.
                if (Math.abs(mFirstX - x) > mTouchSlop) {
                    mMove = true;
                    move(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Clears mX so onDraw adds no drag offset; the repaint comes from setSwitch.
                move(0, 0);
                if (mMove) {
                    mMove = false;
                    // A cancelled drag keeps the status it had
                    setSwitch(mStatus);
                }
                return true;
            case MotionEvent.ACTION_UP:
                move(0, 0);
                // Without a drag, only a release on the opposite side of the press flips the
                // state: an on switch released left of its start turns off, an off switch released
                // right of it turns on, and any other release changes nothing.
                if (!mMove) {
                    if (mStatus) {
                        if (x < mFirstX) {
                            trigger(false);
                        }
                    } else {
                        if (x > mFirstX) {
                            trigger(true);
                        }
                    }
                } else {
                    // After a drag, direction alone decides: a release left of mFirstX gives off,
                    // anything else, including the exact start, gives on, and trigger fires even
                    // if the state is unchanged.
                    mMove = false;
                    if (x < mFirstX) {
                        trigger(false);
                    } else {
                        trigger(true);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void move(float x, float y) {
        mX = x;
        mY = y;
        // The zero resets from ACTION_UP and ACTION_CANCEL do not repaint here and leave that to
        // setSwitch.
        if (x > 0) {
            invalidate();
        }
    }

    /**
     * Calculate the original width
     */
    int measureWidth(int measureSpec) {
        // The measure spec is not consulted; for example, track widths 100 and 96 with 8 px
        // padding per side give 116.
        int intrinsicWidth = Math.max(mBackground.getIntrinsicWidth(), mOn.getIntrinsicWidth());
        return intrinsicWidth + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Calculate the original height
     */
    int measureHeight(int measureSpec) {
        int intrinsicHeight = Math.max(mBackground.getIntrinsicHeight(), mOn.getIntrinsicHeight());
        return intrinsicHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
        int totalPadding = getPaddingLeft() + getPaddingRight();
        int totalVerticalPadding = getPaddingTop() + getPaddingBottom();
        // Tracks are stretched to the content box, while the thumb keeps its intrinsic size and is
        // placed by translating the canvas in onDraw.
        mBackground.setBounds(0, 0, width - totalPadding, height - totalVerticalPadding);
        mAction.setBounds(0, 0, width - totalPadding, height - totalVerticalPadding);
        mOn.setBounds(0, 0, width - totalPadding, height - totalVerticalPadding);
        mThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pl = getPaddingLeft();
        int pt = getPaddingTop();
        {
            canvas.save();
            if (pl != 0 || pt != 0) {
                canvas.translate(pl, pt);
            }
            if (mMove) {
                mAction.draw(canvas);
            } else {
                if (!mStatus) {
                    mBackground.draw(canvas);
                } else {
                    mOn.draw(canvas);
                }
            }
            canvas.restore();
        }
        {
            canvas.save();
            if (pl != 0 || pt != 0) {
                canvas.translate(pl, pt);
            }
            if (mStatus) {
                // When on, the thumb sits at the right end, measured from the background's
                // intrinsic width rather than the laid-out width.
                canvas.translate(mBackground.getIntrinsicWidth() - mThumb.getIntrinsicWidth(), 0);
            }
            // mX is nonzero only during a drag; the offset is the finger's travel from the press
            // point, clamped by deltaValid.
            if (mX != 0) {
                canvas.translate(deltaValid(mX - mFirstX), 0);
            }
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clamps the drag offset to the available track width.
     */
    private float deltaValid(float x) {
        // Width 120, padding 10 per side and a 40 px thumb give a limit of 60, so -75 becomes -60
        // while 30 passes unchanged.
        float validX = getWidth() - getPaddingLeft() - getPaddingRight()
                - mThumb.getIntrinsicWidth();
        if (Math.abs(x) > validX) {
            if (x > 0) {
                x = validX;
            } else {
                x = -1 * validX;
            }
        }
        return x;
    }
}
