/*
 * Formats, parses and shifts dates, mostly through the yyyy-MM-dd HH:mm:ss pattern, and turns
 * clock times into seconds since midnight. A null date or an unparsable string yields null rather
 * than an exception in Date2String, String2Date and the methods built on them.
 */
package com.vallalor.android.inds.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	//转换日期格式为字符串
	public static String Date2String(Date date,String dateformat)
	{
		String datestring= null;
		if(date != null)
		{
			SimpleDateFormat df = new SimpleDateFormat(dateformat);
			df.setTimeZone(TimeZone.getDefault());
			datestring= df.format(date);
		}
		return datestring;
	}
	
	public static String AddDayInToday(int add)
	{
		SimpleDateFormat sFullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		GregorianCalendar gc = new GregorianCalendar();
    	// A negative add moves back; month and year roll over, so adding 1 on the last day of a
    	// month gives the first of the next.
    	gc.add(Calendar.DAY_OF_MONTH,add); 
    	return sFullFormat.format(gc.getTime()); 
	}
	
	/**
	 * 格式:yyyy-MM-dd HH:mm:ss
	 */
	public static String GetFullFormatDateString(Date date)
	{
		return Date2String(date,"yyyy-MM-dd HH:mm:ss");
	}
	
	//将字符串转换成Date类型
	public static Date String2Date(String time) {
		Date date = null;
		try {
			// 注意格式需要与上面一致，不然会出现异常
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// Any parse failure is swallowed, leaving date null.
			date = format.parse(time);

		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * 从日期选择器选择返回的值构造成yyyy-MM-dd格式的日期字符串
	 */
	public static String ParamersToYYYYMMDDString(int year,int month,int day)
	{
		// The month is taken as zero-based, hence the +1: (2013, 9, 5) becomes 2013-10-05.
		return new StringBuilder().append(year).append("-")
                .append(pad(month + 1)).append("-")
                .append(pad(day)).toString();
	}
	
	private static String pad(int c) {
	        if (c >= 10)
	            return String.valueOf(c);
	        else
	            return "0" + String.valueOf(c);
	}
	
	/**
	 * 将时间字符串转换成yyyy-mm-dd 显示格式 , yyyy-MM-dd HH:mm:ss
	 * @param time
	 * @return
	 */
	public static String BaseDateStringToYYYYMMDDString(String time)
	{
		return Date2String(String2Date(time),"yyyy-MM-dd");//YYYY-MM-DD
	}
	
	/**
	 * 转换显示格式:yyyy-MM-dd 为 yyyy-MM-dd 00:00:00
	 * @param time
	 * @return
	 */
	public static String YYYYMMDDStringToBaseDateString(String time)
	{
		// Plain concatenation with no validation; the input must already be yyyy-MM-dd.
		return time + " 00:00:00";// YYYY-MM-DD 00:00:00
	}
	
	//将 HH:mm:ss 格式的时间转换成秒数
	public static int trans4Stamp(String time)
	{
		int result = 0 ;
		Pattern p = Pattern.compile("(\\d*):(\\d*):(\\d*)");
		
		Matcher m = p.matcher(time.trim());
		
		// With several matches the last one wins; "01:02:03" gives 3600 + 120 + 3 = 3723.
		while(m.find())
		{
			result = Integer.valueOf(m.group(1))*3600 + Integer.valueOf(m.group(2))*60 + Integer.valueOf(m.group(3)) ;
		}
		return result;
	}
	
    public static int Stamp_Now_Today()
    {
    	int result =0;
    	Calendar rightNow = Calendar.getInstance();
    	
    	int hour  = rightNow.get(Calendar.HOUR_OF_DAY);
    	int minute = rightNow.get(Calendar.MINUTE);
    	Calendar now = Calendar.getInstance();
    	int second = now.get(Calendar.SECOND);
    	
    	// Seconds since local midnight: 01:02:03 gives 3723.
    	result = hour*3600+minute*60+second;
    	return result ;
    }
    
    public static long Stamp_Now_Calendar()
    {
    	Date tempdate = new Date();
    	long result =tempdate.getTime();
    	
    	return result ;
    }
	
	/**
	 * utc转换为gmt时间
	 * 
	 * @param utctime
	 * @return
	 */
	public static long UTCConvertToGMT(long utctime)
	{
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		calendar.setTimeInMillis(utctime);
		// Subtracts the zone and daylight offsets of the current moment, not those at utctime: at
		// UTC+8 with no daylight saving, 28,800,000 ms are removed.
		calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return calendar.getTime().getTime();
	}
}
