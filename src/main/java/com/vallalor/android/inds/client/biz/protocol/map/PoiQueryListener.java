/*
 * Callbacks for a POI search: start, results, empty results, timeout or protocol failure.
 */
package com.vallalor.android.inds.client.biz.protocol.map;

public interface PoiQueryListener {
	public void OnProtocolError();

	public void OnNoResult();

	public void OnSuccess(PoiQueryResult result);

	public void OnPrev();

	public void OnTimeout();

}
