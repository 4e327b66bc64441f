/*
 * Belongs to the view it is built with, which reads and writes the package-private fields
 * directly. The touch listener turns each event into at most two points in the parent's frame,
 * applies move, pinch and turn deltas to the view on ACTION_MOVE, then records the values as the
 * baseline for the next event.
 */
package hd.fashion.nameonpics.nameart.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.multitouch.StickerTouchCallback;

import hd.fashion.nameonpics.nameart.R;

/**
 * What both sticker views share: layer alpha, selection frame visibility, the three gesture
 * switches, the touch gestures and the frame drawing.
 */
final class StickerState {
    private final View view;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int layerAlpha = 255;
    int viewVisibility = View.VISIBLE;
    boolean scaleEnabled = true;
    boolean rotateEnabled = true;
    boolean translateEnabled = true;
    /**
     * Centre, pinch distance and angle from the previous event; every event updates them, and only
     * moves measure against them.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    StickerState(View view) {
        this.view = view;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
    }

    void setViewVisibility(int visibility) {
        viewVisibility = visibility;
        // Redraws so drawFrame shows or hides the frame at once.
        view.invalidate();
    }

    void drawFrame(Canvas canvas) {
        if (viewVisibility == View.VISIBLE) {
            // Divides 2 dp by the horizontal scale so the frame stays about 2 dp on screen;
            // density 3 and scale 2 give 3 units, drawn 6 px wide. The 0.01 floor avoids dividing
            // by zero.
            float width = 2 * view.getResources().getDisplayMetrics().density / Math.max(0.01f, Math.abs(view.getScaleX()));
            framePaint.setStrokeWidth(width);
            // Inset by half the stroke so the line lies inside the view, and offset by the scroll
            // so it stays on the visible area.
            canvas.drawRect(view.getScrollX() + width / 2, view.getScrollY() + width / 2,
                    view.getScrollX() + view.getWidth() - width / 2, view.getScrollY() + view.getHeight() - width / 2, framePaint);
        }
    }

    /**
     * Drags with the pointers' centre, pinches with the distance and turns with the angle of the
     * first two pointers, each only while its switch is on. Points are taken in the parent's
     * frame, so the sticker's own transform does not feed back into the gesture.
     */
    View.OnTouchListener createTouchListener(StickerTouchCallback callback) {
        return (v, event) -> {
            callback.onTouch(v, event);
            // On ACTION_POINTER_UP the lifting pointer is left out, so the recorded centre already
            // matches the pointers that remain and the next move does not jump.
            int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float[] points = new float[4];
            int count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != skip) {
                    points[2 * count] = event.getX(i);
                    points[2 * count + 1] = event.getY(i);
                    count++;
                }
            }
            Matrix matrix = view.getMatrix();
            matrix.mapPoints(points);
            // Example: pointers at (100, 200) and (300, 200) give centre (200, 200), distance 200
            // and angle 0; one pointer gives its own point, distance 0 and angle 0.
            float x = count == 2 ? (points[0] + points[2]) / 2 : points[0];
            float y = count == 2 ? (points[1] + points[3]) / 2 : points[1];
            float distance = count == 2 ? (float) Math.hypot(points[2] - points[0], points[3] - points[1]) : 0;
            float angle = count == 2 ? (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])) : 0;
            // Down and up events only record the baseline, so the first move is measured from
            // where the touch began.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (translateEnabled) {
                    view.setTranslationX(view.getTranslationX() + x - lastX);
                    view.setTranslationY(view.getTranslationY() + y - lastY);
                }
                // lastDistance is 0 after a one-pointer event, and this guard skips that step to
                // avoid dividing by zero; distance 300 after 200 at scale 1 gives 1.5, clamped to
                // 0.2 to 10.
                if (count == 2 && scaleEnabled && lastDistance > 0) {
                    float scale = Math.max(0.2f, Math.min(10f, view.getScaleX() * distance / lastDistance));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                if (count == 2 && rotateEnabled) {
                    view.setRotation(view.getRotation() + angle - lastAngle);
                }
            }
            lastX = x;
            lastY = y;
            lastDistance = distance;
            lastAngle = angle;
            // Consuming every event keeps later moves and ups coming to this listener.
            return true;
        };
    }
}
