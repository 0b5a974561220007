/*
 * Callback through which NetworkAsyncTask hands back every result, failures included.
 */
package com.belterex.net;

/**
 * Listener informs us once the async task has finished.
 * */
public interface NetworkAsyncTaskListener {

	public void onSuccess(NetworkMessage message);

}
