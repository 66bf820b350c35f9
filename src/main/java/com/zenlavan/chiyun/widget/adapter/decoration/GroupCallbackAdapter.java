/*
 * Gives group headers a default look, so a subclass must still supply getGroupId and getGroupText.
 * By default a header is 30dp tall and not sticky, with centered 10sp text in a fixed dark grey on
 * a light grey background and zero margins. Sizes are converted to pixels on every call, using the
 * given context's display metrics through dp2px and sp2px.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

import android.content.Context;
import android.graphics.Color;

public abstract class GroupCallbackAdapter implements GroupCallback {


    /**
     * 设置分组布局默认的高度dp
     */
    private static final float GROUP_HEIGHT = 30;

    /**
     * 设置字体默认颜色
     */
    private static final int GROUP_TEXT_COLOR = Color.parseColor("#333333");

    /**
     * 设置字体默认大小sp
     */
    private static final float GROUP_TEXT_SIZE = 10;

    /**
     * 设置背景默认色
     */
    private static final int GROUP_BACKGROUND_COLOR = Color.parseColor("#F7F7F7");

    /**
     * 设置文字位置
     */
    private static final Location GROUP_TEXT_LOCATION = Location.CENTER;

    /**
     * 设置默认文字与RecyclerView左边的距离dp
     */
    private static final float GROUP_TEXT_LEFT_MARGIN = 0;



    @Override
    public int getGroupTextColor(Context context, long groupId) {
        return GROUP_TEXT_COLOR;
    }
    @Override
    public int getGroupTextSize(Context context, long groupId) {
        return sp2px(context, GROUP_TEXT_SIZE);
    }
    @Override
    public boolean isSticky() {
        return false;
    }
    @Override
    public int getGroupBackGroundColor(Context context, long groupId) {
        return GROUP_BACKGROUND_COLOR;
    }
    @Override
    public int getGroupHeight(Context context, long groupId) {
        return dp2px(context, GROUP_HEIGHT);
    }
    @Override
    public int getGroupTextLeftMargin(Context context, long groupId) {
        return dp2px(context, GROUP_TEXT_LEFT_MARGIN);
    }
    @Override
    public int getGroupTextBottomMargin(Context context, long groupId) {
        return 0;
    }

    @Override
    public Location getGroupTextLocation(long groupId) {
        return GROUP_TEXT_LOCATION;
    }

    /**
     * Rounds to the nearest pixel for non-negative input, because 0.5 is added before the int cast
     * truncates; e.g. 30dp at density 2.0 gives 60.5, so 60.
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale; e.g. 10sp at scaledDensity 3.0
     * gives 30.5, so 30.
     */
    public static int sp2px(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
