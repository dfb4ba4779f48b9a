/*
 * Shows an error message in a dialog with a single OK button. Pressing OK either finishes the
 * current activity or just cancels the dialog, depending on whether the error is critical.
 */
package com.dratevex.mobile.android.Managers;

import android.content.DialogInterface;

public class ErrorHandlingManager
{
    public static void showAlertDialog(String errorMessage, final boolean isCritical)
    {
        final DialogInterface.OnClickListener onClickCloseDialogListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (isCritical)
                {
                    // Close current activity
                    ContextManager.getFragmentActivity().finish();
                }
                else
                {
                    // Just close dialog
                    dialog.cancel();
                }
            };
        };
        String buttonText = NotificationManager.getOkText();
        // The empty negative text means no second button, and passing false makes the dialog
        // non-cancelable, so OK is the only way to close it.
        NotificationManager.showNotification(errorMessage, buttonText, "", onClickCloseDialogListener, null, false);
    }
}
