/*
 * Shared activity request codes and preference key names. The request codes are all distinct, so a
 * result handler can tell which start returned.
 */
package hd.fashion.nameonpics.nameart.utils;

public final class RequestCodes
{
    public static final int REQUEST_GALLERY = 292;
    public static final int REQUEST_DOWNLOAD = 393;
    public static final int REQUEST_WALLPAPER = 494;
    public static final int PICK_IMAGE = 181;
    public static final int SHARE_REQUEST_CODE = 121;
    public static final int WEB_VIEW = 131;
    public static final int REQUEST_SETTINGS = 212;

    public static final String KEY_REG_ID = "reg_id";
    public static final String KEY_VERSION_CODE = "version_code_";
    public static final String SWITCH_LANG_SELECTED_POSITION = "switch_lang_selected_position";
}
