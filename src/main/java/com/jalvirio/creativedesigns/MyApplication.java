/*
 * Application-wide setup and shared data: at process start it configures the universal image
 * loader with memory and disk caching as defaults and points RequestBuilder at the server_url
 * resource, ahead of any activity. It also keeps the latest wallpaper and status lists, whose
 * accessors lock on the application object and copy in or out, so callers never hold the stored
 * list itself. loadAppOpenAd requests an app open ad whose callbacks log the outcome.
 */
package com.jalvirio.creativedesigns;

import android.app.Application;

import com.android.objects.StatusData;
import com.android.objects.WallpaperData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.api.AdConfig;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

public class MyApplication extends Application
{
    private final String tag = getClass().getSimpleName();

    private final ArrayList<WallpaperData> wallpapers = new ArrayList<>();
    private final ArrayList<StatusData> statusList = new ArrayList<>();

    @Override
    public void onCreate()
    {
        super.onCreate();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());

        // Must run before any RequestBuilder URL is built, since every URL method prefixes this
        // base.
        RequestBuilder.setBaseUrl(getString(R.string.server_url));
    }

    public synchronized ArrayList<WallpaperData> getWallpapers()
    {
        // Returns a copy, so a caller may change it freely without touching the stored list.
        return new ArrayList<>(wallpapers);
    }

    public synchronized void saveWallpapers(ArrayList<WallpaperData> list)
    {
        // Clear and copy run under the same lock as the getter, so readers never see a half-filled
        // list; a null argument throws after the old contents are already cleared.
        wallpapers.clear();
        wallpapers.addAll(list);
    }

    public synchronized ArrayList<StatusData> getStatusList()
    {
        return new ArrayList<>(statusList);
    }

    public synchronized void setStatusList(ArrayList<StatusData> list)
    {
        statusList.clear();
        statusList.addAll(list);
    }

    public void loadAppOpenAd()
    {
        AppOpenAd.load(this, new AdConfig().getAppOpenAdId(this), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback()
        {
            @Override
            public void onAdLoaded(AppOpenAd ad)
            {
                Logger.d(tag, "App open ad loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                Logger.d(tag, "App open ad failed: " + error.getMessage());
            }
        });
    }
}
