/*
 * Drives the app's push message service under Robolectric and checks the notification each data
 * message produces and where tapping it leads. deliver builds the message bundle and hands it to a
 * freshly set-up service, and push adds a wait for the posted notification. tap and target read
 * the PendingIntent behind a notification and check the flags and extra that every tap must carry.
 * The tests cover plain messages, links to the app's own store page with and without a picture
 * payload, links elsewhere, and the case where the user has switched pushes off.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.android.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvirio.creativedesigns.NotificationActivity;
import com.jalvirio.creativedesigns.StartActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase
{
    /**
     * Store link naming the app's own package; the tests expect the service to handle it
     * differently from any other link.
     */
    private static final String OWN_LINK = "https://play.google.com/store/apps/details?id=hd.fashion.nameonpics.nameart";

    private static ShadowNotificationManager notifications()
    {
        // Robolectric shadow of the notification manager, which can look up a posted notification
        // by its id.
        return shadowOf(context().getSystemService(NotificationManager.class));
    }

    /** Delivers a data message to the service and returns notification 100 once it is posted. */
    private static Notification push(String appUrl, String iconUrl)
    {
        deliver(appUrl, iconUrl);
        // Waits up to 10000 ms and then reads again; if nothing was posted by then the result is
        // null and the caller's assertions fail.
        waitFor(() -> notifications().getNotification(100) != null, 10000);
        return notifications().getNotification(100);
    }

    private static void deliver(String appUrl, String iconUrl)
    {
        // Clears earlier notifications first so the wait in push cannot be satisfied by the
        // previous push's notification with the same id.
        context().getSystemService(NotificationManager.class).cancelAll();
        Bundle data = new Bundle();
        data.putString("title", "Title");
        data.putString("message", "Message");
        // Without an app link neither link key is sent; with one, icon_url is always sent, even
        // when it is empty.
        if (appUrl != null)
        {
            data.putString("app_url", appUrl);
            data.putString("icon_url", iconUrl);
        }
        // Calls onMessageReceived directly on a new service instance, so no messaging backend is
        // involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static Intent tap(Notification notification)
    {
        // getSavedIntent returns the Intent stored in the notification's PendingIntent, which is
        // what a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Flags are compared exactly, so any additional flag on the tap intent fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("notify_open", intent.getStringExtra("notify_open"));
        return intent;
    }

    private static String target(Notification notification)
    {
        return tap(notification).getComponent().getClassName();
    }

    private static boolean hasPicture(Notification notification)
    {
        // A picture-style notification records its style class name under EXTRA_TEMPLATE; any
        // other style, or none, gives false.
        return Notification.BigPictureStyle.class.getName().equals(notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void plainMessageOpensTheAppUnlessPushIsOff()
    {
        Notification plain = push(null, null);
        assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StartActivity.class.getName(), target(plain));
        // An own link with an empty icon still opens the start screen.
        assertEquals(StartActivity.class.getName(), target(push(OWN_LINK, "")));

        // turnPushOff is shared with SplashTest and works through the settings dialog of a started
        // app.
        SplashTest.turnPushOff(startApp());
        // deliver is used instead of push so the check does not spend ten seconds waiting for a
        // notification that should never appear; idling 100 ms lets any posting run first.
        deliver(null, null);
        idle(100);
        assertNull(notifications().getNotification(100));
    }

    @Test
    public void ownLinkWithAPictureOpensItsDetailsOtherwiseTheApp()
    {
        // A JSON icon_url carrying a picture id sends the tap to the picture screen, with the JSON
        // passed along as picture_data.
        Notification picture = push(OWN_LINK, "{\"id\":\"3\",\"name\":\"river\",\"hash\":\"h003\"}");
        assertTrue(hasPicture(picture));
        assertEquals(WallpaperActivity.class.getName(), target(picture));
        assertTrue(tap(picture).getStringExtra("picture_data").contains("\"id\":\"3\""));

        // A plain image URL, or JSON with story_id and image, still shows a picture but opens the
        // start screen.
        Notification icon = push(OWN_LINK, server.getBaseUrl() + "files/icons/1.png");
        assertTrue(hasPicture(icon));
        assertEquals(StartActivity.class.getName(), target(icon));
        Notification status = push(OWN_LINK, "{\"story_id\":\"7\",\"image\":\"" + server.getBaseUrl() + "files/status/7.jpg\"}");
        assertTrue(hasPicture(status));
        assertEquals(StartActivity.class.getName(), target(status));
    }

    /** Two pushes in a row: each tap carries its own push's link. */
    @Test
    public void otherLinksOpenTheLinkThroughNotificationActivity()
    {
        // One store link for another package and one plain web link; neither may open the app's
        // own screens.
        String[] links = {"https://play.google.com/store/apps/details?id=com.example.other", "https://example.com/page"};
        for (String link : links)
        {
            Intent intent = tap(push(link, ""));
            assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(link, intent.getStringExtra("app_url"));
            // Runs the tap's activity with the tap intent to check that it opens the link in a
            // viewer and finishes itself.
            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
            assertTrue(activity.isFinishing());
        }
    }
}
