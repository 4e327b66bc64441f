/*
 * Exercises the picture details of WallpaperActivity against the test server, reusing the category
 * data and list helpers from WallpaperTest. Each test goes through details(position), which sets
 * the single category, starts the app, opens the picture list, taps a cell and waits until the
 * full photo has loaded. Assertions then read the download button's icon resource, files in the
 * download directory, the queue of started-for-result intents, dialogs, toasts and the photo's
 * image matrix.
 */
package hd.fashion.nameonpics.nameart;

import static hd.fashion.nameonpics.nameart.WallpaperTest.NATURE;
import static hd.fashion.nameonpics.nameart.WallpaperTest.alertMessage;
import static hd.fashion.nameonpics.nameart.WallpaperTest.categories;
import static hd.fashion.nameonpics.nameart.WallpaperTest.cell;
import static hd.fashion.nameonpics.nameart.WallpaperTest.pictures;
import static hd.fashion.nameonpics.nameart.WallpaperTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.jalvirio.creativedesigns.WallpaperActivity;
import com.jalvirio.creativedesigns.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

/** The picture details: zoom, previous/next, download/delete, set-as, shares, search by image. */
public class WallpaperDetailsTest extends AppTestBase
{
    /** Opens the list of the single category and taps the picture at the position. */
    private static WallpaperActivity details(int position)
    {
        // Set before startApp, so the started app sees only this category.
        categories(NATURE);
        WallpaperActivity activity = pictures(startApp());
        // Ten cells are the first page of the list.
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 10), 5000));
        cell(activity, R.id.list_wallpaper, position, R.id.img_wallpaper).performClick();
        idle(300);
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        assertTrue(waitFor(() -> WallpaperTest.loaded(photo), 5000));
        return activity;
    }

    static File saved(String name)
    {
        // For example saved("1_sunrise") is Name Art_1_sunrise.jpg in the download directory, the
        // file a download of that picture must create.
        return new File(AppUtils.getDownloadDirectory(context()), "Name Art_" + name + ".jpg");
    }

    static int icon(WallpaperActivity activity)
    {
        // The download button shows the download icon for an unsaved picture and the delete icon
        // for a saved one.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId();
    }

    private static Intent nextShare(WallpaperActivity activity)
    {
        // A share may first download the picture, so this waits until an intent is queued, then
        // takes it and checks the share request code.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestCodes.SHARE_REQUEST_CODE, share.requestCode);
        return share.intent;
    }

    private static float scale(ImageView view)
    {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal scale; the first reading, taken before
        // any touch, serves as the fit scale.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void arrowsStepThroughTheListAndDownloadSavesTheShownPicture()
    {
        // The saved file names show that the picture shown after the arrows, not the one tapped,
        // is what gets saved.
        WallpaperActivity activity = details(1);
        assertEquals(R.drawable.icon_menu_download, icon(activity));
        activity.findViewById(R.id.img_right_arrow).performClick();
        activity.findViewById(R.id.img_right_arrow).performClick();
        activity.findViewById(R.id.img_download).performClick();
        assertTrue(waitFor(() -> context().getString(R.string.msg_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(saved("1_sunrise").exists());
        assertEquals(R.drawable.icon_menu_delete, icon(activity));

        activity.findViewById(R.id.img_left_arrow).performClick();
        activity.findViewById(R.id.img_left_arrow).performClick();
        // Stepping onto a picture not yet saved turns the button back to download.
        assertEquals(R.drawable.icon_menu_download, icon(activity));
        activity.findViewById(R.id.img_download).performClick();
        assertTrue(waitFor(() -> saved("3_river").exists(), 5000));
    }

    @Test
    public void deleteAfterConfirmRemovesTheSavedPicture()
    {
        WallpaperActivity activity = details(0);
        activity.findViewById(R.id.img_download).performClick();
        File file = saved("1_sunrise");
        assertTrue(waitFor(() -> icon(activity) == R.drawable.icon_menu_delete, 5000));
        // Cleared here, so the saved paths checked later come only from the delete.
        ShadowMediaScannerConnection.reset();
        // Stepping away and back must read the saved state again and keep the delete icon.
        activity.findViewById(R.id.img_left_arrow).performClick();
        activity.findViewById(R.id.img_right_arrow).performClick();
        assertEquals(R.drawable.icon_menu_delete, icon(activity));

        // Download on a saved picture asks first; the negative button keeps the file.
        activity.findViewById(R.id.img_download).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(file.exists());
        // The positive button deletes the file, reports its path to the media scanner and restores
        // the download icon.
        activity.findViewById(R.id.img_download).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(file.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(R.drawable.icon_menu_download, icon(activity));
    }

    @Test
    public void sharesDownloadFirstAndGoThroughFileProvider()
    {
        WallpaperActivity activity = details(0);
        // The photo-app share downloads first, passes a content URI and copies the caption to the
        // clipboard.
        activity.findViewById(R.id.img_share_instagram).performClick();
        Intent insta = nextShare(activity);
        assertEquals(Intent.ACTION_SEND, insta.getAction());
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("content", ((android.net.Uri) insta.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(saved("1_sunrise").exists());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Check out this picture!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.img_share_facebook).performClick();
        Intent facebook = nextShare(activity);
        // This share sends the picture with ACTION_SEND_MULTIPLE to a fixed app package.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        activity.findViewById(R.id.img_share_what_app).performClick();
        assertEquals("com.whatsapp", nextShare(activity).getPackage());
        activity.findViewById(R.id.img_share).performClick();
        assertNull(nextShare(activity).getPackage());
        activity.findViewById(R.id.img_set_image_as).performClick();
        // Set-as goes through the same share request code but with ACTION_ATTACH_DATA.
        assertEquals(Intent.ACTION_ATTACH_DATA, nextShare(activity).getAction());

        offline();
        // Offline, a share is refused with the connection alert and nothing is started.
        activity.findViewById(R.id.img_share_instagram).performClick();
        assertEquals(context().getString(R.string.msg_connection_not_available), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void searchByImageOpensTheWebPageWithThePictureAddress()
    {
        WallpaperActivity activity = details(0);
        activity.findViewById(R.id.img_buy).performClick();
        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(RequestCodes.WEB_VIEW, web.requestCode);
        // The page address must end with image_url followed by the full-size address of picture 1
        // on the test server.
        assertTrue(web.intent.getStringExtra("web_url").endsWith("image_url=" + server.getBaseUrl() + "images/full/1.jpg"));
    }

    @Test
    public void pinchZoomsThePictureUpToFourTimesItsFit()
    {
        WallpaperActivity activity = details(0);
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        float fit = scale(photo);
        long time = SystemClock.uptimeMillis();
        // Pointer 0 keeps the default id 0; pointer 1 gets id 1 for the second finger.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        // The first finger lands at 100,100 and stays there for the whole gesture.
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 0; step <= 20; step++)
        {
            // Step 0 puts the second finger down, with its index 1 shifted into the action; every
            // later step is a move.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = coords[0].y = 100;
            // The second finger moves 50 px per step along the diagonal: the finger gap grows from
            // about 141 px at step 0 to about 424 at step 4 (three times) and about 1556 at step
            // 20 (eleven times).
            coords[1].x = coords[1].y = 200 + step * 50;
            // Event times advance by 10 ms per step from the same down time.
            photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * (step + 1), action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 4)
            {
                // At three times the finger gap the picture must already be zoomed past 1.2 times
                // its fit.
                assertTrue(scale(photo) > fit * 1.2f);
            }
        }
        // The gap ends eleven times wider, yet the scale stops at four times the fit.
        assertEquals(fit * 4, scale(photo), 0.01f);
    }
}
