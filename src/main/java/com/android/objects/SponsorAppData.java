/*
 * Public-field record of one sponsored app: its package name and icon URL.
 */
package com.android.objects;

public class SponsorAppData
{
    public String package_name;
    public String app_icon_url;
}
