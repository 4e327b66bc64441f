/*
 * Keeps the gesture, switch and frame logic in a shared StickerState and forwards most accessors
 * to it; the image draws first and the selection frame on top.
 */
package hd.fashion.nameonpics.nameart.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.android.multitouch.StickerTouchCallback;

/** An image sticker. The layer colour is the tint the editor last applied, only stored here. */
public class ImageStickerView extends ImageView {
    /**
     * Given this view so it can read its transform and request redraws.
     */
    private final StickerState state = new StickerState(this);
    private int layerColor = 0x80FFA86F;

    public ImageStickerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        state.drawFrame(canvas);
    }

    public View.OnTouchListener createTouchListener(StickerTouchCallback callback) {
        return state.createTouchListener(callback);
    }

    public void setLayerAlpha(int alpha) {
        // Stored only; unlike setViewVisibility, this requests no redraw.
        state.layerAlpha = alpha;
    }

    public int getLayerAlpha() {
        return state.layerAlpha;
    }

    /** Visibility of the selection frame, not of the sticker. */
    public void setViewVisibility(int visibility) {
        state.setViewVisibility(visibility);
    }

    public int getViewVisibility() {
        return state.viewVisibility;
    }

    /**
     * The switches are read on every move event, so a change applies from the next step of a
     * running gesture.
     */
    public void setScaleEnabled(boolean enabled) {
        state.scaleEnabled = enabled;
    }

    public boolean getScaleEnabled() {
        return state.scaleEnabled;
    }

    public void setRotateEnabled(boolean enabled) {
        state.rotateEnabled = enabled;
    }

    public boolean getRotateEnabled() {
        return state.rotateEnabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        state.translateEnabled = enabled;
    }

    public boolean getTranslateEnabled() {
        return state.translateEnabled;
    }

    public void setLayerColor(int color) {
        layerColor = color;
    }

    public int getLayerColor() {
        return layerColor;
    }
}
