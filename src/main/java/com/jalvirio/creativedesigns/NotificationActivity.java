/*
 * Acts as a pass-through screen with no layout: it either hands off to the link or starts
 * StartActivity, and finishes itself in both cases.
 */
package com.jalvirio.creativedesigns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import hd.fashion.nameonpics.nameart.utils.Logger;

/**
 * Opens the app_url of a tapped notification (store page or browser); without a handler the app
 * starts normally.
 */
public class NotificationActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String appUrl = getIntent().getStringExtra("app_url");
        // A missing or empty extra goes straight to the normal start.
        if (appUrl != null && appUrl.length() != 0)
        {
            try
            {
                // Uri.parse does not validate; a link with no handler throws
                // ActivityNotFoundException, which is logged before falling through to
                // StartActivity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                finish();
                return;
            }
            catch (ActivityNotFoundException e)
            {
                Logger.e(e);
            }
        }
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
