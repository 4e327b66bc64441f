/*
 * Response wrapper: status code, a total count held as a string, and one page of wallpapers.
 */
package com.android.objects;

import java.util.ArrayList;

public class WallpaperDataList
{
    public int statuscode;
    public String total_count;
    public ArrayList<WallpaperData> wallpaperData;
}
