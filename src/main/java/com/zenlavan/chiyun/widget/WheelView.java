/*
 * Draws a vertical text picker and moves its selection by touch. onTouchEvent and moveBy share two
 * values: mSelected, the index of the centre item, and mOffset, the pixel shift of every row.
 * onDraw reads both values to place the rows. While the finger drags, onTouchEvent adds the
 * movement to mOffset. Each time mOffset passes half an item, moveBy shifts mSelected by one and
 * onTouchEvent takes a full item height off mOffset. That keeps the rows in the same place on
 * screen while the selection changes. mData starts as an empty list, so the view draws nothing
 * until setData is called.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing VISIBLE_ITEMS texts with the selected one in the middle between two
 * lines. Dragging scrolls it, releasing snaps to the nearest item, and a tap on an item selects
 * it. A cyclic wheel wraps around from the last item to the first. The listener gets the view's
 * id with every change while scrolling and once when the touch ends; setDefault does not call it.
 */
public class WheelView extends View {

    /**
     * VISIBLE_ITEMS sets both the row height (view height / 5) and the default measured height.
     * The count is odd, so exactly one row sits at the centre.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSelectedColor;
    private final int mTextColor;
    private final float mTextSize = CMScreenUtils.dp2px(18);
    /**
     * If the finger lifts within this distance of where it went down, the touch counts as a tap
     * rather than a drag.
     */
    private final int mTouchSlop = CMScreenUtils.dp2px(4);
    private List<String> mData = new ArrayList<>();
    private int mSelected;
    private boolean mCyclic = true;
    /**
     * Pixel shift of all rows from their rest position. A positive value moves them down.
     * onTouchEvent keeps it within about half a row and resets it to 0 on release.
     */
    private float mOffset;
    /**
     * Y position at ACTION_DOWN. It is used only to tell a tap from a drag.
     */
    private float mDownY;
    /**
     * Y position of the previous event, so each ACTION_MOVE adds only its own delta.
     */
    private float mLastY;
    private OnSelectListener mListener;

    public interface OnSelectListener {
        void endSelect(int id, int index, String text);

        void selecting(int id, String text);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedColor = CMResourceUtils.resolveColor(context, R.attr.colorAccent, Color.rgb(0x21, 0x96, 0xF3));
        mTextColor = CMResourceUtils.resolveColor(context, android.R.attr.textColorSecondary, Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        setDefault(0);
    }

    public void setDefault(int index) {
        // Clamps the index into range. With empty data, min(index, -1) gives -1 and max then gives
        // 0. So mSelected is 0 even though no item exists, and onDraw and onTouchEvent check for
        // emptiness.
        mSelected = Math.max(0, Math.min(index, mData.size() - 1));
        setContentDescription(mData.isEmpty() ? null : mData.get(mSelected));
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    int getSelected() {
        return mSelected;
    }

    private float itemHeight() {
        // Before layout the height is 0. The fallback of twice the text size matches the per-row
        // height that onMeasure asks for.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : mTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(CMScreenUtils.dp2px(60), widthMeasureSpec),
                resolveSize((int) (mTextSize * 2 * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, mPaint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, mPaint);
        int n = mData.size();
        // Runs i from -3 to 3, one row past each visible edge. Rows sliding in during a drag are
        // then already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mSelected + i;
            if (mCyclic && n > 0) {
                // The double modulo maps negative indices into range. For example, n=4 and index
                // -1 give (-1 % 4 + 4) % 4 = 3.
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float y = cy + i * itemHeight + mOffset;
            boolean selected = i == 0 && Math.abs(mOffset) < itemHeight / 2;
            mPaint.setColor(selected ? mSelectedColor : mTextColor);
            mPaint.setTextSize(selected ? mTextSize * 1.2f : mTextSize);
            // ascent is negative, so subtracting half of (descent + ascent) centres the glyphs
            // vertically on y.
            canvas.drawText(mData.get(index), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Example with itemHeight 40: an offset of 50 calls moveBy(-1), so the previous
                // item becomes selected and the offset becomes 10. The loop stops when moveBy
                // refuses at the end of a wheel that does not wrap.
                while (mOffset > itemHeight / 2 && moveBy(-1)) {
                    mOffset -= itemHeight;
                }
                while (mOffset < -itemHeight / 2 && moveBy(1)) {
                    mOffset += itemHeight;
                }
                // At either end of a wheel that does not wrap, the offset is zeroed so rows cannot
                // be pulled past the first or last item.
                if (!mCyclic && ((mSelected == 0 && mOffset > 0) || (mSelected == mData.size() - 1 && mOffset < 0))) {
                    mOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap selects the item under the finger.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    while (steps != 0 && moveBy(Integer.signum(steps))) {
                        steps -= Integer.signum(steps);
                    }
                }
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    // Reported on every up or cancel, even when the selection did not change.
                    mListener.endSelect(getId(), mSelected, mData.get(mSelected));
                }
                break;
        }
        return true;
    }

    /**
     * @return false at either end of a wheel that does not wrap.
     */
    private boolean moveBy(int step) {
        int n = mData.size();
        int next = mSelected + step;
        if (mCyclic) {
            // Because step is only ±1, adding n once is enough to wrap: -1 becomes n-1 and n
            // becomes 0.
            next = (next + n) % n;
        } else if (next < 0 || next >= n) {
            return false;
        }
        mSelected = next;
        // Keeps the accessibility description equal to the selected text.
        setContentDescription(mData.get(mSelected));
        if (mListener != null) {
            mListener.selecting(getId(), mData.get(mSelected));
        }
        return true;
    }
}
