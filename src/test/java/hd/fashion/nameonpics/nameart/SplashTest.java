/*
 * Drives the main menu screen, SplashActivity, against the test content server: fetching and
 * caching the app data, filling the sponsor row, the offline alert, cache wipes by version and by
 * days, the settings dialog, the rate, share, feedback and privacy actions, the rewarded video
 * button and leaving with back. The helpers share one pattern: serve rewrites app_data.json on the
 * server, launch or menu starts a fresh activity, and dialog, message, button and pick act on
 * whatever dialog Robolectric saw last, idling briefly after each click so its handler runs.
 * turnPushOff is also used by PushTest.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvirio.creativedesigns.BackgroundActivity;
import com.jalvirio.creativedesigns.DownloadActivity;
import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.StatusActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.jalvirio.creativedesigns.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.function.Consumer;

import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class SplashTest extends AppTestBase
{
    private static String daysAgo(int days)
    {
        // Builds a dd-MM-yyyy date from the real clock; the long literal keeps the product from
        // overflowing int once days reaches 25, where 25 * 86400000 is 2,160,000,000.
        return AppUtils.formatDate(new Date().getTime() - days * 86400000L, "dd-MM-yyyy");
    }

    private static String pref(String key)
    {
        // Missing keys read as an empty string.
        return AppUtils.getPrefString(context(), key, "");
    }

    private static SplashActivity launch()
    {
        // setup takes the activity through create, start and resume, so any fetch it starts at
        // startup is already under way.
        return Robolectric.buildActivity(SplashActivity.class, new Intent(context(), SplashActivity.class)).setup().get();
    }

    private static RecyclerView sponsors(Activity activity)
    {
        return activity.findViewById(R.id.list_more_apps);
    }

    /** Starts the menu and waits for its sponsor row. */
    private static SplashActivity menu()
    {
        SplashActivity activity = launch();
        // The sponsor row only fills once app data has been fetched or read from the cache, so
        // this waits up to 10000 ms for that.
        assertTrue(waitFor(() -> sponsors(activity).getChildCount() > 0, 10000));
        return activity;
    }

    /** The server's app data changes; the app refetches it once it is interval ms old. */
    private static void serve(long interval, Consumer<JsonObject> change)
    {
        server.edit("app_data.json", data -> {
            // The interval is set before the caller's change, so a change can still override it.
            data.addProperty("last_update_data_interval", interval);
            change.accept(data);
        });
    }

    /** Serves changed app data; returns the next menu's video button visibility. */
    private static int videoButtonAfter(Consumer<JsonObject> change)
    {
        // An interval of 1 ms makes the next menu fetch the changed data instead of reusing the
        // cache.
        serve(1, change);
        return menu().findViewById(R.id.img_video_ads).getVisibility();
    }

    /** In the menu's settings the user picks the first notification frequency: none. */
    static void turnPushOff(Activity menu)
    {
        // Item 3 of the settings list opens the notification frequency list, whose item 0 turns
        // pushes off, as the settings test checks.
        click(menu, R.id.img_settings);
        pick(3);
        pick(0);
    }

    private static boolean pushOn()
    {
        // Pushes count as on while the preference has never been written.
        return AppUtils.getPrefBoolean(context(), "send_push", true);
    }

    /** Opens the backgrounds screen, which stores the first category's three images. */
    private static WallpaperDatabaseHelper browseBackgrounds(Activity menu)
    {
        // Follows the menu's backgrounds button, expecting request code 696, and builds that
        // screen from the intent it started.
        Robolectric.buildActivity(BackgroundActivity.class, tap(menu, R.id.img_bodies, BackgroundActivity.class, 696).intent).setup();
        WallpaperDatabaseHelper database = new WallpaperDatabaseHelper(context());
        // Directory 101 is the first category; the helper is returned so callers can check later
        // that its rows are wiped.
        assertTrue(waitFor(() -> database.getDirectoryImagePaths("101").size() == 3, 10000));
        return database;
    }

    private static void oneSponsor(JsonObject data)
    {
        JsonArray apps = data.getAsJsonArray("sponsor_apps");
        // Removing index 1 repeatedly keeps only the first sponsor; an array with one or no
        // entries is left unchanged.
        while (apps.size() > 1)
        {
            apps.remove(1);
        }
    }

    private static AlertDialog dialog()
    {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message()
    {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void button(int which)
    {
        dialog().getButton(which).performClick();
        // Idles 100 ms so the click's handler, and any dialog it opens, have run.
        idle(100);
    }

    private static void pick(int index)
    {
        ListView list = dialog().getListView();
        // Clicks the list row shown at index, passing the index as both position and id.
        list.performItemClick(list.getChildAt(index), index, index);
        idle(100);
    }

    private static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private static Intent started(Activity activity)
    {
        // Takes and removes the next started activity; null when nothing was started, which the
        // offline checks rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ConnectivityManager network()
    {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void fetchesAppDataCachesItAndFillsTheMenu()
    {
        SplashActivity activity = menu();
        // A registration id, the raw response, its fetch time and the privacy URL are all in
        // preferences after the first fetch.
        assertFalse(pref(RequestCodes.KEY_REG_ID).isEmpty());
        assertTrue(pref("last_responce_data").contains("com.example.sponsor.three"));
        assertTrue(Long.parseLong(pref("last_responce_update_date")) > 0);
        assertEquals(server.getBaseUrl() + "files/privacy.html", pref("privacy_policy_url"));
        // The default server data leaves add_data stored as 4; the video button test serves 3 to
        // hide the button.
        assertEquals(4, AppUtils.getPrefInt(context(), "add_data", 0));
        RecyclerView row = sponsors(activity);
        assertEquals(3, row.getChildCount());
        // Each of the three icons must end up holding a loaded bitmap, not just a placeholder
        // drawable.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < 3; i++)
            {
                ImageView icon = row.getChildAt(i).findViewById(R.id.img_sponsor_apps);
                if (!(icon.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) icon.getDrawable()).getBitmap() == null)
                {
                    return false;
                }
            }
            return true;
        }, 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_video_ads).getVisibility());
    }

    @Test
    public void reusesTheCacheWithinTheIntervalAndRefetchesAfterIt() throws Exception
    {
        serve(2000, data -> { });
        menu();
        // The server drops to one sponsor, but the second menu opens within the 2000 ms interval
        // and still shows the three cached ones.
        serve(2000, SplashTest::oneSponsor);
        assertEquals(3, sponsors(menu()).getChildCount());
        // The app ages its cache by the JVM's clock, not Robolectric's.
        Thread.sleep(2000);
        assertEquals(1, sponsors(menu()).getChildCount());
    }

    @Test
    public void offlineLoadsTheCacheOrShowsTheAlertWhoseRetryFetches()
    {
        serve(1, data -> { });
        // Keeps the current network so it can be restored before the retry.
        NetworkInfo online = network().getActiveNetworkInfo();
        offline();
        SplashActivity activity = launch();
        idle(200);
        assertEquals(context().getString(R.string.msg_connection_not_available), message());
        button(DialogInterface.BUTTON_NEGATIVE);
        // The negative button opens the wireless settings for a result with request code 212.
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(212, settings.requestCode);
        shadowOf(network()).setActiveNetworkInfo(online);
        // Returning from settings, even cancelled, makes the screen fetch again now that the
        // network is back.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> sponsors(activity).getChildCount() == 3, 10000));

        // With a cache present, an offline start shows the cached three sponsors instead of the
        // alert and hides the video button.
        serve(1, SplashTest::oneSponsor);
        offline();
        SplashActivity cached = menu();
        assertEquals(3, sponsors(cached).getChildCount());
        assertEquals(View.GONE, cached.findViewById(R.id.img_video_ads).getVisibility());
    }

    @Test
    public void firstRunOfAVersionWipesPreferencesDatabaseAndImageCaches()
    {
        // Sets the device id that the wipe is expected to copy into the device_id preference.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SplashActivity menu = menu();
        turnPushOff(menu);
        WallpaperDatabaseHelper database = browseBackgrounds(menu);
        // Waits until the image loader's memory cache holds entries, so its clearing below is
        // observable.
        assertTrue(waitFor(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty(), 10000));
        // A later run keeps them; the first run of an update wipes them.
        launch();
        assertFalse(pushOn());
        assertEquals(3, database.getDirectoryImagePaths("101").size());
        // Raising the installed version code through Robolectric's package manager makes the next
        // launch the first run of a new version.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode++;
        // Resets toasts so the latest toast read below comes from this launch.
        ShadowToast.reset();
        launch();
        assertTrue(pushOn());
        assertTrue(database.getDirectoryImagePaths("101").isEmpty());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertEquals(daysAgo(0), pref("last_user_update"));
        assertEquals("device-1", pref("device_id"));
        // The per-version preference key now reads false, marking the wipe as done for this
        // version.
        assertFalse(AppUtils.getPrefBoolean(context(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(context()), true));
        assertEquals(context().getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearsWhenTheDaysSinceTheLastClearPassTheCount()
    {
        serve(1, data -> { });
        SplashActivity menu = menu();
        turnPushOff(menu);
        WallpaperDatabaseHelper database = browseBackgrounds(menu);
        // The app counts these days by the real date (new Date()), which Robolectric's clock does not move.
        AppUtils.setPrefString(context(), "last_user_update", daysAgo(2));
        // Two days (the count): kept at start, then the fetched app data clears all but the preferences.
        launch();
        assertFalse(pushOn());
        assertEquals(3, database.getDirectoryImagePaths("101").size());
        // The clear after the fetch is asynchronous, so this waits for the date to be reset to
        // today.
        assertTrue(waitFor(() -> daysAgo(0).equals(pref("last_user_update")), 10000));
        assertTrue(database.getDirectoryImagePaths("101").isEmpty());
        assertFalse(pushOn());
        // Three days (date moved back as above): cleared at start, preferences too.
        AppUtils.setPrefString(context(), "last_user_update", daysAgo(3));
        launch();
        assertTrue(pushOn());
        assertEquals(daysAgo(0), pref("last_user_update"));
    }

    @Test
    public void settingsOpenMoreAppsShareClearCacheAndNotificationFrequency()
    {
        SplashActivity activity = menu();
        WallpaperDatabaseHelper database = browseBackgrounds(activity);
        click(activity, R.id.img_settings);
        // The settings dialog has four entries; entry 3 opens the notification frequency list with
        // entry 1 checked by default.
        assertEquals(4, dialog().getListView().getCount());
        pick(3);
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        pick(0);
        assertFalse(pushOn());
        click(activity, R.id.img_settings);
        pick(3);
        assertEquals(0, dialog().getListView().getCheckedItemPosition());

        int toasts = ShadowToast.shownToastCount();
        click(activity, R.id.img_settings);
        // Entry 2 clears the cache: one toast, the stored background rows gone, but preferences
        // such as the privacy URL kept.
        pick(2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(database.getDirectoryImagePaths("101").isEmpty());
        assertFalse(pref("privacy_policy_url").isEmpty());

        click(activity, R.id.img_settings);
        // Entry 0 opens the server's more-apps page and entry 1 a chooser.
        pick(0);
        Intent more = started(activity);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(server.getBaseUrl() + "files/more_apps.html", more.getDataString());
        click(activity, R.id.img_settings);
        pick(1);
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
    }

    @Test
    public void rateShareAndFeedbackOpenTheirIntentsOnlineAndTheAlertOffline()
    {
        SplashActivity activity = menu();
        String app = context().getString(R.string.app_name);
        click(activity, R.id.img_rate);
        // The rate prompt embeds the app name; its positive button opens the app's store page by
        // market uri.
        assertEquals(String.format(context().getString(R.string.rate_us_desc), app), message());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + context().getPackageName(), started(activity).getDataString());

        click(activity, R.id.img_share);
        // Share goes through a chooser; the wrapped send intent's text starts with the stored
        // caption and ends with the app's package id.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(pref("share_caption")));
        assertTrue(text.endsWith("id=" + context().getPackageName()));

        click(activity, R.id.img_feedback);
        // Feedback opens a mail intent whose subject is the app name.
        Intent mail = started(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals(app, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        offline();
        for (int id : new int[] {R.id.img_rate, R.id.img_share, R.id.img_feedback})
        {
            // Resetting the dialogs makes message read the alert from this click, not an earlier
            // one.
            ShadowDialog.reset();
            click(activity, id);
            assertEquals(context().getString(R.string.msg_connection_not_available), message());
            assertNull(started(activity));
        }
    }

    @Test
    public void privacyPolicyOpensTheWebScreenWithItsUrl()
    {
        SplashActivity activity = menu();
        IntentForResult web = tap(activity, R.id.txt_privacy_policy, WebViewActivity.class, 108);
        // The privacy screen is started for a result with request code 108 and receives the stored
        // privacy URL.
        assertEquals(server.getBaseUrl() + "files/privacy.html", web.intent.getStringExtra("web_url"));
    }

    @Test
    public void watchNowWithNoFillShowsTheNoVideoToastAndHidesTheButton()
    {
        SplashActivity activity = menu();
        click(activity, R.id.img_video_ads);
        // The confirmation mentions 30; accepting it with no ad available shows the no-video toast
        // and hides the button.
        assertTrue(message().contains("30"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context().getString(R.string.msg_no_video_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.img_video_ads).getVisibility());
    }

    @Test
    public void videoButtonNeedsAdsOnTheRewardedFlagAndAnAdId()
    {
        // Each case changes one field of the served data and must hide the button that the default
        // data shows.
        assertEquals(View.GONE, videoButtonAfter(data -> data.addProperty("add_data", 3)));
        assertEquals(View.GONE, videoButtonAfter(data -> data.addProperty("check_google_rewarded_video_ad", false)));
        assertEquals(View.GONE, videoButtonAfter(data -> data.addProperty("rewarded_ad_id", "")));
    }

    @Test
    public void sponsorTapOpensThatAppInTheStore()
    {
        SplashActivity activity = menu();
        sponsors(activity).getChildAt(1).findViewById(R.id.img_sponsor_apps).performClick();
        // The second row's icon opens the second sponsor's store page.
        assertEquals("market://details?id=com.example.sponsor.two", started(activity).getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits()
    {
        SplashActivity activity = menu();
        activity.onBackPressed();
        assertEquals(context().getString(R.string.message_exit_application), ShadowToast.getTextOfLatestToast());
        // After 3100 ms the first press has expired, so the next press only starts the window
        // again; the press right after it finishes with RESULT_OK.
        idle(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** img_camera and img_gallery: CameraGalleryTest. */
    @Test
    public void menuButtonsOpenTheirScreens()
    {
        SplashActivity activity = menu();
        // Each row is a button id, the screen it must start and its request code, all passed to
        // tap.
        Object[][] buttons = {
                {R.id.img_bodies, BackgroundActivity.class, 696},
                {R.id.img_my_work, DownloadActivity.class, RequestCodes.REQUEST_DOWNLOAD},
                {R.id.img_pictures, WallpaperActivity.class, RequestCodes.REQUEST_WALLPAPER},
                {R.id.img_dp_and_status, StatusActivity.class, 595}};
        for (Object[] button : buttons)
        {
            tap(activity, (Integer) button[0], (Class<?>) button[1], (Integer) button[2]);
        }
    }
}
