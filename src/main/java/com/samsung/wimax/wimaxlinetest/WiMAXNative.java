/*
 * Wraps the WiMAXLineTest native library: its methods power the device on and off, open and close
 * the driver, send commands and transmit packets, while received packets are stored as CTMsgPkt
 * objects in a queue.
 */
package com.samsung.wimax.wimaxlinetest;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class WiMAXNative
{
	/**
	 * FIFO of received packets; LinkedList keeps insertion order, and additions go through the
	 * synchronized SetRxPktStatck.
	 */
	Queue<CTMsgPkt> qCTMsg = new LinkedList<CTMsgPkt>();

	static {
		try{
			System.loadLibrary("WiMAXLineTest");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	void LogMsg(String strMsg)
	{
		Log.d("WiMAXNative",strMsg);
	}

	synchronized void SetRxPktStatck(int code, int gId, int msgId, String data)
	{
		Log.d("WiMAXNativePkt", ">>>>>>>>> c("+code+") g("+gId+") m("+msgId+") "+data);
		qCTMsg.add(new CTMsgPkt(code, gId, msgId, data));
		Log.d("WiMAXNativePkt", ">>>>>>>>> c("+code+") g("+gId+") m("+msgId+") "+data);			
	}

	/**
	 * Holds one packet's code, group ID, message ID and text payload, the same four values
	 * ManageTxPkt takes.
	 */
	class CTMsgPkt
	{
		int code;
		int gId;
		int msgId;
		String data;

		CTMsgPkt(int code, int gId, int msgId, String strData)
		{
			this.code = code;
			this.gId = gId;
			this.msgId = msgId;
			this.data = strData;
		}
	}

	protected native boolean WiMAXPowerOn();
	protected native boolean WiMAXPowerOff();
	protected native boolean WiMAXCheckCer();
	protected native boolean WiMAXEEPROMWrite();
	protected native int wmxopen(); // open wimax driver interface
	protected native int wmxclose(); // close wimax driver interface
	
	protected native void SendCTCmd(int nCmd);
	protected native boolean ManageTxPkt(int code, int gId, int msgId, String data);
}
