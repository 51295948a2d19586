package com.dangdang.ddsharesdk.sinaapi;

import android.os.Bundle;

/**
 * WeiboDialog calls onCancel for access_denied, onException for other redirect errors, onComplete
 * with the parsed redirect parameters, and onError for page load failures.
 */
public interface WeiboDialogListener {

	/**
	 * Called when the dialog has completed successfully
	 * 
	 * @param values
	 *            key-value string pairs extracted from the response
	 */
	public abstract void onComplete(Bundle values);

	/**
	 * Called when the dialog fails to load a page
	 * 
	 * @param e
	 *            the error that occurred
	 */
	public abstract void onError(DialogError e);

	/**
	 * Called when an exception occur
	 * 
	 * @param e
	 *            the occurred exception
	 */
	public abstract void onException(WeiboException e);

	/**
	 * Called when the dialog is canceled by the user
	 */
	public abstract void onCancel();
}
