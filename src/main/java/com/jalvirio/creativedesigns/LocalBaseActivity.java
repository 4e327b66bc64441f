/*
 * Subclasses get their banner through refreshAds, which completeSetup calls once the layout is in
 * place. It reads the ad-free window and the add_data switch from preferences, builds a single
 * AdView on the first call that passes those checks and reloads that view on every later one.
 * changeAdSize discards the AdView so the next refresh rebuilds it at the new size. The logging
 * methods only write to Logger under the subclass's name.
 */
package com.jalvirio.creativedesigns;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.api.AdConfig;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;

/**
 * Shared screen base: the attached activity, the active flag, analytics logging (log only) and
 * the banner in lay_add_display for layouts that have one.
 */
public class LocalBaseActivity extends AppCompatActivity
{
    /**
     * Evaluated per instance at construction, so it holds the concrete subclass's name and each
     * log line here names the actual screen.
     */
    private final String baseTag = getClass().getSimpleName();

    protected DialogHelper dialogHelper = new DialogHelper();

    private Activity attachedActivity;
    private boolean activeState;
    private AdView adView;
    private AdSize adSize = AdSize.BANNER;

    /**
     * Falls back to this activity when nothing is attached or the attached one is a plain
     * Activity; instanceof is false for null, so no separate null check is needed.
     */
    public AppCompatActivity getActivity()
    {
        return attachedActivity instanceof AppCompatActivity ? (AppCompatActivity) attachedActivity : this;
    }

    public void attachActivity(Activity activity)
    {
        attachedActivity = activity;
    }

    /**
     * Must come after setContentView, because refreshAds looks the banner container up by id and
     * returns quietly when it is absent.
     */
    public void completeSetup()
    {
        refreshAds(false);
    }

    public void setActiveState(boolean active)
    {
        activeState = active;
        Logger.d(baseTag, "active:" + activeState);
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread and posts it to that
     * thread otherwise.
     */
    public void runAction(Runnable action, int mode)
    {
        runOnUiThread(action);
    }

    public void logEvent(String name, String value)
    {
        Logger.d(baseTag, "event " + name + ": " + value);
    }

    public void onLevelAchieved(String screen)
    {
        Logger.d(baseTag, "level achieved: " + screen);
    }

    public void logAdEvent(String network, String event)
    {
        Logger.d(baseTag, "ad " + network + ": " + event);
    }

    /**
     * Shows and loads the banner when online, ads are on (add_data 4) and no rewarded ad-free
     * window is running; otherwise hides the container.
     */
    public void refreshAds(boolean first)
    {
        // Null before a layout is set or when the layout lacks lay_add_display; the instanceof
        // test also rejects null, so such screens skip ads without error.
        View view = findViewById(R.id.lay_add_display);
        if (!(view instanceof FrameLayout))
        {
            return;
        }
        FrameLayout container = (FrameLayout) view;
        // Example: a rewarded ad seen 30000 ms ago with an interval of 60000 gives 30000 < 60000,
        // so the banner stays hidden until elapsed reaches the interval. With no interval stored,
        // the default 0 makes the test false for any non-negative elapsed time.
        long adFreeElapsed = System.currentTimeMillis() - AppUtils.getPrefLong(this, "rewarded_video_ad_previous_load_add_timemills", 0L);
        boolean adFree = adFreeElapsed < AppUtils.getPrefLong(this, "rewarded_video_ad_impressions_interval_temp", 0L);
        if (!AppUtils.isNetworkAvailable(this) || AppUtils.getPrefInt(this, "add_data", 0) != 4 || adFree)
        {
            // Hiding leaves any existing AdView inside the container, so a later passing call
            // shows and reloads that same view.
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // Built once per activity with the size current at that moment; changeAdSize clears it to
        // force a rebuild.
        if (adView == null)
        {
            adView = new AdView(this);
            adView.setAdSize(adSize);
            // The unit id is read only here, so a newly stored id takes effect when the view is
            // next rebuilt.
            adView.setAdUnitId(new AdConfig().getBannerAdId(this));
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    logAdEvent("ADM", "BANNER LOADED");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error)
                {
                    logAdEvent("ADM", "Banner " + error.getMessage());
                }
            });
            // Clears whatever the layout placed in the container so the banner is its only child.
            container.removeAllViews();
            container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        Logger.d(baseTag, "refreshAds first:" + first);
        // Each call sends a fresh request, even when the banner already shows an ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadSmallAdView()
    {
        changeAdSize(AdSize.BANNER);
    }

    public void loadLargeAdView()
    {
        changeAdSize(AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Does nothing for the current size. Otherwise stores the size; with no banner yet, the next
     * refreshAds creates it at that size, else the old view is detached, dropped and rebuilt at
     * once.
     */
    private void changeAdSize(AdSize size)
    {
        if (adSize == size)
        {
            return;
        }
        adSize = size;
        if (adView != null)
        {
            ((FrameLayout) adView.getParent()).removeView(adView);
            adView = null;
            refreshAds(false);
        }
    }
}
