/*
 * Shows a splash screen and, after three seconds or a tap on the image, opens SplashActivity for a
 * result; it closes itself once that returns RESULT_OK. A notification channel is created on API
 * 26 and above. Any launch extras mark the start as coming from a notification, and that is passed
 * on as notify_open. One Handler holds the pending splashRunnable, and every path removes it
 * before posting or leaving.
 */
package com.jalvirio.creativedesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;

public class StartActivity extends AppCompatActivity
{
    private Handler handler;
    private final String logTag=getClass().getSimpleName();
    boolean fromNotification =false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Hide the action bar
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().hide();
        }
        initNotifications();
        // The handler is bound to the looper of the thread running onCreate, so splashRunnable
        // runs on that same thread.
        handler=new Handler(Looper.myLooper());
        handler.removeCallbacks(splashRunnable);
        // Removing first keeps at most one launch pending.
        handler.postDelayed(splashRunnable, 3000);
        ((ImageView)findViewById(R.id.img_splash_start)).setOnClickListener(v -> onSplashClicked(v));
    }
    Runnable splashRunnable =new Runnable()
    {
        @Override
        public void run()
        {

            handler.removeCallbacks(splashRunnable);
            Intent intent= new Intent(asFragmentActivity(),SplashActivity.class);
            if(fromNotification)
            {
                intent.putExtra("notify_open","notify_open");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The code 9824 must match the check in onActivityResult; the tap path uses the same
            // code.
            startActivityForResult(intent,9824);
        }
    };

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Logger.info(logTag,"onUserLeaveHint onNewIntent");
        handler.removeCallbacks(splashRunnable);
        // A new intent restarts the countdown with a one-second delay. fromNotification is not
        // re-read from the new intent.
        handler.postDelayed(splashRunnable, 1000);
    }

    private void initNotifications()
    {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =getSystemService(NotificationManager.class);
            if (notificationManager!=null)
            {
                // Notifications on an IMPORTANCE_LOW channel make no sound.
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        if (getIntent().getExtras()!=null)
        {
            // Any key at all sets fromNotification. An extras bundle with no keys leaves it false.
            for (String key : getIntent().getExtras().keySet())
            {
                Object value = getIntent().getExtras().get(key);
                Logger.info(logTag, "Key: " + key + " Value: " + value);
                fromNotification =true;
            }

        }
    }


    private void onSplashClicked(View v)
    {
        handler.removeCallbacks(splashRunnable);
        Intent intent= new Intent(asFragmentActivity(),SplashActivity.class);
        if(fromNotification)
        {
            intent.putExtra("notify_open","notify_open");
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity in the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent,9824);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==9824)
        {
            // Any other result code keeps this screen open.
            if(resultCode== RESULT_OK)
            {
                finish();
            }

        }
    }
    @Override
    public void onDestroy()
    {
        Logger.d(logTag,"onDestroy");
        // Dropping the pending runnable stops SplashActivity from launching after this activity is
        // gone.
        handler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        Logger.d(logTag,"onBackPressed");
        // Cancelling the countdown means backing out does not still open SplashActivity.
        handler.removeCallbacks(splashRunnable);
        super.onBackPressed();

    }

    public FragmentActivity asFragmentActivity()
    {
        return this;
    }

}
