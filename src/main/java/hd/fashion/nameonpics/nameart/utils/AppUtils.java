/*
 * Static helpers for the app's one preferences file, storage under the app's external files
 * folders, bitmaps, fonts, dates and device info. All preference access goes through one file
 * named after the package, and every write uses apply(), so values land in memory at once and
 * reach disk in the background. The download folder is made on demand, and the file helpers treat
 * an empty path from it as "no storage".
 */
package hd.fashion.nameonpics.nameart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.android.objects.WallpaperData;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class AppUtils
{
    private static final String DOWNLOAD_FOLDER = "Name Art";
    private static Typeface typeface;

    private static SharedPreferences getPreferences(Context context)
    {
        // The file name is the package name in private mode, so every key that ActivityUtils and
        // PreferenceUtils use shares this one file.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue)
    {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value)
    {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue)
    {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value)
    {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue)
    {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setPrefInt(Context context, String key, int value)
    {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defValue)
    {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setPrefLong(Context context, String key, long value)
    {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void clearPreferences(Context context)
    {
        // Clears every key in the file, server settings included, not just one group.
        getPreferences(context).edit().clear().apply();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no ConnectivityManager, no active network, or a network that is not
        // yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void configureHttpClient(Context context, AsyncHttpClient client)
    {
        // The timeout is 30 seconds, set in milliseconds.
        client.setTimeout(30 * 1000);
    }

    public static File createImageFile(Context context) throws IOException
    {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
        {
            // getExternalFilesDir gives null when external storage cannot be used, so an
            // IOException is thrown instead of building a path under null.
            throw new IOException("External storage is not available");
        }
        dir.mkdirs();
        // The name comes from the current time in milliseconds, so two calls in the same
        // millisecond would get the same file.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static void scanFile(Context context, File file)
    {
        // Scanning makes the media index add or drop the file; no callback is given, so the caller
        // is not told when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static String getDownloadDirectory(Context context)
    {
        File root = context.getExternalFilesDir(null);
        if (root == null)
        {
            return "";
        }
        File dir = new File(root, DOWNLOAD_FOLDER);
        // The folder is made only when it is not already a directory; if making it fails, the
        // empty string tells callers there is no storage.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String baseName, int quality, String ext)
    {
        String dir = getDownloadDirectory(context);
        if (dir.length() == 0)
        {
            return null;
        }
        // A file with the same base name and extension is overwritten.
        File file = new File(dir, baseName + "." + ext);
        try (OutputStream out = new FileOutputStream(file))
        {
            // The bitmap is always compressed as JPEG; ext only sets the file name. Null comes
            // back when there is no folder, compression fails or an IOException occurs.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
            {
                return file.getAbsolutePath();
            }
        }
        catch (IOException e)
        {
            Logger.e(e);
        }
        return null;
    }

    public static String getDownloadedPath(Context context, WallpaperData wallpaper)
    {
        // The name is built from the wallpaper's id and name, so isDownloaded finds a file only if
        // saveBitmap was given the same base name and jpg.
        return new File(getDownloadDirectory(context), "Name Art_" + wallpaper.id + "_" + wallpaper.name + ".jpg").getAbsolutePath();
    }

    public static boolean isDownloaded(Context context, WallpaperData wallpaper)
    {
        return new File(getDownloadedPath(context, wallpaper)).exists();
    }

    public static ArrayList<String> getDownloadedImages(Context context)
    {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(getDownloadDirectory(context)).listFiles();
        if (files == null)
        {
            return paths;
        }
        // Sorted newest first by last-modified time before filtering, so the returned paths keep
        // that order.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files)
        {
            // The extension check ignores case, so "A.JPG" matches; folders and other file types
            // are left out.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
            {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean isFileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path)
    {
        // Throws on a null path, unlike isFileExists, which returns false for null.
        return new File(path).delete();
    }

    public static void deleteFile(Context context, File file)
    {
        file.delete();
        // The scan runs after the delete, so the media index drops the file it no longer finds.
        scanFile(context, file);
    }

    public static Bitmap getBitmapFromView(View view, int width, int height)
    {
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is scaled so the view's own size fills the bitmap. A 540x960 view asked for
        // at 1080x1920 draws at scale 2 on both axes. A width or height of zero or less keeps the
        // view's size on that axis, so its scale is 1.
        canvas.scale((float) w / view.getWidth(), (float) h / view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getColorBitmap(int color)
    {
        // Always 512x512, filled with the one colour.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static synchronized Typeface getTypeface(Context context)
    {
        // The font asset is loaded once and cached for the process; synchronized keeps two threads
        // from each loading it.
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
        }
        return typeface;
    }

    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e(e);
            // 0 stands for "unknown version" when the package lookup fails.
            return 0;
        }
    }

    public static String formatDate(long millis, String pattern)
    {
        // Uses the US locale and the default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String convertDate(String date, String inPattern, String outPattern)
    {
        try
        {
            return new SimpleDateFormat(outPattern, Locale.US).format(new SimpleDateFormat(inPattern, Locale.US).parse(date));
        }
        catch (ParseException e)
        {
            Logger.e(e);
            // On a parse failure the input string comes back unchanged, so callers cannot tell a
            // failure from a date that was already in the output form.
            return date;
        }
    }

    public static int getDayDifference(String date1, String date2)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Both dates are read as UTC midnights, so no daylight-saving hour can cut a day short. A
        // date2 three days after date1 gives 3, one before it gives a negative number, and a parse
        // failure gives 0.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            return (int) TimeUnit.MILLISECONDS.toDays(format.parse(date2).getTime() - format.parse(date1).getTime());
        }
        catch (ParseException e)
        {
            Logger.e(e);
            return 0;
        }
    }

    public static long getTimeDifference(String millis1, String millis2)
    {
        // Both strings must be decimal millisecond counts; other text throws
        // NumberFormatException. The result is positive when millis2 is later.
        return Long.parseLong(millis2) - Long.parseLong(millis1);
    }

    public static int dpToPx(int dp)
    {
        // Uses the system display density. At density 2.0, 16 dp gives 32 px; at 1.5, 3 dp gives
        // 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
