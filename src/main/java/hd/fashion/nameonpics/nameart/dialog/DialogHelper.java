/*
 * Static helpers for one-off feedback: plain alerts with an optional link to wireless settings,
 * short and long toasts, and a notice dialog fed from preferences. Nothing is kept between calls.
 */
package hd.fashion.nameonpics.nameart.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class DialogHelper
{
    public static void showAlertDialog(final Context context, String title, String message, boolean withSettings)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (withSettings)
        {
            // The cast requires an Activity context when withSettings is true and fails only when
            // the button is tapped; the settings result returns to that activity's
            // onActivityResult under REQUEST_SETTINGS.
            builder.setNegativeButton(R.string.button_settings, (dialog, which) ->
                    ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), RequestCodes.REQUEST_SETTINGS));
        }
        builder.show();
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoticeDialog(Activity activity)
    {
        String notice = AppUtils.getPrefString(activity, "notice_message", "");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(notice)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // show returns at once, so the text is stored under notice_shown as soon as the dialog
        // appears, not when it is closed.
        AppUtils.setPrefString(activity, "notice_shown", notice);
    }
}
