package com.dratevex.mobile.android.Managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.dratevex.mobile.android.R;

public class NotificationManager
{
    public static void showNotification(final String notification)
    {
        // Uses the localized OK text, which is an empty string when there is no activity.
        showNotification(notification, getOkText());
    }

    public static void showNotification(final String notification, final String positiveButtonText)
    {
        // Defaults the OK action to dismissing the dialog.
        showNotification(notification, positiveButtonText, getDismissListener());
    }

    public static void showNotification(final String notification, final String positiveButtonText,
                                        final DialogInterface.OnClickListener onClickOkDialogListener)
    {
        // An empty negative text means no negative button is added, and the dialog is cancelable.
        showNotification(notification, positiveButtonText, "", onClickOkDialogListener, null, true);
    }

    public static void showNotification(final String notification, final String positiveButtonText, final String negativeButtonText,
                                        final DialogInterface.OnClickListener positiveClickListener,
                                        final DialogInterface.OnClickListener negativeClickListener, final boolean shouldBeCancelable)
    {
        // Passes no cancel listener.
        showNotification(notification, positiveButtonText, negativeButtonText, positiveClickListener, negativeClickListener, shouldBeCancelable, null);
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from any thread. Nothing is shown if
     * there is no activity either when it is called or when the Runnable runs. negativeButtonText
     * must not be null, because isEmpty is called on it.
     */
    public static void showNotification(final String notification, final String positiveButtonText, final String negativeButtonText,
                                        final DialogInterface.OnClickListener positiveClickListener,
                                        final DialogInterface.OnClickListener negativeClickListener, final boolean shouldBeCancelable,
                                        final DialogInterface.OnCancelListener cancelListener)
    {
        final FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The activity is fetched again because it may have changed or gone away
                    // between posting and running.
                    final FragmentActivity activity = ContextManager.getFragmentActivity();

                    if (activity != null)
                    {
                        final Resources resources = activity.getResources();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(notification);
                        builder.setPositiveButton(positiveButtonText, positiveClickListener);

                        if (!negativeButtonText.isEmpty())
                        {
                            builder.setNegativeButton(negativeButtonText, negativeClickListener);
                        }

                        builder.setCancelable(shouldBeCancelable);

                        if (cancelListener != null)
                        {
                            builder.setOnCancelListener(cancelListener);
                        }

                        final AlertDialog alertDialog = builder.create();
                        // The message and button views are looked up after show, when the dialog's
                        // content views exist.
                        alertDialog.show();

                        final TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                        final Button buttonPositive = (Button) alertDialog.findViewById(android.R.id.button1);
                        final Button buttonNegative = (Button) alertDialog.findViewById(android.R.id.button2);

                        // The adjust methods skip null views, so a missing message or button is
                        // not an error.
                        adjustTextFont(textView, resources);
                        adjustButtonFont(buttonPositive, resources);
                        adjustButtonFont(buttonNegative, resources);
                    }
                }
            });
        }
    }

    /**
     * Returns the localized OK text, or an empty string when there is no activity.
     */
    public static String getOkText()
    {
        String buttonOkText = "";
        final FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null)
        {
            buttonOkText = activity.getResources().getString(R.string.button_ok);
        }

        return buttonOkText;
    }

    public static DialogInterface.OnClickListener getDismissListener()
    {
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Dismiss closes the dialog without firing its OnCancelListener.
                dialog.dismiss();
            }
        };
        return dismissListener;
    }

    public static DialogInterface.OnClickListener getCancelListener()
    {
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Unlike the dismiss listener, cancel also fires the dialog's OnCancelListener
                // before closing it.
                dialog.cancel();
            }
        };
        return cancelListener;
    }

    private static void adjustTextFont(final TextView textView, final Resources resources)
    {
        if (textView != null)
        {
            // getDimensionPixelSize already converts to pixels, so the size is set in PX units to
            // keep it from being scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.default_text_size));
            textView.setTextColor(resources.getColor(R.color.dratevex_black));
        }
    }

    private static void adjustButtonFont(final Button button, final Resources resources)
    {
        if (button != null)
        {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.default_text_size));
        }
    }
}
