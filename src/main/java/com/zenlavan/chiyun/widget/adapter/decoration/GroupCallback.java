package com.zenlavan.chiyun.widget.adapter.decoration;

import android.content.Context;

import androidx.annotation.ColorInt;

/**
 * Supplies per-position group data for drawing group headers; sizes and colors are looked up by
 * group id, not position.
 */
public interface GroupCallback {

    /**
     * 分组的id
     *
     * @param position 分割线的位置
     * @return 返回分组id
     */
    long getGroupId(int position);

    /**
     * 是否需要悬浮分割线
     *
     * @return true为需要悬浮
     */
    boolean isSticky();

    /**
     * 分组的文字
     *
     * @param position 分割线的索引
     * @return 返回需要绘制的文字
     */
    String getGroupText(int position);

    /**
     * 分组高度
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 分组的高度
     */
    int getGroupHeight(Context context, long groupId);

    /**
     * 分组的背景色
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 分组的背景色
     */
    @ColorInt
    int getGroupBackGroundColor(Context context, long groupId);

    /**
     * 分组文字颜色
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 分组文字颜色
     */
    @ColorInt
    int getGroupTextColor(Context context, long groupId);

    /**
     * 文字大小
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 文字大小
     */
    int getGroupTextSize(Context context, long groupId);

    /**
     * 文字和分组左边的距离
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 文字和分组左边的距离
     */
    int getGroupTextLeftMargin(Context context, long groupId);

    /**
     * 文字和分组底部的距离
     *
     * @param context 上下文
     * @param groupId 分组的id
     * @return 文字和分组底部的距离
     */
    int getGroupTextBottomMargin(Context context, long groupId);

    /**
     * 文字在分组中的位置
     *
     * @param groupId 分组的id
     * @return 文字位置
     */
    Location getGroupTextLocation(long groupId);

}
