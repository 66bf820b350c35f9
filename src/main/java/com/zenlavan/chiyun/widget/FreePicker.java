/*
 * A horizontal picker view that maps a range of integer indices to text, shows three neighbouring
 * values at once, and lets the user change the value by dragging, flinging or tapping a side slot.
 * Touch input reaches scrollBy either directly or through two Scrollers that computeScroll steps
 * on each frame. scrollBy turns each full item width of offset into a one-step shift of the
 * three-entry index window and a clamped update of mIndex. onDraw renders that window from a
 * string cache at the current offset. initializeSelectorWheel runs on every measure and sets the
 * rest offset that all snapping arithmetic depends on. Listeners hear of a value change only when
 * a scroll settles.
 */
package com.zenlavan.chiyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.zenlavan.chiyun.R;

/**
 * 横向滚动的picker，同时显示三个值，默认格式%1$4.1f；
 * 小于最小值显示LO，大于最大值显示HI，支持OFF时最小值显示OFF
 */
public class FreePicker extends View {


    /**
     * Receives the settled value; the newVal passed by notifyChange is getFormattedIndex(), so the
     * OFF slot arrives as 0.
     */
    public interface OnValueChangeListener {

        /**
         * 当picker的值改变回调
         *
         * @param picker    操作的picker
         * @param oldVal    老值
         * @param newVal    新值
         */
        void onValueChange(FreePicker picker, int oldVal, int newVal);
    }


    /**
     * Turns an index into the label drawn for it. It is only asked for indices inside [mMinIndex,
     * mMaxIndex] that are not the OFF slot.
     */
    public interface Formatter {

        /**
         * 把值转换成想要显示字符
         *
         * @param value
         * @return
         */
        String format(int value);
    }

    /**
     * pciker滚动状态改变的回调
     */
    public interface OnScrollListener {

        /**
         * The view is not scrolling.
         */
        int SCROLL_STATE_IDLE = 0;

        /**
         * The user is scrolling using touch, and his finger is still on the screen.
         */
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * The user had previously been scrolling using touch and performed a fling.
         */
        int SCROLL_STATE_FLING = 2;


        /**
         * 回调当前滚动的状态
         *
         * @param view pickerView本身
         * @param scrollState 对应一下三个状态
         * {@link #SCROLL_STATE_IDLE},
         * {@link #SCROLL_STATE_TOUCH_SCROLL}, or
         * {@link #SCROLL_STATE_FLING}.
         */
         void onScrollStateChange(FreePicker view,  int scrollState);
    }


    /**
     * 格式化
     */
    private class FloatFormater implements Formatter {

        /**
         * Default label: each index step is half a unit, for example index 45 gives "22.5" and
         * index 3 gives " 1.5" (the label is padded to width 4).
         */
        public String format(int position) {

            return String.format("%1$4.1f", position * 0.5f);
        }
    }

    /**
     * 默认显示的字体大小
     */
    private static final float DEFAULT_TEXT_SIZE = 10;


    //子view的数量，不可改变
    private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;

    //中间滚动项
    private static final int SELECTOR_MIDDLE_ITEM_INDEX = SELECTOR_WHEEL_ITEM_COUNT / 2;

    /**
     * Duration in milliseconds of the snap-back scroll that ensureScrollWheelAdjusted starts after
     * a drag or fling.
     */
    private static final int ADJUST_SCROLL_DURATION = 800;


    /**
     * Duration of the one-item scroll that a tap on a side slot starts.
     */
    private static final int SNAP_SCROLL_DURATION = 300;
    /**
     * The system maximum fling velocity is divided by this. A small value keeps flings over long
     * ranges from running far.
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;

    //最大值显示，最小值显示
    private static final String TEXT_MAX_TAG = "HI";
    /**
     * Shown for indices below mMinIndex; TEXT_MAX_TAG is shown for indices above mMaxIndex.
     */
    private static final String TEXT_MIN_TAG = "LO";

    private OnValueChangeListener mOnValueChangeListener;

    private OnScrollListener mOnScrollListener;

    /**
     * 指定的范围
     */
    private int mMinIndex;

    /**
     * Inclusive upper bound for mIndex. mMinIndex is the inclusive lower bound and, with
     * supportOff, it is also the OFF slot.
     */
    private int mMaxIndex;

    //正常流程下，是否显示0
    private boolean supportOff;

    //格式化一个值，用于显示
    private Formatter mFormatter;


    //绘制picker中字符
    private final Paint mWheelPaint;

