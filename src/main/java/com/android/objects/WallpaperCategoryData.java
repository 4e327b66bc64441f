/*
 * One wallpaper category: id, name and a boolean flag named is_parent_id.
 */
package com.android.objects;

public class WallpaperCategoryData
{
    public String category_id;
    public String category_name;
    public boolean is_parent_id;
}
