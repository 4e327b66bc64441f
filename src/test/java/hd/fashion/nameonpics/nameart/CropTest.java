/*
 * Checks the crop screen end to end on a generated blue 400x300 JPEG, and offers helpers that
 * other tests use to run it. open starts the screen with an image_uri path and waits until either
 * a bitmap is shown or the screen is closing, so callers can check both outcomes. cropDone presses
 * Done and returns the result. The tests cover the ratio buttons with their markers and crop
 * sizes, rotation read back from the matrix the shown bitmap was made with, back, and missing
 * files.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.isseiaoki.simplecropview.CropImageView;
import com.jalvirio.creativedesigns.CropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import hd.fashion.nameonpics.nameart.utils.AppUtils;

public class CropTest extends AppTestBase
{
    /** A 400x300 JPEG in the pictures folder, as the camera or the gallery copy leaves it. */
    static File photo() throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // AppUtils.createImageFile supplies the file, so the path lies where the app writes its
        // own photos.
        File file = AppUtils.createImageFile(context());
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Quality 90 only affects compression, so decoders still see 400x300.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the crop screen as Splash and Bg do and waits for the photo. */
    static CropActivity open(String path)
    {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(context(), CropActivity.class).putExtra("image_uri", path)).setup().get();
        // The wait ends on either success or closing, and its result is not asserted. For a
        // missing file, open therefore returns a finishing activity instead of failing.
        waitFor(() -> shown(crop) != null || crop.isFinishing(), 10000);
        return crop;
    }

    static Bitmap shown(Activity crop)
    {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable();
        // Null until an image has been set.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Done writes the crop as a PNG and hands back both paths. */
    static Intent cropDone(Activity crop)
    {
        crop.findViewById(R.id.img_crop_done).performClick();
        // Finishing can come after the click returns, so it is polled instead of checked at once.
        assertTrue(waitFor(crop::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    @Test
    public void cropsToTheChosenRatioAndReturnsBothPaths() throws Exception
    {
        String path = photo().getAbsolutePath();
        CropActivity crop = open(path);
        // On a 400x300 photo, 1:1 keeps the full height, so the crop is 300x300.
        crop.findViewById(R.id.lay_crop_11).performClick();
        Intent result = cropDone(crop);
        assertEquals(path, result.getStringExtra("image_path"));
        File cropped = new File(result.getStringExtra("crop_path"));
        // The crop is written as a PNG into the app's internal files dir, while image_path echoes
        // the source path.
        assertEquals(context().getFilesDir(), cropped.getParentFile());
        assertTrue(cropped.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(300, png.getWidth());
        assertEquals(300, png.getHeight());
    }

    @Test
    public void ratioButtonsSetTheModeAndMarkOnlyTheActiveOne() throws Exception
    {
        CropActivity crop = open(photo().getAbsolutePath());
        String[] names = {"free", "11", "4_3", "3_4", "16_9", "9_16"};
        // sizes[i] is the crop expected for names[i] on 400x300. Free and 4:3 keep the whole
        // photo, and 3:4 gives 225x300 (300*3/4). 16:9 gives 400x225 (400*9/16), and 9:16 gives
        // 169x300 (300*9/16 = 168.75, rounded).
        int[][] sizes = {{400, 300}, {300, 300}, {400, 300}, {225, 300}, {400, 225}, {169, 300}};
        int active = ContextCompat.getColor(crop, R.color.txt_crop_active);
        // Free last: every marker must move away from 9:16 again.
        for (int i : new int[]{1, 2, 3, 4, 5, 0})
        {
            // After each press, only the pressed button has the active text colour and a visible
            // marker. Both views are found by name as txt_crop_<name> and img_crop_<name>.
            crop.findViewById(id("lay_crop_" + names[i])).performClick();
            for (int j = 0; j < names.length; j++)
            {
                assertEquals(names[i] + "/" + names[j], i == j,
                        ((TextView) crop.findViewById(id("txt_crop_" + names[j]))).getCurrentTextColor() == active);
                assertEquals(names[i] + "/" + names[j], i == j,
                        crop.findViewById(id("img_crop_" + names[j])).getVisibility() == View.VISIBLE);
            }
            // getCroppedBitmap yields the current frame's crop without pressing Done.
            Bitmap area = ((CropImageView) crop.findViewById(R.id.crop_image_view)).getCroppedBitmap();
            assertEquals(names[i], sizes[i][0], area.getWidth());
            assertEquals(names[i], sizes[i][1], area.getHeight());
        }
    }

    @Test
    public void rotateButtonsTurnAQuarterEachWay() throws Exception
    {
        CropActivity crop = open(photo().getAbsolutePath());
        crop.findViewById(R.id.img_rotate_clockwise).performClick();
        assertEquals(90, turn(shown(crop)));
        // Each press turns the bitmap then shown, so the second press reads -90 from its own
        // matrix, and the width returns to 400.
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        assertEquals(-90, turn(shown(crop)));
        assertEquals(400, shown(crop).getWidth());
    }

    /** Degrees the bitmap was turned by when made, clockwise on screen positive. */
    private static int turn(Bitmap bitmap)
    {
        Matrix matrix = shadowOf(bitmap).getCreatedFromMatrix();
        float[] point = {1, 0};
        // mapVectors ignores translation, so the unit x vector shows the turn alone. A 90 degree
        // turn sends (1,0) to (0,1), and atan2(1,0) gives 90. Because screen y points down, that
        // turn is clockwise.
        matrix.mapVectors(point);
        return Math.round((float) Math.toDegrees(Math.atan2(point[1], point[0])));
    }

    @Test
    public void backReturnsCancelled() throws Exception
    {
        CropActivity crop = open(photo().getAbsolutePath());
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void missingFileShowsTheFailureAndCloses() throws Exception
    {
        // One path in the app's own folders (image loader route), one elsewhere (crop view route).
        File inApp = photo();
        assertTrue(inApp.delete());
        for (String path : new String[]{inApp.getPath(), "/sdcard/DCIM/gone.jpg"})
        {
            // Reset so the toast checked comes from this path's attempt.
            ShadowToast.reset();
            CropActivity crop = open(path);
            assertTrue(path, crop.isFinishing());
            assertEquals(context().getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
            Dialog progress = ShadowDialog.getLatestDialog();
            // Any progress dialog must be absent or already dismissed.
            assertFalse(path, progress != null && progress.isShowing());
        }
    }

    private static int id(String name)
    {
        // Resolves a view id from its resource name. getIdentifier returns 0 when no id of that
        // name exists.
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }
}
