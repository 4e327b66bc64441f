/*
 * Names the dialog button a click came from; CustomDialog sends POSITIVE or NEGATIVE.
 */
package hd.fashion.nameonpics.nameart.dialog;

public enum DialogAction
{
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
