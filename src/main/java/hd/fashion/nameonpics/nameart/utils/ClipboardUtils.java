/*
 * Returns the first clipboard item as text, or an empty string when there is no clipboard service,
 * no clip or a clip with no items.
 */
package hd.fashion.nameonpics.nameart.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils
{
    public String getClipboardText(Context context)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
        {
            return "";
        }
        // coerceToText turns non-text items such as URIs into text; String.valueOf guards against
        // a null result.
        return String.valueOf(clip.getItemAt(0).coerceToText(context));
    }
}
