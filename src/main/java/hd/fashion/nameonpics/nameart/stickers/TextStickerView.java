/*
 * A TextView that also acts as a sticker: it draws normally and then has the StickerState it owns
 * draw a frame on top. Touch handling, layer alpha, frame visibility and the scale, rotate and
 * translate switches are all read and written on that one StickerState, so the view's getters
 * report whatever it holds. The font fields sit beside it as plain values.
 */
package hd.fashion.nameonpics.nameart.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.multitouch.StickerTouchCallback;

/**
 * A text sticker. The font values are only stored here; the editor applies them to the view.
 * Font size is in dip, the typeface is an asset path.
 */
public class TextStickerView extends TextView {
    private static final String DEFAULT_FONT = "fonts/Helvetica.ttf";

    /**
     * The state is built with this view and kept for the view's whole life, so every sticker
     * setting below goes to the same object.
     */
    private final StickerState state = new StickerState(this);
    private String fontText = "";
    private int fontColor = Color.BLACK;
    private float fontSize = 20;
    private String fontTypeface = DEFAULT_FONT;

    public TextStickerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn after super.onDraw, so it lands on top of the text rather than under
        // it.
        state.drawFrame(canvas);
    }

    public View.OnTouchListener createTouchListener(StickerTouchCallback callback) {
        // The listener comes from the StickerState, so gestures act on the same state that the
        // enable switches below change.
        return state.createTouchListener(callback);
    }

    public void setLayerAlpha(int alpha) {
        // Only the value in StickerState changes; no redraw is asked for here.
        state.layerAlpha = alpha;
    }

    public int getLayerAlpha() {
        return state.layerAlpha;
    }

    /** Visibility of the selection frame, not of the sticker. */
    public void setViewVisibility(int visibility) {
        // The setter goes through StickerState.setViewVisibility, while getViewVisibility reads
        // the field straight back.
        state.setViewVisibility(visibility);
    }

    public int getViewVisibility() {
        return state.viewVisibility;
    }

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

    public void setFontText(String text) {
        fontText = text;
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void increaseFontSize(int step) {
        // There is no upper bound: a size of 20 with a step of 4 gives 24, and repeated calls keep
        // growing it.
        fontSize += step;
    }

    public void decreaseFontSize(int step) {
        // Clamped at 1, so a size of 3 with a step of 5 gives 1 rather than -2; the result never
        // drops below 1.
        fontSize = Math.max(1, fontSize - step);
    }

    public void setFontTypeface(String assetPath) {
        fontTypeface = assetPath;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public String getDefaultFontName() {
        // This is the same asset path that fontTypeface starts with, so a caller can compare the
        // two to tell whether the typeface was changed.
        return DEFAULT_FONT;
    }
}
