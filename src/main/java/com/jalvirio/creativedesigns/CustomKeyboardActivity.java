/*
 * Lets the user edit a piece of text with either the system soft keyboard or an in-app key layout,
 * then returns the text to the caller. onCreate loads the "editor_text_arg" extra into the
 * EditText with the cursor at the end and wires the language, paste, done and back buttons. The
 * chosen layout index lives in switchLangIndex and in the SWITCH_LANG_SELECTED_POSITION
 * preference, and updateKeyboard applies it: index 0 uses the system input, while 1 to 6 load a
 * Keyboard XML into the CustomKeyboardView and attach a KeyboardActionHandler that writes into the
 * EditText. Done returns the text under "status_text" with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package com.jalvirio.creativedesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.customkeyboard.CustomKeyboardView;
import com.android.customkeyboard.KeyboardUtils;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.ClipboardUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;

public class CustomKeyboardActivity extends LocalBaseActivity {

    /**
     * Layout most recently built by updateKeyboard; in the unsupported-script branches it is
     * rebuilt but never shown.
     */
    public Keyboard keyboard;
    private EditText editText;
    private CustomKeyboardView keyboardView;
    /**
     * Used only as the log tag.
     */
    private String className = getClass().getSimpleName();
    /**
     * Stays empty unless the launching intent carries "editor_text_arg".
     */
    private String initialText = "";

    /**
     * Single-choice dialog over R.array.switchLangArr, preselected at switchLangIndex. Picking an
     * item applies it at once through onLanguageSelected; Apply only dismisses. Any exception is
     * printed, and the dialog may then not appear.
     */
    public void showLanguageDialog() {
        try {
            CustomDialog.CustomDialogBuilder builder;
            builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.title(R.string.select_dictionary);
            builder.titleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            builder.positiveText(R.string.button_apply);
            builder.positiveColor(ContextCompat.getColor(getActivity(), R.color.clr_button_positive));
            builder.items(R.array.switchLangArr);
            builder.itemsCallbackSingleChoice(switchLangIndex, (dialog, view, which, text) -> onLanguageSelected(dialog, view, which, text));
            builder.onPositive((dialog, which) -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(e);
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the choice in both the field and the preference before updateKeyboard runs, so later
     * launches skip the first-run dialog in onCreate.
     */
    private boolean onLanguageSelected(CustomDialog dialog, View itemView, int which, CharSequence text) {
        switchLangIndex = which;
        AppUtils.setPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, switchLangIndex);
        updateKeyboard();
        return false;
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The save is run through the base class's runAction rather than called directly.
                runAction(() -> saveAndFinish(), 2);
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        // Reads the EditText text at click time and hands it back under "status_text" before
        // closing.
        private void saveAndFinish() {
            String text = editText.getText().toString();
            Logger.d(className, "YouEditTextValue::" + editText.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("status_text", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener pasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ClipboardUtils clipboardUtils = new ClipboardUtils();
                String text = clipboardUtils.getClipboardText(getActivity());
                // A null or empty clipboard leaves the text untouched.
                if (text == null || text.length() == 0) {
                    return;
                }
                // Pasted text always goes at the end, whatever the cursor position, and the cursor
                // is then moved after it.
                editText.append(text);
                int pos = editText.length();
                Selection.setSelection(editText.getText(), pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    View.OnClickListener languageSettingClickListener = (View view) -> onLanguageSettingClicked(view);

    private void onLanguageSettingClicked(View view) {
        showLanguageDialog();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Uses editText's window token, so editText must already be assigned.
     */
    public void hideSoftInput(Activity act) {
        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);

        attachActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Each level is checked so that a missing intent or missing extras leave initialText as
        // "".
        if (getIntent() != null &&
                getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("editor_text_arg")) {
            initialText = getIntent().getExtras().getString("editor_text_arg");
        }

        editText = findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getTypeface(getActivity()));
        keyboardView = findViewById(R.id.keyboardView);

        try {
            editText.setText(initialText);

            // The cursor starts at the end of the initial text; for "abc" the selection is set to
            // 3.
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a finger is down, the parent is asked not to intercept, so drags scroll the
        // EditText instead of an enclosing scroller; ACTION_UP releases that. Returning false
        // leaves normal EditText handling in place. updateKeyboard replaces this listener once a
        // layout is applied.
        editText.setOnTouchListener((view, event) -> {
            int id = view.getId();
            if (id == R.id.meditText) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        ImageView imgLanSet = findViewById(R.id.img_language_setting);
        ImageView imgPaste = findViewById(R.id.img_paste_clip_board);
        ImageView imgDone = findViewById(R.id.img_text_done);
        imgLanSet.setOnClickListener(languageSettingClickListener);
        imgPaste.setOnClickListener(pasteClickListener);
        imgDone.setOnClickListener(doneClickListener);

        Logger.d(className, "SWITCH_LANG_SELECTED_POSITION::" + AppUtils.getPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, 99));
        // 99 is the default returned when the preference was never written, so it marks a first
        // launch and the dialog is shown instead of applying a layout.
        if (AppUtils.getPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, 99) == 99) {
            showLanguageDialog();
        } else {
            // The stored value exists here, so the default 0 is not used.
            switchLangIndex = AppUtils.getPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, 0);
            updateKeyboard();
        }
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> onBackClicked(view));

        completeSetup();
        setActiveState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The custom keyboard is hidden on every resume. It comes back on the next EditText touch,
        // because onEditTextTouch calls updateKeyboard, which slides it in since it is GONE.
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super finishes the activity so the caller receives it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 0 selects the system keyboard; 1 to 6 each select one custom layout in updateKeyboard.
     */
    int switchLangIndex = 0;

    /**
     * Rebuilds the first page of the chosen layout on every call, so any touch on the EditText
     * returns a user on a second page to page one. For the two layouts guarded by isTextSupported,
     * a device that cannot render the sample text gets an alert, and the index is reset to 0 and
     * persisted.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void updateKeyboard() {
        keyboardView.setPreviewEnabled(false);
        if (switchLangIndex != 0) {
            hideSoftInput(getActivity());
            if (switchLangIndex == 1) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (switchLangIndex == 2) {
                // The layout is used only if the device can render this sample string.
                if (KeyboardUtils.isTextSupported(getActivity(), "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0")) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_guj1);
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardUtils.showAlert(getActivity(), getResources().getString(
                            R.string.app_name), "Gujarati keyboard is not supported by your device");

                    // The reset is persisted so the next launch does not try the same layout
                    // again.
                    switchLangIndex = 0;
                    AppUtils.setPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, switchLangIndex);

                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                }
            } else if (switchLangIndex == 3) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_mar1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (switchLangIndex == 4) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_knd1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (switchLangIndex == 5) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_tam1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (switchLangIndex == 6) {
                if (KeyboardUtils.isTextSupported(getActivity(), "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 \u0a26\u0a47")) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_punj1);
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardUtils.showAlert(getActivity(), getResources().getString(
                            R.string.app_name), "Punjabi keyboard is not supported by your device");
                    switchLangIndex = 0;
                    AppUtils.setPrefInt(getActivity(), RequestCodes.SWITCH_LANG_SELECTED_POSITION, switchLangIndex);

                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                }
            }

            // A fresh handler replaces the previous one on each call.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getActivity(), editText, keyboardView));
            editText.setOnTouchListener((view, e) -> onEditTextTouch(view, e));

        } else {
            // Index 0 hides the custom view, raises the system keyboard and removes the touch
            // listener so the EditText handles touches itself.
            keyboardView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            editText.setOnTouchListener(null);
        }
    }

    /**
     * Consumes every touch by returning true, so the EditText's own handling, including raising
     * the system keyboard, never runs. updateKeyboard is called for each event, down and move
     * included.
     */
    private boolean onEditTextTouch(View view, MotionEvent e) {
        updateKeyboard();
        // Only the finger lift moves the cursor, to the character under the touch.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = ((EditText) view).getLayout();
            // The touch is taken into the text layout's own coordinates: less the padding, plus
            // the scroll.
            float x = e.getX() - editText.getTotalPaddingLeft() + editText.getScrollX();
            // The vertical position picks the line and the horizontal one the offset within it.
            // For example, a touch at x 116 with total left padding 16 and scrollX 0 gives x 100
            // in layout coordinates.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (e.getY() - editText.getTotalPaddingTop() + editText.getScrollY())), x);
            editText.setSelection(offset);

            // Cursor visibility is turned on explicitly because the EditText no longer handles
            // touches itself.
            editText.setCursorVisible(true);
        }

        return true;
    }

    /**
     * Animates only from GONE, so the repeated updateKeyboard calls while typing do not replay the
     * slide.
     */
    private void showKeyboardWithAnimation() {
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_bottom);
            keyboardView.animateShow(animation);
        }
    }

    /**
     * Receives keys from the custom keyboard view. Codes -106 to -117 swap the displayed layout
     * page, enter and delete become key events, and onText inserts at the cursor.
     */
    private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
        private Activity activity;
        CustomKeyboardView keyboardView;
        EditText editText;

        KeyboardActionHandler(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            switch (primaryCode) {
                // Each of these codes loads one layout into the view only; switchLangIndex is
                // unchanged, so the next updateKeyboard call restores that index's first page.
                case -115:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
                    break;

                case -114:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
                    break;

                case -113:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
                    break;

                case -112:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
                    break;

                case -111:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
                    break;
                case -110:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
                    break;

                case -109:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
                    break;
                case -108:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
                    break;

                case -107:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
                    break;
                case -106:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
                    break;

                case -117:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
                    break;
                case -116:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
                    break;
                // Enter and delete are forwarded to the activity as real key events
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DEL:
                    // Only an ACTION_DOWN event is built, flagged as coming from a soft keyboard
                    // and keeping touch mode. The activity's dispatchKeyEvent delivers it to the
                    // focused EditText, which applies the newline or deletion.
                    long eventTime = System.currentTimeMillis();
                    KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);

                    break;
                // Any other code is ignored here.
                default:
                    break;
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onText(CharSequence text) {
            int start = editText.getSelectionEnd();
            String first = editText.getText().toString().substring(0, start);
            String second = editText.getText().toString().substring(start);
            editText.setText(first + text + second);

            //Handle insert index
            int index = start + text.length();
            editText.setSelection(index);
        }

        /**
         * Presses, releases and swipes have no effect.
         */
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }
}