    //字体量度
    Paint.FontMetrics mFontMetrics;



    /**
     * Fling thresholds in pixels per second, read from ViewConfiguration. The maximum is already
     * divided by SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT.
     */
    private int mMaximumFlingVelocity;
    private int mMinimumFlingVelocity;


    /**
     * How far, in pixels, a finger must move before a press counts as a drag rather than a tap.
     */
    private int mTouchSlop;

    /**
     * X and time of the last ACTION_DOWN, used for tap detection. mLastDownOrMoveEventX is the X
     * of the previous event, used to get per-move deltas.
     */
    private float mLastDownEventX;
    private float mLastDownOrMoveEventX;
    private long mLastDownEventTime;


    /**
     * mFlingScroller drives flings and tap steps; mAdjustScroller drives the snap to the nearest
     * whole item. computeScroll prefers the fling one when both are running.
     */
    private final Scroller mFlingScroller;
    private final Scroller mAdjustScroller;

    /**
     * Scroller X already fed into scrollBy. A value of 0 means a new scroll has started, and
     * computeScroll then takes the scroller's start X.
     */
    private int mPreviousScrollerX;

    /**
     * Width in pixels of one item slot. Measuring, snapping, tap hit-testing and scroll range all
     * scale by it.
     */
    private int mTextWidth;

    private VelocityTracker mVelocityTracker;

    private float mFontSize;

    // 字体颜色
    private int mTextColor;


    /**
     * X at which the first slot's text is centred when the wheel is at rest. It holds
     * Integer.MIN_VALUE until the first measure.
     */
    private int mInitialScrollOffset = Integer.MIN_VALUE;

   // 当前滚到位置
    private int mCurrentScrollOffset;


    //绘制偏移区域
    private Rect mRect;

    /**
     * 当前值
     */
    private int mIndex = -1;

    // The value the listener last heard of, or that setIndex set: the old value of the next change
    private int mNotifiedIndex;

    // 状态
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;






    /**
     * Labels keyed by index. It is cleared whenever the window is rebuilt and is filled lazily as
     * indices enter view.
     */
    private final SparseArray<String> mSelectorIndexToStringCache
            = new SparseArray<String>();
    /**
     * The indices currently shown, always consecutive, with mIndex in the middle entry, for
     * example {49, 50, 51}.
     */
    private final int[] mSelectorIndices = new int[SELECTOR_WHEEL_ITEM_COUNT];




    public FreePicker( Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreePicker( Context context) {
        this(context, null);
    }

    public FreePicker( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Any attribute not set keeps the field default: 0, or -1 for mIndex.
     */
    public FreePicker( Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        //获取赋值的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FreePicker);
        int count = typedArray.getIndexCount();
        for (int index = 0; index < count; index++) {
            int attr = typedArray.getIndex(index);
            switch (attr) {
                case R.styleable.FreePicker_fontSize:
                    mFontSize = typedArray.getDimension(attr, DEFAULT_TEXT_SIZE);
                    break;
                case R.styleable.FreePicker_index:
                    // The default 50 here, like 100 and 1 below, is used only if the attribute is
                    // present but cannot be read as an int.
                    mIndex = typedArray.getInt(attr, 50);
                    mNotifiedIndex = mIndex;
                    break;
                case R.styleable.FreePicker_maxIndex:
                    mMaxIndex = typedArray.getInt(attr, 100);
                    break;
                case R.styleable.FreePicker_minIndex:
                    mMinIndex = typedArray.getInt(attr, 1);
                    break;
                case R.styleable.FreePicker_textColor:
                    mTextColor = typedArray.getColor(attr, 0);
                    break;
                case R.styleable.FreePicker_textWidth:
                    mTextWidth = (int) typedArray.getDimension(attr, 0);
                default:
                    break;
            }
        }
        // The font metrics are taken once here, so onDraw's vertical centring reflects only the
        // size read from attributes.
        typedArray.recycle();

        //初始化绘制的画笔
        mWheelPaint = new Paint();
        mWheelPaint.setColor(mTextColor);
        mWheelPaint.setTextSize(mFontSize);
        mWheelPaint.setFakeBoldText(true);
        mFontMetrics = mWheelPaint.getFontMetrics();

        mRect = new Rect();
        //初始化滚动
        mFlingScroller = new Scroller(getContext(), null, true);
        // The 2.5 factor makes the snap start fast and ease into the resting position.
        mAdjustScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));


        //默认形式文字格式
        mFormatter = new FloatFormater();

        //初始化滚动的最大，最小，滑动的距离
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
                / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;
    }

