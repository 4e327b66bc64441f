/*
 * Runs the app's home screen: it sets up ads and image loading, clears stale caches, wires the
 * menu buttons to other screens, and loads a server app-data response that drives the sponsor-app
 * strip and the ad settings. On create it either reuses a recent cached response through
 * loadMoreApps, or posts retryRunnable, which fetches the FCM token; onFcmTokenComplete then calls
 * updateAppData once, and AppDataHandler stores the response and calls loadMoreApps. Picture work
 * is a chain of child screens started for a result: camera or gallery, then saveBitmap when a copy
 * is needed, then openCropScreen, then the dashboard, with onActivityResult routing each return by
 * its request code. The handler, capturedFile, the rewarded-ad pair rewardedAd and
 * rewardedAdLoading, and the flags fcmRegistered and updateRequested are shared across these
 * callbacks, and all of them run on the main thread.
 */
package com.jalvirio.creativedesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ResponseApp;
import com.android.objects.SponsorAppData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.adapter.SponsorAppAdapter;
import hd.fashion.nameonpics.nameart.api.AdConfig;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.database.WallpaperDatabaseHelper;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.tasks.Task;
import hd.fashion.nameonpics.nameart.utils.ActivityUtils;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.ExitTimer;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Members such as dialogHelper, getActivity, runAction, refreshAds, logEvent, logAdEvent,
 * loadLargeAdView and loadSmallAdView are not declared here and come from LocalBaseActivity.
 */
public class SplashActivity extends LocalBaseActivity {

    /**
     * An instance field set from the runtime class, so each log line is tagged with the simple
     * name of the actual class.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Created in onCreate on the current looper, so it must exist before anything posts
     * retryRunnable. Every place that posts retryRunnable first removes any pending copy, so at
     * most one retry is queued.
     */
    private Handler handler;
    /**
     * Built lazily by setProgressVisible and then reused. Hiding it keeps the object, so later
     * calls only show it again.
     */
    private Dialog pDialog;

    private TextView cameraButton;
    private TextView galleryButton;
    private TextView bodiesButton;
    private TextView myWorkButton;
    private TextView picturesButton;
    private TextView dpAndStatusButton;
    private TextView rateButton;
    private TextView shareButton;
    private TextView feedbackButton;
    private TextView videoAdsButton;
    private TextView settingsButton;

    /**
     * Holds a loaded rewarded ad until it is shown. It is set back to null on dismissal and on
     * load or show failure, so the next request loads a fresh ad.
     */
    private RewardedAd rewardedAd;
    /**
     * True only while RewardedAd.load is in flight. isRewardedAdReady needs this false and
     * rewardedAd non-null.
     */
    private boolean rewardedAdLoading;
    /**
     * The image file the crop screen opens. startCamera sets it before launching the camera, and
     * onActivityResult replaces it with a saved copy when the picture arrives as a content Uri.
     */
    private File capturedFile;
    /**
     * Holds the HTTP client of the latest app-data request. updateAppData cancels the previous
     * client's requests before replacing it, so only the newest AppDataHandler should receive
     * results.
     */
    private AsyncHttpClient client;
    /**
     * The shared ImageLoader singleton handed to SponsorAppAdapter. It stays null if getInstance
     * threw in initImageLoader.
     */
    ImageLoader imageLoader;

    private RecyclerView moreAppsList;
    private SponsorAppAdapter moreAppsAdapter;
    /**
     * Refilled by loadMoreApps with a clear then addAll, so repeated loads replace the list rather
     * than appending to it.
     */
    private final ArrayList<SponsorAppData> sponsorApps = new ArrayList<>();

