/*
 * Parses the server response JSON stored under last_responce_data into a ResponseApp and copies
 * its fields into separate preference keys, in three groups: app, ad and extra settings. Each
 * loader parses the stored JSON on its own, so they can be called in any order and any number of
 * times. The other methods read those keys back, for example the notice text and the sponsor app
 * list.
 */
package hd.fashion.nameonpics.nameart.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.objects.ResponseApp;
import com.android.objects.SponsorAppData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class ActivityUtils
{
    private static ResponseApp readResponse(Context context)
    {
        // Nothing stored means an empty string, which Gson turns into null; that is why each
        // loader checks for null before reading fields.
        return new Gson().fromJson(AppUtils.getPrefString(context, "last_responce_data", ""), ResponseApp.class);
    }

    private static void putString(Context context, String key, String value)
    {
        // A null field leaves the earlier stored value in place, whereas the int, long and boolean
        // fields are written every time.
        if (value != null)
        {
            AppUtils.setPrefString(context, key, value);
        }
    }

    public static void loadAppSettings(Context context)
    {
        ResponseApp response = readResponse(context);
        if (response == null)
        {
            return;
        }
        if (response.meta_data != null)
        {
            // Nested objects are stored as JSON text again and must be parsed by whoever reads the
            // key.
            AppUtils.setPrefString(context, "meta_data", new Gson().toJson(response.meta_data));
        }
        AppUtils.setPrefInt(context, "clear_data_count", response.clear_data_count);
        AppUtils.setPrefLong(context, "last_update_data_interval", response.last_update_data_interval);
        putString(context, "share_caption", response.share_caption);
        putString(context, "share_footer", response.share_footer);
        putString(context, "privacy_policy_url", response.privacy_policy_url);
        putString(context, "status_category_id", response.status_category_id);
        putString(context, "wallpaper_category_id", response.wallpaper_category_id);
    }

    public static void loadAdSettings(Context context)
    {
        ResponseApp response = readResponse(context);
        if (response == null)
        {
            return;
        }
        AppUtils.setPrefInt(context, "add_data", response.add_data);
        // These flags and ids overwrite any local changes, including the rewarded-ad flag that
        // onRewardedAdFailed turns off.
        AppUtils.setPrefBoolean(context, "check_for_verify_installer_id", response.check_for_verify_installer_id);
        AppUtils.setPrefBoolean(context, "check_for_google_ad", response.check_for_google_ad);
        AppUtils.setPrefBoolean(context, "check_google_app_open_ad", response.check_google_app_open_ad);
        AppUtils.setPrefBoolean(context, "check_google_rewarded_video_ad", response.check_google_rewarded_video_ad);
        AppUtils.setPrefLong(context, "rewarded_video_ad_impressions_interval", response.rewarded_video_ad_impressions_interval);
        putString(context, "rewarded_ad_id", response.rewarded_ad_id);
        putString(context, "app_open_ad_id", response.app_open_ad_id);
        putString(context, "banner_ad_id", response.banner_ad_id);
    }

    public static void loadExtraSettings(Context context)
    {
        ResponseApp response = readResponse(context);
        if (response == null)
        {
            return;
        }
        if (response.sponsor_apps != null)
        {
            AppUtils.setPrefString(context, "sponsor_apps", new Gson().toJson(response.sponsor_apps));
        }
        putString(context, "notice_message", response.notice_message);
        putString(context, "more_apps_url", response.more_apps_url);
        putString(context, "feedback_email", response.feedback_email);
    }

    public static boolean shouldShowNotice(Context context)
    {
        String notice = AppUtils.getPrefString(context, "notice_message", "");
        // The notice counts as shown only when notice_shown holds exactly the same text. For
        // example, a notice of "A" against a stored "A" gives false, and a new notice "B" gives
        // true again. An empty notice is never shown.
        return notice.length() != 0 && !notice.equals(AppUtils.getPrefString(context, "notice_shown", ""));
    }

    public static ArrayList<SponsorAppData> getSponsorApps(Context context)
    {
        ArrayList<SponsorAppData> apps = new Gson().fromJson(AppUtils.getPrefString(context, "sponsor_apps", ""),
                new TypeToken<ArrayList<SponsorAppData>>(){}.getType());
        // With nothing stored, Gson gives null, and an empty list comes back instead so callers
        // can loop over it without a check.
        return apps == null ? new ArrayList<>() : apps;
    }

    public static void onRewardedAdFailed(Context context)
    {
        // Only the stored flag is turned off; the next loadAdSettings writes the server's value
        // back.
        AppUtils.setPrefBoolean(context, "check_google_rewarded_video_ad", false);
    }

    public static void prepareNavigation(Activity activity)
    {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null)
        {
            // Hides the soft keyboard from the focused view's window; it does nothing when nothing
            // has focus.
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
