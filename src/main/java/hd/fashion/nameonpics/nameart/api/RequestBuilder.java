/*
 * Static pairing of server endpoints with their request parameters: each URL method appends a
 * fixed path to one shared base, and each params method packs the arguments the matching endpoint
 * takes. The base is set through setBaseUrl, which MyApplication calls at startup, and joined by
 * plain concatenation with no separator added.
 */
package hd.fashion.nameonpics.nameart.api;

import android.content.Context;

import com.android.objects.WallpaperData;
import com.loopj.android.http.RequestParams;

import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public final class RequestBuilder
{
    /**
     * Static and shared by every caller; the last setBaseUrl call applies to all later URLs.
     */
    private static String baseUrl = "";

    public static void setBaseUrl(String url)
    {
        baseUrl = url;
    }

    public static String getAppDataUrl()
    {
        // The base must end with a separator: a base ending in a slash yields base + app_data,
        // while one without runs the path into its last segment.
        return baseUrl + "app_data";
    }

    public static RequestParams getAppDataParams(Context context)
    {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // Version code goes as a decimal string; device and registration ids come from
        // preferences.
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(context)));
        params.put("device_id", AppUtils.getPrefString(context, "device_id", ""));
        params.put("reg_id", AppUtils.getPrefString(context, RequestCodes.KEY_REG_ID, ""));
        return params;
    }

    public static String getSubCategoryUrl()
    {
        return baseUrl + "wallpaper_categories";
    }

    public static RequestParams getSubCategoryParams(String parentId)
    {
        return new RequestParams("parent_id", parentId);
    }

    public static String getWallpapersUrl()
    {
        return baseUrl + "wallpapers";
    }

    public static RequestParams getWallpapersParams(Context context, String categoryId, String offset)
    {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        params.put("offset", offset);
        return params;
    }

    public static String getDirectoryUrl()
    {
        return baseUrl + "directory";
    }

    public static RequestParams getDirectoryParams(String dir)
    {
        return new RequestParams("dir", dir);
    }

    public static String getStatusCategoryUrl()
    {
        return baseUrl + "status_categories";
    }

    public static RequestParams getStatusCategoryParams(String parentId)
    {
        return new RequestParams("parent_id", parentId);
    }

    public static String statusListUrl()
    {
        return baseUrl + "statuses";
    }

    public static RequestParams statusListParams(String categoryId)
    {
        return new RequestParams("category_id", categoryId);
    }

    public static String getImageUrl(WallpaperData wallpaper)
    {
        // Example: id 42 gives base + images/full/42.jpg; a null id becomes the text null in the
        // path, and a null wallpaper throws.
        return baseUrl + "images/full/" + wallpaper.id + ".jpg";
    }

    public static String getThumbnailUrl(WallpaperData wallpaper)
    {
        return baseUrl + "images/thumb/" + wallpaper.id + ".jpg";
    }
}