    /**
     * Dispatches by comparing the clicked view with the button fields by identity, so a view not
     * wired in onCreate falls through without action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user action cancels any queued automatic fetch retry and hides the progress dialog
            // before the chosen screen or dialog opens.
            handler.removeCallbacks(retryRunnable);
            setProgressVisible(false);

            if (v == cameraButton) {
                openCamera();
            } else if (v == galleryButton) {
                openGallery();
            } else if (v == bodiesButton) {
                openBackgrounds();
            } else if (v == myWorkButton) {
                openDownloads();
            } else if (v == picturesButton) {
                openPicturesScreen();
            } else if (v == dpAndStatusButton) {
                openStatusScreen();
            } else if (v == rateButton) {
                openRateUs();
            } else if (v == shareButton) {
                openOnlineShare();
            } else if (v == feedbackButton) {
                openFeedback();
            } else if (v == videoAdsButton) {
                showVideoAdDialog();
            } else if (v == settingsButton) {
                showSettingsDialog();
            }
        }
    };

    /** Fetches the FCM token when online, otherwise falls back to the cached response. */
    Runnable retryRunnable = new Runnable() {
        // Runs after 100 ms from onCreate, after 2 s from onFcmTokenComplete, or after 1 s from
        // the settings result.
        @Override
        public void run() {
            // Drops any other queued copy of itself so a second run is not already pending while
            // this one works.
            handler.removeCallbacks(retryRunnable);

            Logger.d(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getPrefString(getActivity(), RequestCodes.KEY_REG_ID, ""));

            // Online, the token fetch starts the chain that ends in updateAppData. Offline, a
            // stored response is shown through loadMoreApps, and with no stored response the user
            // gets the connection dialog.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else {
                if (AppUtils.getPrefString(getActivity(), "last_responce_data", "").length() != 0) {
                    loadMoreApps();
                } else {
                    dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };

    /**
     * Decides whether to wipe local data at launch. The flag under KEY_VERSION_CODE plus the
     * version code defaults to true, so the first launch of each new version code takes the first
     * branch. Later launches wipe only when the days since last_user_update exceed
     * clear_data_count.
     */
    public void checkForClearCache() {
        String deviceId = AppUtils.getDeviceId(getActivity());

        Logger.d(tag, "checkForClearCache userId:" + deviceId);

        if (AppUtils.getPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()), true)) {
            Logger.d(tag, "checkForClearCache checkForUpdate");
            Logger.d(tag, RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()) + " checkForUpdate if:" + AppUtils.getPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()), false));

            // Passing true also clears the preferences. The device id and the version flag are
            // therefore written after the wipe, since writing them before would erase them.
            onClickClearCache(true);

            if (deviceId != null && deviceId.length() != 0) {
                AppUtils.setPrefString(getActivity(), "device_id", deviceId);
            }

            // Marks this version code as handled, so later launches take the day-count branch
            // instead.
            AppUtils.setPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()), false);
        } else {
            Logger.d(tag, RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()) + " checkForUpdate else:" + AppUtils.getPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()), false));

            // Stored dates use dd-MM-yyyy. Both dates are converted to yyyy-MM-dd before
            // getDayDifference compares them.
            String last_update = AppUtils.getPrefString(getActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

            String last_update1 = AppUtils.convertDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
            String current_update1 = AppUtils.convertDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd");

            int day_different = AppUtils.getDayDifference(last_update1, current_update1);

            Logger.d(tag, "checkForClearCache last_update:" + last_update);
            Logger.d(tag, "checkForClearCache current_update:" + current_update);
            Logger.d(tag, "checkForClearCache day_different:" + day_different);
            Logger.d(tag, "checkForClearCache clear_data_count:" + AppUtils.getPrefInt(getActivity(), "clear_data_count", 2));

            // Strictly greater than the count, default 2. With the default, a gap of 3 days clears
            // here, while a gap of exactly 2 days clears only through AppDataHandler.onSuccess,
            // which uses >=.
            if (day_different > AppUtils.getPrefInt(getActivity(), "clear_data_count", 2)) {
                onClickClearCache(true);

                if (deviceId != null && deviceId.length() != 0) {
                    AppUtils.setPrefString(getActivity(), "device_id", deviceId);
                }

                AppUtils.setPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(getActivity()), false);
            }
        }
    }

    /**
     * Asynchronous. The result arrives in onFcmTokenComplete through the task's completion
     * listener.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenComplete(task));
    }

    /**
     * Stores a non-empty token under KEY_REG_ID and marks the registration. Then, whether or not
     * that worked, it starts the app-data request once.
     */
    private void onFcmTokenComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            if (task.getException() != null)
                task.getException().printStackTrace();

            Logger.d(tag, "getInstanceId failed");
        } else {
            // A null or empty result is treated like a failure: nothing is stored and
            // fcmRegistered stays false.
            if (task.getResult() != null) {
                String token = task.getResult();
                if (token.length() != 0) {
                    AppUtils.setPrefString(getActivity(), RequestCodes.KEY_REG_ID, token);

                    Logger.d(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getPrefString(getActivity(), RequestCodes.KEY_REG_ID, ""));

                    fcmRegistered = true;
                }
            }
        }

        try {
            // On a first failure the flag is set true anyway and one retry is posted for 2 s
            // later. Trace: fail, flag set, retry posted, retryRunnable runs, the token is fetched
            // again, and this method runs again with the flag already true, so no third attempt
            // comes from here.
            if (!fcmRegistered) {
                Log.e(tag, "RegID not find.");

                fcmRegistered = true;

                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 2000L);
            } else {
                Log.e(tag, "RegID try completed.");
            }

            // updateRequested makes the first completion, successful or not, send the request. It
            // sends whatever token is stored, which may be an empty string. The retry's later
            // completion then skips the request.
            if (!updateRequested) {
                updateRequested = true;

                String regId = AppUtils.getPrefString(getActivity(), RequestCodes.KEY_REG_ID, "");
                updateAppData(regId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    boolean fcmRegistered = false;
    boolean updateRequested = false;

    /**
     * Posts the app-data parameters to the server when online. The AppDataHandler carries regId so
     * the response can record whether it was fetched with a token.
     */
    public void updateAppData(String regId) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = RequestBuilder.getAppDataParams(getActivity());

                // Cancels the earlier client's requests with interruption, so a stale response
                // cannot overwrite the newer one.
                if (client != null) {
                    client.cancelRequests(getActivity(), true);
                }

                // false keeps SSL certificate verification enabled
                client = new AsyncHttpClient(false, 80, 443);
                // The client is configured through AppUtils before the post is issued.
                AppUtils.configureHttpClient(getActivity(), client);

                // Runs asynchronously. Failure, success and an empty body are all handled in
                // AppDataHandler.
                client.post(getActivity(), RequestBuilder.getAppDataUrl(), params, new AppDataHandler(regId));
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            // Offline with a stored response, nothing is shown here, because the callers already
            // fall back to that response elsewhere.
            if (AppUtils.getPrefString(getActivity(), "last_responce_data", "").length() == 0) {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Shows or hides the blocking progress dialog. Exceptions, for example from a window that is
     * no longer valid, are logged and ignored.
     */
    private void setProgressVisible(boolean show) {
        try {
            if (show) {
                // The first call builds the dialog with a transparent background, the initializing
                // message and a ProgressDrawable spinner. Later calls reuse it.
                if (pDialog == null) {
                    pDialog = new Dialog(getActivity());
                    pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot close it with back. Only a later call
                    // with false, or onDestroy, hides it.
                    pDialog.setCancelable(false);
                    Window window = pDialog.getWindow();

                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(getString(R.string.initializing_data));
                        ProgressBar progress = window.findViewById(R.id.custom_progress);
                        progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Guards against calling show on a dialog that is already visible.
                if (!pDialog.isShowing()) {
                    pDialog.show();
                }
            } else {
                if (pDialog != null) {
                    // Both calls are made, but the field keeps the dialog so the next show reuses
                    // it.
                    pDialog.cancel();
                    pDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Does nothing while an ad is already held. Otherwise it shows the progress dialog and starts
     * a load.
     */
    public void loadRewardedAd() {
        if (rewardedAd == null) {
            rewardedAdLoading = true;

            setProgressVisible(true);

            AdRequest adRequest = new AdRequest.Builder().build();

            // The ad unit id comes from AdConfig. Both callbacks clear the loading flag and hide
            // the progress dialog before anything else.
            RewardedAd.load(getActivity(), new AdConfig().getRewardedAdId(getActivity()), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedAdLoading = false;

                    setProgressVisible(false);

                    Logger.d(tag, "onRewardedVideoAdLoaded");

                    logAdEvent("ADM", "REWARDED VIDEO IMPRESSION");

                    // rewardedAdLoading was cleared just above, so this check passes and the
                    // freshly loaded ad plays at once. That is how the watch button's load path
                    // leads to playback.
                    if (isRewardedAdReady()) {
                        showRewardedVideo();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // On failure the user gets the no-video toast, ActivityUtils is told, and the
                    // button visibility is recomputed, which may hide the video button.
                    rewardedAd = null;
                    rewardedAdLoading = false;

                    setProgressVisible(false);

                    Logger.d(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                    logAdEvent("ADM", "Rewarded Video " + adError.getMessage());

                    dialogHelper.showLongToast(getActivity(), getString(R.string.msg_no_video_desc));

                    ActivityUtils.onRewardedAdFailed(getActivity());

                    updateRewardedButtonVisibility();
                }
            });
        }
    }

    /**
     * Registers the full-screen callback before calling show, so dismissal and show failures are
     * seen. It returns quietly when no ad is held.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad is not reused: clearing it makes the next watch request load a new
                // one.
                rewardedAd = null;

                setProgressVisible(false);

                Logger.d(tag, "onRewardedVideoAdClosed");

                if (rewardedAd != null)
                    rewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;

                setProgressVisible(false);

                Logger.d(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                logAdEvent("ADM", "Rewarded Video " + adError.getMessage());

                dialogHelper.showLongToast(getActivity(), getString(R.string.msg_no_video_desc));

                ActivityUtils.onRewardedAdFailed(getActivity());

                updateRewardedButtonVisibility();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                logAdEvent("ADM", "REWARDED VIDEO IMPRESSION");
            }
        });

        // Reward payouts go to onUserEarnedReward, which updates the stored reward interval.
        rewardedAd.show(getActivity(), rewardItem -> onUserEarnedReward(rewardItem));
    }

    /**
     * Must run before the adapter is created in onCreate, because SponsorAppAdapter receives this
     * field.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Sets the maximum ad content rating to T before initializing, so the setting is in place for
     * all later ad requests. The initialization status is only logged.
     */
    public void initMobileAds() {
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build());

        MobileAds.initialize(getActivity(), initializationStatus -> onAdsInitialized(initializationStatus));
    }

    /**
     * Clears the wallpaper database and the image loader's disk and memory caches, and shows a
     * toast on every call, including the automatic ones.
     */
    private void onClickClearCache(boolean clearPref) {
        try {
            Logger.d(tag, "checkForClearCache onClickClearCache Call");

            // True from checkForClearCache, which wipes every preference. False from the settings
            // menu and from the server response, which keep the preferences.
            if (clearPref) {
                AppUtils.clearPreferences(getActivity());
            }

            WallpaperDatabaseHelper database = new WallpaperDatabaseHelper(getActivity());
            database.clearAll();

            ImageLoader imageLoader = ImageLoader.getInstance();

            if (imageLoader != null) {
                imageLoader.clearDiskCache();
                imageLoader.clearDiscCache();
                imageLoader.clearMemoryCache();

                // Written after any preference wipe, so the new date survives. This date is the
                // starting point for the day counts in checkForClearCache and onSuccess.
                AppUtils.setPrefString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }

            dialogHelper.showToast(getActivity(), getString(R.string.message_cache_cleared));
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The order matters: the handler exists before any post, checkForClearCache runs before the
     * stored response is read at the end, and initImageLoader runs before the adapter is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        attachActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Bound to the looper of the creating thread, which is the main thread for an activity.
        handler = new Handler(Looper.myLooper());

        // Opening from a notification with the notify_open extra is recorded as an analytics
        // event.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.d(tag, "notify_open::" + notify_open);

            logEvent("notify_open", "Notification");
        }

        // Ads are initialized before any ad view or rewarded ad can be requested from later steps.
        initMobileAds();

        // A wipe here can remove last_responce_data, in which case the cache check below takes the
        // fetch path.
        checkForClearCache();

        initImageLoader();

        bodiesButton = (TextView) findViewById(R.id.img_bodies);
        bodiesButton.setOnClickListener(clickListener);

        cameraButton = (TextView) findViewById(R.id.img_camera);
        cameraButton.setOnClickListener(clickListener);

        galleryButton = (TextView) findViewById(R.id.img_gallery);
        galleryButton.setOnClickListener(clickListener);

        myWorkButton = (TextView) findViewById(R.id.img_my_work);
        myWorkButton.setOnClickListener(clickListener);

        picturesButton = (TextView) findViewById(R.id.img_pictures);
        picturesButton.setOnClickListener(clickListener);

        dpAndStatusButton = (TextView) findViewById(R.id.img_dp_and_status);
        dpAndStatusButton.setOnClickListener(clickListener);

        rateButton = (TextView) findViewById(R.id.img_rate);
        rateButton.setOnClickListener(clickListener);

        shareButton = (TextView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(clickListener);

        feedbackButton = (TextView) findViewById(R.id.img_feedback);
        feedbackButton.setOnClickListener(clickListener);

        videoAdsButton = (TextView) findViewById(R.id.img_video_ads);
        videoAdsButton.setOnClickListener(clickListener);

        settingsButton = (TextView) findViewById(R.id.img_settings);
        settingsButton.setOnClickListener(clickListener);

        moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Receives imageLoader, which initImageLoader set just above.
        moreAppsAdapter = new SponsorAppAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        // Clicks go to openSponsorApp, which reads the app from the view's tag.
        moreAppsAdapter.setClickListener((index, view) -> openSponsorApp(index, view));

        TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        try {
            String text = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(text);
            // Spans from 0 to the full text length, so the whole privacy label is underlined.
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            txt_privacy_policy.setText(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("web_url", PreferenceUtils.getPrivacyPolicyUrl(getActivity()));
                    // Request code 108 lands in onActivityResult's ad-refresh branch when the web
                    // page closes.
                    startActivityForResult(intent, 108);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        // The cache is reused only when both a stored response and a stored token exist. Otherwise
        // the fetch is scheduled.
        String last_responce_data = AppUtils.getPrefString(getActivity(), "last_responce_data", "");
        String regId = AppUtils.getPrefString(getActivity(), RequestCodes.KEY_REG_ID, "");

        if (last_responce_data.length() != 0 && regId.length() != 0) {
            String last_update = AppUtils.getPrefString(getActivity(), "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();

            // The stamp defaults to "0" when absent, so a missing stamp gives a large difference
            // and forces a fetch. Only a difference strictly between zero and the stored interval
            // (default 3600000) reuses the cache, so a zero or negative difference also fetches.
            long hour_different = AppUtils.getTimeDifference(last_update, current_update);

            Logger.d(tag, "last_update:" + last_update);
            Logger.d(tag, "current_update:" + current_update);
            Logger.d(tag, "hour_different:" + hour_different);

            // Reuse the cached response while it is younger than the refresh interval
            if (hour_different < AppUtils.getPrefLong(getActivity(), "last_update_data_interval", 3600000L) && hour_different > 0) {
                loadMoreApps();
            } else {
                handler.removeCallbacks(retryRunnable);
                // Posted rather than called, so the fetch starts only after onCreate has returned
                // and the layout is in place.
                handler.postDelayed(retryRunnable, 100L);
            }
        } else {
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 100L);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Without this, a queued retry could run against a destroyed activity.
            handler.removeCallbacks(retryRunnable);
            setProgressVisible(false);

            if (rewardedAd != null) {
                rewardedAd = null;
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        try {
            // Clears both the shared list and the adapter's items before detaching the adapter
            // from the RecyclerView.
            sponsorApps.clear();
            moreAppsAdapter.clearItems();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first press starts ExitTimer. A press while the timer is active finishes the screen
        // with RESULT_OK.
        if (ExitTimer.isActive()) {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            // A second back press within this time closes the screen
            ExitTimer.start(3000L);
            Toast.makeText(getActivity(), getString(R.string.message_exit_application), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 797 is the dashboard code used by openDashboard and openDashboardWithStatus, and 108 is
        // the privacy page. These returns only refresh the ads.
        if (requestCode == 797 ||
                requestCode == RequestCodes.REQUEST_DOWNLOAD ||
                requestCode == RequestCodes.REQUEST_WALLPAPER ||
                requestCode == 108) {
            refreshAds(false);
        } else if (requestCode == RequestCodes.REQUEST_SETTINGS) {
            // Coming back from settings re-runs the fetch after one second.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 1000L);
        } else if (requestCode == 191) {
            // 191 is the camera request from startCamera. On OK the captured file normally already
            // holds the photo through EXTRA_OUTPUT.
            if (resultCode == Activity.RESULT_OK) {
                // When the prepared file is missing but the camera handed back a content Uri, the
                // picture is decoded from that Uri and a copy is saved to become capturedFile.
                if ((capturedFile == null || !capturedFile.exists()) && data != null && data.getData() != null) {
                    Uri imageUri = data.getData();

                    try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        // saveBitmap returns an empty path when the picture can't be read or
                        // writing fails. The resulting File does not exist, so openCropScreen
                        // shows its not-found toast instead of opening the crop screen.
                        String filePath = saveBitmap(bitmap);
                        capturedFile = new File(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not a copy was made. openCropScreen checks that the file exists
                // and shows a toast if it does not.
                openCropScreen();
            } else {
                refreshAds(false);
            }
        } else if (requestCode == RequestCodes.REQUEST_GALLERY) {
            // The gallery result arrives only as a Uri, so the picture is decoded and copied into
            // a new file before cropping.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();

                    try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        String filePath = saveBitmap(bitmap);
                        capturedFile = new File(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Content that can't be opened is not replaced by an earlier picture.
                        capturedFile = null;
                    }
                }

                // With no Uri in the result, capturedFile is left as it was before the crop screen
                // is opened.
                openCropScreen();
            } else {
                refreshAds(false);
            }
        } else if (requestCode == 898) {
            // 898 is the crop screen's code from openCropScreen. Both paths must be present and
            // non-empty before the dashboard opens. If either is missing, nothing happens and the
            // ads are not refreshed.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("crop_path") &&
                            data.getExtras().containsKey("image_path")) {
                        String crop_path = data.getStringExtra("crop_path");
                        String image_path = data.getStringExtra("image_path");

                        if (crop_path != null && crop_path.length() != 0) {
                            if (image_path != null && image_path.length() != 0) {
                                Logger.d(tag, "crop_path::" + crop_path);
                                Logger.d(tag, "image_path::" + image_path);

                                openDashboardDelayed(image_path, crop_path);
                            }
                        }
                    }
                }
            } else {
                refreshAds(false);
            }
        } else if (requestCode == 696) {
            // 696 is the backgrounds screen. A chosen background comes back as one path and is
            // passed as both the image and the crop path.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("backgrounds_path")) {
                        String backgrounds_path = data.getStringExtra("backgrounds_path");

                        if (backgrounds_path != null && backgrounds_path.length() != 0) {
                            Logger.d(tag, "body_path::" + backgrounds_path);
                            openDashboardDelayed(backgrounds_path, backgrounds_path);
                        }
                    } else if (data.getExtras().containsKey("crop_path") &&
                            data.getExtras().containsKey("image_path")) {
                        // The backgrounds screen can instead return a cropped pair, which is
                        // handled like the crop result.
                        String crop_path = data.getStringExtra("crop_path");
                        String image_path = data.getStringExtra("image_path");

                        if (crop_path != null && crop_path.length() != 0) {
                            if (image_path != null && image_path.length() != 0) {
                                Logger.d(tag, "crop_path::" + crop_path);
                                Logger.d(tag, "image_path::" + image_path);

                                openDashboardDelayed(image_path, crop_path);
                            }
                        }
                    }
                }
            } else {
                refreshAds(false);
            }
        } else if (requestCode == 595) {
            // 595 is the status screen. A non-empty status_text opens the dashboard in status
            // mode.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("status_text")) {
                        String status_text = data.getStringExtra("status_text");

                        if (status_text != null && status_text.length() != 0) {
                            Logger.d(tag, "status_text:" + status_text);
                            openStatusDashboardDelayed(status_text);
                        }
                    }
                }
            } else {
                refreshAds(false);
            }
        }
    }

    /**
     * Uses request 797, so returning from the dashboard refreshes the ads.
     */
    private void openDashboard(String image_path, String crop_path) {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.putExtra("image_path", image_path);
        intent.putExtra("crop_path", crop_path);
        startActivityForResult(intent, 797);
    }

    /**
     * The same dashboard and request code, carrying only status text instead of image paths.
     */
    private void openDashboardWithStatus(String status_text) {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.putExtra("status_text", status_text);
        startActivityForResult(intent, 797);
    }

    /**
     * Request 696, handled in onActivityResult's backgrounds branch.
     */
    private void startBackgroundActivity() {
        Intent intent = new Intent(getActivity(), BackgroundActivity.class);
        startActivityForResult(intent, 696);
    }

    private void startDownloadActivity() {
        Intent intent = new Intent(getActivity(), DownloadActivity.class);
        startActivityForResult(intent, RequestCodes.REQUEST_DOWNLOAD);
    }

    /**
     * Only the names of the adapters in the status map are logged. Nothing waits on
     * initialization.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Logger.d(tag, "initializationStatus:" + initializationStatus.getAdapterStatusMap().keySet());
    }

    /** Start crop activity for the captured or picked image */
    public void openCropScreen() {
        // The absolute path is passed under the image_uri extra, and the result returns under
        // request 898.
        if (capturedFile != null && capturedFile.exists()) {
            String file_path = capturedFile.getAbsolutePath();

            Logger.d(tag, "file_path::" + file_path);

            Intent intent = new Intent(getActivity(), CropActivity.class);
            intent.putExtra("image_uri", file_path);
            startActivityForResult(intent, 898);
        } else {
            dialogHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void startStatusActivity() {
        Intent intent = new Intent(getActivity(), StatusActivity.class);
        // is_select is passed as false, and the screen's text result returns under request 595.
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 595);
    }

    /**
     * The downloads, status, pictures and backgrounds screens start through runAction with the
     * argument 2, while camera and gallery start directly.
     */
    public void openDownloads() {
        runAction(this::startDownloadActivity, 2);
    }

    public void openStatusScreen() {
        runAction(this::startStatusActivity, 2);
    }

    public void openPicturesScreen() {
        runAction(this::startWallpaperActivity, 2);
    }

    public void openBackgrounds() {
        runAction(this::startBackgroundActivity, 2);
    }

    public void openGallery() {
        startGallery();
    }

    public void openCamera() {
        startCamera();
    }

    /**
     * Start Camera Activity ( for capture new image )
     */
    public void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);

            // The target file is created before launch so the camera app writes into it. Any
            // exception, such as file creation failing or no camera app, is logged and nothing
            // starts.
            capturedFile = AppUtils.createImageFile(getActivity());

            // From API 24, handing a file Uri to another app throws FileUriExposedException, so a
            // FileProvider content Uri with the authority package name plus ".provider" is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.d(tag, "SDK >= N 24");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", capturedFile));
            } else {
                Logger.d(tag, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            }

            startActivityForResult(intent, 191);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    public void startGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivityForResult(intent, RequestCodes.REQUEST_GALLERY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defers the dashboard launch through runAction, like the menu screens.
     */
    private void openDashboardDelayed(String image_path, String crop_path) {
        runAction(() -> openDashboard(image_path, crop_path), 2);
    }

    private void openStatusDashboardDelayed(String status_text) {
        runAction(() -> openDashboardWithStatus(status_text), 2);
    }

    // this method is used for save file locally
    public String saveBitmap(Bitmap finalBitmap) {
        // The image is compressed to JPEG at quality 90 in memory, written to a new file from
        // AppUtils.createImageFile, and passed to AppUtils.scanFile. The absolute path is
        // returned, or an empty string for a null picture or on an IOException.
        String savePath;
        if (finalBitmap == null) {
            return "";
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first, so the bitmap and its encoded bytes are both
        // held at once.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        try {
            File file = AppUtils.createImageFile(getActivity());

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes.toByteArray());

                // Reached only if the write did not throw, so a failed write is never scanned.
                AppUtils.scanFile(getActivity(), file);
            }

            Logger.info(tag, "File Saved::--->" + file.getAbsolutePath());

            savePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            savePath = "";
        }

        return savePath;
    }

    private void startWallpaperActivity() {
        Intent intent = new Intent(getActivity(), WallpaperActivity.class);
        startActivityForResult(intent, RequestCodes.REQUEST_WALLPAPER);
    }

    /**
     * The index argument is not used. The app is read from the clicked view's tag, and a view
     * without a tag is ignored.
     */
    private void openSponsorApp(int index, View view) {
        SponsorAppData sponsorApp = (SponsorAppData) view.getTag();

        if (sponsorApp != null) {
            PreferenceUtils.openAppInStore(getActivity(), sponsorApp.package_name);
        }
    }

    /**
     * Behaves like openOnlineShare: it shares only when online and otherwise shows the connection
     * dialog, which is not tied to closing the screen.
     */
    private void shareFromSettings() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                PreferenceUtils.shareApp(getActivity(), "");
            } else {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Online it hands off to PreferenceUtils.sendFeedback. Offline it shows the connection dialog
     * instead.
     */
    public void openFeedback() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                PreferenceUtils.sendFeedback(getActivity());
            } else {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Shows the rate dialog only when online, since its positive button opens the store page.
     */
    public void openRateUs() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                showRateUsDialog();
            } else {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void showSettingsDialog() {
        try {
            // The menu entries come from R.array.ArraySettings, and a tap goes to
            // onSettingsItemSelected with its position.
            new CustomDialog.CustomDialogBuilder(getActivity())
                    .title(R.string.button_settings)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .cancelable(true)
                    .items(R.array.ArraySettings)
                    .itemsCallback((dialog, itemView, which, text) -> onSettingsItemSelected(dialog, itemView, which, text))
                    .build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /** index : position in R.array.ArraySettings */
    private void onSettingsItemSelected(CustomDialog dialog, View itemView, int index, CharSequence text) {
        // The dialog is dismissed before acting. Position 3 opens the notification choice, 2
        // clears the caches but keeps the preferences, 1 shares, and any other position opens more
        // apps.
        dialog.dismiss();

        if (index == 3) {
            showNotificationFrequencyDialog();
        } else if (index == 2) {
            onClickClearCache(false);
        } else if (index == 1) {
            shareFromSettings();
        } else {
            openMoreApps();
        }
    }

    private void showNotificationFrequencyDialog() {
        try {
            // send_push defaults to true, which preselects item 1. A stored false preselects item
            // 0.
            int selected_item = AppUtils.getPrefBoolean(getActivity(), "send_push", true) ? 1 : 0;

            new CustomDialog.CustomDialogBuilder(getActivity())
                    .title(R.string.title_freq_notification)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .positiveText(R.string.button_apply)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive))
                    .items(R.array.freq_notification)
                    .itemsCallbackSingleChoice(selected_item, (dialog, view, which, text) -> onNotificationFrequencySelected(dialog, view, which, text))
                    .onPositive((dialog, action) -> {
                        // Apply only closes the dialog, because the choice was already saved when
                        // the item was tapped.
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    })
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** index : position in R.array.freq_notification */
    private boolean onNotificationFrequencySelected(CustomDialog dialog, View itemView, int index, CharSequence text) {
        // Item 0 turns push off, and any other item turns it on. The preference is written at once
        // on each tap.
        AppUtils.setPrefBoolean(getActivity(), "send_push", index != 0);
        return false;
    }

    /**
     * Online it opens PreferenceUtils.moreApps. Offline it shows the connection dialog.
     */
    private void openMoreApps() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                PreferenceUtils.moreApps(getActivity());
            } else {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Applies the current app data to the screen. It is reached from the cached path in onCreate,
     * from retryRunnable when offline, and from AppDataHandler, so it can run more than once per
     * screen.
     */
    public void loadMoreApps() {
        try {
            // The app, ad and extra settings are loaded through ActivityUtils before any of the
            // preference checks below read them.
            ActivityUtils.loadAppSettings(getActivity());
            ActivityUtils.loadAdSettings(getActivity());
            ActivityUtils.loadExtraSettings(getActivity());

            // This call is for logging only. The gating below calls checkInstallerSource again.
            Logger.d(tag, "verifyInstallerId:" + checkInstallerSource(getActivity()));

            // add_data is forced to 0 when installer checking is on and the installer is not
            // accepted, or when the Play check is on and Play services are missing. Example:
            // checking off, check_for_google_ad true, services missing, so add_data becomes 0 and
            // the later == 4 gates hide the video button and skip the app-open ad.
            if (AppUtils.getPrefBoolean(getActivity(), "check_for_verify_installer_id", false)) {
                if (!checkInstallerSource(getActivity())) {
                    AppUtils.setPrefInt(getActivity(), "add_data", 0);
                } else {
                    if (AppUtils.getPrefBoolean(getActivity(), "check_for_google_ad", false) && isPlayServicesUnavailable()) {
                        AppUtils.setPrefInt(getActivity(), "add_data", 0);
                    }
                }
            } else {
                if (AppUtils.getPrefBoolean(getActivity(), "check_for_google_ad", false) && isPlayServicesUnavailable()) {
                    AppUtils.setPrefInt(getActivity(), "add_data", 0);
                }
            }

            Logger.d(tag, "add_data:" + AppUtils.getPrefInt(getActivity(), "add_data", 0));

            // The notice dialog is shown only when ActivityUtils.shouldShowNotice allows it.
            if (ActivityUtils.shouldShowNotice(getActivity())) {
                dialogHelper.showNoticeDialog(getActivity());
            }

            // Clearing first means a second call replaces the strip instead of duplicating it.
            sponsorApps.clear();
            sponsorApps.addAll(ActivityUtils.getSponsorApps(getActivity()));

            // The adapter receives the refilled list for the horizontal sponsor strip.
            moreAppsAdapter.setItems(sponsorApps);

            // Runs after add_data is settled, because the visibility depends on it.
            updateRewardedButtonVisibility();

            // Also depends on the add_data value settled above.
            showAppOpenAd();

            try {
                // getHeight is 0 before layout, so the size decision waits for the first global
                // layout pass.
                FrameLayout lay_add_display = (FrameLayout) findViewById(R.id.lay_add_display);

                // Choose the ad layout once the container has been measured
                lay_add_display.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener on its first call makes each registration pick an
                        // ad layout once.
                        lay_add_display.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height = lay_add_display.getHeight();

                        Logger.d(tag, "Height img_frm: " + height);
                        Logger.d(tag, "Height img_frm: " + AppUtils.dpToPx(330));

                        // The threshold is 330 dp in pixels. Example: at a density of 3 it is 990
                        // px, so a 1000 px container gets the large ad and a 900 px one gets the
                        // small ad.
                        if (height > AppUtils.dpToPx(330)) {
                            loadLargeAdView();
                        } else {
                            loadSmallAdView();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();

                // If the layout lookup fails, the small ad is loaded at once.
                loadSmallAdView();
            }

            // This call passes true, while the child-screen returns pass false.
            refreshAds(true);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Check for Google Play Service is Available or not ?
     *
     * @return true if google play service not available and false otherwise
     */
    public boolean isPlayServicesUnavailable() {
        // Any exception reports services as available by returning false.
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

            // Any result other than SUCCESS, such as missing, outdated or disabled services,
            // counts as unavailable.
            if (resultCode != ConnectionResult.SUCCESS) {
                Logger.d(tag, "GoogleApiAvailability:Fail");

                // The event is logged once, while the stored "Install GP" flag is still unset. The
                // return value reflects only the Play services check.
                if (!AppUtils.getPrefBoolean(getActivity(), "Install GP", false)) {
                    AppUtils.setPrefBoolean(getActivity(), "Install GP", true);
                    logEvent("Install GP", "Not Available");
                }

                return true;
            } else {
                Logger.d(tag, "GoogleApiAvailability:Success");

                // Both branches set the same "Install GP" flag, so whichever outcome is seen first
                // is the one that gets logged.
                if (!AppUtils.getPrefBoolean(getActivity(), "Install GP", false)) {
                    AppUtils.setPrefBoolean(getActivity(), "Install GP", true);
                    logEvent("Install GP", "Available");
                }

                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when the recorded installer is one of the two listed package names, and false
     * for any other installer or none.
     */
    public boolean checkInstallerSource(Context context) {
        try {
            // The accepted installers are rebuilt as a new list on every call.
            List<String> VALID_INSTALLERS = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            if (installer != null && VALID_INSTALLERS.contains(installer)) {
                if (AppUtils.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.setPrefBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Play Store", installer);
                }
            } else if (installer != null) {
                if (AppUtils.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.setPrefBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Other Store", installer);
                }
            } else {
                if (AppUtils.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.setPrefBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Other Store", "Unknown");
                }
            }

            // A null installer, as with a side-loaded install, returns false.
            return installer != null && VALID_INSTALLERS.contains(installer);
        } catch (Exception e) {
            Logger.e(e);
        }

        // Reached only when the lookup threw, in which case the source is treated as accepted.
        return true;
    }

    /**
     * Grows the stored interval by the configured step after each reward and records the time of
     * the reward.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        Logger.d(tag, " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());

        setProgressVisible(false);

        logAdEvent("ADM", "REWARDED VIDEO ADD CLICKED");

        //[START] Temp Ad Hide
        long rewarded_video_ad_impressions_interval_temp = AppUtils.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L);
        long rewarded_video_ad_impressions_interval = AppUtils.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);

        // Example: a temp of 0 and an interval of 600000 store 600000. The next reward stores
        // 1200000.
        long diff_interval = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;

        AppUtils.setPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", diff_interval);
        // The time of the reward is saved under rewarded_video_ad_previous_load_add_timemills.
        AppUtils.setPrefLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
        //[END] Temp Ad Hide
    }

    /**
     * Puts the app name into both the title and the message. The dialog cannot be dismissed by
     * tapping outside: rate opens this app's store page, and remind later only dismisses.
     */
    public void showRateUsDialog() {
        try {
            String title = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String message = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name));

            new CustomDialog.CustomDialogBuilder(this)
                    .title(title)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(message)
                    .cancelable(false)
                    .positiveText(R.string.button_rate_us)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive))
                    .negativeText(R.string.button_remind_later)
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.clr_button_negative))
                    .onPositive((dialog, action) -> onRateUsPositive(dialog, action))
                    .onNegative((dialog, action) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    }).build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Dismisses first and then opens the store page for this app's own package.
     */
    private void onRateUsPositive(CustomDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
            PreferenceUtils.openAppInStore(getActivity(), getPackageName());
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Plays an ad that is already loaded. Otherwise it starts a load, whose onAdLoaded plays the
     * ad as soon as it arrives.
     */
    private void onWatchVideoPositive(CustomDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();

            if (isRewardedAdReady()) {
                showRewardedVideo();
            } else {
                loadRewardedAd();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Both conditions are needed: an ad object exists and no load is in progress.
     */
    public boolean isRewardedAdReady() {
        return rewardedAd != null && !rewardedAdLoading;
    }

    /**
     * The app-open ad is requested only when online, add_data is 4, the app-open flag is on and an
     * ad id is configured.
     */
    public void showAppOpenAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getPrefInt(getActivity(), "add_data", 0) == 4) {
                if (AppUtils.getPrefBoolean(getActivity(), "check_google_app_open_ad", false) && new AdConfig().getAppOpenAdId(getActivity()).length() != 0) {
                    try {
                        // The load is delegated to the application object. A failing cast or load
                        // is caught and printed.
                        MyApplication application = (MyApplication) getActivity().getApplicationContext();
                        application.loadAppOpenAd();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the video button under the same gate as the app-open ad, using the rewarded flag and
     * the rewarded ad id, and hides it in every other case.
     */
    public void updateRewardedButtonVisibility() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getPrefInt(getActivity(), "add_data", 0) == 4) {
                if (AppUtils.getPrefBoolean(getActivity(), "check_google_rewarded_video_ad", false) && new AdConfig().getRewardedAdId(getActivity()).length() != 0) {
                    videoAdsButton.setVisibility(View.VISIBLE);
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }
        } else {
            videoAdsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shares with an empty argument when online. Offline it shows the connection dialog instead.
     */
    public void openOnlineShare() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                PreferenceUtils.shareApp(getActivity(), "");
            } else {
                dialogHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void showVideoAdDialog() {
        try {
            //[START] Temp Ad Hide
            long rewarded_video_ad_impressions_interval_temp = AppUtils.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L);
            long rewarded_video_ad_impressions_interval = AppUtils.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);

            // Uses the same sum that onUserEarnedReward stores, so the dialog states the interval
            // that the next reward would save.
            long diff_interval = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;

            // Example: 600000 + 600000 = 1200000 ms becomes 20 minutes in the message.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff_interval);
            // The message string is formatted with the minutes and rendered as HTML in the dialog.
            String message = String.format(getString(R.string.msg_view_video_desc), "" + minutes);
            //[END] Temp Ad Hide

            new CustomDialog.CustomDialogBuilder(this)
                    .title(R.string.btn_video_ad)
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .content(Html.fromHtml(message))
                    .cancelable(false)
                    .positiveText(R.string.btn_watch_now)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive))
                    .negativeText(R.string.button_cancel)
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.clr_button_negative))
                    .onPositive((dialog, action) -> onWatchVideoPositive(dialog, action)).build().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Keeps the token used for the request, so onSuccess can tell whether the response was fetched
     * with one.
     */
    private class AppDataHandler extends AsyncHttpResponseHandler {
        private final String regId;

        AppDataHandler(String regId) {
            this.regId = regId;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On a failed request the stored response is shown if one exists. Otherwise nothing is
            // shown.
            Logger.d(SplashActivity.this.tag, "error:" + error.getMessage());
            if (AppUtils.getPrefString(SplashActivity.this.getActivity(), "last_responce_data", "").length() != 0) {
                SplashActivity.this.loadMoreApps();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset named by R.string.lbl_utf8, and an empty
                // body falls through to the stored-response fallback below.
                String response = new String(responseBody, SplashActivity.this.getString(R.string.lbl_utf8));
                if (response.length() > 0) {
                    Logger.d(SplashActivity.this.tag, "UpdateAppData length:" + response.length());
                    Logger.d(SplashActivity.this.tag, "UpdateAppData response:" + response);

                    // The body is parsed with Gson into ResponseApp. Only statuscode 1 is applied,
                    // and any other code or a null result leaves the screen unchanged.
                    Type type = new TypeToken<ResponseApp>() {}.getType();
                    ResponseApp responseApp = new Gson().fromJson(response, type);

                    if (responseApp != null && responseApp.statuscode == 1) {
                        // The freshness stamp is written only for responses fetched with a token.
                        // A tokenless response keeps the old stamp, so the cache check in onCreate
                        // fetches again on the next launch.
                        if (regId != null && regId.length() != 0) {
                            Log.e(SplashActivity.this.tag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.setPrefString(SplashActivity.this.getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(SplashActivity.this.tag, "UpdateAppData Try Complete Without Fcm Token");
                        }

                        // The raw response is stored before loadMoreApps runs, since the settings
                        // loaders and the offline fallbacks work from the stored copy.
                        AppUtils.setPrefString(SplashActivity.this.getActivity(), "last_responce_data", response);
                        SplashActivity.this.loadMoreApps();

                        String last_update = AppUtils.getPrefString(SplashActivity.this.getActivity(), "last_user_update", "01-01-2016");
                        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

                        int day_different = AppUtils.getDayDifference(AppUtils.convertDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

                        Logger.d(SplashActivity.this.tag, "checkForClearCache last_update:" + last_update);
                        Logger.d(SplashActivity.this.tag, "checkForClearCache current_update:" + current_update);
                        Logger.d(SplashActivity.this.tag, "checkForClearCache day_different:" + day_different);
                        Logger.d(SplashActivity.this.tag, "checkForClearCache clear_data_count:" + AppUtils.getPrefInt(SplashActivity.this.getActivity(), "clear_data_count", 2));

                        // Uses >= where checkForClearCache uses >. Example: count 2, last clear
                        // 01-03, today 03-03: a gap of 2 clears the caches here but keeps the
                        // preferences, and the version flag is set false.
                        if (day_different >= AppUtils.getPrefInt(SplashActivity.this.getActivity(), "clear_data_count", 2)) {
                            SplashActivity.this.onClickClearCache(false);
                            AppUtils.setPrefBoolean(SplashActivity.this.getActivity(), RequestCodes.KEY_VERSION_CODE + AppUtils.getVersionCode(SplashActivity.this.getActivity()), false);
                        }
                    }
                } else if (AppUtils.getPrefString(SplashActivity.this.getActivity(), "last_responce_data", "").length() != 0) {
                    // An empty body still shows the stored response when one exists.
                    SplashActivity.this.loadMoreApps();
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }
}
