/*
 * Chooses whether the top and bottom edge lines of a plain divider list span the padded width or
 * use the x offsets; the divider compares the constants directly.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

public enum TopAndBottomLineStype {
    /**
     * 顶部分割线占满宽度
     */
    FULL_TOP(0),
    /**
     * 底部分割线占满宽度
     */
    FULL_BOTTOM(1),
    /**
     * 顶部和底部分割线都占满宽度
     */
    FULL_TOP_AND_BOTTOM(1 << 4),
    /**
     * 顶部和底部分割线都不占满宽度
     */
    FULL_NONE(1 << 4 | 1);

    private int value;

    TopAndBottomLineStype(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }

}
