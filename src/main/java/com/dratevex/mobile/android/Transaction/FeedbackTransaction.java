/*
 * Sends a feedback text to the server through CommunicationManager.feedbackAdd and reports the
 * result through PersistentManager.successNotification. isReady always returns true, so the
 * transaction never waits on other state.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.R;

public class FeedbackTransaction extends Transaction {

	private String feedback;
	private boolean isTransactionSuccessful = true;

	public FeedbackTransaction(String feedback) {
		this.feedback = feedback;
		setErrorMessage(ContextManager.getApplicationContext().getResources()
				.getString(R.string.feedback_error_message));
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void commit() {
		NotifyHandlerGeneric<Void> callbackHandler = new NotifyHandlerGeneric<Void>() {

			@Override
			public void notifyHandlerOnSuccess(Void notification) {
				// isTransactionSuccessful is never changed in this class, so a completed request
				// always reports true, while a failed or cancelled one reports false.
				PersistentManager.successNotification(
						FeedbackTransaction.this,
						FeedbackTransaction.this.isTransactionSuccessful);
			}

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
				PersistentManager.successNotification(
						FeedbackTransaction.this, false);
			}
		};
		CommunicationManager.feedbackAdd(callbackHandler, feedback);
	}

}
