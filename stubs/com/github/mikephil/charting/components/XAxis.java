// Stands in for MPAndroidChart's horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Lacks the library's BOTH_SIDED position.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM,
        TOP_INSIDE,
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
