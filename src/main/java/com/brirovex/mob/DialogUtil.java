package com.brirovex.mob;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds the app's two-button question dialogs.
 */
public class DialogUtil {

    /**
     * Shows a dialog whose negative button carries negativeText and negativeListener, and whose
     * positive button carries positiveText and positiveListener.
     */
    public static void setPopUp(Context context, String title, String message,
                                String negativeText, String positiveText,
                                DialogInterface.OnClickListener negativeListener,
                                DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }
}
