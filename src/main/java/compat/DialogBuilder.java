/*
 * Collects dialog settings in the public params object and turns them into a platform AlertDialog
 * on create. Callers fill params directly, except the message, which has a setter.
 */
package compat;

import android.app.AlertDialog;
import android.content.Context;

// Builds a platform AlertDialog from params
public class DialogBuilder {
    public final DialogParams params = new DialogParams();
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setMessage(CharSequence message) {
        params.message = message;
    }

    /**
     * Each call builds a new dialog from params' current values. cancelable defaults to false, so
     * back does not cancel an unset dialog.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setCancelable(params.cancelable)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .create();
    }
}
