/*
 * Holds process-wide static position and size values. transX, transY and width use -1 for unset,
 * and the last* fields start at 0. reset puts back exactly these starting values.
 */
package com.xh.note.editor.viewmodel;

public class PositionInfoConfig {

    private static final String TAG = "PositionInfoConfig";

    public static int transX = -1;

    public static int transY = -1;

    public static int width = -1;

    public static int lastMainWidth = 0;

    public static int lastMainHeight = 0;

    public static int lastTranX = 0;

    public static int lastTranY = 0;

    public static void reset() {
        width = -1;
        transX = -1;
        transY = -1;
        lastMainWidth = 0;
        lastMainHeight = 0;

        lastTranX = 0;
        lastTranY = 0;
    }

    public static void print(int position) {
    }
}
