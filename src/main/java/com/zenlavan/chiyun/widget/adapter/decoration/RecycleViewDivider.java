/*
 * Draws dividers between RecyclerView items and, when a group callback is set, a coloured header
 * band with text above the first item of each group. getItemOffsets reserves the space: divider
 * height below items and group height above each group start. onDraw paints into that space
 * beneath the items, and onDrawOver paints sticky headers on top of them. Groups come from
 * comparing the callback's group ids at neighbouring adapter positions, so a run of equal ids
 * forms one group. Settings live in mController, which the nested Builder fills from a config
 * seeded with theme attributes and resource defaults.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavan.chiyun.R;

/**
 * The constructor is package-private, so code outside this package gets instances from
 * Builder.build(), which applies the config to mController and attaches any callback.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * With exactly one item, position 0 is both first and last, so it may get both the top and the
     * bottom edge line.
     */
    private static final int RECYCLER_ITEM_COUNT_ONE = 1;
    /**
     * Filled once by Builder.build() through config.apply; every offset, colour and edge-line
     * decision below reads from it.
     */
    protected DecorationController mController = new DecorationController();
    /**
     * These paints are reused on every frame, and each draw path sets their colour (and text size)
     * before use, so nothing from a previous group carries over.
     */
    private Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When null, only plain dividers are drawn; when set, it supplies group ids, header looks and
     * whether headers stick.
     */
    private GroupCallback mGroupCallBack;

    RecycleViewDivider() {
    }

    public void setGroupCallBack(GroupCallback mCallBack) {
        this.mGroupCallBack = mCallBack;
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect, so the early returns below leave the item with no extra
        // space.
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return;
        }
        // Views being removed or not yet bound report NO_POSITION (-1) and get no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        // Grouped and plain modes reserve different space, and each matches what the corresponding
        // onDraw branch paints into.
        if (mGroupCallBack != null) {
            setItemOffsetWithGroup(position, adapter.getItemCount(), outRect);
        } else {
            setItemOffsetWithoutGroup(position, adapter.getItemCount(), outRect);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Without an adapter there are no positions or group ids to look up, so nothing is drawn.
        if (parent.getAdapter() == null) {
            return;
        }
        int childCount = parent.getChildCount();
        /**
         * 非粘性
         * */
        if (mGroupCallBack != null && !mGroupCallBack.isSticky()) {
            // Non-sticky mode: headers scroll with their items and are painted here, under the
            // items, into the top gap reserved by setItemOffsetWithGroup.
            for (int i = 0; i < childCount; i++) {
                View childAt = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childAt);
                // A child without an adapter position ends the whole pass, so later children in
                // this frame are left undecorated.
                if (position < 0) {
                    return;
                }
                long mHeaderId = mGroupCallBack.getGroupId(position);
                int mPaddingLeft = parent.getPaddingLeft();
                // Despite the name this is the x of the inner right edge, e.g. width 1080 minus
                // right padding 32 gives 1048.
                int mPaddingRight = parent.getWidth() - parent.getPaddingRight();
                // Divider ends are inset from the padded edges: left padding 32 with offsetX 48
                // puts the divider start at 80.
                int mRecLeftX = mPaddingLeft + mController.getOffsetX();
                int mRecRightX = mPaddingRight - mController.getOffsetXRight();
                mDividerPaint.setColor(mController.getDividerColor());
                // The header band spans from groupHeight above the child's top down to that top,
                // exactly the space reserved as outRect.top.
                if (isFirstInGroup(position)) {
                    mTextPaint.setColor(getGroupTextColor(mHeaderId));
                    mTextPaint.setTextSize(getGroupTextSize(mHeaderId));
                    Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
                    mBackGroundPaint.setColor(getGroupBackGroundColor(mHeaderId));
                    int groupHeight = getGroupHeight(mHeaderId);
                    int textLeft = parent.getPaddingLeft() + getGroupTextLeftMargin(mHeaderId);
                    int mHeaderRecLeft = mPaddingLeft;
                    int mHeaderRecRight = mPaddingRight;
                    int mTextX;
                    int mTextY;
                    int mHeaderRecBottom = childAt.getTop();
                    int mHeaderRecTop = mHeaderRecBottom - groupHeight;
                    // Starting baseline puts the descender's end on the child's top edge.
                    mTextY = childAt.getTop() - fontMetrics.descent;
                    c.drawRect(mHeaderRecLeft, mHeaderRecTop, mHeaderRecRight, mHeaderRecBottom, mBackGroundPaint);
                    // No divider under the last item of a group, matching its zero bottom offset.
                    if (!isLastInGroup(position, parent.getAdapter().getItemCount())) {
                        c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }

                    // A positive bottom margin overrides the location setting: with top 500,
                    // margin 10 and descent 6 the baseline is 484.
                    if (mGroupCallBack.getGroupTextBottomMargin(mController.getContext(), mHeaderId) > 0) {
                        mTextY = childAt.getTop() - mGroupCallBack.getGroupTextBottomMargin(mController.getContext(), mHeaderId) - fontMetrics.descent;
                    } else {
                        switch (getGroupTextLocation(mHeaderId)) {
                            case TOP:
                                // Ascent is negative, so subtracting it moves the baseline down
                                // until the ascent line meets the band's top.
                                mTextY = childAt.getTop() - groupHeight - fontMetrics.ascent;
                                break;
                            case CENTER:
                            case CENTER_IN_PARENT:
                                // Centres the font box (bottom minus top) in the band: height 120,
                                // top -30, bottom 8 gives (120-38)/2 = 41, baseline = bandTop + 41
                                // + 30.
                                mTextY = mHeaderRecTop + (groupHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                                break;
                            case BOTTOM:
                                mTextY = childAt.getTop() - fontMetrics.descent;
                                break;
                            default:
                                break;
                        }
                    }

                    if (getGroupTextLocation(mHeaderId) == Location.CENTER_IN_PARENT) {
                        // Half the content width; the text start is then padding + half -
                        // textWidth/2, e.g. 32 + 508 - 100 = 440 for text 200 wide in a 1016-wide
                        // area.
                        mTextX = (parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft()) / 2;
                        c.drawText(getGroupText(position), parent.getPaddingLeft() + mTextX - mTextPaint.measureText(getGroupText(position)) / 2, mTextY, mTextPaint);
                    } else {
                        mTextX = textLeft;
                        c.drawText(getGroupText(position), mTextX, mTextY, mTextPaint);
                    }

                } else {
                    // Items inside a group get only the inset divider below them, except the
                    // group's last one.
                    if (!isLastInGroup(position, parent.getAdapter().getItemCount())) {
                        c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }
                }
            }
        } else if (mGroupCallBack != null && mGroupCallBack.isSticky()) {
            // Sticky mode: only dividers are painted here; the headers are painted later in
            // onDrawOver so they sit above the items.
            mDividerPaint.setColor(mController.getDividerColor());
            for (int i = 0; i < childCount; i++) {
                View childAt = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childAt);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int mPaddingLeft = parent.getPaddingLeft();
                int mPaddingRight = parent.getWidth() - parent.getPaddingRight();
                int mRecLeftX = mPaddingLeft + mController.getOffsetX();
                int mRecRightX = mPaddingRight - mController.getOffsetXRight();
                // The first item and middle items follow the same rule: an inset divider unless
                // the item ends its group.
                if (position == 0) {
                    if (!isLastInGroup(position, parent.getAdapter().getItemCount())) {
                        c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }
                } else if (position != parent.getAdapter().getItemCount() - 1) {
                    if (!isLastInGroup(position, parent.getAdapter().getItemCount())) {
                        c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    if (mController.getType() == Type.WITH_BOTTOM || mController.getType() == Type.WITH_TOP_AND_BOTTOM) {
                        c.drawRect(mPaddingLeft, childAt.getBottom(), mPaddingRight, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }
                }
            }
        } else {
            // Plain mode with no callback; the geometry mirrors setItemOffsetWithoutGroup.
            mDividerPaint.setColor(mController.getDividerColor());
            for (int i = 0; i < childCount; i++) {
                View childAt = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childAt);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int mPaddingLeft = parent.getPaddingLeft();
                int mPaddingRight = parent.getWidth() - parent.getPaddingRight();
                int mRecLeftX = mPaddingLeft + mController.getOffsetX();
                int mRecRightX = mPaddingRight - mController.getOffsetXRight();
                if (position == 0) {
                    // The top line goes into the divider-height gap above the first item, reserved
                    // only for types that include a top line.
                    if (mController.getType() == Type.WITH_TOP || mController.getType() == Type.WITH_TOP_AND_BOTTOM) {
                        // FULL_TOP and FULL_TOP_AND_BOTTOM span the padded width; other styles use
                        // the x offsets.
                        if (mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_TOP || mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_TOP_AND_BOTTOM) {
                            c.drawRect(mPaddingLeft, childAt.getTop() - mController.getDividerHeight(), mPaddingRight, childAt.getTop(), mDividerPaint);
                        } else {
                            c.drawRect(mRecLeftX, childAt.getTop() - mController.getDividerHeight(), mRecRightX, childAt.getTop(), mDividerPaint);
                        }
                    }
                    // A lone item is also the last one, so its bottom line follows the bottom-edge
                    // type and style rules.
                    if (parent.getAdapter().getItemCount() == RECYCLER_ITEM_COUNT_ONE) {
                        if (mController.getType() == Type.WITH_BOTTOM || mController.getType() == Type.WITH_TOP_AND_BOTTOM) {
                            if (mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_BOTTOM || mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_TOP_AND_BOTTOM) {
                                c.drawRect(mPaddingLeft, childAt.getBottom(), mPaddingRight, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                            } else {
                                c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                            }
                        }
                    } else {
                        // With more items, the first item gets an ordinary inset divider.
                        c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                    }
                } else if (position != parent.getAdapter().getItemCount() - 1) {
                    // Middle items always get an inset divider in the bottom gap reserved for
                    // them.
                    c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    // The last item's line is drawn only when the type includes a bottom line,
                    // otherwise its bottom offset is zero.
                    if (mController.getType() == Type.WITH_BOTTOM || mController.getType() == Type.WITH_TOP_AND_BOTTOM) {
                        if (mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_BOTTOM || mController.getTopAndBottomLineStype() == TopAndBottomLineStype.FULL_TOP_AND_BOTTOM) {
                            c.drawRect(mPaddingLeft, childAt.getBottom(), mPaddingRight, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                        } else {
                            c.drawRect(mRecLeftX, childAt.getBottom(), mRecRightX, childAt.getBottom() + mController.getDividerHeight(), mDividerPaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // onDrawOver runs after the children are drawn, so a sticky header covers items scrolling
        // underneath it.
        if (mGroupCallBack != null && mGroupCallBack.isSticky()) {
            drawHeader(c, parent, state);
        }
    }

    /**
     * Walks the visible children from top to bottom and draws a header only for the first visible
     * child of each group. That header is pinned to the top and pushed up as the next group
     * arrives.
     */
    private void drawHeader(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int mTextX;
        int mTextY;
        int mHeaderRecLeft;
        int mHeaderRecTop;
        int mHeaderRecRight;
        int mHeaderRecBottom;
        // Counts from the RecyclerView state, which decides whether a next position exists for the
        // push-up check.
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int mPaddingLeft = parent.getPaddingLeft();
        // Starts at -1, so the first visible child counts as a new group whenever its group id is
        // not -1.
        long mPreHeaderId = -1;
        mDividerPaint.setColor(mController.getDividerColor());
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(childAt);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            long mHeaderId = mGroupCallBack.getGroupId(position);
            mBackGroundPaint.setColor(getGroupBackGroundColor(mHeaderId));
            int groupHeight = getGroupHeight(mHeaderId);
            int mPaddingRight = parent.getWidth() - parent.getPaddingRight();

            if (mHeaderId != mPreHeaderId) {
                //新的一组
                mTextPaint.setColor(getGroupTextColor(mHeaderId));
                mTextPaint.setTextSize(getGroupTextSize(mHeaderId));
                Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
                int textLeft = parent.getPaddingLeft() + getGroupTextLeftMargin(mHeaderId);

                int childTop = childAt.getTop();
                int childBottom = childAt.getBottom();
                // Pins the band's bottom at groupHeight when the child has scrolled under the top:
                // groupHeight 100 with childTop -40 gives a band from 0 to 100. A lower group
                // start keeps its own top.
                int headerViewBottom = Math.max(groupHeight, childTop);

                int nextPosition = position + 1;
                // When this child ends its group, the band may not go below the child's bottom:
                // with childBottom 60 the band becomes -40..60, so the next header pushes it out.
                if (nextPosition < itemCount && mGroupCallBack.getGroupId(nextPosition) != mHeaderId) {
                    if (childBottom < headerViewBottom) {
                        headerViewBottom = childBottom;
                    }
                }

                mHeaderRecLeft = mPaddingLeft;
                mHeaderRecRight = mPaddingRight;
                mHeaderRecBottom = headerViewBottom;
                // Same height as groupHeight, so the band always keeps its full height and only
                // moves.
                mHeaderRecTop = mHeaderRecBottom - getGroupHeight(mHeaderId);
                mBackGroundPaint.setColor(getGroupBackGroundColor(mHeaderId));
                c.drawRect(mHeaderRecLeft, mHeaderRecTop, mHeaderRecRight, mHeaderRecBottom, mBackGroundPaint);

                // A positive bottom margin takes precedence over the text location, measured from
                // the band's current bottom.
                if (mGroupCallBack.getGroupTextBottomMargin(mController.getContext(), mHeaderId) > 0) {
                    mTextY = mHeaderRecBottom - mGroupCallBack.getGroupTextBottomMargin(mController.getContext(), mHeaderId) - fontMetrics.descent;
                } else {
                    switch (getGroupTextLocation(mHeaderId)) {
                        case TOP:
                            mTextY = mHeaderRecBottom - groupHeight - fontMetrics.ascent;
                            break;
                        case BOTTOM:
                            mTextY = mHeaderRecBottom - fontMetrics.descent;
                            break;
                        case CENTER:
                        case CENTER_IN_PARENT:
                        default:
                            // Any location other than TOP or BOTTOM centres the font box
                            // vertically in the band, using the same formula as the non-sticky
                            // branch.
                            mTextY = mHeaderRecBottom - groupHeight + ((groupHeight - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
                            break;
                    }
                }
                if (getGroupTextLocation(mHeaderId) == Location.CENTER_IN_PARENT) {
                    mTextX = (parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft()) / 2;
                    c.drawText(getGroupText(position), parent.getPaddingLeft() + mTextX - mTextPaint.measureText(getGroupText(position)) / 2, mTextY, mTextPaint);
                } else {
                    mTextX = textLeft;
                    c.drawText(getGroupText(position), mTextX, mTextY, mTextPaint);
                }
            }
            // Remembered so later children of the same group draw no second header.
            mPreHeaderId = mHeaderId;
        }
    }

    /**
     * True at position 0 or when the group id differs from the previous position's; requires
     * mGroupCallBack to be set.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        } else {
            long preHeaderId = mGroupCallBack.getGroupId(position - 1);
            long headerId = mGroupCallBack.getGroupId(position);
            return preHeaderId != headerId;
        }
    }

    /**
     * True at the final position or when the next position's group id differs; the final-position
     * check keeps getGroupId(position + 1) within range.
     */
    private boolean isLastInGroup(int position, int itemCount) {

        if (position == itemCount - 1) {
            return true;
        } else {
            long nextHeaderId = mGroupCallBack.getGroupId(position + 1);
            long groupId = mGroupCallBack.getGroupId(position);
            return nextHeaderId != groupId;
        }
    }

    /**
     * For ids A, A, B: position 0 gets top h(A) and a divider below, position 1 gets top 0 and
     * bottom 0, and position 2 gets top h(B) and bottom 0.
     */
    private void setItemOffsetWithGroup(int position, int itemCount, Rect outRect) {
        if (isFirstInGroup(position)) {
            outRect.top = getGroupHeight(mGroupCallBack.getGroupId(position));
        } else {
            outRect.top = 0;
        }
        //最后一个
        if (isLastInGroup(position, itemCount)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = mController.getDividerHeight();
        }
    }

    private void setItemOffsetWithoutGroup(int position, int itemCount, Rect outRect) {
        // When the type has no top line, top keeps the zero set by the base call.
        if (position == 0) {
            //没有粘性的第一个头部
            if (mController.getType() == Type.WITH_TOP || mController.getType() == Type.WITH_TOP_AND_BOTTOM) {
                outRect.top = mController.getDividerHeight();
            }
            //没有粘性的只有一个的情况
            if (itemCount == RECYCLER_ITEM_COUNT_ONE) {
                if (mController.getType() != Type.WITH_BOTTOM && mController.getType() != Type.WITH_TOP_AND_BOTTOM) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = mController.getDividerHeight();
                }
            } else {
                // With three items and type WITH_TOP, position 0 gets top and bottom divider
                // height, position 1 gets only the bottom, and position 2 gets nothing.
                outRect.bottom = mController.getDividerHeight();
            }

        } else {
            outRect.top = 0;
            outRect.bottom = mController.getDividerHeight();
            //底部
            if (position == itemCount - 1) {
                if (mController.getType() != Type.WITH_BOTTOM && mController.getType() != Type.WITH_TOP_AND_BOTTOM) {
                    outRect.bottom = 0;
                }
            }
        }
    }

    private Location getGroupTextLocation(long headerId) {
        return mGroupCallBack.getGroupTextLocation(headerId);
    }

    /**
     * These wrappers pass the controller's context to the callback; they are only reached on paths
     * where mGroupCallBack is non-null.
     */
    private int getGroupTextLeftMargin(long headerId) {
        return mGroupCallBack.getGroupTextLeftMargin(mController.getContext(), headerId);
    }

    private String getGroupText(int position) {
        // A null group text becomes an empty string, so drawText and measureText always receive a
        // string.
        return mGroupCallBack.getGroupText(position) == null ? "" : mGroupCallBack.getGroupText(position);
    }

    private int getGroupHeight(long headerId) {
        return mGroupCallBack.getGroupHeight(mController.getContext(), headerId);
    }

    private int getGroupBackGroundColor(long headerId) {
        return mGroupCallBack.getGroupBackGroundColor(mController.getContext(), headerId);
    }

    private int getGroupTextColor(long headerId) {
        return mGroupCallBack.getGroupTextColor(mController.getContext(), headerId);
    }

    private int getGroupTextSize(long headerId) {
        return mGroupCallBack.getGroupTextSize(mController.getContext(), headerId);
    }

    /**
     * Collects settings in a DecorationConfig that build() applies to the new decoration's
     * controller; each setter returns the builder for chaining.
     */
    public static class Builder {
        private DecorationConfig config;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            config = new DecorationConfig(context);
            // Defaults: no left offset, no top or bottom edge lines, and edge lines spanning the
            // full width when enabled.
            config.mOffsetX = 0;
            config.mType = Type.WITHOUT_TOP_AND_BOTTOM;
            config.mStyle = TopAndBottomLineStype.FULL_TOP_AND_BOTTOM;
            // Indexes 0 and 1 refer to the positions in this attribute array; unset attributes
            // fall back to the resource colour and dimension, and the array is recycled once read.
            TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.dividerColor, R.attr.dividerHeight});
            config.mDividerColor = array.getColor(0, ContextCompat.getColor(context, R.color.base_dividerColor));
            // getDimension returns pixels as a float, and the cast drops the fraction, so 1.5
            // becomes 1.
            config.mDividerHeight = (int) array.getDimension(1, context.getResources().getDimension(R.dimen.base_divider_height));
            array.recycle();
        }

        /**
         * 设置分割线高度
         */
        public Builder setDividerHeight(int mDividerHeight) {
            // Taken as pixels and used directly as both the offset and the drawn line thickness.
            config.mDividerHeight = mDividerHeight;
            return this;
        }

        /**
         * 设置分割线颜色
         */
        public Builder setDividerColor(@ColorInt int mDividerColor) {
            config.mDividerColor = mDividerColor;
            return this;
        }

        /**
         * 设置分割线颜色资源
         */
        public Builder setDividerColorRes(@ColorRes int mDividerColor) {
            // The resource is resolved to a colour now, with the builder's context.
            config.mDividerColor = ContextCompat.getColor(context, mDividerColor);
            return this;
        }

        /**
         * 顶部和底部是否绘制，默认：WITHOUT_TOP_AND_BOTTOM
         */
        public Builder setType(Type mType) {
            config.mType = mType;
            return this;
        }

        /**
         * 顶部和底部绘制的时候样式为全部还是部份，默认：FULL_TOP_AND_BOTTOM
         */
        public Builder setTopAndBottomStyle(TopAndBottomLineStype mStyle) {
            config.mStyle = mStyle;
            return this;
        }

        /**
         * 设置离左边的偏移量，默认：0
         */
        public Builder setOffsetX(int offsetX) {
            config.mOffsetX = offsetX;
            return this;
        }

        /**
         * 设置离右边的偏移量
         */
        public Builder setOffsetXRight(int offsetXRight) {
            // The builder sets no default here, so the value is whatever DecorationConfig starts
            // with.
            config.mOffsetXRight = offsetXRight;
            return this;
        }

        /**
         * 分组回调
         */
        public Builder setGroupCallBack(GroupCallback mCallBack) {
            config.mCallBack = mCallBack;
            return this;
        }

        /**
         * 得到分割线
         */
        public RecycleViewDivider build() {
            // A callback is attached only when one was given, so build() without it yields
            // plain-divider mode.
            RecycleViewDivider decoration = new RecycleViewDivider();
            config.apply(decoration.mController);
            if (config.mCallBack != null) {
                decoration.setGroupCallBack(config.mCallBack);
            }
            return decoration;
        }
    }
}
