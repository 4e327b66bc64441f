/*
 * Reads the server-provided strings that ActivityUtils stored, each defaulting to empty, and
 * builds the intents for the store page, sharing, feedback mail and more apps. All of them depend
 * on ActivityUtils having loaded settings first; before that they see empty strings.
 */
package hd.fashion.nameonpics.nameart.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import hd.fashion.nameonpics.nameart.R;

public final class PreferenceUtils
{
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static String getShareCaption(Context context)
    {
        return AppUtils.getPrefString(context, "share_caption", "");
    }

    public static String getShareFooter(Context context)
    {
        return AppUtils.getPrefString(context, "share_footer", "");
    }

    public static String getPrivacyPolicyUrl(Context context)
    {
        return AppUtils.getPrefString(context, "privacy_policy_url", "");
    }

    public static String getStatusCategoryId(Context context)
    {
        return AppUtils.getPrefString(context, "status_category_id", "");
    }

    public static String getWallpaperCategoryId(Context context)
    {
        return AppUtils.getPrefString(context, "wallpaper_category_id", "");
    }

    public static void openAppInStore(Context context, String packageName)
    {
        try
        {
            // The market scheme opens the store app; if no app handles it,
            // ActivityNotFoundException sends the same package to the store's web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
        }
    }

    public static void shareApp(Context context, String extra)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the caption, a newline, the store link for this package and then extra
        // appended with no separator. An empty caption still leaves the leading newline.
        intent.putExtra(Intent.EXTRA_TEXT, getShareCaption(context) + "\n" + STORE_URL + context.getPackageName() + extra);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void sendFeedback(Context context)
    {
        // With no stored address the intent is a bare mailto with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppUtils.getPrefString(context, "feedback_email", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public static void moreApps(Context context)
    {
        // Opens whatever URL loadExtraSettings stored under more_apps_url.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getPrefString(context, "more_apps_url", ""))));
    }
}
