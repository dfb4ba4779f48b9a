package com.dratevex.mobile.android.Model;

/**
 * assembles the information about the request
 * 
 */
public abstract class NotifyHandlerGeneric<T> {

	/**
	 * the http response code
	 */
	private int HttpResponseCode;

	/**
	 * called if the request was a success
	 * 
	 * @param notify
	 *                the notification of the chosen model
	 * @param HttpResponseCode
	 *                the http response code
	 */
	public void notifyHandlerOnSuccess(final T notify, final int HttpResponseCode) {
		// The code is stored before the subclass handler runs, so getHttpResponseCode() inside it
		// returns this response's code.
		this.HttpResponseCode = HttpResponseCode;
		notifyHandlerOnSuccess(notify);
	}

	/**
	 * @return the httpResponseCode
	 */
	protected int getHttpResponseCode() {
		// 0 until the first success callback; failures never set it.
		return HttpResponseCode;
	}

	/**
	 * called in case of failure
	 * @param hasInternet has internet
	 */
	public abstract void notifyHandlerOnFailure(final boolean hasInternet);

	/**
	 * called in case of success
	 * @param notify
	 *                the notification of the chosen model
	 */
	protected abstract void notifyHandlerOnSuccess(final T notify);
}
