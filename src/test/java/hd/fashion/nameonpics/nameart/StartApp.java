/*
 * Runs the app as a demo without asserting anything: it moves the content server to its default
 * port, launches the start screen with a launcher intent, follows where that screen forwards, and
 * for each screen prints its visible text and writes a screenshot. show does the printing and
 * drawing, and print walks the view tree. Native graphics mode makes the drawn pixels real rather
 * than blank.
 */
package hd.fashion.nameonpics.nameart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirio.creativedesigns.SplashActivity;
import com.jalvirio.creativedesigns.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hd.fashion.nameonpics.nameart.server.ContentServer;

/**
 * The README's start command: starts the content server on the app's setting, launches StartActivity
 * as the launcher would, follows it to the main menu, prints each screen and writes target/screens/*.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        // Replaces the per-test server with one on DEFAULT_PORT, then calls pointAtServer for the
        // new server.
        server.stop();
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        pointAtServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(context(), StartActivity.class.getName());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        show(start.get());
        // Idles 3000 ms so the start screen can forward to its next screen before the started
        // intent is read.
        idle(3000);
        Intent forward = shadowOf(start.get()).getNextStartedActivity();
        System.out.println("StartActivity forwarded to " + forward.getComponent().getClassName());
        // Builds the forwarded screen from the very intent that was started.
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class, forward).setup().get();
        ViewGroup sponsors = menu.findViewById(R.id.list_more_apps);
        // Waits for the last sponsor icon to hold a bitmap so the screenshot shows loaded icons;
        // the result is ignored, so a timeout still produces a screenshot.
        waitFor(() -> sponsors.getChildCount() > 0 && ((ImageView) sponsors.getChildAt(sponsors.getChildCount() - 1)
                .findViewById(R.id.img_sponsor_apps)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) sponsors.getChildAt(sponsors.getChildCount() - 1)
                .findViewById(R.id.img_sponsor_apps)).getDrawable()).getBitmap() != null, 10000);
        show(menu);
    }

    private static void show(Activity activity) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root, "  ");
        // Sized to the laid-out decor view; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple class name, so each run overwrites the previous file.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void print(View view, String indent)
    {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Text views print their text; other views print only when they have a content
        // description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        else if (view.getContentDescription() != null)
        {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Children get the same indent, so the printed tree is flat below the screen
                // heading.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
