/*
 * Exercises the picture list of WallpaperActivity against the test server. The list loads a first
 * page of ten and pages on scroll to the end up to a total of thirteen. Pages are stored in
 * WallpaperDatabaseHelper for offline visits, and the tests also cover server data that adds
 * nothing, failing requests, and the share, set-as and open actions of each row. Paging is
 * observed through the adapter count and through a log line from the list fragment, which
 * scrollToEnd clears first so only the new request counts.
 */
package hd.fashion.nameonpics.nameart;

import static hd.fashion.nameonpics.nameart.WallpaperTest.alertMessage;
import static hd.fashion.nameonpics.nameart.WallpaperTest.categories;
import static hd.fashion.nameonpics.nameart.WallpaperTest.cell;
import static hd.fashion.nameonpics.nameart.WallpaperTest.NATURE;
import static hd.fashion.nameonpics.nameart.WallpaperTest.pictures;
import static hd.fashion.nameonpics.nameart.WallpaperTest.screen;
import static hd.fashion.nameonpics.nameart.WallpaperTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperDetailsFragment;

/** The picture list: database or server pages, paging, row actions. */
public class WallpaperListTest extends AppTestBase
{
    private static int count(WallpaperActivity activity)
    {
        return ((RecyclerView) activity.findViewById(R.id.list_wallpaper)).getAdapter().getItemCount();
    }

    private static void scrollToEnd(WallpaperActivity activity)
    {
        RecyclerView list = activity.findViewById(R.id.list_wallpaper);
        // Idling before the log is cleared keeps lines from earlier loading out of the check.
        idle(200);
        ShadowLog.clear();
        // Scrolling to the last item is what asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
    }

    private static boolean pageParsed()
    {
        // The tests take a result:false line under this tag as the sign that a page request
        // finished without adding rows.
        return ShadowLog.getLogsForTag("WallpaperListFragment").stream().anyMatch(log -> log.msg.equals("result:false"));
    }

    @Test
    public void pagesLoadFromServerUntilTotalAndAreSavedForNextVisit()
    {
        categories(NATURE);
        SplashActivity menu = startApp();
        WallpaperActivity activity = pictures(menu);
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 10), 5000));
        assertTrue(waitFor(() -> WallpaperTest.loaded((ImageView) cell(activity, R.id.list_wallpaper, 0, R.id.img_wallpaper)), 5000));
        scrollToEnd(activity);
        // Ten plus the three on the next page gives thirteen, the server's total; both the rows
        // and the stored total must reach it.
        assertTrue(waitFor(() -> count(activity) == 13, 5000));
        WallpaperDatabaseHelper database = new WallpaperDatabaseHelper(context());
        assertEquals(13, database.getWallpapers("1", "1").size());
        assertEquals(13, database.getWallpaperCategoryTotalCount("1", "1"));

        offline();
        // Offline, a second visit shows all thirteen from the database.
        WallpaperActivity again = pictures(menu);
        assertTrue(waitFor(() -> shows(again, R.id.list_wallpaper, 13), 5000));
    }

    @Test
    public void nextPageStartsAfterTheStoredItemsAndStatusZeroStopsPaging()
    {
        categories(NATURE);
        SplashActivity menu = startApp();
        WallpaperActivity first = pictures(menu);
        assertTrue(waitFor(() -> shows(first, R.id.list_wallpaper, 10), 5000));
        // With wallpapers.json edited this way, the next page must add nothing and the list must
        // stay at ten.
        server.edit("wallpapers.json", data -> data.remove("1"));
        WallpaperActivity gone = pictures(menu);
        assertTrue(waitFor(() -> shows(gone, R.id.list_wallpaper, 10), 5000));
        scrollToEnd(gone);
        assertTrue(waitFor(WallpaperListTest::pageParsed, 5000));
        assertEquals(10, count(gone));

        // With the edit undone, a new visit starts after the ten stored items and reaches
        // thirteen.
        server.clearEdits();
        WallpaperActivity more = pictures(menu);
        assertTrue(waitFor(() -> shows(more, R.id.list_wallpaper, 10), 5000));
        scrollToEnd(more);
        assertTrue(waitFor(() -> count(more) == 13, 5000));
        assertEquals(13, new WallpaperDatabaseHelper(context()).getWallpaperCategoryTotalCount("1", "1"));
    }

    @Test
    public void failedPageAddsNothing()
    {
        categories(NATURE);
        WallpaperActivity activity = pictures(startApp());
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 10), 5000));
        // The edit throws, so the page request fails; neither the list nor the database may grow
        // past ten.
        server.edit("wallpapers.json", data ->
        {
            throw new IllegalStateException("the server fails");
        });
        scrollToEnd(activity);
        assertTrue(waitFor(WallpaperListTest::pageParsed, 5000));
        assertEquals(10, count(activity));
        assertEquals(10, new WallpaperDatabaseHelper(context()).getWallpapers("1", "1").size());
    }

    @Test
    public void rowActionsDownloadFirstThenShareOrOpen()
    {
        categories(NATURE);
        WallpaperActivity activity = pictures(startApp());
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 10), 5000));
        File sunrise = new File(AppUtils.getDownloadDirectory(context()), "Name Art_1_sunrise.jpg");

        // Sharing a row downloads its picture first and passes a URI from the app's file provider.
        cell(activity, R.id.list_wallpaper, 0, R.id.img_share_what_app).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult whatsApp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, whatsApp.intent.getAction());
        assertEquals("com.whatsapp", whatsApp.intent.getPackage());
        assertEquals(RequestCodes.SHARE_REQUEST_CODE, whatsApp.requestCode);
        assertTrue(sunrise.exists());
        Uri stream = whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hd.fashion.nameonpics.nameart.provider", stream.getAuthority());

        cell(activity, R.id.list_wallpaper, 0, R.id.img_set_image_as).performClick();
        // No wait here: the set-as intent must be queued right after the click.
        assertEquals(Intent.ACTION_ATTACH_DATA, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The plain share downloads row 1, names no package and copies the caption.
        cell(activity, R.id.list_wallpaper, 1, R.id.img_share).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        Intent any = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertNull(any.getPackage());
        assertTrue(new File(AppUtils.getDownloadDirectory(context()), "Name Art_2_forest.jpg").exists());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Check out this picture!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        cell(activity, R.id.list_wallpaper, 1, R.id.img_wallpaper).performClick();
        Fragment details = screen(activity);
        assertTrue(details instanceof WallpaperDetailsFragment);
        // Tapping the picture opens the details at that position, passed as the image_position
        // argument.
        assertEquals(1, details.getArguments().getInt("image_position"));
    }

    @Test
    public void offlineRowShareAlertsWithoutDownloading()
    {
        categories(NATURE);
        WallpaperActivity activity = pictures(startApp());
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 10), 5000));
        // Offline, a row share shows the connection alert without downloading or starting
        // anything.
        offline();
        cell(activity, R.id.list_wallpaper, 0, R.id.img_share).performClick();
        idle(500);
        assertEquals(context().getString(R.string.msg_connection_not_available), alertMessage());
        assertFalse(new File(AppUtils.getDownloadDirectory(context()), "Name Art_1_sunrise.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
