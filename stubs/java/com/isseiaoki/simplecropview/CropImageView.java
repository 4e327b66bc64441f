// Stand-in for SimpleCropView's CropImageView: shows the bitmap fitted to the view with a crop frame
// (ratio modes, draggable corners, movable frame), rotates, crops and loads a Uri off the main thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private static final int MAX_LOAD_SIZE = 2048;

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        private final int ratioX;
        private final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float density = getResources().getDisplayMetrics().density;
    private final Matrix matrix = new Matrix();
    // The frame in bitmap pixels.
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    /**
     * Starts in FREE; the library's view starts in SQUARE unless told otherwise.
     */
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private float scale;
    private float offsetX;
    private float offsetY;
    // Touched corner 0..3 (left-top, right-top, right-bottom, left-bottom), 4 = moving the frame, -1 = none.
    private int touchTarget = -1;
    private float lastX;
    private float lastY;
    // Offset from the finger to the touched corner, so the corner does not jump to the finger.
    private float grabX;
    private float grabY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        shadePaint.setColor(0xAA000000);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap != null) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees.degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
        }
    }

    public Bitmap getCroppedBitmap() {
        Bitmap source = bitmap;
        if (source == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    public void startLoad(Uri uri, LoadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(uri, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
                    options.inSampleSize *= 2;
                }
                Bitmap loaded = decode(uri, options);
                if (loaded == null) {
                    throw new IOException("Cannot decode " + uri);
                }
                mainHandler.post(() -> {
                    setImageBitmap(loaded);
                    callback.onSuccess();
                });
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The largest centred frame of the mode's ratio inside the bitmap; FREE takes the whole bitmap. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (cropMode.ratioX > 0) {
            if (width * cropMode.ratioY > height * cropMode.ratioX) {
                width = height * cropMode.ratioX / cropMode.ratioY;
            } else {
                height = width * cropMode.ratioY / cropMode.ratioX;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        frame.set(left, top, left + width, top + height);
    }

    private void updateMatrix() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
    }

    private boolean shown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && touchTarget >= 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF view = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(view, frame);
        canvas.drawRect(image.left, image.top, image.right, view.top, shadePaint);
        canvas.drawRect(image.left, view.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, view.top, view.left, view.bottom, shadePaint);
        canvas.drawRect(view.right, view.top, image.right, view.bottom, shadePaint);
        linePaint.setStrokeWidth(2 * density);
        canvas.drawRect(view, linePaint);
        if (shown(guideShowMode)) {
            linePaint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = view.left + view.width() * i / 3;
                float y = view.top + view.height() * i / 3;
                canvas.drawLine(x, view.top, x, view.bottom, linePaint);
                canvas.drawLine(view.left, y, view.right, y, linePaint);
            }
        }
        if (shown(handleShowMode)) {
            linePaint.setStyle(Paint.Style.FILL);
            float radius = 7 * density;
            canvas.drawCircle(view.left, view.top, radius, linePaint);
            canvas.drawCircle(view.right, view.top, radius, linePaint);
            canvas.drawCircle(view.right, view.bottom, radius, linePaint);
            canvas.drawCircle(view.left, view.bottom, radius, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        // Touch position in bitmap pixels.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = findTarget(x, y);
                grabX = (touchTarget == 0 || touchTarget == 3 ? frame.left : frame.right) - x;
                grabY = (touchTarget < 2 ? frame.top : frame.bottom) - y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == 4) {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (touchTarget >= 0) {
                    dragCorner(Math.max(0, Math.min(bitmap.getWidth(), x + grabX)),
                            Math.max(0, Math.min(bitmap.getHeight(), y + grabY)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = -1;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private int findTarget(float x, float y) {
        float reach = 24 * density / scale;
        float[] cornersX = {frame.left, frame.right, frame.right, frame.left};
        float[] cornersY = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - cornersX[i]) < reach && Math.abs(y - cornersY[i]) < reach) {
                return i;
            }
        }
        return frame.contains(x, y) ? 4 : -1;
    }

    /** Moves the touched corner; the opposite corner stays, a ratio mode keeps its ratio. */
    private void dragCorner(float x, float y) {
        float anchorX = touchTarget == 0 || touchTarget == 3 ? frame.right : frame.left;
        float anchorY = touchTarget < 2 ? frame.bottom : frame.top;
        float width = Math.abs(x - anchorX);
        float height = Math.abs(y - anchorY);
        if (cropMode.ratioX > 0) {
            if (width * cropMode.ratioY > height * cropMode.ratioX) {
                width = height * cropMode.ratioX / cropMode.ratioY;
            } else {
                height = width * cropMode.ratioY / cropMode.ratioX;
            }
        }
        // A drag that would make a side shorter than 32 dp is ignored; the library's default
        // minimum frame size is 50 dp.
        float min = 32 * density / scale;
        if (width < min || height < min) {
            return;
        }
        float left = x < anchorX ? anchorX - width : anchorX;
        float top = y < anchorY ? anchorY - height : anchorY;
        frame.set(left, top, left + width, top + height);
        touchTarget = (x < anchorX ? (y < anchorY ? 0 : 3) : (y < anchorY ? 1 : 2));
    }
}
