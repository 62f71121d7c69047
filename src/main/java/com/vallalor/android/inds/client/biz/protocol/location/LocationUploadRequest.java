/*
 * Builds one upload packet that frames a batch of LocationItem records between a three-byte header
 * and a three-byte trailer. getBytes writes the header, four flag bytes, the serial number, the
 * length-prefixed IMSI, the item count, each item's record and the trailer. Its buffer size comes
 * from getByteSize.
 */
package com.vallalor.android.inds.client.biz.protocol.location;

import com.vallalor.android.inds.client.util.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

public class LocationUploadRequest {
	byte[] header, nail;
	byte requestCode = 1;
	byte clientType = 1;
	byte platformType = 2;
	byte isStore = 1;
	long serialNum;
	String imsi;
	List<LocationItem> locations;

	public LocationUploadRequest(byte platformType, long serialNum,
			String imsi, List<LocationItem> locations) {
		super();
		this.platformType = platformType;
		this.serialNum = serialNum;
		this.imsi = imsi;
		this.locations = locations;
		this.header = new byte[] { 15, 15, 15 };
		this.nail = new byte[] { 127, 127, 127 };
	}

	/**
	 * This form keeps the field default platformType of 2.
	 */
	public LocationUploadRequest(long serialNum, String imsi,
			List<LocationItem> locations) {
		super();
		this.serialNum = serialNum;
		this.imsi = imsi;
		this.locations = locations;
		this.header = new byte[] { 15, 15, 15 };
		this.nail = new byte[] { 127, 127, 127 };
	}

	public int getByteSize() throws UnsupportedEncodingException {
		// 23 = 3 header + 4 flag bytes + 8 serial + 4 IMSI length + 4 item count; the final 3 is
		// the trailer. A null imsi throws here.
		int size = 23 + imsi.getBytes("utf-8").length + 3;

		if (locations != null) {
			for (LocationItem temp : locations) {
				size = size + temp.getByteSize();
			}
		}

		return size;
	}

	public byte[] getBytes() throws UnsupportedEncodingException {
		ByteBuffer bb = ByteBuffer.allocate(getByteSize());
		bb.put(header);
		bb.put(requestCode);
		bb.put(clientType);
		bb.put(platformType);
		bb.put(isStore);
		bb.put(ByteUtil.long2Bytes(serialNum));
		bb.put(ByteUtil.String2BytesLen4Byte(imsi, "utf-8"));
		// A null list is sent as a count of 0 with no records, which matches getByteSize skipping
		// it.
		bb.put(ByteUtil.int2Bytes(locations == null ? 0 : locations.size()));
		if (locations != null) {
			for (LocationItem temp : locations) {
				bb.put(temp.getBytes());
			}
		}
		bb.put(nail);
		return bb.array();
	}

}
