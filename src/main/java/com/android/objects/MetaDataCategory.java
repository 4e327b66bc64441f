/*
 * Groups the category lists a server response carries: wallpaper and status categories, plus
 * separate directory-category lists for backgrounds, textures, stickers and borders, which share
 * one record type.
 */
package com.android.objects;

import java.util.ArrayList;

public class MetaDataCategory
{
    public ArrayList<WallpaperCategoryData> wallpaperCategoryData;
    public ArrayList<StatusCategoryData> statusCategoryData;
    public ArrayList<DirectoryCategoryData> backgrounds_categoryDatas;
    public ArrayList<DirectoryCategoryData> texture_categoryDatas;
    public ArrayList<DirectoryCategoryData> stickers_categoryDatas;
    public ArrayList<DirectoryCategoryData> border_categoryDatas;
}
