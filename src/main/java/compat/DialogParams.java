/*
 * Mutable holder of an AlertDialog's title, message, cancel flag and two buttons, read by
 * DialogBuilder.create.
 */
package compat;

import android.content.DialogInterface;

public class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public boolean cancelable;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
}
