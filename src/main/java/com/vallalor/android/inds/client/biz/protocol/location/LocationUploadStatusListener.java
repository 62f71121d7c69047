/*
 * Callbacks for the outcome of a location upload. There is one per response code, and only
 * findSuccess gets the parsed reply. The rest cover an unknown host, port or timeout failures, and
 * any other exception.
 */
package com.vallalor.android.inds.client.biz.protocol.location;

public interface LocationUploadStatusListener {
	void findIllegalUser();
	void findPlatformError();
	void findFormatException();
	void findNoPolicy();
	void findSuccess(LocationUploadResponse res);
	void unknowHost();
	void onUnavailablePortOrTimeout();
	void catchOtherException();
}
