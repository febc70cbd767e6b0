/*
 * Factory methods that build backgrounds and state lists in code instead of XML: solid, rounded,
 * gradient, oval and stroked drawables, plus StateListDrawable and ColorStateList pairs made of
 * one state and a fallback. Sizes are given in dp and converted with DensityUtil.dp2px. Some
 * methods resolve colours as resource ids through ContextCompat.getColor, while others use ARGB
 * ints as given. Taking a Context does not by itself mean a colour argument is a resource id, so
 * check each method. Every call returns a new object.
 */
package com.xh.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.core.content.ContextCompat;

import com.xh.xhcore.common.util.DensityUtil;

public class DrawableHelpers {

    /**
     * Rounded corner about any view (see also {@link android.widget.ImageView#setImageDrawable(Drawable)}.
     */
    public static ShapeDrawable roundCorners(int radiusDp, int color, Context context) {
        float radius = DensityUtil.dp2px(context, radiusDp);
        // The colour here is a resource id, not an ARGB value.
        PaintDrawable pd = new PaintDrawable(ContextCompat.getColor(context, color));
        pd.setCornerRadius(radius);
        return pd;
    }

    /**
     * Sharp-cornered fill with an ARGB colour used as given.
     */
    public static ShapeDrawable rectCorners(int color) {
        PaintDrawable pd = new PaintDrawable(color);
        pd.setShape(new RectShape());
        return pd;
    }

    /**
     * Same as above, but the colour is a resource id.
     */
    public static ShapeDrawable rectCorners(int color,Context context) {
        PaintDrawable pd = new PaintDrawable(ContextCompat.getColor(context, color));
        pd.setShape(new RectShape());
        return pd;
    }


    /**
     * Colours are ARGB values; the Context is needed only to convert the radius.
     */
    public static Drawable gradientLRRoundCorners(int colorStart, int colorEnd, int radiusDp, Context context) {
        float radius = DensityUtil.dp2px(context, radiusDp);
        int colors[] = {colorStart, colorEnd};
        GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * Both colours are resource ids, and the gradient runs from colorStart on the left to colorEnd
     * on the right.
     */
    public static Drawable gradientLR(int colorStart, int colorEnd, int radiusDp, Context context) {
        float radius = DensityUtil.dp2px(context, radiusDp);
        int colors[] = {ContextCompat.getColor(context, colorStart),ContextCompat.getColor(context, colorEnd)};
        GradientDrawable gd=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * like {@link #roundCorners(int, int, Context)} but only some corners are rounded.
     * TAKE CARE this drawable can be changed by set something on {@link ShapeDrawable#getPaint()}.
     */
    public static ShapeDrawable roundCorners(int leftTopDp, int rightTopDp, int rightBottomDp, int leftBottomDp, int color, Context context) {
        float leftTop = DensityUtil.dp2px(context, leftTopDp);
        float rightTop = DensityUtil.dp2px(context, rightTopDp);
        float rightBottom = DensityUtil.dp2px(context, rightBottomDp);
        float leftBottom = DensityUtil.dp2px(context, leftBottomDp);
        // RoundRectShape takes an x,y radius pair for each corner clockwise from top-left; equal
        // pairs give circular corners.
        float[] radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        ShapeDrawable drawable = new ShapeDrawable();
        // Null inset and inner radii make a solid shape with no hole.
        drawable.setShape(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(ContextCompat.getColor(context, color));
        return drawable;
    }

    /**
     * The colour is an ARGB value.
     */
    public static ShapeDrawable oval(int color) {
        ShapeDrawable shapeDrawable=new ShapeDrawable();
        shapeDrawable.setShape(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    public static ColorDrawable color(int color) {
        ColorDrawable colorDrawable=new ColorDrawable();
        colorDrawable.setColor(color);
        return colorDrawable;
    }

    /**
     * Fill and stroke colours are resource ids.
     */
    public static Drawable stoke(int leftTopDp, int rightTopDp, int rightBottomDp, int leftBottomDp, int fillColor,
                                 int strokeWidthDp,int strokeColor,Context context) {
        float leftTop = DensityUtil.dp2px(context, leftTopDp);
        float rightTop = DensityUtil.dp2px(context, rightTopDp);
        float rightBottom = DensityUtil.dp2px(context, rightBottomDp);
        float leftBottom = DensityUtil.dp2px(context, leftBottomDp);

        float stokeWidth = DensityUtil.dp2px(context, strokeWidthDp);
        float[] radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(context, fillColor));

        gradientDrawable.setCornerRadii(radii);
        // The stroke width is truncated to whole pixels, e.g. 2.75 px becomes 2.
        gradientDrawable.setStroke((int)stokeWidth,ContextCompat.getColor(context, strokeColor));
        return gradientDrawable;
    }

    /**
     * Unlike the overload above, both colours are ARGB values even though a Context is passed.
     */
    public static Drawable stoke(int fillColor, int cornerRadiusDp,
                                 int strokeWidthDp,int strokeColor,Context context) {
        float cornerRadius = DensityUtil.dp2px(context, cornerRadiusDp);

        float stokeWidth = DensityUtil.dp2px(context, strokeWidthDp);
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(fillColor);

        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke((int)stokeWidth,strokeColor);
        return gradientDrawable;
    }

    /**
     * Returns a state list drawable for handling state_enabled.
     */
    public static StateListDrawable selectorStateEnabled(Drawable enabled, Drawable def) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                enabled);
        // An empty state set matches every state, and the first matching entry wins, so the
        // default must be added after the specific state or it would always be chosen.
        stateListDrawable.addState(new int[]{},
                def);
        return stateListDrawable;
    }

    /**
     * Returns a state list drawable for handling state_pressed.
     */
    public static StateListDrawable selectorStatePressed(Drawable pressed, Drawable def) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressed);
        // Same order rule: pressed first, default last.
        stateListDrawable.addState(new int[]{},
                def);
        return stateListDrawable;
    }

    /**
     * Returns a state list drawable for handling state_checked.
     */
    public static StateListDrawable selectorStateChecked(Drawable checked, Drawable def) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                checked);
        // Same order rule: checked first, default last.
        stateListDrawable.addState(new int[]{},
                def);
        return stateListDrawable;
    }

    /**
     * Returns a state list drawable for handling state_selected.
     */
    public static StateListDrawable selectorStateSelected(Drawable selected, Drawable def) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                selected);
        // Same order rule: selected first, default last.
        stateListDrawable.addState(new int[]{},
                def);
        return stateListDrawable;
    }

    /**
     * Returns a color state list for handling state_enabled.
     */
    public static ColorStateList textViewSelectorStateEnabled(int enabled, int def) {
        // ColorStateList also takes the first matching row, so the empty row at index 1 is the
        // fallback; each colour shares its row's index.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{};
        int colors[] = {enabled, def};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Returns a color state list for handling state_selected.
     */
    public static ColorStateList textViewSelectorStateSelected(int selected, int def) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        int colors[] = {selected, def};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public static ColorStateList textViewSelectorStateSelected(int selected, int def,Context context) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        // Resource ids are resolved here, unlike the two-argument overload, which takes ARGB
        // values.
        int colors[] = {ContextCompat.getColor(context,selected),ContextCompat.getColor(context,def)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Returns a color state list for handling state_pressed.
     */
    public static ColorStateList textViewSelectorStatePressed(int pressed, int def) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};
        int colors[] = {pressed, def};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Returns a color state list for handling state_checked.
     */
    public static ColorStateList textViewSelectorStateChecked(int checked, int def) {
        // Row 0 is used while checked, and row 1 in every other state.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{};
        int colors[] = {checked, def};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }
}
