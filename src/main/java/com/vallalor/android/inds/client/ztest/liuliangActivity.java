/*
 * On creation, sends one location upload request with an empty item list over UDP on a background
 * thread. The request carries a serial number from DateUtil and the phone's IMSI, and goes to the
 * address and port held in G.
 */
package com.vallalor.android.inds.client.ztest;

import com.vallalor.android.inds.client.global.G;

import android.app.Activity;
import android.os.Bundle;

import com.vallalor.android.inds.client.biz.protocol.location.LocationItem;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadRequest;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUdpSenderThread;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class liuliangActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long serialNum = DateUtil.Stamp_Now_Calendar();
		String imsi=AndroidUtils.GetPhoneIMSI(this);
		
		List<LocationItem> items=new ArrayList<LocationItem>();
		
		LocationUploadRequest request = new LocationUploadRequest(serialNum, imsi, items);
		LocationUdpSenderThread senderThread;
		try {
			senderThread = new LocationUdpSenderThread(G.INSTANCE_UDP_ADDRESS, G.INSTANCE_UDP_PORT, 20000, request, null);
			senderThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
	}
}
