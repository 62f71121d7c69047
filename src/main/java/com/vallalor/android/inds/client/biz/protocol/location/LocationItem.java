/*
 * Models one location fix and turns it into a fixed-order binary record for upload. The three
 * constructors fill the same fields in different ways. One takes every value as given, including
 * the deLongitude/deLatitude offsets. One narrows int arguments to bytes and leaves the offsets at
 * zero. One derives time, coordinates, altitude, speed and bearing from an Android Location.
 * getBytes allocates exactly getByteSize bytes before writing, so the two methods must stay in
 * step.
 */
package com.vallalor.android.inds.client.biz.protocol.location;

import android.location.Location;

import com.vallalor.android.inds.client.util.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class LocationItem {
	
	/**
	 * Source codes are kept in an int and written as a full int, not a byte.
	 */
	public static final int SOURCE_MSA = 201;
	public static final int SOURCE_MSB = 202;
	public static final int SOURCE_GPS = 203;
	public static final int SOURCE_NETWORK = 204;
	public static final int SOURCE_PASSIVE = 205;

	public static final int TYPE_CONTINUE = 0;
	public static final int TYPE_ONCE = 1;

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_TIMEOUT = 2;

	int source;
	byte type;
	byte result;
	byte deviation;
	long time;
	int longitude, latitude;
	int altitude;
	int speed;
	int direction;
	byte hoffset;
	/**
	 * Only the first constructor sets these, so items built the other two ways upload zero
	 * offsets.
	 */
	int deLongitude = 0;
	int deLatitude = 0;
	String remark;

	public LocationItem(int source, byte type, byte result, byte deviation,
			long time, int longitude, int latitude, int deLongitude,
			int deLatitude, int altitude, int speed, int direction,
			byte hoffset, String remark) {
		super();
		this.source = source;
		this.type = type;
		this.result = result;
		this.deviation = deviation;
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
		this.deLongitude = deLongitude;
		this.deLatitude = deLatitude;
		this.altitude = altitude;
		this.speed = speed;
		this.direction = direction;
		this.hoffset = hoffset;
		this.remark = remark;
	}

	/**
	 * The (byte) casts keep only the low 8 bits, so a value above 127 wraps; for example, 200
	 * becomes -56.
	 */
	public LocationItem(int source, int type, int result, int deviation,
			long time, int longitude, int latitude, int altitude, int speed,
			int direction, int hoffset, String remark) {
		this.source = source;
		this.type = (byte) type;
		this.result = (byte) result;
		this.deviation = (byte) deviation;
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.speed = speed;
		this.direction = direction;
		this.hoffset = (byte) hoffset;
		this.remark = remark;
	}

	public LocationItem(int source, int type, int result, int deviation,
			Location location, int hoffset, String remark) {
		super();
		this.source = source;
		this.type = (byte) type;
		this.result = (byte) result;
		this.deviation = (byte) deviation;
		// Location time is in milliseconds, and integer division truncates it to whole seconds;
		// for example, 1,699,999 ms becomes 1,699 s.
		this.time = location.getTime() / 1000L;
		// Degrees are stored in millionths, as the other constructors' callers pass them.
		this.longitude = (int) (location.getLongitude() * 1E6);
		this.latitude = (int) (location.getLatitude() * 1E6);
		// The casts drop fractions, so an altitude of 12.9 m is stored as 12, and a speed (m/s) or
		// bearing (degrees) is truncated the same way.
		this.altitude = (int) location.getAltitude();
		this.speed = (int) location.getSpeed();
		this.direction = (int) location.getBearing();
		this.hoffset = (byte) hoffset;
		this.remark = remark;
	}

	public int getByteSize() throws UnsupportedEncodingException {
		// The 48 must equal every fixed-size field written by getBytes plus the remark's length
		// prefix. If a field is added there without growing this constant, the put overflows the
		// buffer. A null remark throws NullPointerException here.
		return 48 + remark.getBytes("utf-8").length;
	}

	public byte[] getBytes() throws UnsupportedEncodingException {
		// The buffer is sized exactly, so after the last put it is full and array() returns the
		// whole record.
		ByteBuffer bb = ByteBuffer.allocate(getByteSize());
		bb.put(ByteUtil.int2Bytes(source));
		bb.put(type);
		bb.put(result);
		bb.put(deviation);
		bb.put(ByteUtil.long2Bytes(time));
		bb.put(ByteUtil.int2Bytes(longitude));
		bb.put(ByteUtil.int2Bytes(latitude));
		bb.put(ByteUtil.int2Bytes(deLongitude));
		bb.put(ByteUtil.int2Bytes(deLatitude));
		bb.put(ByteUtil.int2Bytes(altitude));
		bb.put(ByteUtil.int2Bytes(speed));
		bb.put(ByteUtil.int2Bytes(direction));
		bb.put(hoffset);
		// The remark's length counts UTF-8 bytes, not characters, so two Chinese characters add 6
		// bytes.
		bb.put(ByteUtil.String2BytesLen4Byte(remark, "utf-8"));
		return bb.array();
	}

	public int getSource() {
		return source;
	}

	public byte getType() {
		return type;
	}

	public byte getResult() {
		return result;
	}

	public byte getDeviation() {
		return deviation;
	}

	public long getTime() {
		return time;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getDeLatitude() {
		return deLatitude;
	}

	public int getDeLongitude() {
		return deLongitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public int getSpeed() {
		return speed;
	}

	public int getDirection() {
		return direction;
	}

	public byte getHoffset() {
		return hoffset;
	}

	public String getRemark() {
		return remark;
	}

}
