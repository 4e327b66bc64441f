/*
 * Shows the page named by the "web_url" extra in a WebView that has JavaScript on and file access
 * off, and closes at once when that extra is missing. LoadListener shows and hides the progress
 * bar as pages start and finish, and back steps through the page history before leaving. After a
 * return from the settings request, reloadRunnable runs on handler and loads the same URL again
 * after a one-second delay.
 */
package com.jalvirio.creativedesigns;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String tag = getClass().getSimpleName();
    /**
     * Read once in onCreate; the first load and every delayed reload both use it.
     */
    private String url;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the page one second after returning from this request
        if (requestCode == RequestCodes.REQUEST_SETTINGS) {
            // Clearing any queued reload first keeps repeated results from stacking up several
            // loads.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");
        } else {
            // Without the extra, the activity closes before any view is looked up, so webView
            // stays null, which is why onDestroy checks it.
            finish();
            return;
        }
        ImageView close = findViewById(R.id.img_back);

        close.setOnClickListener(this::onBackClicked);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoadListener());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Logger.d(tag, "web_url:" + url);
        // Offline, nothing is loaded and only the alert shows. A later load happens only through
        // the reload after the settings request.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            webView.loadUrl(url);
        } else {
            new DialogHelper().showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
        }
    }


    @Override
    public void onDestroy() {
        // A reload still waiting after the settings request is dropped with the page.
        handler.removeCallbacks(reloadRunnable);

        if (webView != null) {
            try {
                // Child views are removed before destroy releases the WebView; a failure here is
                // only printed.
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns this activity itself as the context for the network check and the alert dialog.
     */
    public AppCompatActivity getActivity() {
        return WebViewActivity.this;
    }

    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so the delayed
     * reload touches the WebView there.
     */
    public Handler handler = new Handler();
    Runnable reloadRunnable = new Runnable() {
        public void run() {
            // Removes any other queued copy, so one settings return yields one load.
            handler.removeCallbacks(reloadRunnable);
            webView.loadUrl(url);
        }
    };

    // Shows the progress bar while a page is loading
    private class LoadListener extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

            Logger.d(tag, "onPageFinished url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

}
