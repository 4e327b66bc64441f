/*
 * Robolectric tests for My Work, the screen that lists pictures saved from the picture details.
 * open builds that state through the UI: it starts the app with the NATURE categories, saves the
 * pictures at the chosen positions, then opens My Work from the main menu. The tests then check
 * the list order, moving between the list and details fragments, the share and set-background
 * intents, and how deletion removes files and their cached thumbnails. Lookup helpers come from
 * WallpaperTest and WallpaperDetailsTest, and server, timing and startApp from the base class.
 */
package hd.fashion.nameonpics.nameart;

import static hd.fashion.nameonpics.nameart.WallpaperDetailsTest.icon;
import static hd.fashion.nameonpics.nameart.WallpaperDetailsTest.saved;
import static hd.fashion.nameonpics.nameart.WallpaperTest.NATURE;
import static hd.fashion.nameonpics.nameart.WallpaperTest.alertMessage;
import static hd.fashion.nameonpics.nameart.WallpaperTest.categories;
import static hd.fashion.nameonpics.nameart.WallpaperTest.cell;
import static hd.fashion.nameonpics.nameart.WallpaperTest.loaded;
import static hd.fashion.nameonpics.nameart.WallpaperTest.pictures;
import static hd.fashion.nameonpics.nameart.WallpaperTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.DownloadActivity;
import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hd.fashion.nameonpics.nameart.download.DownloadDetailsFragment;
import hd.fashion.nameonpics.nameart.download.DownloadListFragment;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

/** My Work: the saved images, their details, shares and deletes. */
public class DownloadTest extends AppTestBase
{
    /**
     * The id of the saved-pictures list that every test reads rows from.
     */
    private static final int LIST = R.id.list_my_download;

    /** Starts the app, saves the pictures at these positions with the picture details' download and arrows, and opens My Work. */
    private static DownloadActivity open(int... positions)
    {
        categories(NATURE);
        SplashActivity menu = startApp();
        WallpaperActivity pictures = pictures(menu);
        assertTrue(waitFor(() -> shows(pictures, R.id.list_wallpaper, 10), 5000));
        // Opening the first picture puts the details at position 0, where the position counter
        // below starts.
        cell(pictures, R.id.list_wallpaper, 0, R.id.img_wallpaper).performClick();
        idle(300);
        // shown tracks the details' current position; each step clicks img_left_arrow to go one
        // forward or img_right_arrow to go one back, so positions (1, 0, 2) take one step on, one
        // back, then two on.
        int shown = 0;
        for (int position : positions)
        {
            for (; shown != position; shown += shown < position ? 1 : -1)
            {
                pictures.findViewById(shown < position ? R.id.img_left_arrow : R.id.img_right_arrow).performClick();
            }
            pictures.findViewById(R.id.img_download).performClick();
            // Each download waits up to five seconds for the download button to show the delete
            // icon, which marks the file as saved.
            assertTrue(waitFor(() -> icon(pictures) == R.drawable.icon_menu_delete, 5000));
        }
        // The scanner record is cleared so later checks of scanned paths see only what the tests'
        // deletes report.
        ShadowMediaScannerConnection.reset();
        // tap checks that the menu started My Work with REQUEST_DOWNLOAD, and its intent is then
        // used to build the screen directly.
        Intent start = tap(menu, R.id.img_my_work, DownloadActivity.class, RequestCodes.REQUEST_DOWNLOAD).intent;
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        // With no positions there is nothing to wait for; otherwise the list must show one row per
        // saved picture.
        assertTrue(waitFor(() -> positions.length == 0 || shows(activity, LIST, positions.length), 5000));
        return activity;
    }

