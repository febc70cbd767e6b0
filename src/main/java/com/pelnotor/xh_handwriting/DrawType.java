/*
 * Lists the five ways a stroke is drawn, grouping them into straight kinds and dashed kinds.
 */
package com.pelnotor.xh_handwriting;

/**
 * 笔画的绘制方式：曲线、直线、虚线、虚直线、马克笔曲线
 */
public enum DrawType {
    CURVE,
    LINE,
    DASH_CURVE,
    DASH_LINE,
    MARKER_CURVE;

    /**
     * 直线类只画起点到终点
     */
    public boolean isStraight() {
        return this == LINE || this == DASH_LINE;
    }

    public boolean isDash() {
        return this == DASH_CURVE || this == DASH_LINE;
    }
}
