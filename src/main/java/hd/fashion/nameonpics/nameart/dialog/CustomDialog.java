/*
 * Wraps a platform AlertDialog behind a builder with separate title, content, button, list and
 * colour setters. CustomDialogBuilder only records settings; build turns them into one
 * AlertDialog, wiring button clicks and list item clicks to callbacks that receive the
 * CustomDialog wrapper rather than the platform dialog. Button text colours cannot be set until
 * the buttons exist, so the wrapper keeps them and applies them in show. The private constructor
 * leaves build as the only way to obtain an instance.
 */
package hd.fashion.nameonpics.nameart.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class CustomDialog
{
    /**
     * Assigned only in build, so every instance has a dialog before show or dismiss can run.
     */
    private AlertDialog dialog;
    /**
     * Zero means keep the theme's colour, since tintButton skips it; fully transparent black
     * therefore cannot be chosen.
     */
    private int positiveColor;
    private int negativeColor;

    private CustomDialog()
    {
    }

    public void show()
    {
        dialog.show();
        // Tinting comes after show because the dialog creates its buttons only then; getButton
        // returns null for a button that was never configured, which tintButton ignores.
        tintButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveColor);
        tintButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeColor);
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    private static void tintButton(Button button, int color)
    {
        if (button != null && color != 0)
        {
            button.setTextColor(color);
        }
    }

    public interface SingleButtonCallback
    {
        void onClick(CustomDialog dialog, DialogAction which);
    }

    public interface ListCallback
    {
        void onSelection(CustomDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Used for a radio-button list; build gives it priority over ListCallback when both are set.
     */
    public interface ListCallbackSingleChoice
    {
        boolean onSelection(CustomDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Each setter stores one value and returns this for chaining; nothing touches a dialog until
     * build.
     */
    public static class CustomDialogBuilder
    {
        private final Context context;
        private CharSequence title;
        private int titleColor;
        private CharSequence content;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private int positiveColor;
        private CharSequence negativeText;
        private int negativeColor;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private CharSequence[] items;
        private ListCallback listCallback;
        /**
         * -1 leaves no radio button checked when the single-choice list opens.
         */
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;

        public CustomDialogBuilder(Context context)
        {
            this.context = context;
        }

        /**
         * getText keeps any styling in the string resource, unlike getString.
         */
        public CustomDialogBuilder title(int titleRes)
        {
            return title(context.getText(titleRes));
        }

        public CustomDialogBuilder title(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder titleColor(int color)
        {
            this.titleColor = color;
            return this;
        }

        public CustomDialogBuilder content(int contentRes)
        {
            return content(context.getText(contentRes));
        }

        public CustomDialogBuilder content(CharSequence content)
        {
            this.content = content;
            return this;
        }

        public CustomDialogBuilder cancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder positiveText(int textRes)
        {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public CustomDialogBuilder positiveColor(int color)
        {
            this.positiveColor = color;
            return this;
        }

        public CustomDialogBuilder negativeText(int textRes)
        {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public CustomDialogBuilder negativeColor(int color)
        {
            this.negativeColor = color;
            return this;
        }

        public CustomDialogBuilder onPositive(SingleButtonCallback callback)
        {
            this.onPositive = callback;
            return this;
        }

        public CustomDialogBuilder onNegative(SingleButtonCallback callback)
        {
            this.onNegative = callback;
            return this;
        }

        /**
         * Replaces any earlier items; text arrays keep their styling.
         */
        public CustomDialogBuilder items(int arrayRes)
        {
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public CustomDialogBuilder itemsCallback(ListCallback callback)
        {
            this.listCallback = callback;
            return this;
        }

        public CustomDialogBuilder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback)
        {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        /**
         * Only the parts that were set reach the AlertDialog: no title, message, list or button is
         * added for a null value.
         */
        public CustomDialog build()
        {
            final CustomDialog customDialog = new CustomDialog();
            customDialog.positiveColor = positiveColor;
            customDialog.negativeColor = negativeColor;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null)
            {
                SpannableString styledTitle = new SpannableString(title);
                // The colour span covers the whole title; with colour 0 the theme colour stays.
                if (titleColor != 0)
                {
                    styledTitle.setSpan(new ForegroundColorSpan(titleColor), 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.setTitle(styledTitle);
            }
            if (content != null)
            {
                builder.setMessage(content);
            }
            if (items != null)
            {
                if (singleChoiceCallback != null)
                {
                    // Null listeners here: item clicks go to the list listener installed after
                    // create, which can hand over the wrapper.
                    builder.setSingleChoiceItems(items, selectedIndex, null);
                }
                else
                {
                    builder.setItems(items, null);
                }
            }
            if (positiveText != null)
            {
                // The lambda reads onPositive from the builder at click time, so a callback set
                // after build is still used; the platform dialog dismisses itself after a button
                // click.
                builder.setPositiveButton(positiveText, (d, w) -> {
                    if (onPositive != null)
                    {
                        onPositive.onClick(customDialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null)
            {
                builder.setNegativeButton(negativeText, (d, w) -> {
                    if (onNegative != null)
                    {
                        onNegative.onClick(customDialog, DialogAction.NEGATIVE);
                    }
                });
            }
            builder.setCancelable(cancelable);
            // Created here rather than at show, so the list view exists for the listener below.
            customDialog.dialog = builder.create();

            if (items != null && customDialog.dialog.getListView() != null)
            {
                // Passes the clicked position and its text from items; a single-choice callback
                // wins over a plain one, and with neither set the click calls nothing here.
                customDialog.dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                    if (singleChoiceCallback != null)
                    {
                        singleChoiceCallback.onSelection(customDialog, view, position, items[position]);
                    }
                    else if (listCallback != null)
                    {
                        listCallback.onSelection(customDialog, view, position, items[position]);
                    }
                });
            }
            return customDialog;
        }
    }
}
