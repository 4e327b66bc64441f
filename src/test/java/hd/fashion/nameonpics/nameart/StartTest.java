/*
 * Drives the start screen through Robolectric: each test builds StartActivity from an intent, lets
 * time pass with idle, and reads the started-for-result queue of its shadow to see whether and how
 * it forwarded to SplashActivity. The first test checks three things: the timed forward from a
 * launcher intent, the notification channel registered on creation, and the immediate forward on
 * tap for an intent with extras. The second test checks closing on the menu's result and Back
 * cancelling the pending forward. getNextStartedActivityForResult removes what it returns, so a
 * later assertNull proves no second start.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class StartTest extends AppTestBase
{
    private static StartActivity start(Intent intent)
    {
        // The component is set here because neither the launcher intent nor the push intent names
        // one.
        intent.setClassName(context(), StartActivity.class.getName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static StartActivity launcher()
    {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void forwardsToMenuAfterThreeSecondsOrAtOnceOnTap()
    {
        StartActivity activity = launcher();
        // getNotificationChannel returns null if creation did not register the channel, and the
        // importance check would then throw.
        NotificationChannel channel = context().getSystemService(NotificationManager.class)
                .getNotificationChannel(context().getString(R.string.default_notification_channel_id));
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        // 2900 ms is just under the three-second delay, so nothing may have started yet; the
        // further 100 ms reaches 3000 and releases the forward.
        idle(2900);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle(100);
        IntentForResult forward = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), forward.intent.getComponent().getClassName());
        assertEquals(9824, forward.requestCode);
        // Compared with equals, so any flag beyond these two fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, forward.intent.getFlags());
        assertFalse(forward.intent.hasExtra("notify_open"));

        // A launch from a notification carries extras; the tap forwards at once and only once.
        StartActivity fromPush = start(new Intent().putExtra("title", "Hello"));
        fromPush.findViewById(R.id.img_splash_start).performClick();
        forward = shadowOf(fromPush).getNextStartedActivityForResult();
        assertEquals(9824, forward.requestCode);
        assertEquals("notify_open", forward.intent.getStringExtra("notify_open"));
        // A full 3000 ms after the tap covers the timer the launch also scheduled.
        idle(3000);
        assertNull(shadowOf(fromPush).getNextStartedActivityForResult());
    }

    @Test
    public void closesOnlyWhenTheMenuReturnsOk()
    {
        StartActivity activity = launcher();
        idle(3000);
        Intent forward = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult delivers to onActivityResult; a cancelled menu must leave the start screen
        // open.
        shadowOf(activity).receiveResult(forward, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(forward, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // Back before the forward cancels it.
        StartActivity left = launcher();
        left.onBackPressed();
        idle(3000);
        assertNull(shadowOf(left).getNextStartedActivityForResult());
    }
}
