/*
 * Converts between primitive integers, strings and byte arrays for a binary format. The offset
 * readers bytes2Int(byte[],int) and bytes2Long(byte[],int) are big-endian, while the range readers
 * taking x and y and all the int, short and long writers are little-endian, so a value round-trips
 * only through a matching pair. Each to-named method repeats a same-typed bytes2 or 2Bytes
 * counterpart. String writers prefix the encoded bytes with their length.
 */
package com.vallalor.android.inds.client.util;

import java.io.UnsupportedEncodingException;

public class ByteUtil {
	
	//固定4个字节的buffer可以使用
	public static int bytes2Int(byte[] byteArray, int offset)
	{
		int mask =0xff;
		int res =0 ;
		int temp = 0;
		// Big-endian: each step shifts earlier bytes up, so {0x00,0x00,0x01,0x02} at offset 0
		// gives 258; offset+4 must lie within the array.
		for(int i = offset;i< (offset+4);i++)
		{
			res <<=8;
			temp = byteArray[i]&mask;
			res |= temp;
		}
		return res ;
	}
	
	//固定8个字节的buffer可以使用
	public static long bytes2Long(byte[] byteArray, int offset)
	{
		long mask =0xff;
		long res =0 ;
		long temp = 0;
		// Same big-endian reading over eight bytes starting at offset.
		for(int i = offset;i< (offset+8);i++)
		{
			res <<=8;
			temp = byteArray[i]&mask;
			res |= temp;
		}
		return res; 
	}
	

	
	/**
	 * 将字节数组转换成长整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的长整型值
	 */
	public static long bytes2Long(byte []bs, int x, int y)
	{
		long ti = 0;
		// Little-endian over [x, y): walking down from y-1 puts bs[x] in the lowest byte, so
		// {0x02,0x01} with x=0, y=2 gives 0x0102 = 258; with more than eight bytes the earlier
		// ones are shifted out.
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			ti |= 0xff&(long)bs[i];
		}
		return ti;
	}

	/**
	 * 将字节数组转换成长整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的长整型值
	 */
	public static long toLong(byte []bs, int x, int y)
	{
		long ti = 0;
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			ti |= 0xff&(long)bs[i];
		}
		return ti;
	}
	
	/**
	 * 将字节数组转换成整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的整型值
	 */
	public static int bytes2Int(byte []bs, int x, int y)
	{
		int ti = 0;
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			// Same little-endian range read into an int; with more than four bytes only the four
			// nearest x survive the shifts.
			ti |= 0xff&(int)bs[i];
		}
		return ti;
	}
	
	
	/**
	 * 将字节数组转换成整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的整型值
	 */
	public static int toInt(byte []bs, int x, int y)
	{
		int ti = 0;
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			ti |= 0xff&(int)bs[i];
		}
		return ti;
	}
	
	/**
	 * 将字节数组转换成短整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的短整型值
	 */
	public static short bytes2Short(byte []bs, int x, int y)
	{
		short ti = 0;
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			// The 0xff mask keeps a negative byte from sign-extending over the higher bits before
			// the OR.
			ti |= 0xff&(short)bs[i];
		}
		return ti;
	}
	
	/**
	 * 将字节数组转换成短整型
	 * @param bs
	 * @param x
	 * @param y
	 * @return 指定字节起始位置范围内的短整型值
	 */
	public static short toShort(byte []bs, int x, int y)
	{
		short ti = 0;
		for(int i=y-1; i>=x; i--)
		{
			ti <<= 8;
			ti |= 0xff&(short)bs[i];
		}
		return ti;
	}
	/**
	 * 将字节数组转换成字符串，字符集不支持时返回 null
	 * 
	 * @param bs
	 *            字节数组
	 * @param offset
	 *            偏移起始地址
	 * @param length
	 *            长度
	 * @param charsetName
	 *            字符集名称
	 * @return 指定的字符串
	 */
	public static String bytes2String(byte[] bs, int offset, int length, String charsetName) {
		String s =null;
		try {
			// An unsupported charset name makes this return null after printing the trace;
			// toString below throws instead.
			s = new String(bs, offset, length, charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return s;
	}

	/**
	 * 将字节数组转换成字符串
	 * 
	 * @param bs
	 *            字节数组
	 * @param offset
	 *            偏移起始地址
	 * @param length
	 *            长度
	 * @param charsetName
	 *            字符集名称
	 * @return 指定的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String toString(byte[] bs, int offset, int length, String charsetName) throws UnsupportedEncodingException {
		return new String(bs, offset, length, charsetName);
	}
	/**
	 * 将整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] int2Bytes(int num) {
		byte[] bs = new byte[4];
		for (int i = 0; i < bs.length; i++) {
			// Unsigned shift by 8*i puts the lowest byte first: 258 becomes {0x02,0x01,0x00,0x00}.
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	/**
	 * 将整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] toBytes(int num) {
		byte[] bs = new byte[4];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	/**
	 * 将短整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的短整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] short2Bytes(short num) {
		byte[] bs = new byte[2];
		for (int i = 0; i < bs.length; i++) {
			// The short is widened to int first; only its low two bytes are kept, lowest first.
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	
	/**
	 * 将短整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的短整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] toBytes(short num) {
		byte[] bs = new byte[2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	/**
	 * 将长整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的长整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] long2Bytes(long num) {
		byte[] bs = new byte[8];
		for (int i = 0; i < bs.length; i++) {
			// Eight bytes, lowest first; reading back needs a range reader over eight bytes, not
			// bytes2Long(byte[],int).
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	/**
	 * 将长整型变量转换成相应的字节数组
	 * 
	 * @param num
	 *            给定的长整型数
	 * @return 转换后的字节数组
	 */
	public static byte[] toBytes(long num) {
		byte[] bs = new byte[8];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) ((num >>> (8 * i))& 0xff);
		}
		return bs;
	}
	/**
	 * 将字符串转换成相应的字节数组
	 * 
	 * @param str
	 *            给定的字符串
	 * @param charsetName
	 *            字符集名称
	 * @return 转换后的字节数组
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] toBytes(String str, String charsetName) throws UnsupportedEncodingException {
		byte[] strBytes = str.getBytes(charsetName);
		int len = strBytes.length;
		byte[] bs = new byte[len + 1];
		// The length must fit one byte: lengths over 127 are stored as a negative byte and over
		// 255 keep only the low eight bits; an empty string yields the single byte 0.
		bs[0] = (byte) len;
		if (len > 0) {
			for (int i = 1; i < bs.length; i++) {
				bs[i] = strBytes[i - 1];
			}
		}
		return bs;
	}
	/**
	 * 将字符串转换成相应的字节数组
	 * 
	 * @param str
	 *            给定的字符串
	 * @param charsetName
	 *            字符集名称
	 * @return 转换后的字节数组
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] String2BytesLen4Byte(String str, String charsetName) throws UnsupportedEncodingException {
		byte[] strBytes = str.getBytes(charsetName);
		int len = strBytes.length;
		byte[] bs = new byte[len + 4];
		// Four-byte little-endian length prefix: "ab" in a one-byte charset gives
		// {2,0,0,0,'a','b'}.
		bs[0] = int2Bytes(len)[0];
		bs[1] = int2Bytes(len)[1];
		bs[2] = int2Bytes(len)[2];
		bs[3] = int2Bytes(len)[3];
		if (len > 0) {
			for (int i = 4; i < bs.length; i++) {
				bs[i] = strBytes[i - 4];
			}
		}
		return bs;
	}
	
}