    public int getMinIndex() {
        return mMinIndex;
    }

    /**
     * With supportOff, the value passed in stays the lowest normal value and the slot just below
     * it becomes OFF. For example, setMinIndex(1) stores 0.
     */
    public void setMinIndex(int minIndex) {
        if (supportOff) {
            mMinIndex = minIndex - 1;
        } else {
            mMinIndex = minIndex;
        }
    }

    public int getMaxIndex() {
        return mMaxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        mMaxIndex = maxIndex;
    }

    /**
     * 正常流程下调用，会减少一个最小值
     * @param supportOff
     */
    public void setSupportOff(boolean supportOff) {
        // Turning OFF on lowers mMinIndex by one, turning it off raises it back; a call that keeps
        // the flag leaves the bound alone.
        if (this.supportOff != supportOff) {
            mMinIndex += supportOff ? -1 : 1;
        }
        this.supportOff = supportOff;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Reports 0 for the OFF slot and the raw index for every other value.
     */
    public int getFormattedIndex() {
        if (supportOff && mIndex == mMinIndex) {
            return 0;
        }
        return mIndex;
    }
    /**
     * Clamps and redraws but never notifies the listener.
     */
    public void setIndex(int index) {
       setValueInternal(index, false);
       mNotifiedIndex = getFormattedIndex();
    }


    /**
     * Always returns true, so this view keeps the whole gesture. A disabled view also swallows the
     * touches.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        // A single tracker gathers every event from down to up and is recycled on ACTION_UP or
        // ACTION_CANCEL.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getActionMasked();
        final float currentMoveX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mLastDownEventX = currentMoveX;
                mLastDownOrMoveEventX = currentMoveX;
                mLastDownEventTime = event.getEventTime();

                // A touch stops any running scroll on the spot, so the wheel can be left between
                // items until the finger lifts.
                if (!mFlingScroller.isFinished()) {
                    mFlingScroller.forceFinished(true);
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                if (!mAdjustScroller.isFinished()) {
                    mAdjustScroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker ve = mVelocityTracker;
                // Velocity is in pixels per second, capped at the reduced maximum. Positive means
                // the finger moved right, which lowers the value.
                ve.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                int velocity= (int) ve.getXVelocity();
                if (Math.abs(velocity) > mMinimumFlingVelocity) {
                    fling(velocity);
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                } else {
                    // A short, nearly still touch counts as a tap. Any other slow release snaps to
                    // the nearest item instead.
                    int offset = (int)(Math.abs(currentMoveX - mLastDownEventX));
                    long moveTime = event.getEventTime() - mLastDownEventTime;
                    if (offset <= mTouchSlop
                            && moveTime <= ViewConfiguration.getTapTimeout()) {
                        // Slot hit-test. With mTextWidth 60 and no left padding, x 130 gives 2 - 1
                        // = 1, which steps up; x 20 gives -1, which steps down; the middle slot
                        // gives 0 and only snaps a wheel stopped between items.
                        int threeIndex = (int)(currentMoveX / mTextWidth);
                        threeIndex -= 1;
                        if (threeIndex > 0) {
                            changeValueByOne(true);
                        } else if (threeIndex < 0) {
                            changeValueByOne(false);
                        } else {
                            ensureScrollWheelAdjusted();
                        }
                    } else {
                        ensureScrollWheelAdjusted();
                    }
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动
                if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        // The move that first passes the slop only switches state. Its distance is
                        // not scrolled, because mLastDownOrMoveEventX is updated below anyway.
                        int offset = (int) Math.abs(currentMoveX - mLastDownEventX);
                        if (offset > mTouchSlop) {
                            onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                        }
                } else {
                    // Scrolls by the distance since the previous event, so each move adds only its
                    // own delta.
                    int deltaMoveX = (int) (currentMoveX
                            - mLastDownOrMoveEventX);
                    scrollBy(deltaMoveX, 0);
                    invalidate();
                }
                mLastDownOrMoveEventX = currentMoveX;
                break;
            case MotionEvent.ACTION_CANCEL:
                ensureScrollWheelAdjusted();
                onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }


    /**
     * 是否启动了调整
     * @return
     */
    private boolean ensureScrollWheelAdjusted() {
        // Distance from the current offset back to rest. If that is more than half an item, it
        // snaps forward to the next item instead. With width 60 and offset rest+40, deltaX -40
        // becomes +20, and scrollBy wraps that into one step down.
        int deltaX = mInitialScrollOffset - mCurrentScrollOffset;
        if (deltaX != 0) {
            mPreviousScrollerX = 0;
            if (Math.abs(deltaX) > mTextWidth / 2) {
                deltaX += (deltaX > 0) ? -mTextWidth : mTextWidth;
            }
            // Uses relative coordinates starting at 0; computeScroll turns scroller X differences
            // into scrollBy deltas.
            mAdjustScroller.startScroll(0, 0, deltaX, 0, ADJUST_SCROLL_DURATION);
            invalidate();
            return true;
        }
        return false;
    }


    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }


