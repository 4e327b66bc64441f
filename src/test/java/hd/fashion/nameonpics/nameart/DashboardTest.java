/*
 * Robolectric tests drive the photo editor screen end to end: each test opens it with a picture or
 * a status text, works its buttons, touch handling and list panels, then checks the shown bitmap,
 * the sticker layer, the intents started for result, the dialogs and toasts, or the files written.
 * The private helpers wrap the recurring steps: photo writes a one-colour PNG, dash starts the
 * screen and waits until the main image holds a bitmap, started and rows poll until an intent or a
 * list is ready, and touch builds multi-pointer motion events. Tests that need server data rely on
 * server, startApp, offline, waitFor and idle from the base class.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvirio.creativedesigns.BackgroundActivity;
import com.jalvirio.creativedesigns.CustomKeyboardActivity;
import com.jalvirio.creativedesigns.DashboardActivity;
import com.jalvirio.creativedesigns.ShareActivity;
import com.jalvirio.creativedesigns.StatusActivity;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.stickers.ImageStickerView;
import hd.fashion.nameonpics.nameart.stickers.TextStickerView;
import hd.fashion.nameonpics.nameart.utils.AppUtils;

public class DashboardTest extends AppTestBase
{
    /**
     * Writes a 200 by 100 PNG filled with one colour into the app's files directory and returns
     * its absolute path, so the editor gets a picture whose 2:1 shape and colour can be checked
     * after fitting; a file of the same name is overwritten.
     */
    private static String photo(String name, int color) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Opens the editor as the main menu does, and waits for the picture. */
    private static DashboardActivity dash(String extra, String value)
    {
        Intent intent = new Intent(context(), DashboardActivity.class).putExtra(extra, value);
        // When an image is given, the same path is also sent as "crop_path", so both extras point
        // at the one file.
        if (extra.equals("image_path"))
        {
            intent.putExtra("crop_path", value);
        }
        // setup runs create, start and resume; the picture then appears later, so the helper polls
        // up to five seconds for a bitmap in the main image and idles a further 1600 ms before
        // returning the screen.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> shown(activity) != null, 5000);
        idle(1600);
        return activity;
    }

    private static DashboardActivity dash() throws Exception
    {
        return dash("image_path", photo("cropped_1", Color.RED));
    }

    /**
     * Returns null while the main image has no drawable; otherwise the drawable is cast to
     * BitmapDrawable, which the wait in dash depends on.
     */
    private static Bitmap shown(DashboardActivity activity)
    {
        ImageView view = activity.findViewById(R.id.img_main_fg);
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Reads the pixel at the middle of the shown bitmap as a packed ARGB int, for example (200,
     * 100) for a 400 by 200 bitmap.
     */
    private static int centre(DashboardActivity activity)
    {
        Bitmap bitmap = shown(activity);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static ViewGroup layer(DashboardActivity activity)
    {
        return activity.findViewById(R.id.main_sticker_view);
    }

    /**
     * Idles 100 ms after the click so the work it posts has run before the test looks at the
     * result.
     */
    private static void click(DashboardActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Polls up to five seconds for an activity started for result, consumes it and checks its
     * target class and request code; the codes used here are 595 for the keyboard and status
     * screens, 999 for editing text, 696 for backgrounds and 323 for sharing.
     */
    private static IntentForResult started(Activity activity, Class<?> screen, int requestCode)
    {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Adds a text sticker through the keyboard screen, as "Add text" does. */
    private static TextStickerView addText(DashboardActivity activity, String text)
    {
        click(activity, R.id.lay_add_text);
        IntentForResult keyboard = started(activity, CustomKeyboardActivity.class, 595);
        // The keyboard is opened with no extras at all, unlike editing an existing sticker, which
        // uses code 999 and sends "editor_text_arg".
        assertNull(keyboard.intent.getExtras());
        // Feeds the keyboard's reply back to the editor; the new sticker is taken to be the last
        // child of the sticker layer.
        shadowOf(activity).receiveResult(keyboard.intent, Activity.RESULT_OK, new Intent().putExtra("status_text", text));
        idle(100);
        return (TextStickerView) layer(activity).getChildAt(layer(activity).getChildCount() - 1);
    }

    /**
     * Builds one MotionEvent from the xy pairs, so touch(v, a, 60, 10, 80, 10) gives pointer 0 at
     * (60, 10) and pointer 1 at (80, 10), each id equal to its index; an odd trailing value is
     * dropped by the integer division.
     */
    private static void touch(View sticker, int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event goes through dispatchTouchEvent so the sticker's own touch handling sees it,
        // and 20 ms of idling lets its follow-up work run.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle(20);
    }

    private static RecyclerView rows(DashboardActivity activity, int id, int count)
    {
        RecyclerView list = activity.findViewById(id);
        // Waits until the adapter reports exactly count items and at least one row is laid out;
        // the assert after it reports a wrong count if the wait timed out.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0, 5000);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static void pick(RecyclerView list, int position, int id)
    {
        // position is a child index among the laid-out rows, so it only reaches rows currently
        // attached to the list.
        list.getChildAt(position).findViewById(id).performClick();
        idle(100);
    }

    private static AlertDialog dialog()
    {
        // Takes the newest dialog Robolectric has recorded; message and answer read its text and
        // press its buttons.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message()
    {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button)
    {
        dialog().getButton(button).performClick();
        idle(50);
    }

    @Test
    public void photoIsFittedSavedAndShared() throws Exception
    {
        DashboardActivity activity = dash();
        Bitmap preview = shown(activity);
        // The 200 by 100 source is scaled to the frame's width while keeping its 2:1 ratio, so a
        // frame 1080 wide would give 1080 by 540.
        assertEquals(2 * preview.getHeight(), preview.getWidth());
        assertEquals(((View) activity.findViewById(R.id.frameMainLayout)).getWidth(), preview.getWidth());
        assertEquals(Color.RED, centre(activity));

        click(activity, R.id.img_save);
        // The share screen receives the saved file's path in "image_uri"; the file lies in the
        // download directory and is named "Name Art_" plus digits with a .jpg ending.
        File file = new File(started(activity, ShareActivity.class, 323).intent.getStringExtra("image_uri"));
        assertEquals(new File(AppUtils.getDownloadDirectory(context())), file.getParentFile());
        assertTrue(file.getName().matches("Name Art_\\d+\\.jpg"));
        Bitmap out = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(preview.getWidth(), out.getWidth());
        // JPEG compression shifts colours slightly, so red is only checked to be above 240 and
        // green below 20 instead of the pixel equalling Color.RED.
        assertTrue(Color.red(out.getPixel(5, 5)) > 240 && Color.green(out.getPixel(5, 5)) < 20);

        // A RESULT_OK reply from the share screen makes the editor finish and pass RESULT_OK on.
        shadowOf(activity).receiveResult(new Intent(activity, ShareActivity.class), Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void statusTextStartsOnAColourFill()
    {
        DashboardActivity activity = dash("status_text", "Hello");
        // Shifting right by 16 leaves only alpha and red, so 0x80FF means an alpha of 0x80 with
        // full red; green and blue are not checked.
        assertEquals(0x80FF, centre(activity) >>> 16);
        TextStickerView sticker = (TextStickerView) layer(activity).getChildAt(0);
        assertEquals("Hello", sticker.getText().toString());
        assertEquals(activity.getColor(R.color.txt_light_gray), sticker.getCurrentTextColor());
    }

    @Test
    public void savedPictureHoldsNoStickerFrame() throws Exception
    {
        DashboardActivity activity = dash("status_text", "Hello");
        View sticker = layer(activity).getChildAt(0);
        click(activity, R.id.img_save);
        Bitmap out = BitmapFactory.decodeFile(started(activity, ShareActivity.class, 323).intent.getStringExtra("image_uri"));
        // The pixel at (2, 2) serves as the fill colour; every pixel along the sticker's top and
        // bottom rows must be within 12 of it in each channel, so a frame or handle drawn around
        // the selected sticker in the saved image fails the test.
        int background = out.getPixel(2, 2);
        for (int x = sticker.getLeft(); x < sticker.getRight(); x++)
        {
            for (int y : new int[]{sticker.getTop(), sticker.getBottom() - 1})
            {
                int pixel = out.getPixel(x, y);
                assertTrue(x + "," + y, Math.abs(Color.red(pixel) - Color.red(background)) < 12
                        && Math.abs(Color.green(pixel) - Color.green(background)) < 12
                        && Math.abs(Color.blue(pixel) - Color.blue(background)) < 12);
            }
        }
    }

    @Test
    public void addTextStatusAndPhotoOpenTheirScreens() throws Exception
    {
        DashboardActivity activity = dash();
        assertEquals("Hi", addText(activity, "Hi").getText().toString());

        click(activity, R.id.lay_add_status);
        // Picking a status reuses request code 595 and marks the screen with "is_select" set to
        // true.
        assertTrue(started(activity, StatusActivity.class, 595).intent.getBooleanExtra("is_select", false));

        click(activity, R.id.lay_add_photo);
        IntentForResult bg = started(activity, BackgroundActivity.class, 696);
        assertTrue(bg.intent.getStringExtra("image_path").endsWith("cropped_1.png"));
        // Replying with a server background URL replaces the picture; the shown bitmap turning
        // square marks that the new background, not the 2:1 photo, is displayed.
        shadowOf(activity).receiveResult(bg.intent, Activity.RESULT_OK,
                new Intent().putExtra("backgrounds_path", server.getBaseUrl() + "files/backgrounds/101/1.jpg"));
        assertTrue(waitFor(() -> shown(activity).getWidth() == shown(activity).getHeight(), 5000));
    }

    @Test
    public void textPanelStylesTheSelectedSticker() throws Exception
    {
        DashboardActivity activity = dash();
        TextStickerView sticker = addText(activity, "Old");
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        // Touching a text sticker selects it and opens the text edit panel, whose buttons then act
        // on that sticker.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());

        // Size moves in steps of 2 from 20: one increase gives 22, and two decreases give 18.
        click(activity, R.id.text_entity_font_size_increase);
        assertEquals(22f, sticker.getFontSize(), 0);
        click(activity, R.id.text_entity_font_size_decrease);
        click(activity, R.id.text_entity_font_size_decrease);
        assertEquals(18f, sticker.getFontSize(), 0);

        click(activity, R.id.text_entity_edit);
        // Editing sends the current text in "editor_text_arg"; the reply's "status_text" replaces
        // the text of the same sticker object.
        IntentForResult edit = started(activity, CustomKeyboardActivity.class, 999);
        assertEquals("Old", edit.intent.getStringExtra("editor_text_arg"));
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("status_text", "New"));
        assertEquals("New", sticker.getText().toString());

        click(activity, R.id.text_entity_font_style);
        // The style dialog offers four entries, and the one at index 1 gives a bold typeface.
        ListView styles = dialog().getListView();
        assertEquals(4, styles.getCount());
        styles.performItemClick(null, 1, 1);
        assertEquals(Typeface.BOLD, sticker.getTypeface().getStyle());

        click(activity, R.id.text_entity_font_change);
        // The font list has 22 rows, and row 0 sets "fonts/Dark Garden.ttf".
        pick(rows(activity, R.id.list_directory, 22), 0, R.id.tv_font_style);
        assertEquals("fonts/Dark Garden.ttf", sticker.getFontTypeface());
        click(activity, R.id.text_entity_color_change);
        // The colour list has 216 rows; row 1 gives 0xFF000033 here, and row 5 gives 0xFF0000FF in
        // later tests.
        pick(rows(activity, R.id.list_directory, 216), 1, R.id.iv_color);
        assertEquals(0xFF000033, sticker.getFontColor());
        SeekBar opacity = activity.findViewById(R.id.opacity_seek);
        // The opacity listener is called directly with progress 51 instead of by dragging; 51 /
        // 255 = 0.2 is the alpha the sticker gets.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 51, true);
        assertEquals(0.2f, sticker.getAlpha(), 0.001);

        // Reset brings back size 20, the light gray colour and "fonts/Helvetica.ttf".
        click(activity, R.id.text_entity_color_reset);
        assertEquals(20f, sticker.getFontSize(), 0);
        assertEquals(activity.getColor(R.color.txt_light_gray), sticker.getFontColor());
        assertEquals("fonts/Helvetica.ttf", sticker.getFontTypeface());

        // A second sticker is added on top, so the first one stays at child 0 until bring front
        // moves it to child 1, the last child.
        addText(activity, "Other");
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        click(activity, R.id.text_entity_bring_front);
        assertEquals(sticker, layer(activity).getChildAt(1));
    }

    @Test
    public void stickersBordersAndTexturesComeFromTheServerAndAreKept() throws Exception
    {
        // The server lists only the three-texture category, so its list is longer than the borders' list.
        server.edit("app_data.json", data -> data.getAsJsonObject("meta_data").getAsJsonArray("texture_categoryDatas").remove(0));
        // startApp runs after the edit so the app reads the trimmed app data.
        startApp();
        DashboardActivity activity = dash();
        click(activity, R.id.lay_add_sticker);
        // The sticker panel opens on category "301", whose four items are also stored in the
        // database under that id.
        RecyclerView items = rows(activity, R.id.list_directory, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_directory_category).getVisibility());
        WallpaperDatabaseHelper database = new WallpaperDatabaseHelper(context());
        assertEquals(4, database.getDirectoryImagePaths("301").size());
        // A failed request for the next category stores nothing under it.
        server.edit("directory.json", data ->
        {
            throw new IllegalStateException("the server fails");
        });
        pick(rows(activity, R.id.list_directory_category, 3), 1, R.id.text_directory_category);
        // This wait is expected to time out after two seconds; the assert that follows then shows
        // nothing was stored under "302".
        waitFor(() -> database.getDirectoryImagePaths("302").size() > 0, 2000);
        assertEquals(0, database.getDirectoryImagePaths("302").size());
        // An empty edit lets the directory data be served normally again for the later steps.
        server.edit("directory.json", data -> { });
        // The first thumbnail adds an image sticker; the second one swaps that sticker's drawable
        // instead of adding a child, so the layer keeps one child.
        pick(items, 0, R.id.iv_directory);
        waitFor(() -> layer(activity).getChildCount() == 1, 5000);
        ImageStickerView sticker = (ImageStickerView) layer(activity).getChildAt(0);
        Object first = sticker.getDrawable();
        pick(items, 1, R.id.iv_directory);
        waitFor(() -> sticker.getDrawable() != first, 5000);
        assertEquals(1, layer(activity).getChildCount());

        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        // With the image sticker selected, colour row 5 sets its layer colour to 0xFF0000FF and
        // gives it a colour filter.
        click(activity, R.id.image_entity_color_change);
        pick(rows(activity, R.id.list_directory, 216), 5, R.id.iv_color);
        assertEquals(0xFF0000FF, sticker.getLayerColor());
        assertNotNull(sticker.getColorFilter());

        // The outline list holds three borders; picking one puts a BitmapDrawable in the main
        // frame's foreground.
        click(activity, R.id.lay_add_outline);
        items = rows(activity, R.id.list_directory, 3);
        FrameLayout frame = activity.findViewById(R.id.frameMainLayout);
        pick(items, 1, R.id.iv_directory);
        waitFor(() -> frame.getForeground() instanceof BitmapDrawable, 5000);
        assertTrue(frame.getForeground() instanceof BitmapDrawable);

        // The drawer is closed before text is added; a texture picked for a text sticker becomes a
        // shader on its paint, detected by the shader object changing.
        click(activity, R.id.img_close_directory);
        TextStickerView text = addText(activity, "T");
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        Object plain = text.getPaint().getShader();
        click(activity, R.id.text_entity_font_texture);
        pick(rows(activity, R.id.list_directory, 4), 1, R.id.iv_directory);
        waitFor(() -> text.getPaint().getShader() != plain, 5000);
        assertNotNull(text.getPaint().getShader());

        // Offline, tapping a category whose items must come from the server shows the connection
        // alert.
        offline();
        click(activity, R.id.lay_add_sticker);
        pick(rows(activity, R.id.list_directory_category, 3), 1, R.id.text_directory_category);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000);
        assertEquals(activity.getString(R.string.msg_connection_not_available), message());
    }

    /** A second quick tap, made before the rows are laid out again, is no tap. */
    @Test
    public void quickSecondTapOnAThumbnailOrTabIsIgnored() throws Exception
    {
        startApp();
        DashboardActivity activity = dash();
        click(activity, R.id.lay_add_sticker);
        // Two clicks in a row on the same thumbnail leave exactly one sticker.
        View thumbnail = rows(activity, R.id.list_directory, 4).getChildAt(0).findViewById(R.id.iv_directory);
        thumbnail.performClick();
        thumbnail.performClick();
        assertTrue(waitFor(() -> layer(activity).getChildCount() == 1, 5000));
        // Two quick taps on tab 1 still end with that category's three items listed.
        View tab = rows(activity, R.id.list_directory_category, 3).getChildAt(1).findViewById(R.id.text_directory_category);
        tab.performClick();
        tab.performClick();
        rows(activity, R.id.list_directory, 3);
    }

    @Test
    public void filtersAndBackgroundColourChangeThePhoto() throws Exception
    {
        // The colour 0xFF3080C0 has red 0x30 and blue 0xC0, so a filter that makes red and blue
        // equal has turned the picture grey.
        DashboardActivity activity = dash("image_path", photo("cropped_3", 0xFF3080C0));
        int original = centre(activity);
        click(activity, R.id.lay_add_effects);
        // The effects list has nine filters, and its thumbnails are drawn after the rows appear,
        // hence the wait on row 0's image.
        RecyclerView filters = rows(activity, R.id.list_filters, 9);
        ImageView thumbnail = filters.getChildAt(0).findViewById(R.id.img_filters);
        assertTrue(waitFor(() -> thumbnail.getDrawable() != null, 5000));
        pick(filters, 1, R.id.lay_filters);
        int grey = centre(activity);
        assertEquals(Color.red(grey), Color.blue(grey));
        // Filter 0 restores the exact original centre pixel.
        pick(filters, 0, R.id.lay_filters);
        assertEquals(original, centre(activity));

        click(activity, R.id.lay_add_bg_color);
        // Background colour row 5 turns the centre Color.BLUE, the same 0xFF0000FF that row 5 gave
        // the image sticker.
        pick(rows(activity, R.id.list_directory, 216), 5, R.id.iv_color);
        waitFor(() -> centre(activity) == Color.BLUE, 5000);
        assertEquals(Color.BLUE, centre(activity));
    }

    @Test
    public void stickersMoveScaleAndTurnByTouchAndAreDeletedAfterAsking() throws Exception
    {
        DashboardActivity activity = dash();
        TextStickerView sticker = addText(activity, "Move me");
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        // A one-finger drag from (10, 10) to (60, 10) moves the sticker by 50 along x.
        touch(sticker, MotionEvent.ACTION_MOVE, 60, 10);
        assertEquals(50f, sticker.getTranslationX(), 0.01);
        // The second finger goes down with pointer index 1 packed into the action; the pointers
        // start 20 apart on a flat line and move to (50, 0) and (90, 40), 40 apart on each axis,
        // so the span grows to about 56.57, a scale of 2√2 ≈ 2.83, and the line turns by 45
        // degrees.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 10, 80, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 50, 0, 90, 40);
        assertEquals(2.0 * Math.sqrt(2), sticker.getScaleX(), 0.01);
        assertEquals(45f, sticker.getRotation(), 0.01);

        // With the translate lock on, the same drag leaves the translation unchanged.
        click(activity, R.id.text_entity_sticker_translate_lock);
        float x = sticker.getTranslationX();
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 60, 10);
        assertEquals(x, sticker.getTranslationX(), 0.01);

        // Delete asks first: the negative answer keeps the sticker, and the positive one removes
        // it and shows a toast.
        click(activity, R.id.img_sticker_delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, layer(activity).getChildCount());
        click(activity, R.id.img_sticker_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, layer(activity).getChildCount());
        assertEquals(activity.getString(R.string.msg_deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToSaveUnlessSavedAndShareReturnDropsTheCachedImage() throws Exception
    {
        DashboardActivity activity = dash();
        click(activity, R.id.lay_add_bg_color);
        // The first back press only closes the open colour drawer; the second asks whether to
        // save, and declining finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.directory_drawer).getVisibility());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_save_changes), message());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        DashboardActivity saved = dash();
        click(saved, R.id.img_save);
        IntentForResult next = started(saved, ShareActivity.class, 323);
        String uri = "file:///" + next.intent.getStringExtra("image_uri");
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next.intent).setup().get();
        assertTrue(waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).isEmpty(), 5000));
        share.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The share screen's own result is handed to the editor by hand, and receiving it drops
        // the cached bitmap for that URI.
        shadowOf(saved).receiveResult(next.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).isEmpty());
        // Once saved, back finishes at once without the save question, with RESULT_CANCELED.
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(saved).getResultCode());
    }
}
