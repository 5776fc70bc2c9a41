/*
 * Builds a two-button AlertDialog from resource ids and sends each button press to one of a
 * listener's two callbacks. The dialog is returned without being shown, so the caller decides when
 * to show it, as showRateDialog does.
 */
package com.common.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Told which button of a confirm dialog was pressed
     */
    public interface ConfirmListener {
        /**
         * Called from the positive button's click handler.
         */
        void onConfirm();

        /**
         * Called only from the negative button's click handler.
         */
        void onCancel();
    }

    /**
     * Create a Yes/No dialog; the caller shows it
     */
    public static Dialog createConfirmDialog(Context context, int iconId, int titleId, int yesId,
                                             int noId, int messageId, final ConfirmListener listener) {
        // The listener must not be null, since each button handler calls it directly when that
        // button is pressed.
        return new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(yesId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(noId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
