/*
 * One status category: its id, display name and the parent category's id.
 */
package com.android.objects;

public class StatusCategoryData
{
    public String id;
    public String name;
    public String parent_id;
}
