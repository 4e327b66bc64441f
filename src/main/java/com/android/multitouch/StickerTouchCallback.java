package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/** Told of every touch event a sticker receives, before the sticker moves. */
public interface StickerTouchCallback {
    void onTouch(View view, MotionEvent event);
}
