/*
 * Response wrapper: a status code plus the returned list of status categories.
 */
package com.android.objects;

import java.util.ArrayList;

public class StatusCategoryDataList
{
    public int statuscode;
    public ArrayList<StatusCategoryData> statusCategoryData;
}
