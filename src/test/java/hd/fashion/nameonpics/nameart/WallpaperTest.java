/*
 * Exercises the pictures screens with Robolectric against the test server, whose JSON a test may
 * rewrite through server.edit before starting the app. Each test reaches WallpaperActivity either
 * from the intent the menu's pictures button starts or from a push-style intent. It then reads
 * which fragment fills fragment_container, waits for a RecyclerView to show a given row count,
 * taps cells, and checks the fragment arguments, alerts and started activities that follow.
 * offline() switches the network off for the rest of a test, so stored data and connection alerts
 * can be checked.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.jalvirio.creativedesigns.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.wallpaper.SubCategoryFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperDetailsFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperListFragment;
import hd.fashion.nameonpics.nameart.wallpaper.WallpaperParentCategoryFragment;

/** The picture screens' entry: first screen, category grids, push opening. */
public class WallpaperTest extends AppTestBase
{
    /**
     * A parent category whose name carries HTML bold tags; a lone parent opens its list directly
     * with category_id "1". FLOWERS is not a parent, so it leads to sub categories under parent_id
     * "2".
     */
    static final String NATURE = "{\"category_id\":\"1\",\"category_name\":\"<b>Nature</b>\",\"is_parent_id\":true}";
    static final String FLOWERS = "{\"category_id\":\"2\",\"category_name\":\"Flowers\",\"is_parent_id\":false}";

    /** From now on the server's app data has these picture categories. */
    static void categories(String... categories)
    {
        // Replaces meta_data.wallpaperCategoryData with a JSON array joined from the given
        // objects. For example, categories(NATURE, FLOWERS) yields "[{..Nature..},{..Flowers..}]",
        // and no arguments yield "[]". The tests call it before startApp().
        server.edit("app_data.json", data -> data.getAsJsonObject("meta_data").add("wallpaperCategoryData", JsonParser.parseString("[" + String.join(",", categories) + "]")));
    }

    /** Taps the menu's pictures button and opens the screen that it starts. */
    static WallpaperActivity pictures(SplashActivity menu)
    {
        // tap clicks img_pictures and returns the request the menu started for REQUEST_WALLPAPER.
        // Robolectric only records that start, so its intent is used here to build and set up
        // (create, start, resume) the real activity.
        return Robolectric.buildActivity(WallpaperActivity.class, tap(menu, R.id.img_pictures, WallpaperActivity.class, RequestCodes.REQUEST_WALLPAPER).intent).setup().get();
    }

