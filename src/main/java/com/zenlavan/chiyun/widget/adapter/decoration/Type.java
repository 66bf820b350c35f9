/*
 * Chooses whether edge lines are drawn above the first item, below the last, both or neither;
 * offset and drawing code compare these constants directly.
 */
package com.zenlavan.chiyun.widget.adapter.decoration;

public enum Type {
    /**
     * 只绘制顶部
     */
    WITH_TOP(0),
    /**
     * 只绘制底部
     */
    WITH_BOTTOM(1),
    /**
     * 顶部 + 底部都绘制
     */
    WITH_TOP_AND_BOTTOM(1 << 4),
    /**
     * 顶部 + 底部都不绘制
     */
    WITHOUT_TOP_AND_BOTTOM(1 << 4 | 1);

    private int value;

    Type(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
