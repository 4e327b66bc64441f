/*
 * Public-field record of the app data response: a status code and category metadata, cache
 * settings such as a clear count and update interval, share texts, links and a feedback address,
 * default category ids, ad switches and unit ids, the rewarded-ad interval, sponsor apps and a
 * notice message.
 */
package com.android.objects;

import java.util.ArrayList;

public class ResponseApp
{
    public int statuscode;
    public MetaDataCategory meta_data;
    public int clear_data_count;
    public long last_update_data_interval;
    public String share_caption;
    public String share_footer;
    public String privacy_policy_url;
    public String status_category_id;
    public String wallpaper_category_id;
    public int add_data;
    public boolean check_for_verify_installer_id;
    public boolean check_for_google_ad;
    public boolean check_google_app_open_ad;
    public boolean check_google_rewarded_video_ad;
    public long rewarded_video_ad_impressions_interval;
    public String rewarded_ad_id;
    public String app_open_ad_id;
    public String banner_ad_id;
    public ArrayList<SponsorAppData> sponsor_apps;
    public String notice_message;
    public String more_apps_url;
    public String feedback_email;
}
