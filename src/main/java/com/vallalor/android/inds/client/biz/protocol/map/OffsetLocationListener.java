/*
 * Callbacks through which an offset-location request reports its start, a parsed result or each
 * kind of failure.
 */
package com.vallalor.android.inds.client.biz.protocol.map;

public interface OffsetLocationListener {
	public void OnProtocolError();

	public void OnSuccess(OffsetLocationResult result);

	public void OnOffsetFailed();

	public void OnPrev();

	void OnAddressedFailed(OffsetLocationResult result);

	void OnTimeout();
}
