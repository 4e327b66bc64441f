/*
 * Pairs a wallpaper with an integer share type in one public-field record.
 */
package com.android.objects;

public class MyQueue
{
    public WallpaperData photo;
    public int share_type;
}
