/*
 * Response wrapper: a status code plus the returned wallpaper category list.
 */
package com.android.objects;

import java.util.ArrayList;

public class WallpaperCategoryDataList
{
    public int statuscode;
    public ArrayList<WallpaperCategoryData> wallpaperCategoryData;
}
