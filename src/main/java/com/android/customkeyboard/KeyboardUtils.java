package com.android.customkeyboard;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class KeyboardUtils {

    /**
     * True when the default font has a glyph for every character of the sample. Before API 23
     * there is no glyph query, so the sample counts as supported.
     */
    public static boolean isTextSupported(Context context, String sample) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Paint paint = new Paint();
        for (int i = 0; i < sample.length(); i = sample.offsetByCodePoints(i, 1)) {
            String character = new String(Character.toChars(sample.codePointAt(i)));
            if (!Character.isWhitespace(sample.codePointAt(i)) && !paint.hasGlyph(character)) {
                return false;
            }
        }
        return true;
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
