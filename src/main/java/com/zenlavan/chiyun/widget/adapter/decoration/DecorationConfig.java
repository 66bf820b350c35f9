/*
 * Holds divider and group settings and copies them onto a DecorationController via apply. Apart
 * from the context, which the constructor sets, the fields stay 0 or null unless assigned, and
 * apply forwards them as they are.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

import android.content.Context;

import androidx.annotation.ColorInt;

public class DecorationConfig {
    @ColorInt
    protected int mDividerColor;
    protected int mDividerHeight;
    protected int mOffsetX;
    protected int mOffsetXRight;
    protected Type mType;
    protected TopAndBottomLineStype mStyle;
    protected GroupCallback mCallBack;
    protected Context mContext;

    public DecorationConfig(Context context) {
        mContext = context;
    }

    /**
     * The null checks keep the controller's existing context and callback, while a zero height
     * still passes through; the controller's getter later turns that zero into 1dp.
     */
    public void apply(DecorationController controller) {
        if (mContext != null) {
            controller.setContext(mContext);
        }
        controller.setDividerColor(mDividerColor);
        controller.setOffsetX(mOffsetX);
        controller.setOffsetXRight(mOffsetXRight);
        controller.setDividerHeight(mDividerHeight);
        controller.setType(mType);
        controller.setTopAndBottomLineStype(mStyle);
        if (mCallBack != null) {
            controller.setCallBack(mCallBack);
        }
    }
}
