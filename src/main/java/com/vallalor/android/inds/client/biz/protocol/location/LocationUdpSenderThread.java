package com.vallalor.android.inds.client.biz.protocol.location;

import com.vallalor.android.inds.client.protocol.udp.UdpSenderThread;

import java.io.UnsupportedEncodingException;

public class LocationUdpSenderThread extends UdpSenderThread {
	LocationUploadStatusListener listener;
	public LocationUdpSenderThread(String ip,int port, int timeInterVal, LocationUploadRequest req,LocationUploadStatusListener listener) throws UnsupportedEncodingException {
		// The request is serialized once here, so later changes to req are not sent. An encoding
		// failure surfaces from this constructor.
		super(ip,port, timeInterVal, req.getBytes());
		this.listener=listener;
	}
	@Override
	protected void HandleUdpResponseStatus(UdpResponseStatus status) {
		// Only code 0 carries a reply. Codes 2, 3 and 4 map to network outcomes, and any other
		// code produces no callback.
		switch (status.getCode()) {
		case 0:
			// 解析协议
			LocationUploadResponse res = null;
			try {
				res = new LocationUploadResponse(status.getResult());
			} catch (Exception e) {
				if (listener != null) {
					listener.findFormatException();
				}
				// Leaves the outer switch, so res is never dereferenced while null.
				break;
			}

			// Response codes not listed here, 103 among them, reach no listener.
			// findFormatException fires only when parsing throws.
			switch (res.getResponseCode()) {
			case LocationUploadResponse.CODE_SUCCESS:
				if (listener != null) {
					listener.findSuccess(res);
				}
				break;
			case LocationUploadResponse.CODE_ILLEGAL:
				if (listener != null) {
					listener.findIllegalUser();
				}
				break;
			case LocationUploadResponse.CODE_PLATFORMERROR:
				if (listener != null) {
					listener.findPlatformError();
				}
				break;
			case LocationUploadResponse.CODE_NOPOLICY:
				if (listener != null) {
					listener.findNoPolicy();
				}
				break;
			}
			break;

		case 2:
			if (listener != null) {
				listener.unknowHost();
			}
			break;

		case 3:
			if (listener != null) {
				listener.onUnavailablePortOrTimeout();
			}
			break;

		case 4:
			if (listener != null) {
				listener.catchOtherException();
			}
			break;

		default:
			break;
		}
	}

}
