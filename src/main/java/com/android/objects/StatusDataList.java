/*
 * Response wrapper: a status code plus the returned list of status entries.
 */
package com.android.objects;

import java.util.ArrayList;

public class StatusDataList
{
    public int statuscode;
    public ArrayList<StatusData> statusData;
}