    /**
     * idle(300) first lets posted work, such as fragment transactions, run, so the container holds
     * the newest fragment.
     */
    static Fragment screen(WallpaperActivity activity)
    {
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * True only when the list exists, its adapter holds exactly count items and at least one row
     * is laid out. It stays false while loading or when a different count arrives; tests poll it
     * through waitFor.
     */
    static boolean shows(Activity activity, int listId, int count)
    {
        RecyclerView list = activity.findViewById(listId);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
    }

    /**
     * Scrolling and idling make RecyclerView bind the row; findViewHolderForAdapterPosition gives
     * null for an unbound row, which would throw here.
     */
    static View cell(Activity activity, int listId, int position, int id)
    {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static boolean loaded(ImageView view)
    {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /**
     * The newest dialog's message while it shows, or null once it is dismissed, so an open alert
     * can be told from a closed one.
     */
    static String alertMessage()
    {
        Dialog alert = ShadowDialog.getLatestDialog();
        return alert.isShowing() ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void menuOpensSeveralCategoriesAsGridAndTapsOpenListOrSubCategories()
    {
        WallpaperActivity activity = pictures(startApp());
        assertTrue(screen(activity) instanceof WallpaperParentCategoryFragment);
        // The default server data holds three parent categories; waitFor polls up to 3000 ms for
        // all of them.
        assertTrue(waitFor(() -> shows(activity, R.id.list_parent_wallpaper_category, 3), 3000));
        TextView nature = (TextView) cell(activity, R.id.list_parent_wallpaper_category, 0, R.id.txt_wallpaper_category);
        assertEquals("Nature", nature.getText().toString());

        nature.performClick();
        Fragment list = screen(activity);
        assertTrue(list instanceof WallpaperListFragment);
        assertEquals("1", list.getArguments().getString("parent_id"));
        assertEquals("1", list.getArguments().getString("category_id"));

        // Back pops the list and the grid loads again, so the wait is repeated before tapping the
        // second row.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof WallpaperParentCategoryFragment);
        assertTrue(waitFor(() -> shows(activity, R.id.list_parent_wallpaper_category, 3), 3000));
        cell(activity, R.id.list_parent_wallpaper_category, 1, R.id.txt_wallpaper_category).performClick();
        Fragment sub = screen(activity);
        assertTrue(sub instanceof SubCategoryFragment);
        assertEquals("2", sub.getArguments().getString("parent_id"));
    }

    /** The device turns while a list loads: the list's dialog closes with it, the first screen starts again, and back leaves. */
    @Test
    public void turnedWhileAListLoadsStartsAgainAtTheFirstScreen()
    {
        // The edit sleeps 3000 ms and leaves the data unchanged, keeping the list's load
        // unfinished while the activity is recreated below.
        server.edit("wallpapers.json", data ->
        {
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class,
                tap(startApp(), R.id.img_pictures, WallpaperActivity.class, RequestCodes.REQUEST_WALLPAPER).intent).setup();
        WallpaperActivity activity = controller.get();
        assertTrue(waitFor(() -> shows(activity, R.id.list_parent_wallpaper_category, 3), 3000));
        cell(activity, R.id.list_parent_wallpaper_category, 0, R.id.txt_wallpaper_category).performClick();
        assertTrue(screen(activity) instanceof WallpaperListFragment);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(loading::isShowing, 1000));

        // recreate() destroys the activity and builds a new instance. The old loading dialog must
        // be closed, the new instance starts at the parent grid, and one back finishes it, so no
        // list is left on the back stack.
        WallpaperActivity turned = controller.recreate().get();
        assertFalse(loading.isShowing());
        assertTrue(screen(turned) instanceof WallpaperParentCategoryFragment);
        turned.onBackPressed();
        assertTrue(turned.isFinishing());
    }

    @Test
    public void singleParentCategoryOpensItsList()
    {
        categories(NATURE);
        Fragment list = screen(pictures(startApp()));
        assertTrue(list instanceof WallpaperListFragment);
        assertEquals("1", list.getArguments().getString("category_id"));
    }

    @Test
    public void noCategoryOpensTheListOfTheAppDataCategory()
    {
        // An empty category array plus a top-level wallpaper_category_id of "21" makes the screen
        // open that category's list, which the server fills with four pictures.
        server.edit("app_data.json", data ->
        {
            data.getAsJsonObject("meta_data").add("wallpaperCategoryData", new JsonArray());
            data.addProperty("wallpaper_category_id", "21");
        });
        WallpaperActivity activity = pictures(startApp());
        assertTrue(screen(activity) instanceof WallpaperListFragment);
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 4), 5000));
    }

    @Test
    public void subCategoriesComeFromServerAreSavedAndTapOpensTheirList()
    {
        categories(FLOWERS);
        WallpaperActivity activity = pictures(startApp());
        Fragment sub = screen(activity);
        assertTrue(sub instanceof SubCategoryFragment);
        assertEquals("2", sub.getArguments().getString("parent_id"));
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper_category, 2), 5000));
        TextView tulips = (TextView) cell(activity, R.id.list_wallpaper_category, 1, R.id.txt_wallpaper_category);
        assertEquals("Tulips", tulips.getText().toString());
        // The two fetched rows are also written to the database under parent "2".
        assertEquals(2, new WallpaperDatabaseHelper(context()).getWallpaperCategories("2").size());

        tulips.performClick();
        Fragment list = screen(activity);
        assertEquals("2", list.getArguments().getString("parent_id"));
        assertEquals("22", list.getArguments().getString("category_id"));
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper, 3), 5000));
    }

    @Test
    public void storedSubCategoriesAreShownWithoutServerAndOfflineTapAlerts()
    {
        categories(FLOWERS);
        SplashActivity menu = startApp();
        // The first, online visit fetches and stores the sub categories. The second visit, from
        // the same menu after offline(), must show them from storage.
        WallpaperActivity online = pictures(menu);
        assertTrue(waitFor(() -> shows(online, R.id.list_wallpaper_category, 2), 5000));
        offline();
        WallpaperActivity activity = pictures(menu);
        assertTrue(waitFor(() -> shows(activity, R.id.list_wallpaper_category, 2), 5000));
        // The stored rows come sorted by their raw names: "<i>Tulips</i>" before "Roses".
        TextView cell = (TextView) cell(activity, R.id.list_wallpaper_category, 0, R.id.txt_wallpaper_category);
        assertEquals("Tulips", cell.getText().toString());

        // Offline, a tap on a stored row shows the connection alert and the screen stays on the
        // sub categories.
        cell.performClick();
        assertEquals(context().getString(R.string.msg_connection_not_available), alertMessage());
        assertTrue(screen(activity) instanceof SubCategoryFragment);
    }

    @Test
    public void offlineWithoutStoredSubCategoriesAlerts()
    {
        categories(FLOWERS);
        SplashActivity menu = startApp();
        // Going offline before any visit leaves nothing stored, so the connection alert must
        // appear within 3000 ms.
        offline();
        pictures(menu);
        assertTrue(waitFor(() -> context().getString(R.string.msg_connection_not_available).equals(alertMessage()), 3000));
    }

    @Test
    public void pushOpensThePictureAndBackGoesToMenu()
    {
        // A push-style start: picture_data holds one picture's JSON and notify_open is set, which
        // opens the details screen at once.
        Intent push = new Intent(context(), WallpaperActivity.class);
        push.putExtra("picture_data", "{\"id\":\"5\",\"name\":\"valley\",\"hash\":\"h005\",\"width\":\"72\",\"height\":\"128\",\"source_url\":\"https://example.org/valley\"}");
        push.putExtra("notify_open", "notify_open");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, push).setup().get();
        assertTrue(screen(activity) instanceof WallpaperDetailsFragment);
        ImageView photo = activity.findViewById(R.id.imgFullPhoto);
        assertTrue(waitFor(() -> loaded(photo), 5000));

        // The buy button starts WebViewActivity for WEB_VIEW, with a web_url ending in image_url=
        // plus the picture's source_url.
        activity.findViewById(R.id.img_buy).performClick();
        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(RequestCodes.WEB_VIEW, web.requestCode);
        assertTrue(web.intent.getStringExtra("web_url").endsWith("image_url=https://example.org/valley"));

        // Opened from a push, back starts the menu with request code 9824 and exactly SINGLE_TOP
        // and CLEAR_TOP set, so an existing menu is reused rather than stacked. This screen then
        // finishes.
        activity.findViewById(R.id.img_back).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(9824, menu.requestCode);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.intent.getFlags());
        assertTrue(activity.isFinishing());
    }
}
