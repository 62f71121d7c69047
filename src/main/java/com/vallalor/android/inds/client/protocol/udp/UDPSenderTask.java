/*
 * Sends one UDP datagram to a dotted IPv4 address and waits for a single reply on an AsyncTask
 * worker thread. doInBackground checks the address, sends, receives, and turns each outcome into a
 * UdpResponseStatus. onPostExecute casts that status back and hands it to the subclass on the UI
 * thread. Host, port, timeout and payload are fixed when the task is constructed.
 */
package com.vallalor.android.inds.client.protocol.udp;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UDPSenderTask extends AsyncTask{

	
	/**
	 * Called from onPostExecute with the status that doInBackground returned.
	 */
	protected abstract void HandleUdpResponseStatus(UdpResponseStatus status);
	
	byte message[];
	int port;
	int timeout;
	String ip;
	
	public UDPSenderTask(String ip,int port,int timeout,byte message[])
	{
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
		this.message = message;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		UdpResponseStatus status = null;
		String IPRegularEx = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pattern = Pattern.compile(IPRegularEx);
		Matcher matcher = pattern.matcher(ip);
		boolean matched = matcher.matches();
		if(!matched)
		{
			status = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_UNKNOWHOST,null);
			return status;
		}
		DatagramSocket ds = null;
		try
		{
			// The string is already a numeric literal, so getByName only parses it and does no
			// name lookup.
			InetAddress addr = InetAddress.getByName(ip);
		    // The socket binds to any free local port. A timeout of 0 would make the receive below
		    // wait without limit.
		    ds = new DatagramSocket();
		    ds.setSoTimeout(timeout); // 设置超时检测，反馈在SocketTimeoutException异常中
		    
		    DatagramPacket dpSend = new DatagramPacket(
		    		message,
		    		message.length, 
		    		addr, 
		    		port);
		    if(ds.isConnected())
		    {
		    	ds.disconnect();
		    }
		    ds.send(dpSend);
		    ds.disconnect();
		    
		    // A reply longer than 4096 bytes is cut to the buffer size. The copyOf below trims to
		    // the bytes actually received, so a 12-byte reply gives a 12-byte result.
		    byte[] buf = new byte[4096]; 
		    DatagramPacket dpRecive = new DatagramPacket(buf, buf.length);
		    ds.receive(dpRecive);
		   
		    ds.disconnect();
		    ds.close();
		    
		    byte[] recive = Arrays.copyOf(dpRecive.getData(), dpRecive.getLength());
		    status = new UdpResponseStatus(UdpResponseStatus.STATUS_SUCCUES,recive);
		}
		catch(UnknownHostException e)
		{
			if(ds != null)
			{
				ds.close();
			}
			status = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_UNKNOWHOST,null);
		}
		catch (SocketException e) {
			if(ds != null)
			{
				ds.close();
			}
			e.printStackTrace();
			status = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_RESPONSE,null);
		}
		catch(SocketTimeoutException e)
		{
			if(ds != null)
			{
				ds.close();
			}
			e.printStackTrace();
			status = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_RESPONSE,null);
		} catch (Exception e) {
			e.printStackTrace();
			if(ds != null)
			{
				ds.close();
			}
			status = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_OTHER,null);
		}	
		return status;
	}
	
	
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		UdpResponseStatus r = (UdpResponseStatus)result;
		HandleUdpResponseStatus(r);
	}



	/**
	 * Codes: 0 means success with the reply's bytes, 2 a rejected or unresolvable address, 3 a
	 * socket error or no reply in time, 4 anything else.
	 */
	public class UdpResponseStatus
	{
		
		public final static int STATUS_SUCCUES = 0;
		public final static int STATUS_EXCEPTION_UNKNOWHOST = 2;
		public final static int STATUS_EXCEPTION_RESPONSE = 3;
		public final static int STATUS_EXCEPTION_OTHER = 4;
	
		public UdpResponseStatus(int code,byte result[])
		{
			this.code = code;
			this.result = result;
		}
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public byte[] getResult() {
			return result;
		}
		public void setResult(byte[] result) {
			this.result = result;
		}
		int code;
		byte result[];
	}

}
