/*
 * Public-field record holding only a directory's path and its type.
 */
package com.android.objects;

public class DirectoryData
{
    public String dir_path;
    public String directory_type;
}
