/*
 * Exercises the share screen that the editor opens after saving a picture. open runs the editor
 * with a status text, presses Save, captures the for-result intent the editor starts, records the
 * saved file path in the path field and starts the share screen with that same intent. Each test
 * then presses share buttons and checks the outgoing intent, the clipboard, the offline alert or
 * the result the screen finishes with. assertSharesTheFile compares a shared uri with path, so it
 * only works after open.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.jalvirio.creativedesigns.DashboardActivity;
import com.jalvirio.creativedesigns.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class ShareTest extends AppTestBase
{
    /**
     * Path of the picture saved by the latest open call; a second open replaces it.
     */
    private String path;

    /** Saves a status picture in the editor and opens the share screen that the Save starts. */
    private ShareActivity open()
    {
        Intent status = new Intent(context(), DashboardActivity.class).putExtra("status_text", "Hi");
        DashboardActivity editor = Robolectric.buildActivity(DashboardActivity.class, status).setup().get();
        // Lets the editor run its startup work for 1600 ms before Save is pressed.
        idle(1600);
        editor.findViewById(R.id.img_save).performClick();
        // Save is asynchronous, so this polls for up to 5000 ms for the started activity.
        assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null, 5000));
        // getNextStartedActivityForResult removes that entry, so later reads in this test see only
        // newer starts.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        path = intent.getStringExtra("image_uri");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView image = share.findViewById(R.id.shareImageView);
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
        // Comparing widths with the decoded file checks that the screen shows the saved picture
        // itself, not a placeholder.
        assertEquals(BitmapFactory.decodeFile(path).getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        return share;
    }

    private IntentForResult tap(Activity share, int button)
    {
        share.findViewById(button).performClick();
        // Every share target must be started for a result under the same request code; a button
        // that starts nothing leaves sent null and fails here.
        IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(RequestCodes.SHARE_REQUEST_CODE, sent.requestCode);
        return sent;
    }

    /** The shared uri goes through the app's FileProvider to the saved file. */
    private void assertSharesTheFile(Uri uri)
    {
        // providerFile maps the content uri back to a file so it can be compared with the saved
        // path.
        assertEquals(new File(path), CameraGalleryTest.providerFile(uri));
    }

    private static CharSequence clipboard()
    {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied; otherwise the text of the clip's first item.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
    }

    @Test
    public void sharedToWhatsAppThenHomeReturnsOk()
    {
        ShareActivity share = open();
        IntentForResult sent = tap(share, R.id.lay_share_whats_app);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // This target is pinned to one app's package and sends the file as a single stream with
        // the image/jpg type.
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals("image/jpg", sent.intent.getType());
        assertSharesTheFile(sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // This target leaves the clipboard empty, unlike the caption-carrying target in the next
        // test.
        assertNull(clipboard());
        // Hands the screen an OK result for the share before the delete button is pressed; the
        // screen then finishes with RESULT_OK.
        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
        share.findViewById(R.id.lay_img_delete).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void eachTargetGetsItsIntentAndTheCaption()
    {
        startApp();
        ShareActivity share = open();
        IntentForResult sent = tap(share, R.id.lay_share_insta);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.instagram.android", sent.intent.getPackage());
        // This target carries the caption both as extra text and on the clipboard.
        assertEquals("Check out this picture!", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Check out this picture!", clipboard().toString());

        sent = tap(share, R.id.lay_share_facebook);
        // This target uses the multiple-item send action, so the file is the first uri in a stream
        // list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.intent.getAction());
        assertEquals("com.facebook.katana", sent.intent.getPackage());
        assertSharesTheFile((Uri) sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        sent = tap(share, R.id.lay_share_more);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // The more button sets no package, leaving the choice of app to the system.
        assertNull(sent.intent.getPackage());
        assertSharesTheFile(sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        sent = tap(share, R.id.lay_set_background);
        // Set background hands the file over as intent data with the attach action rather than as
        // a stream extra.
        assertEquals(Intent.ACTION_ATTACH_DATA, sent.intent.getAction());
        assertEquals("image/jpg", sent.intent.getType());
        assertSharesTheFile(sent.intent.getData());
    }

    @Test
    public void offlineShareShowsTheConnectionAlert()
    {
        ShareActivity share = open();
        offline();
        share.findViewById(R.id.lay_share_more).performClick();
        // Offline, no share intent is started and an alert is shown instead.
        assertNull(shadowOf(share).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWithoutSharingAsksToSaveOrDiscard()
    {
        ShareActivity share = open();
        share.findViewById(R.id.img_back).performClick();
        // Confirming the prompt raised by the back button finishes with RESULT_OK.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // A second saved picture checks the system back key and the discarding answer, which
        // returns the saved path with RESULT_CANCELED.
        share = open();
        share.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
        assertEquals(path, shadowOf(share).getResultIntent().getStringExtra("image_uri"));
    }

    private static void answer(int button)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the latest dialog is the save-changes prompt before answering it, then idles
        // 10 ms so the click handler runs and closes it.
        assertEquals(context().getString(R.string.message_save_changes),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
    }
}