    /**
     * Repeated states are dropped, so the listener sees only transitions.
     */
    private void onScrollStateChange(int scrollState) {
        if (mScrollState == scrollState) {
            return;
        }
        mScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChange(this, mScrollState);
        }
    }


    /**
     * Positive deltaX lowers the value and negative raises it. At the matching bound the offset
     * snaps to rest and the delta is thrown away.
     */
    @Override
    public void scrollBy(int deltaX, int deltaY) {
        final int[] selectorIndices = mSelectorIndices;
        if ((deltaX > 0 && selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] <= mMinIndex)
                || (deltaX < 0 && selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] >= mMaxIndex)) {
            //已到边界，不再滚动
            mCurrentScrollOffset = mInitialScrollOffset;
            return;
        }

        // 正常的滚动
        mCurrentScrollOffset += deltaX;
        // Every full mTextWidth of drift moves the window by one index and updates mIndex. The
        // loop in the other direction below mirrors this. Hitting a bound inside the loop resets
        // the offset, which ends the loop.
        while (mCurrentScrollOffset - mInitialScrollOffset >= mTextWidth) {
            mCurrentScrollOffset -= mTextWidth;
            decrementSelectorIndices(selectorIndices);
            setValueInternal(selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX], false);
            if (selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] <= mMinIndex) {
                mCurrentScrollOffset = mInitialScrollOffset;
            }
        }
        // 加
        while (mCurrentScrollOffset - mInitialScrollOffset <= -mTextWidth) {
            mCurrentScrollOffset += mTextWidth;
            incrementSelectorIndices(selectorIndices);
            setValueInternal(selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX], false);
            if (selectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] >= mMaxIndex) {
                mCurrentScrollOffset = mInitialScrollOffset;
            }
        }
    }

    //移动到最终
    private boolean moveToFinalScrollerPosition(Scroller scroller) {
        // Stops the scroller and applies the distance it had left in a single scrollBy. That
        // distance is first extended or shortened so the offset ends on an item boundary.
        scroller.forceFinished(true);
        int amountToScroll = scroller.getFinalX() - scroller.getCurrX();
        int futureScrollOffset = (mCurrentScrollOffset + amountToScroll) % mTextWidth;
        // Rounds to the nearer boundary. With width 60 and a difference of 40, -20 is used
        // instead. When the difference is 0, nothing is scrolled and false is returned.
        int overshootAdjustment = mInitialScrollOffset - futureScrollOffset;
        if (overshootAdjustment != 0) {
            if (Math.abs(overshootAdjustment) > mTextWidth / 2) {
                if (overshootAdjustment > 0) {
                    overshootAdjustment -= mTextWidth;
                } else {
                    overshootAdjustment += mTextWidth;
                }
            }
            amountToScroll += overshootAdjustment;
            scrollBy(amountToScroll, 0);
            return true;
        }
        return false;
    }

    /**
     * Finishes any scroll still running so the step starts aligned. A negative distance moves the
     * value up by one item, as in scrollBy.
     */
    private void changeValueByOne(boolean increment) {
        if (!moveToFinalScrollerPosition(mFlingScroller)) {
            moveToFinalScrollerPosition(mAdjustScroller);
        }
        mPreviousScrollerX = 0;
        if (increment) {
            mFlingScroller.startScroll(0, 0, -mTextWidth, 0, SNAP_SCROLL_DURATION);
        } else {
            mFlingScroller.startScroll(0, 0, mTextWidth, 0, SNAP_SCROLL_DURATION);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {

        // Advances whichever scroller is active and feeds the difference in X to scrollBy. It
        // keeps invalidating until the scroller is done, and the next draw calls this again.
        Scroller scroller = mFlingScroller;
        if (scroller.isFinished()) {
            scroller = mAdjustScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollerX = scroller.getCurrX();
        // A backward fling starts at Integer.MAX_VALUE, so the first delta has to be measured from
        // the start X, not from 0.
        if (mPreviousScrollerX == 0) {
            mPreviousScrollerX = scroller.getStartX();
        }
        scrollBy(currentScrollerX - mPreviousScrollerX, 0);
        mPreviousScrollerX = currentScrollerX;
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mCurrentScrollOffset;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // For example, min 0 and max 100 with width 60 give a range of 6060 pixels.
        return (mMaxIndex - mMinIndex + 1) * mTextWidth;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    /**
     * After a fling or a tap step, snap to a whole item. The listener is told now if no snap is
     * needed or the fling stopped on a bound; otherwise it is told when the snap ends.
     */
    private void onScrollerFinished(Scroller scroller) {
        if (scroller == mFlingScroller) {
            boolean adjusting = ensureScrollWheelAdjusted();
            onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            //最大值，最小值变动
            if (!adjusting || mIndex == mMinIndex || mIndex == mMaxIndex) {
                notifyChange(mNotifiedIndex, mIndex);
            }

        } else {
            notifyChange(mNotifiedIndex, mIndex);
        }
    }

    /**
     * A leftward fling starts from Integer.MAX_VALUE so X can fall without hitting the 0 lower
     * limit.
     */
    private void fling(int velocity) {
        mPreviousScrollerX = 0;
        if (velocity > 0) {
            mFlingScroller.fling(0, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
        } else {
            mFlingScroller.fling(Integer.MAX_VALUE, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is not used: the width is always padding plus three slots. The height
        // follows the spec with the suggested minimum.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Running this on every measure rebuilds the window and resets the offset to rest, which
        // drops any partial scroll.
        initializeSelectorWheel();
    }

    //量出宽度大小
    private int measureWidth(int measureSpec) {
        return getPaddingLeft() + getPaddingRight() + mTextWidth * SELECTOR_WHEEL_ITEM_COUNT;
    }

    //量测高度
    private int measureHeight(int measureSpec) {
        int desired = getSuggestedMinimumHeight();
        return View.getDefaultSize(desired, measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //取得当前偏移的X轴
        float x = mCurrentScrollOffset;
        final int[] selectorIndices = mSelectorIndices;
        // 垂直方向的中线
        float y = (getHeight() - mFontMetrics.bottom + mFontMetrics.top) / 2 - mFontMetrics.top;
        // The neighbours just outside the window. One of them is drawn only once the wheel has
        // moved more than half an item toward it, and only if it is within range.
        int firstIndex = selectorIndices[0] - 1;
        int lastIndex = selectorIndices[selectorIndices.length - 1] + 1;
        //最前面补一个
        if (mCurrentScrollOffset > mInitialScrollOffset + mTextWidth / 2) {
            if (firstIndex >= mMinIndex) {
                ensureCachedScrollSelectorValue(firstIndex);
                final String scrollSelectorValue = mSelectorIndexToStringCache
                        .get(firstIndex);
                mWheelPaint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), mRect);
                canvas.drawText(scrollSelectorValue, x - mRect.width() / 2 - mTextWidth, y, mWheelPaint);
            }
        }

        //绘制其他中间数字和最后边的
        int indexColor = mWheelPaint.getColor();
        // Each label is centred on x, starting at the current offset and moving one slot per
        // entry. The three entries are already cached by the window builders.
        for (int i = 0; i < selectorIndices.length; i++) {
            int selectorIndex = selectorIndices[i];
            final String scrollSelectorValue = mSelectorIndexToStringCache
                    .get(selectorIndex);
            //中间这个颜色不一样
            if (i == SELECTOR_MIDDLE_ITEM_INDEX) {
                // The middle slot is drawn white; the side slots use the attribute colour saved
                // above.
                mWheelPaint.setColor(Color.WHITE);
            } else {
                mWheelPaint.setColor(indexColor);
            }

            mWheelPaint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), mRect);
            canvas.drawText(scrollSelectorValue, x - mRect.width() / 2, y, mWheelPaint);
            x += mTextWidth;
        }

        //最后面补一个
        if (mCurrentScrollOffset < mInitialScrollOffset - mTextWidth / 2) {
            if (lastIndex <= mMaxIndex) {
                ensureCachedScrollSelectorValue(lastIndex);
                final String scrollSelectorValue = mSelectorIndexToStringCache
                        .get(lastIndex);
                mWheelPaint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), mRect);
                canvas.drawText(scrollSelectorValue, x - mRect.width() / 2, y, mWheelPaint);
            }

        }

    }


    /**
     * Moves the window one value higher: entries shift left and the new last entry is the old last
     * plus one. For example, {49, 50, 51} becomes {50, 51, 52}.
     */
    private void incrementSelectorIndices(int[] selectorIndices) {
        //向左移动一位
        for (int i = 0; i < selectorIndices.length - 1; i++) {
            selectorIndices[i] = selectorIndices[i + 1];
        }
        int nextScrollSelectorIndex = selectorIndices[selectorIndices.length - 2] + 1;
        selectorIndices[selectorIndices.length - 1] = nextScrollSelectorIndex;
        ensureCachedScrollSelectorValue(nextScrollSelectorIndex);
    }

    /**
     * Moves the window one value lower: entries shift right and the new first entry is the old
     * first minus one.
     */
    private void decrementSelectorIndices(int[] selectorIndices) {
        //向右移动一位
        for (int i = selectorIndices.length - 1; i > 0; i--) {
            selectorIndices[i] = selectorIndices[i - 1];
        }
        int nextScrollSelectorIndex = selectorIndices[1] - 1;
        selectorIndices[0] = nextScrollSelectorIndex;
        ensureCachedScrollSelectorValue(nextScrollSelectorIndex);
    }


    /**
     * Labels are computed once per index until the cache is cleared. Out-of-range indices become
     * the LO or HI tag, and the lowest in-range index becomes "OFF" when supportOff is set.
     */
    private void ensureCachedScrollSelectorValue(int selectorIndex) {
        final SparseArray<String> cache = mSelectorIndexToStringCache;
        String scrollSelectorValue = cache.get(selectorIndex);
        if (scrollSelectorValue != null) {
            return;
        }
        if (selectorIndex < mMinIndex || selectorIndex > mMaxIndex) {

            if (selectorIndex < mMinIndex) {
                scrollSelectorValue = TEXT_MIN_TAG;
            } else {
                scrollSelectorValue = TEXT_MAX_TAG;
            }
        } else {

            if (supportOff && selectorIndex == mMinIndex) {
                scrollSelectorValue = "OFF";
            } else {
                scrollSelectorValue = mFormatter.format(selectorIndex);
            }
        }
        cache.put(selectorIndex, scrollSelectorValue);
    }


    /**
     * The equality check runs before clamping, so a request beyond a bound still rebuilds the
     * window when the stored value is already at that bound.
     */
    private void setValueInternal(int current, boolean notifyChange) {
        if (current == mIndex) {
            return;
        }
        int previous = mIndex;
        //不得大于最大最小值
        current = Math.min(Math.max(current, mMinIndex), mMaxIndex);
        mIndex = current;
        if (notifyChange) {
            notifyChange(previous, current);
        }
        initializeSelectorWheelIndices();
        invalidate();
    }

    private void initializeSelectorWheelIndices() {
        // Clearing here makes changes to bounds, supportOff or the formatter show up once the
        // window is rebuilt.
        mSelectorIndexToStringCache.clear();
        int[] selectorIndices = mSelectorIndices;
        int current = getIndex();
        for (int i = 0; i < mSelectorIndices.length; i++) {
            //SelectorIndices{current-1, current, current + 1}
            int selectorIndex = current + (i - SELECTOR_MIDDLE_ITEM_INDEX);
            selectorIndices[i] = selectorIndex;
            ensureCachedScrollSelectorValue(selectorIndices[i]);
        }
    }

    /**
     * The offset expression evaluates to getPaddingLeft() + mTextWidth / 2. For example, with
     * padding 0 and width 60, slot centres are at 30, 90 and 150.
     */
    private void initializeSelectorWheel() {
        initializeSelectorWheelIndices();
        // 偏移量
        mInitialScrollOffset = getPaddingLeft() + mTextWidth
                + mTextWidth / 2 -
                + mTextWidth * SELECTOR_MIDDLE_ITEM_INDEX;

        //当前滚到的位置
        mCurrentScrollOffset = mInitialScrollOffset;

    }


    public void setOnValueChangeListener(FreePicker.OnValueChangeListener onValueChangeListener) {
        mOnValueChangeListener = onValueChangeListener;
    }

    /**
     * The current argument is not used; the listener always receives getFormattedIndex().
     */
    private void notifyChange(int previous, int current) {
        mNotifiedIndex = getFormattedIndex();
        if (mOnValueChangeListener != null) {

            mOnValueChangeListener.onValueChange(this, previous, getFormattedIndex());
        }
    }


    /**
     * Takes effect for labels cached after the next window rebuild.
     */
    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }
}
