/*
 * Reads each ad unit id from preferences on every call and keeps no state, so the id used is
 * whatever was last stored under rewarded_ad_id, app_open_ad_id or banner_ad_id.
 */
package hd.fashion.nameonpics.nameart.api;

import android.content.Context;

import hd.fashion.nameonpics.nameart.utils.AppUtils;

public class AdConfig
{
    public String getRewardedAdId(Context context)
    {
        return AppUtils.getPrefString(context, "rewarded_ad_id", "");
    }

    public String getAppOpenAdId(Context context)
    {
        return AppUtils.getPrefString(context, "app_open_ad_id", "");
    }

    public String getBannerAdId(Context context)
    {
        return AppUtils.getPrefString(context, "banner_ad_id", "");
    }
}
