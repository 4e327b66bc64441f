/*
 * Public-field record of one directory category: id, name, path and directory type.
 */
package com.android.objects;

public class DirectoryCategoryData
{
    public String category_id;
    public String category_name;
    public String dir_path;
    public String directory_type;
}
