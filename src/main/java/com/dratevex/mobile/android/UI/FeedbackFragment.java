/*
 * Lets a user send typed feedback from a button, or, for an interim user, shows a notification
 * whose OK action opens the settings tab instead. onCreateView must run first, because it inflates
 * the layout that sendFeedback later searches for the text field. Sending wraps the text in a
 * feedback transaction, passes it to PersistentManager, clears the field, hides keyboards and
 * shows a thank-you notification.
 */
package com.dratevex.mobile.android.UI;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.FeedbackTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;

/**
 * Fragment with feedback components.
 */
public class FeedbackFragment extends Fragment {
	/**
	 * Set in onCreateView and read by sendFeedback; it stays null until the view is created.
	 */
	private View fragmentView;

	// Feedback button on click. If user is interim show Alert.
	View.OnClickListener feedbackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (UserManager.getCurrentUser().isInterimCheck()) {
				Resources resources = getResources();
				// Keyboards are hidden on both branches, since sendFeedback does the same after
				// sending.
				KeyboardManager.hideAllKeyboards();

				final DialogInterface.OnClickListener onClickOkDialogListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK switches to the settings tab and then dismisses the dialog itself.
						TabManager.showSettingsTab();
						dialog.dismiss();
					}
				};

				final DialogInterface.OnClickListener onClickCloseDialogListener = NotificationManager
						.getCancelListener();
				String message = resources.getString(R.string.feedback_interim_text);
				String okText = NotificationManager.getOkText();
				String cancelText = resources.getString(R.string.button_cancel);
				NotificationManager.showNotification(message, okText, cancelText, onClickOkDialogListener,
						onClickCloseDialogListener, true);

			} else {
				sendFeedback();
			}
		}
	};

	/**
	 * Create all components of fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.feedback_layout, container, false);

		Button buttonFeedback = (Button) fragmentView.findViewById(R.id.buttonFeedback);
		// The listener is a field built with the fragment, so it already exists when the button is
		// wired here.
		buttonFeedback.setOnClickListener(feedbackClickListener);

		return fragmentView;
	}

	/**
	 * Create a feedback transaction from the entered text and hand it to the persistent manager.
	 */
	private void sendFeedback() {

		EditText editTextFeedback = (EditText) fragmentView.findViewById(R.id.editTextFeedback);
		// The text is used exactly as entered, so an empty field yields a transaction holding an
		// empty string.
		String editTextFeedbackString = editTextFeedback.getText().toString();

		// Create feedback transaction
		Transaction transaction = new FeedbackTransaction(editTextFeedbackString);
		// Store feedback change
		PersistentManager.updateChange(transaction);

		// Clearing happens after the transaction is built, so the string it holds still has the
		// typed text.
		editTextFeedback.setText("");
		KeyboardManager.hideAllKeyboards();

		// Show feedback thank you message.
		String message = getResources().getString(R.string.feedback_notification_text);
		NotificationManager.showNotification(message);
	}
}
