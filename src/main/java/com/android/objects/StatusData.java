/*
 * One status entry: id, title, image, short and full text, and a favourite flag.
 */
package com.android.objects;

public class StatusData
{
    public String story_id;
    public String title;
    public String image;
    public String short_description;
    public String description;
    public boolean is_favourite;
}
