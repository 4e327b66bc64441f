/*
 * A platform KeyboardView that adds one helper, animateShow, which starts the given animation on
 * this view; both constructors hand their arguments unchanged to the platform view.
 */
package com.android.customkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.animation.Animation;

/** The in-app keyboard for the language layouts. */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateShow(Animation animation) {
        startAnimation(animation);
    }
}
