/*
 * Drives WebViewActivity with Robolectric, starting it from intents like the menu's privacy link
 * and checking the page, progress bar, back handling and offline path through the WebView's
 * shadow. Robolectric loads no real pages, so the tests fire the WebViewClient callbacks and fill
 * the history themselves.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.jalvirio.creativedesigns.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTestBase
{
    private static String policy()
    {
        return server.getBaseUrl() + "files/privacy.html";
    }

    /** Started as the menu's privacy link starts it. */
    private static WebViewActivity web(Intent intent)
    {
        intent.setClass(context(), WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(Activity activity)
    {
        // The shadow records loadUrl calls and holds a back history the test can fill.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void loadsThePolicyShowsProgressAndStepsBackThroughItsHistory()
    {
        WebViewActivity activity = web(new Intent().putExtra("web_url", policy()));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = page(activity);
        assertEquals(policy(), page.getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progressBar);
        // Page events are fired by hand: the progress bar must show when a page starts and hide
        // once it finishes.
        page.getWebViewClient().onPageStarted(webView, policy(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.getWebViewClient().onPageFinished(webView, policy());
        assertEquals(View.GONE, progress.getVisibility());

        // A link followed inside the page: back returns to the policy, the next back leaves.
        page.pushEntryToHistory(policy());
        // With two entries, img_back goes back to the policy instead of leaving; at the first
        // entry, back finishes the activity.
        page.pushEntryToHistory(server.getBaseUrl() + "files/more_apps.html");
        activity.findViewById(R.id.img_back).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(policy(), webView.getOriginalUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUrlItClosesWithoutLoading()
    {
        offline();
        WebViewActivity activity = web(new Intent());
        // With no web_url the activity finishes at once; although the device is offline, no alert
        // appears.
        assertTrue(activity.isFinishing());
        assertNull(page(activity).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsTheAlertAndLoadsAfterTheSettingsReturn()
    {
        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be switched back on after the settings screen returns.
        NetworkInfo online = network.getActiveNetworkInfo();
        offline();
        WebViewActivity activity = web(new Intent().putExtra("web_url", policy()));
        assertNull(page(activity).getLastLoadedUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The alert's negative button opens the settings for result 212. Any result, here a
        // cancel, makes the activity try again and load once the network is back.
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(212, settings.requestCode);
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(1000);
        assertEquals(policy(), page(activity).getLastLoadedUrl());
    }
}
