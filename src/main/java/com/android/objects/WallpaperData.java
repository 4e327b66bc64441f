/*
 * One wallpaper's fields; RequestBuilder forms its full-size and thumbnail URLs from id alone.
 */
package com.android.objects;

public class WallpaperData
{
    public String id;
    public String name;
    public String hash;
    public String width;
    public String height;
    public String source_url;
}
