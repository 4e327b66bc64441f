/*
 * Exercises StatusActivity against the test server and database: category grids, sub-category
 * grids, status lists, the details pager, favourites, sharing and returning the chosen text. Most
 * tests start the app, build the activity with status, and use rows to wait until the top
 * fragment's RecyclerView holds an exact number of laid-out rows. Then row and text read or click
 * views in those rows. A chosen text comes back through result, which demands a finishing activity
 * with RESULT_OK. Offline visits show which data was kept in WallpaperDatabaseHelper.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.CustomKeyboardActivity;
import com.jalvirio.creativedesigns.DashboardActivity;
import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.StatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.status.StatusDetailsFragment;
import hd.fashion.nameonpics.nameart.status.StatusListFragment;
import hd.fashion.nameonpics.nameart.status.StatusParentCategoryFragment;
import hd.fashion.nameonpics.nameart.status.StatusSubCategoryFragment;
import hd.fashion.nameonpics.nameart.stickers.TextStickerView;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class StatusTest extends AppTestBase
{
    /** From now on the server lists these status categories; starts the app again. */
    private static void categories(String json)
    {
        startAppWithCategories("statusCategoryData", json);
    }

    private static StatusActivity status(Intent intent)
    {
        // setup drives the activity to resumed and visible; the half second of idle gives the
        // first fragment time to attach before callers inspect it.
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    private static StatusActivity status(boolean select)
    {
        // The tests below expect five category rows with true, the fifth being Add text, and four
        // with false.
        return status(new Intent(context(), StatusActivity.class).putExtra("is_select", select));
    }

    private static Fragment top(StatusActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for the shown list to hold the given number of rows and returns it. */
    private static RecyclerView rows(StatusActivity activity, int count)
    {
        // Both the adapter count and the laid-out child count must match, so view holders exist
        // before row asks for them. The waitFor result is ignored here; a timeout surfaces in the
        // assertEquals below, or as a NullPointerException if no list appeared.
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == count && list(activity).getChildCount() == count, 5000);
        RecyclerView list = list(activity);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static RecyclerView list(StatusActivity activity)
    {
        // Null before a fragment exists or before it has a view, so the wait above simply keeps
        // polling.
        View root = top(activity) == null ? null : top(activity).getView();
        if (root == null)
        {
            return null;
        }
        View list = root.findViewById(R.id.list_status);
        // Status lists use list_status and category grids use list_category; whichever the current
        // fragment holds is returned.
        return (RecyclerView) (list != null ? list : root.findViewById(R.id.list_category));
    }

    private static View row(RecyclerView list, int position, int id)
    {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why rows waits on the child count.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id)
    {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent result(Activity activity)
    {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void mainMenuStatusOpensTheEditorWithTheChosenText()
    {
        SplashActivity menu = startApp();
        // The intent that tapping the menu icon started is fed to a fresh StatusActivity, so the
        // screen sees exactly what the menu sent.
        IntentForResult started = tap(menu, R.id.img_dp_and_status, StatusActivity.class, 595);
        StatusActivity activity = status(started.intent);
        assertTrue(top(activity) instanceof StatusParentCategoryFragment);
        RecyclerView grid = rows(activity, 4);
        assertEquals("Love", text(grid, 0, R.id.txt_status_category));
        assertEquals("Favourite", text(grid, 3, R.id.txt_status_category));
        row(grid, 1, R.id.txt_status_category).performClick();
        RecyclerView statuses = rows(activity, 3);
        // Opened from the main menu, the use-this-status button is hidden on list rows, so the
        // text itself is tapped to open the details.
        assertEquals(View.GONE, row(statuses, 0, R.id.img_dash_status).getVisibility());
        row(statuses, 0, R.id.txt_my_status).performClick();
        idle(500);
        assertTrue(top(activity) instanceof StatusDetailsFragment);
        activity.findViewById(R.id.img_dash_status).performClick();
        idle(100);
        Intent data = result(activity);
        assertEquals("Friends are the family we choose.", data.getStringExtra("status_text"));

        // Handing the result back to the menu must start the editor with the same text under
        // request code 797.
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(100);
        IntentForResult editor = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(797, editor.requestCode);
        assertEquals(DashboardActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("Friends are the family we choose.", editor.intent.getStringExtra("status_text"));
    }

    @Test
    public void editorStatusRowReturnsPlainTextAddedAsSticker()
    {
        startApp();
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(2000);
        IntentForResult started = tap(dash, R.id.lay_add_status, StatusActivity.class, 595);
        StatusActivity activity = status(started.intent);
        // Opened from the editor, the grid gains a fifth row, Add text.
        RecyclerView grid = rows(activity, 5);
        assertEquals("Add text", text(grid, 4, R.id.txt_status_category));
        row(grid, 2, R.id.txt_status_category).performClick();
        RecyclerView statuses = rows(activity, 3);
        // From the editor the row's own button is visible and returns the text without passing
        // through the details.
        row(statuses, 0, R.id.img_dash_status).performClick();
        idle(100);
        Intent data = result(activity);
        assertEquals("Keep going.", data.getStringExtra("status_text"));

        shadowOf(dash).receiveResult(started.intent, Activity.RESULT_OK, data);
        ViewGroup layer = dash.findViewById(R.id.main_sticker_view);
        assertTrue(waitFor(() -> layer.getChildCount() > 0, 3000));
        // The newest sticker is the last child of the layer, so it is the one added from the
        // returned text.
        View sticker = layer.getChildAt(layer.getChildCount() - 1);
        assertTrue(sticker instanceof TextStickerView);
        assertEquals("Keep going.", ((TextView) sticker).getText().toString());
    }

    @Test
    public void addTextReturnsTheTypedText()
    {
        startApp();
        StatusActivity activity = status(true);
        row(rows(activity, 5), 4, R.id.txt_status_category).performClick();
        idle(100);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Add text opens the keyboard screen with request code 999 instead of a status list.
        assertEquals(999, started.requestCode);
        assertEquals(CustomKeyboardActivity.class.getName(), started.intent.getComponent().getClassName());

        CustomKeyboardActivity keyboard = Robolectric.buildActivity(CustomKeyboardActivity.class, started.intent).setup().get();
        ((TextView) keyboard.findViewById(R.id.meditText)).setText("My own words");
        keyboard.findViewById(R.id.img_text_done).performClick();
        idle(100);
        // The keyboard's own result, checked by result as finishing with RESULT_OK, is passed back
        // unchanged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result(keyboard));
        idle(100);
        assertEquals("My own words", result(activity).getStringExtra("status_text"));
    }

    @Test
    public void firstScreenFollowsTheCategoryData()
    {
        // A single category with parent_id 0 skips the grid and opens its status list directly.
        categories("[{\"id\":\"3\",\"name\":\"Motivation\",\"parent_id\":\"0\"}]");
        StatusActivity plain = status(false);
        assertTrue(top(plain) instanceof StatusListFragment);
        assertEquals("Keep going.", text(rows(plain, 3), 0, R.id.txt_my_status));

        // An entry without parent_id opens its list as well.
        categories("[{\"id\":\"3\",\"name\":\"Motivation\"}]");
        assertTrue(top(status(false)) instanceof StatusListFragment);

        // parent_id equal to the category's own id makes it a parent, so a sub-category grid
        // opens.
        categories("[{\"id\":\"1\",\"name\":\"Love\",\"parent_id\":\"1\"}]");
        assertTrue(top(status(false)) instanceof StatusSubCategoryFragment);

        // Without status categories the list of the server's status_category_id opens.
        categories("[]");
        StatusActivity stored = status(false);
        assertTrue(top(stored) instanceof StatusListFragment);
        assertEquals("Friends are the family we choose.", text(rows(stored, 3), 0, R.id.txt_my_status));
        // Back on a first screen that is a list finishes the activity instead of returning to a
        // grid.
        stored.onBackPressed();
        assertTrue(stored.isFinishing());
    }

    @Test
    public void pushOpensTheDetailsAndBackGoesToTheMenu()
    {
        // The title holds HTML markup; the details must show it as plain text without tags.
        StatusActivity activity = status(new Intent(context(), StatusActivity.class).putExtra("notify_open", "1")
                .putExtra("shayari_data", "{\"story_id\":\"104\",\"title\":\"<b>Keep going.</b>\"}"));
        assertTrue(top(activity) instanceof StatusDetailsFragment);
        assertEquals("Keep going.", text(activity, R.id.txt_my_status));
        // Back from a push-opened screen starts the menu with request code 9824 and finishes,
        // because no grid sits behind it.
        activity.onBackPressed();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9824, started.requestCode);
        assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subCategoriesComeFromTheServerThenTheDatabase()
    {
        categories("[{\"id\":\"1\",\"name\":\"Love\",\"parent_id\":\"1\"},{\"id\":\"5\",\"name\":\"Other\",\"parent_id\":\"5\"}]");
        StatusActivity activity = status(false);
        // The grid shows three rows for the two listed categories; the first, id 1, is opened.
        row(rows(activity, 3), 0, R.id.txt_status_category).performClick();
        RecyclerView grid = rows(activity, 2);
        assertEquals("Missing You", text(grid, 1, R.id.txt_status_category));
        // Opening the parent stores its two sub-categories under parent id 1, which lets the
        // offline visit below rebuild the grid.
        assertEquals(2, new WallpaperDatabaseHelper(context()).getStatusCategories("1").size());
        row(grid, 1, R.id.txt_status_category).performClick();
        assertEquals("Missing you today.", text(rows(activity, 2), 0, R.id.txt_my_status));

        // Offline, category 1 is rebuilt from the database, while category 5 was never opened and
        // has nothing stored, so it raises the connection alert.
        offline();
        StatusActivity again = status(false);
        row(rows(again, 3), 0, R.id.txt_status_category).performClick();
        assertEquals("Missing You", text(rows(again, 2), 0, R.id.txt_status_category));
        // Back pops from the sub-category grid to the parent grid of the same activity.
        again.onBackPressed();
        row(rows(again, 3), 1, R.id.txt_status_category).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.msg_connection_not_available), message.getText().toString());
    }

    @Test
    public void statusListIsSavedAndFavouritesAreKept()
    {
        startApp();
        StatusActivity activity = status(false);
        row(rows(activity, 4), 0, R.id.txt_status_category).performClick();
        idle(500);
        assertTrue(top(activity) instanceof StatusSubCategoryFragment);
        activity.onBackPressed();
        // Favourites start empty and show the no_favourite_data text instead of rows.
        row(rows(activity, 4), 3, R.id.txt_status_category).performClick();
        idle(100);
        TextView empty = top(activity).getView().findViewById(R.id.imgNoMedia);
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(context().getString(R.string.no_favourite_data), empty.getText().toString());
        activity.onBackPressed();
        row(rows(activity, 4), 1, R.id.txt_status_category).performClick();
        RecyclerView statuses = rows(activity, 3);
        assertEquals(3, new WallpaperDatabaseHelper(context()).getStatuses("2", "2").size());
        // One tap on row 1 marks it; two taps on row 2 toggle it on and off again, so only row 1
        // ends up favourite.
        row(statuses, 1, R.id.img_favourite).performClick();
        row(statuses, 2, R.id.img_favourite).performClick();
        row(statuses, 2, R.id.img_favourite).performClick();
        idle(100);
        assertEquals(R.drawable.icon_menu_favorite, icon(statuses, 1));
        assertEquals(R.drawable.icon_menu_unfavorite, icon(statuses, 2));
        activity.onBackPressed();
        row(rows(activity, 4), 3, R.id.txt_status_category).performClick();
        // The favourites list now holds exactly the one marked status.
        assertEquals("A good friend is a gift.", text(rows(activity, 1), 0, R.id.txt_my_status));

        offline();
        StatusActivity again = status(false);
        row(rows(again, 4), 1, R.id.txt_status_category).performClick();
        statuses = rows(again, 3);
        // Offline the icons still show row 0 unmarked and row 1 marked, so the favourite flags
        // were kept in the database.
        assertEquals(R.drawable.icon_menu_unfavorite, icon(statuses, 0));
        assertEquals(R.drawable.icon_menu_favorite, icon(statuses, 1));
    }

    private static int icon(RecyclerView list, int position)
    {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) row(list, position, R.id.img_favourite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sharingAddsTheFooterAndCopiesTheText()
    {
        startApp();
        StatusActivity activity = status(false);
        row(rows(activity, 4), 1, R.id.txt_status_category).performClick();
        RecyclerView statuses = rows(activity, 3);
        row(statuses, 0, R.id.img_share_what_app).performClick();
        idle(100);
        // The shared text is the status followed by a newline and a From footer.
        String shared = "Friends are the family we choose.\n From : Shared from my photo editor";
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This share names a fixed app package, puts the same text on the clipboard and shows the
        // copied toast.
        assertEquals(RequestCodes.SHARE_REQUEST_CODE, started.requestCode);
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("com.whatsapp", started.intent.getPackage());
        assertEquals(shared, started.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shared, clipboard());
        assertEquals(context().getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes starts fail unless an installed activity resolves the
        // intent, so the same tap now ends in the no_app_found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(statuses, 0, R.id.img_share_what_app).performClick();
        idle(100);
        assertEquals(context().getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());

        offline();
        // Offline, a plain share is refused with the connection alert and nothing is started.
        row(statuses, 1, R.id.img_share).performClick();
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.msg_connection_not_available), message.getText().toString());
    }

    private static String clipboard()
    {
        ClipboardManager manager = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this throws if nothing was copied.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void detailsStepWithinTheListCopyShareAndUseTheText()
    {
        startApp();
        StatusActivity activity = status(true);
        row(rows(activity, 5), 2, R.id.txt_status_category).performClick();
        // Tapping a status text opens the details on that row.
        row(rows(activity, 3), 1, R.id.txt_my_status).performClick();
        idle(500);
        assertEquals("Small steps every day.", text(activity, R.id.txt_my_status));
        // Arrows step through the same category's statuses; the texts asserted after two rights,
        // three lefts and one right pin how stepping behaves at both ends.
        for (int i = 0; i < 2; i++)
        {
            activity.findViewById(R.id.img_right_arrow).performClick();
        }
        assertEquals("Keep going.", text(activity, R.id.txt_my_status));
        for (int i = 0; i < 3; i++)
        {
            activity.findViewById(R.id.img_left_arrow).performClick();
        }
        assertEquals("Dream big, start small.", text(activity, R.id.txt_my_status));
        activity.findViewById(R.id.img_right_arrow).performClick();
        assertEquals("Small steps every day.", text(activity, R.id.txt_my_status));

        activity.findViewById(R.id.img_copy_to_clipboard).performClick();
        assertEquals("Small steps every day.", clipboard());
        assertEquals(context().getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.img_share).performClick();
        idle(100);
        // A plain share names no target package but carries the same footer prefix.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNull(share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Small steps every day.\n From : "));

        // The use-this-status button on the details returns the text currently shown.
        activity.findViewById(R.id.img_dash_status).performClick();
        idle(100);
        assertEquals("Small steps every day.", result(activity).getStringExtra("status_text"));
    }
}
