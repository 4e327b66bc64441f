/*
 * Zooms and drags the image by composing three matrices. baseMatrix fits the drawable to the
 * padded view, zoomMatrix gathers the user's pinch and drag, and drawMatrix is base followed by
 * zoom, which goes to the ImageView. Every change ends in apply, which clamps the mapped image and
 * folds the correction back into zoomMatrix, so the next gesture starts from the clamped place.
 * Layout changes and setScaleType refit through update.
 */
package hd.fashion.nameonpics.nameart.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for an ImageView through its image matrix. The image is fitted by the
 * chosen scale type; zoom stays between the fit and four times it, and the image cannot be
 * dragged away from the view's edges.
 */
public class PhotoAttacher {
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    /**
     * The fit for the current drawable and view size, rebuilt by update.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's pinch and drag, plus the edge corrections from apply; it is never rotated, so its
     * x scale is the zoom.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Reused on every apply as base followed by zoom.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX;
    private float lastY;

    public PhotoAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The image matrix only takes effect in MATRIX mode, so the view's scale type is forced
        // here and the chosen fit is kept in scaleType instead.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // The factor is clamped so the zoom stays between 1 and MAX_ZOOM. At zoom 3 a
                // pinch factor of 2 is cut to 4/3, which ends at exactly 4; at zoom 1 any shrink
                // is cut to 1.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        imageView.setOnTouchListener((view, event) -> onTouch(event));
        // The view often has no size when built, so the fit is recomputed on each layout change.
        imageView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> update());
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the current drawable to the view again, keeping the zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // A 2000x500 image in a 1000x500 view gives min(0.5, 1) = 0.5. The next line then
            // centres it, moving it by 0 across and (500 - 250) / 2 = 125 down.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
            // CENTER_INSIDE never enlarges a small image; every other type fits it to the view
            // either way.
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2, (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        }
        apply();
    }

    public void resetZoom() {
        // Dropping all zoom and drag brings the image back to the plain fit.
        zoomMatrix.reset();
        apply();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean onTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Dragging follows the centre of the pointers still down.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // ACTION_POINTER_UP only comes with two or more pointers down, so at least one pointer is
        // counted and count is never zero.
        x /= count;
        y /= count;
        // Only moves translate. Down and pointer-change events just reset the last centre, so
        // adding or lifting a finger does not make the image jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            apply();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Keeps the image inside the view (centred where it is smaller) and shows it. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = shift(rect.left, rect.right, imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight());
            float dy = shift(rect.top, rect.bottom, imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
            // The correction goes into zoomMatrix as well as drawMatrix, so the clamped position
            // lasts past this frame.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the image fits on this axis it is centred. In a size of 100, an image spanning
            // 20 to 70 moves by (100 - 70 - 20) / 2 = 5, so it spans 25 to 75.
            return (size - end - start) / 2;
        }
        if (start > 0) {
            // An image wider than the view is never left with a gap. Spanning 10 to 210 in 100 it
            // moves by -10; spanning -50 to 80 it moves by 100 - 80 = 20, so its right edge meets
            // the view's.
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
