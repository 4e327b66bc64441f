/*
 * Drives the background picker screen against the base's server: server-listed backgrounds fill
 * the grid and are stored per category, and a picked tile or a cropped added photo goes back to
 * the menu as the activity result. The menu then starts the editor with those paths. The helpers
 * rebuild the server's category list, open the screen with a given intent, and poll until the
 * grid's adapter count and its laid-out children both match. The offline cases check that a cached
 * category still shows, and that an empty cache brings up the connection alert instead.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.BackgroundActivity;
import com.jalvirio.creativedesigns.DashboardActivity;
import com.jalvirio.creativedesigns.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class BackgroundTest extends AppTestBase
{
    /**
     * %s is the id, and %1$s reuses that same first argument, so id 101 gives category_id 101 and
     * category_name C101, the tab label checked later.
     */
    private static final String CATEGORY = "{\"category_id\":\"%s\",\"category_name\":\"C%1$s\",\"dir_path\":\"backgrounds/\"}";

    /** From now on the server lists these background categories; starts the app again. */
    private static void categories(String... ids)
    {
        StringBuilder list = new StringBuilder();
        for (String id : ids)
        {
            // A comma goes before every entry but the first. Ids 101 and 102 give two objects
            // joined by one comma, and no ids give an empty string.
            list.append(list.length() == 0 ? "" : ",").append(String.format(CATEGORY, id));
        }
        // The entries are wrapped into a JSON array. With no ids this is [], the case that must
        // make the screen finish.
        startAppWithCategories("backgrounds_categoryDatas", "[" + list + "]");
    }

    private static BackgroundActivity open(Intent intent)
    {
        // setup() takes the activity through create, start and resume, so its views and its first
        // load exist before the test reads them.
        return Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(Activity bg)
    {
        return bg.findViewById(R.id.list_backgrounds);
    }

    private static boolean shows(Activity bg, int items)
    {
        // Both counts must match because the adapter can know the items before the RecyclerView
        // has laid out that many children, and the tests read children by index. A false result
        // means the wait ran out, so callers assert it.
        return waitFor(() -> grid(bg).getAdapter().getItemCount() == items && grid(bg).getChildCount() == items, 10000);
    }

    private static int stored(String category)
    {
        // Counts the image paths the database helper holds for a category id, which is what the
        // screen stored after a successful load.
        return new WallpaperDatabaseHelper(context()).getDirectoryImagePaths(category).size();
    }

    @Test
    public void pickedBackgroundFromTheServerOpensTheEditor()
    {
        SplashActivity menu = startApp();
        // Taps the menu's img_bodies view and takes the start it recorded, so the screen is opened
        // with exactly the intent the app used.
        IntentForResult start = tap(menu, R.id.img_bodies, BackgroundActivity.class, 696);
        BackgroundActivity bg = open(start.intent);
        assertTrue(shows(bg, 3));
        assertEquals(3, stored("101"));
        View first = grid(bg).getChildAt(0);
        String url = (String) first.getTag();
        // Each tile's tag is its full server URL under files/backgrounds/<category>/. The URL is
        // passed as the assertion message, so a failure prints it.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "files/backgrounds/101/"));
        first.performClick();
        // A tile click ends the screen at once with RESULT_OK, passing the tile's URL as
        // backgrounds_path.
        assertTrue(bg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());
        Intent result = shadowOf(bg).getResultIntent();
        assertEquals(url, result.getStringExtra("backgrounds_path"));

        // Handing that result back to the menu must start the editor with the same URL as both
        // image_path and crop_path.
        shadowOf(menu).receiveResult(start.intent, Activity.RESULT_OK, result);
        IntentForResult editor = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DashboardActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(797, editor.requestCode);
        assertEquals(url, editor.intent.getStringExtra("image_path"));
        assertEquals(url, editor.intent.getStringExtra("crop_path"));
    }

    @Test
    public void categoryTabsFollowTheMetaData()
    {
        // With two categories the tab strip is visible with one tab per category, and the default
        // grid shows three images.
        categories("101", "102");
        BackgroundActivity bg = open(new Intent(context(), BackgroundActivity.class));
        RecyclerView tabs = bg.findViewById(R.id.list_directory_category);
        assertTrue(shows(bg, 3));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getChildCount());
        assertEquals("C102", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Selecting the second tab reloads the grid with its two images. The selected tab gets
        // bg_bottom_bar and the other tab gets bg_bottom_bar_dark.
        tabs.getChildAt(1).performClick();
        assertTrue(shows(bg, 2));
        assertEquals(ContextCompat.getColor(bg, R.color.bg_bottom_bar), ((ColorDrawable) tabs.getChildAt(1).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(bg, R.color.bg_bottom_bar_dark), ((ColorDrawable) tabs.getChildAt(0).getBackground()).getColor());
        assertEquals(2, stored("102"));

        // With a single category the tab strip is hidden, but its images still load.
        categories("102");
        bg = open(new Intent(context(), BackgroundActivity.class));
        assertEquals(View.GONE, bg.findViewById(R.id.list_directory_category).getVisibility());
        assertTrue(shows(bg, 2));

        // An empty category list makes the screen finish right after creation.
        categories();
        assertTrue(open(new Intent(context(), BackgroundActivity.class)).isFinishing());
    }

    @Test
    public void cachedCategoryShowsOfflineAfterTheEditorsPhoto()
    {
        startApp();
        // A first online visit fills the cache. The tag of its first tile is kept so it can be
        // compared after going offline.
        BackgroundActivity visit = open(new Intent(context(), BackgroundActivity.class));
        assertTrue(shows(visit, 3));
        Object cached = grid(visit).getChildAt(0).getTag();
        offline();
        // The editor passes its current photo as a plain path.
        BackgroundActivity bg = open(new Intent(context(), BackgroundActivity.class).putExtra("image_path", "/photos/me.jpg"));
        // With image_path given, one extra tile leads the grid: four means the editor's photo plus
        // the three cached backgrounds. That moves the first cached tile to index 1.
        assertTrue(shows(bg, 4));
        assertEquals(cached, grid(bg).getChildAt(1).getTag());
        // Only the cache is used, so no AlertDialog, such as the connection alert, may have been
        // shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            assertFalse(dialog instanceof AlertDialog);
        }
        // Tapping the leading tile returns the plain path unchanged as backgrounds_path.
        grid(bg).getChildAt(0).performClick();
        assertEquals("/photos/me.jpg", shadowOf(bg).getResultIntent().getStringExtra("backgrounds_path"));
    }

    @Test
    public void offlineWithNothingCachedShowsTheConnectionAlert()
    {
        startApp();
        offline();
        BackgroundActivity bg = open(new Intent(context(), BackgroundActivity.class));
        // Gives the screen's work time to run before the alert is read.
        idle(100);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context().getString(R.string.msg_connection_not_available),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Nothing was cached, so the grid stays empty behind the alert.
        assertEquals(0, grid(bg).getAdapter().getItemCount());
    }

    @Test
    public void failedRequestStoresNothingForTheCategory()
    {
        startApp();
        BackgroundActivity bg = open(new Intent(context(), BackgroundActivity.class));
        assertTrue(shows(bg, 3));
        // From here on every directory.json request fails on the server side, because the edit
        // lambda throws instead of returning data.
        server.edit("directory.json", data ->
        {
            throw new IllegalStateException("the server fails");
        });
        ((RecyclerView) bg.findViewById(R.id.list_directory_category)).getChildAt(1).performClick();
        // The click on the second tab asks for category 102, which now fails. The no-media image
        // appears and no path is stored for 102.
        assertTrue(waitFor(() -> bg.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, stored("102"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addedFileThatIsNoPictureShowsTheNotFoundToast()
    {
        startApp();
        BackgroundActivity bg = open(new Intent(context(), BackgroundActivity.class));
        // Native graphics decodes the bytes for real. The helper answers the pick with non-image
        // bytes and expects the not-found toast with nothing started.
        bg.findViewById(R.id.img_add_photo).performClick();
        CameraGalleryTest.pickedNoPicture(bg, shadowOf(bg).getNextStartedActivityForResult().intent);
    }

    @Test
    public void addedPhotoIsCroppedAndReturnedToTheMenu() throws Exception
    {
        SplashActivity menu = startApp();
        IntentForResult start = tap(menu, R.id.img_bodies, BackgroundActivity.class, 696);
        BackgroundActivity bg = open(start.intent);
        bg.findViewById(R.id.img_add_photo).performClick();
        // The add-photo button opens a GET_CONTENT pick for any image type, using
        // RequestCodes.PICK_IMAGE.
        IntentForResult pick = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(RequestCodes.PICK_IMAGE, pick.requestCode);
        // The content resolver shadow serves the 400x300 test photo's bytes for this made-up uri.
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(context().getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(Files.readAllBytes(CropTest.photo().toPath())));
        shadowOf(bg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // cropStarted requires a decodable 400x300 copy to be handed to the crop screen.
        IntentForResult crop = CameraGalleryTest.cropStarted(bg);

        // Runs the real crop screen on that copy and presses Done to obtain its result.
        Intent cropped = CropTest.cropDone(CropTest.open(crop.intent.getStringExtra("image_uri")));
        shadowOf(bg).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // The crop result ends the picker itself with RESULT_OK, passing the copy as image_path
        // and the crop's PNG as crop_path.
        assertTrue(bg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());
        Intent result = shadowOf(bg).getResultIntent();
        assertEquals(crop.intent.getStringExtra("image_uri"), result.getStringExtra("image_path"));
        assertEquals(cropped.getStringExtra("crop_path"), result.getStringExtra("crop_path"));

        // The menu then starts the editor with those two paths unchanged.
        shadowOf(menu).receiveResult(start.intent, Activity.RESULT_OK, result);
        IntentForResult editor = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(797, editor.requestCode);
        assertEquals(result.getStringExtra("image_path"), editor.intent.getStringExtra("image_path"));
        assertEquals(result.getStringExtra("crop_path"), editor.intent.getStringExtra("crop_path"));
    }
}
