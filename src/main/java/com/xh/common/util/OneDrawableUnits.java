package com.xh.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Makes a pressable background out of one drawable: the drawable as it is, and faded to the given
 * alpha while pressed.
 */
public class OneDrawableUnits {
    private static final OneDrawableUnits INSTANCE = new OneDrawableUnits();

    public static OneDrawableUnits getInstance() {
        return INSTANCE;
    }

    public Drawable createDrawable(int drawableRes) {
        return ContextCompat.getDrawable(Utils.getContext(), drawableRes);
    }

    /**
     * @param pressedAlpha the drawable's opacity while pressed, 0 to 1
     */
    public Drawable createDrawable(int drawableRes, float pressedAlpha) {
        Drawable normal = ContextCompat.getDrawable(Utils.getContext(), drawableRes);
        Drawable pressed = ContextCompat.getDrawable(Utils.getContext(), drawableRes).mutate();
        pressed.setAlpha((int) (pressedAlpha * 255));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
