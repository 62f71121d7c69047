/*
 * Callback contract taking a received string and returning a Boolean result.
 */
package com.vallalor.android.inds.client.protocol.http;

public interface HandleMessage {
	public Boolean IHandleRecivedMessage(String reciveString);
}
