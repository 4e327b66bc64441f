/*
 * Exercises the text entry screen: text in and out through extras, pasting, back, and the language
 * dialog. The dialog chooses between the app's own on-screen keyboard and the system one. The
 * chosen index is kept in a preference, and later openings with a stored choice skip the dialog.
 * press finds a key by its label and sends a down/up pair to the key's centre, tapAt does the same
 * at a text offset, and both idle briefly so the screen's handlers run before assertions.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.customkeyboard.CustomKeyboardView;
import com.jalvirio.creativedesigns.CustomKeyboardActivity;
import com.jalvirio.creativedesigns.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class CustomKeyboardTest extends AppTestBase
{
    private static CustomKeyboardActivity keyboard(String text)
    {
        Intent intent = new Intent(context(), CustomKeyboardActivity.class);
        // A null text leaves the editor_text_arg extra out, for the case of no starting text.
        if (text != null)
        {
            intent.putExtra("editor_text_arg", text);
        }
        return open(intent);
    }

    private static CustomKeyboardActivity open(Intent intent)
    {
        CustomKeyboardActivity activity = Robolectric.buildActivity(CustomKeyboardActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Opens the keyboard screen from the editor's Text button, as the app does. */
    private static CustomKeyboardActivity fromEditor()
    {
        Intent open = new Intent(context(), DashboardActivity.class).putExtra("status_text", "Hi");
        DashboardActivity editor = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        // The editor is given status_text and its lay_add_text button is pressed. The intent it
        // records is the one the keyboard screen is opened with.
        editor.findViewById(R.id.lay_add_text).performClick();
        idle(100);
        return open(shadowOf(editor).getNextStartedActivityForResult().intent);
    }

    private static int language()
    {
        // 99 is only the fallback passed to getPrefInt, which sets it apart from the indexes 0 to
        // 6 the dialog can store.
        return AppUtils.getPrefInt(context(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, 99);
    }

    private static void pickLanguage(int index)
    {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Idles before the click so the list has laid out the children that getChildAt reads.
        idle(100);
        list.performItemClick(list.getChildAt(index), index, index);
        idle(100);
    }

    private static void press(CustomKeyboardView view, String label)
    {
        for (Keyboard.Key key : view.getKeyboard().getKeys())
        {
            // String.valueOf turns a null label into "null", so keys without a text label do not
            // match.
            if (label.equals(String.valueOf(key.label)))
            {
                // Touches the key's centre: x + width/2 and y + height/2.
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                idle(50);
                return;
            }
        }
        // The current layout has no key with that label.
        throw new AssertionError("no key " + label);
    }

    @Test
    public void editsTheGivenTextPastesAndReturnsItOnDone()
    {
        CustomKeyboardActivity activity = keyboard("Hello");
        // Index 0 leaves the app keyboard hidden, so only the field itself is used.
        pickLanguage(0);
        EditText edit = activity.findViewById(R.id.meditText);
        assertEquals("Hello", edit.getText().toString());
        // The given text arrives with the cursor at its end, offset 5.
        assertEquals(5, edit.getSelectionEnd());

        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", " there"));
        // The cursor is set to 0 before pasting, yet the clip lands at the end and the cursor ends
        // at 11, the length of "Hello there".
        edit.setSelection(0);
        activity.findViewById(R.id.img_paste_clip_board).performClick();
        assertEquals("Hello there", edit.getText().toString());
        assertEquals(11, edit.getSelectionEnd());

        activity.findViewById(R.id.img_text_done).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hello there", shadowOf(activity).getResultIntent().getStringExtra("status_text"));
    }

    @Test
    public void backReturnsCancelled()
    {
        CustomKeyboardActivity activity = keyboard(null);
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void firstLaunchAsksForALanguageAndAnIndicKeyboardTypes()
    {
        CustomKeyboardActivity activity = fromEditor();
        // The first opening from the editor shows a dialog of 7 entries. Picking index 1 stores 1
        // and shows the app keyboard.
        assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pickLanguage(1);
        assertEquals(1, language());
        CustomKeyboardView view = activity.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, view.getVisibility());
        EditText edit = activity.findViewById(R.id.meditText);
        press(view, "\u0915");
        press(view, "\u0916");
        assertEquals("\u0915\u0916", edit.getText().toString());
        // Del removes the last character, and Enter inserts a newline.
        press(view, "Del");
        assertEquals("\u0915", edit.getText().toString());
        press(view, "Enter");
        // The two-character key adds no text of its own, as the final value shows: a newline, then
        // the one character from the next key.
        press(view, "\u0905\u0906");
        press(view, "\u0905");
        assertEquals("\u0915\n\u0905", edit.getText().toString());

        // Choosing index 0 afterwards stores 0 and hides the app keyboard again.
        pickLanguage(0);
        assertEquals(0, language());
        assertEquals(View.GONE, view.getVisibility());
    }

    /** With a keyboard of the app's, a tap in the text, or at the end of a later, shorter line, puts the cursor where it lands. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapInTheTextPutsTheCursorWhereItLands()
    {
        // Offset 3 lies inside "little". Offset 9 is the end of the shorter second line: 7
        // characters for "little\n", plus 2 for "it".
        CustomKeyboardActivity activity = keyboard("little\nit");
        pickLanguage(1);
        EditText edit = activity.findViewById(R.id.meditText);
        // Native graphics supplies real text measurement for the layout positions that tapAt uses.
        tapAt(edit, 3);
        assertEquals(3, edit.getSelectionEnd());
        tapAt(edit, 9);
        assertEquals(9, edit.getSelectionEnd());
    }

    /** Touches the field where the text layout puts the given offset. */
    private static void tapAt(EditText edit, int offset)
    {
        // Needs a laid-out field, because getLayout is null before layout.
        Layout layout = edit.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the left padding plus the offset's position along its line, and y is the top
        // padding plus the middle of that line.
        float x = edit.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = edit.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    @Test
    public void storedLanguageShowsItsKeyboardWhenTheFieldIsTouched()
    {
        keyboard("");
        pickLanguage(4);
        // The first opening stores index 4. The dialog count is then kept, so a second opening
        // that shows no new dialog leaves it unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        CustomKeyboardActivity activity = keyboard("");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        CustomKeyboardView view = activity.findViewById(R.id.keyboardView);
        // The app keyboard stays hidden until the field gets a touch. Only ACTION_DOWN is sent
        // here.
        assertEquals(View.GONE, view.getVisibility());
        EditText edit = activity.findViewById(R.id.meditText);
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, view.getVisibility());
        press(view, "\u0c95");
        assertEquals("\u0c95", edit.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void scriptTheDeviceCannotShowAlertsAndFallsBackToTheSystemKeyboard()
    {
        CustomKeyboardActivity activity = keyboard("");
        // Under legacy graphics mode, choosing index 2 brings an alert saying the keyboard is
        // unsupported. It stores 0 and leaves the app keyboard hidden.
        pickLanguage(2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Gujarati keyboard is not supported by your device", message.getText().toString());
        assertEquals(0, language());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.keyboardView)).getVisibility());
    }
}
