package com.dratevex.mobile.android.Model;

/**
 * assembles the information about the request
 * 
 */
public abstract class NotifyHandlerGeneric<T> {

	/**
	 * the http response code
	 */
	private int httpResponseCode;

	/**
	 * called if the request was a success
	 * 
	 * @param notify
	 *                the notification of the chosen model
	 * @param httpResponseCode
	 *                the http response code
	 */
	public void notifyHandlerOnSuccess(final T notify, final int httpResponseCode) {
		// The code is stored before the subclass handler runs, so getHttpResponseCode() inside it
		// returns this response's code.
		this.httpResponseCode = httpResponseCode;
		notifyHandlerOnSuccess(notify);
	}

	/**
	 * @return the httpResponseCode
	 */
	protected int getHttpResponseCode() {
		// 0 until the first success callback; failures never set it.
		return httpResponseCode;
	}

	/**
	 * called in case of failure
	 * @param wasCancelled true when the user cancelled the request (the progress dialog), false
	 *                on a failed request
	 */
	public abstract void notifyHandlerOnFailure(final boolean wasCancelled);

	/**
	 * called in case of success
	 * @param notify
	 *                the notification of the chosen model
	 */
	protected abstract void notifyHandlerOnSuccess(final T notify);
}
