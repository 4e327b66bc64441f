package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.jalvirio.creativedesigns.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hd.fashion.nameonpics.nameart.api.RequestBuilder;
import hd.fashion.nameonpics.nameart.server.ContentServer;
import hd.fashion.nameonpics.nameart.utils.AppUtils;

/** Base of the app's tests: the stand-in content server runs, and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        if (server == null)
        {
            server = ContentServer.start(0);
        }
    }

    @Before
    public void pointAtServer()
    {
        RequestBuilder.setBaseUrl(server.getBaseUrl());
        server.clearEdits();
        if (Boolean.getBoolean("app.log"))
        {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** FileProvider keeps the roots of the first test's storage; each test has its own. */
    @Before
    public void forgetFileProviderRoots()
    {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void releaseImageLoader()
    {
        // The loader is a singleton that outlives each test's application.
        ImageLoader.getInstance().destroy();
    }

    protected static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app's main menu, as the start screen does, and waits until it has stored the server's app data. */
    protected static SplashActivity startApp()
    {
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class, new Intent(context(), SplashActivity.class)).setup().get();
        assertTrue(waitFor(() -> !AppUtils.getPrefString(context(), "meta_data", "").isEmpty(), 10000));
        return menu;
    }

    /** The server lists these categories (a JSON array) under the field of its meta data and asks for no caching; the app starts again and takes them in. */
    protected static void startAppWithCategories(String field, String categories)
    {
        server.edit("app_data.json", data ->
        {
            data.getAsJsonObject("meta_data").add(field, JsonParser.parseString(categories));
            data.addProperty("last_update_data_interval", 0);
        });
        String before = AppUtils.getPrefString(context(), "meta_data", "");
        startApp();
        assertTrue(waitFor(() -> !AppUtils.getPrefString(context(), "meta_data", "").equals(before), 10000));
    }

    /** Taps a button and returns the start that it asked for. */
    protected static IntentForResult tap(Activity activity, int buttonId, Class<?> screen, int requestCode)
    {
        activity.findViewById(buttonId).performClick();
        idle(100);
        IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), start.intent.getComponent().getClassName());
        assertEquals(requestCode, start.requestCode);
        return start;
    }

    protected static void offline()
    {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMillis)
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end)
        {
            idle(20);
            if (condition.getAsBoolean())
            {
                return true;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
