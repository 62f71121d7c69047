/*
 * Performs the same single UDP send-and-receive exchange as a plain Thread that the caller starts.
 * HandleUdpResponseStatus runs on that background thread, not the UI thread, so a handler that
 * touches views must switch to the main thread itself. Each run ends with exactly one handler
 * call: either after the address check fails or after the exchange finishes.
 */
package com.vallalor.android.inds.client.protocol.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UdpSenderThread extends Thread{
	
	
	/**
	 * This is a separate type from the status class in the AsyncTask sender, even though the codes
	 * match. It is also a non-static inner class, so each instance belongs to a UdpSenderThread.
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
	
	
	protected abstract void HandleUdpResponseStatus(UdpResponseStatus status);
	
	byte message[];
	int port;
	int timeout;
	String ip;
	
	public UdpSenderThread(String ip,int port,int timeout,byte message[])
	{
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
		this.message = message;
	}
	
	@Override
	public void run() {
		// Thread.run only calls a Runnable target, and the constructor passes none, so this call
		// does nothing.
		super.run();
		UdpResponseStatus result = null;
		String IPRegularEx = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pattern = Pattern.compile(IPRegularEx);
		Matcher matcher = pattern.matcher(ip);
		boolean matched = matcher.matches();
		if(!matched)
		{
			result = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_UNKNOWHOST,null);
			HandleUdpResponseStatus(result);
			// Returning here skips socket creation, so there is nothing to close.
			return;
		}
		DatagramSocket ds = null;
		try
		{
			InetAddress addr = InetAddress.getByName(ip);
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
		    
		    // Replies beyond 4096 bytes are truncated. The copy below keeps only getLength()
		    // bytes, so the result array is never longer than the reply.
		    byte[] buf = new byte[4096]; 
		    DatagramPacket dpRecive = new DatagramPacket(buf, buf.length);
		    ds.receive(dpRecive);
		   
		    ds.disconnect();
		    ds.close();
		    
		    byte[] recive = Arrays.copyOf(dpRecive.getData(), dpRecive.getLength());
		     result = new UdpResponseStatus(UdpResponseStatus.STATUS_SUCCUES,recive);
		}
		catch(UnknownHostException e)
		{
			if(ds != null)
			{
				ds.close();
			}
		    result = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_UNKNOWHOST,null);
		}
		catch (SocketException e) {
			if(ds != null)
			{
				ds.close();
			}
			e.printStackTrace();
			result = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_RESPONSE,null);
		}
		catch(SocketTimeoutException e)
		{
			if(ds != null)
			{
				ds.close();
			}
			e.printStackTrace();
		    result = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_RESPONSE,null);
		} catch (Exception e) {
			e.printStackTrace();
			if(ds != null)
			{
				ds.close();
			}
		    result = new UdpResponseStatus(UdpResponseStatus.STATUS_EXCEPTION_OTHER,null);
		}
		HandleUdpResponseStatus(result);
	}
	

}