    /**
     * Idles 300 ms so the fragment change from the last click has completed, then returns the
     * fragment in the container.
     */
    private static Fragment screen(DownloadActivity activity)
    {
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Presses the given button of the newest AlertDialog and idles 100 ms.
     */
    private static void answer(int button)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void menuOpensSavedImagesNewestFirstWithThumbnails()
    {
        // Saving positions 1, 0, 2 writes 2_forest, 1_sunrise and 3_river in that order, and the
        // list shows them reversed: 3_river, 1_sunrise, 2_forest. Each thumbnail's tag is its
        // file's absolute path.
        DownloadActivity activity = open(1, 0, 2);
        assertEquals(saved("3_river").getAbsolutePath(), cell(activity, LIST, 0, R.id.img_my_download).getTag());
        assertEquals(saved("1_sunrise").getAbsolutePath(), cell(activity, LIST, 1, R.id.img_my_download).getTag());
        assertEquals(saved("2_forest").getAbsolutePath(), cell(activity, LIST, 2, R.id.img_my_download).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());
        assertTrue(waitFor(() -> loaded((ImageView) cell(activity, LIST, 0, R.id.img_my_download)), 5000));
    }

    @Test
    public void emptyFolderShowsEmptyText()
    {
        // With nothing saved, the adapter has no items and the empty image becomes visible.
        DownloadActivity activity = open();
        assertTrue(waitFor(() -> activity.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, ((RecyclerView) activity.findViewById(LIST)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensDetailsAndBackReturnsToListThenMenu()
    {
        DownloadActivity activity = open(0);
        cell(activity, LIST, 0, R.id.img_my_download).performClick();
        assertTrue(screen(activity) instanceof DownloadDetailsFragment);
        ImageView image = activity.findViewById(R.id.shareImageView);
        assertTrue(waitFor(() -> loaded(image), 5000));
        assertEquals(72, image.getDrawable().getIntrinsicWidth());

        // The details' back button returns to the list fragment without finishing; only the
        // activity's back press then finishes it.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(screen(activity) instanceof DownloadListFragment);
        assertTrue(waitFor(() -> shows(activity, LIST, 1), 5000));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnMissingFileOnlyTellsSo()
    {
        DownloadActivity activity = open(0);
        // Deleting the file behind the row before tapping makes the tap show a toast and stay on
        // the list.
        saved("1_sunrise").delete();
        cell(activity, LIST, 0, R.id.img_my_download).performClick();
        assertEquals(context().getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof DownloadListFragment);
    }

    @Test
    public void listSharesGoThroughFileProvider()
    {
        DownloadActivity activity = open(0);

        // The WhatsApp share is started for result with SHARE_REQUEST_CODE and a content URI from
        // the app's file provider, where the space in "Name Art" is encoded as %20; it leaves the
        // clipboard empty.
        cell(activity, LIST, 0, R.id.img_share_what_app).performClick();
        ShadowActivity.IntentForResult whatsApp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, whatsApp.intent.getAction());
        assertEquals("com.whatsapp", whatsApp.intent.getPackage());
        assertEquals(RequestCodes.SHARE_REQUEST_CODE, whatsApp.requestCode);
        Uri uri = whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://hd.fashion.nameonpics.nameart.provider/external_files/Name%20Art/Name%20Art_1_sunrise.jpg", uri.toString());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // The general share has no target package and type image/jpg, and it copies a caption to
        // the clipboard with a toast.
        cell(activity, LIST, 0, R.id.img_share).performClick();
        Intent any = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertNull(any.getPackage());
        assertEquals("image/jpg", any.getType());
        assertEquals("Check out this picture!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context().getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsSharesToEachAppAndSetsWallpaper()
    {
        DownloadActivity activity = open(0);
        cell(activity, LIST, 0, R.id.img_my_download).performClick();
        idle(300);

        activity.findViewById(R.id.lay_share_insta).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
        activity.findViewById(R.id.lay_share_facebook).performClick();
        // Facebook gets ACTION_SEND_MULTIPLE with a one-item stream list, while the other shares
        // here name a target package, or none for "more".
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(1, facebook.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        activity.findViewById(R.id.lay_share_whats_app).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
        activity.findViewById(R.id.lay_share_more).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());

        // Setting the background sends ACTION_ATTACH_DATA with a content URI and the read grant
        // flag, so the receiving app may open the file.
        activity.findViewById(R.id.lay_set_background).performClick();
        Intent attach = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpg", attach.getType());
        assertEquals("content", attach.getData().getScheme());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void offlineShareShowsConnectionAlert()
    {
        DownloadActivity activity = open(0);
        offline();
        // While offline the share starts nothing and shows the connection alert instead.
        cell(activity, LIST, 0, R.id.img_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(context().getString(R.string.msg_connection_not_available), alertMessage());
    }

    @Test
    public void deleteFromListRemovesFileAndCachedThumbnailAndRow()
    {
        DownloadActivity activity = open(0, 1);
        File kept = saved("1_sunrise");
        File gone = saved("2_forest");
        String uri = "file:///" + gone.getAbsolutePath();
        ImageLoader loader = ImageLoader.getInstance();
        assertTrue(waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache()).isEmpty(), 5000));
        assertNotNull(DiskCacheUtils.findInCache(uri, loader.getDiskCache()));

        cell(activity, LIST, 0, R.id.img_download).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> shows(activity, LIST, 1), 5000));
        assertFalse(gone.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gone.getAbsolutePath()));
        assertEquals(kept.getAbsolutePath(), cell(activity, LIST, 0, R.id.img_my_download).getTag());
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache()).isEmpty());
        assertNull(DiskCacheUtils.findInCache(uri, loader.getDiskCache()));
    }

    @Test
    public void deleteFromDetailsAfterConfirmReturnsToShorterList()
    {
        DownloadActivity activity = open(0, 1);
        File gone = saved("2_forest");
        cell(activity, LIST, 0, R.id.img_my_download).performClick();
        idle(300);
        activity.findViewById(R.id.lay_img_delete).performClick();
        // The negative answer keeps both the file and the details screen; the positive one deletes
        // the file, reports its path to the scanner and returns to a list one row shorter.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(gone.exists());
        assertTrue(screen(activity) instanceof DownloadDetailsFragment);

        activity.findViewById(R.id.lay_img_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(gone.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gone.getAbsolutePath()));
        assertTrue(screen(activity) instanceof DownloadListFragment);
        assertTrue(waitFor(() -> shows(activity, LIST, 1), 5000));
    }
}
