/*
 * Holds the settings a divider decoration reads: height, color, left and right offsets, type,
 * top-and-bottom line style and the group callback. Values come in through the setters, for
 * example from DecorationConfig.apply. The getters return them unchanged, except the divider
 * height, which falls back to 1dp.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.zenlavan.chiyun.util.CMScreenUtils;

public class DecorationController {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 每个item之间分割线的高度,默认1dp
     */
    private int mDividerHeight;

    /**
     * 中间分割线的颜色，默认透明
     */
    @ColorInt
    private int mDividerColor;

    /**
     * 分割线的左边offset
     */
    private int mOffsetX;

    /**
     * 分割线的右边offset
     */
    private int mOffsetXRight;

    /**
     * 分割线的样式
     */
    private Type mType;

    /**
     * 滑动分组的回调
     */
    private GroupCallback mCallBack;

    /**
     * 列表最上面和最下面都有一条分割线
     */
    private TopAndBottomLineStype mStyle;


    public Context getContext() {
        return mContext;
    }


    public void setContext(Context context) {
        mContext = context;
    }


    /**
     * A height of zero or less, including the unset 0, is replaced by CMScreenUtils.dp2px(1.0F)
     * and stored, so later calls skip the conversion; e.g. after setDividerHeight(-3),
     * getDividerHeight() returns the 1dp pixel value. Only a positive value overrides it.
     */
    public int getDividerHeight() {
        if (mDividerHeight <= 0) {
            mDividerHeight = CMScreenUtils.dp2px(1.0F);
        }
        return mDividerHeight;
    }


    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }


    /**
     * Defaults to 0, which as a ColorInt is fully transparent.
     */
    public int getDividerColor() {
        return mDividerColor;
    }


    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
    }


    public int getOffsetX() {
        return mOffsetX;
    }


    public int getOffsetXRight() {
        return mOffsetXRight;
    }


    public void setOffsetX(int offsetX) {
        mOffsetX = offsetX;
    }


    public void setOffsetXRight(int offsetXRight) {
        mOffsetXRight = offsetXRight;
    }


    public Type getType() {
        return mType;
    }


    public void setType(Type type) {
        mType = type;
    }


    public TopAndBottomLineStype getTopAndBottomLineStype() {
        return mStyle;
    }


    public void setTopAndBottomLineStype(TopAndBottomLineStype style) {
        mStyle = style;
    }


    public GroupCallback getCallBack() {
        return mCallBack;
    }


    public void setCallBack(GroupCallback callBack) {
        mCallBack = callBack;
    }
}
