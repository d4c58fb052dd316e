/*
 * Stand-in for the line-test WiMAX chip and its native library behind WiMAXNative, a device these
 * machines lack: a Robolectric shadow registered in robolectric.properties. The chip keeps its
 * power and the MAC address in its NVRAM; a MAC written with ManageTxPkt is staged until
 * SendCTCmd(CT_CMD_NVRAM_UPDATE) commits it, and a MAC read answers through SetRxPktStatck, as
 * the chip's receive path does.
 */
package com.samsung.wimax.wimaxlinetest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(WiMAXNative.class)
public class ShadowWiMAXNative implements CTMsgDefine {

	private static boolean sPowered;
	private static String sStagedMac;
	private static String sNvramMac = "";

	@RealObject
	private WiMAXNative mRealObject;

	@Resetter
	public static void reset() {
		sPowered = false;
		sStagedMac = null;
		sNvramMac = "";
	}

	@Implementation
	protected boolean WiMAXPowerOn() {
		sPowered = true;
		return true;
	}

	@Implementation
	protected boolean WiMAXPowerOff() {
		sPowered = false;
		return true;
	}

	@Implementation
	protected boolean WiMAXCheckCer() {
		return sPowered;
	}

	@Implementation
	protected boolean WiMAXEEPROMWrite() {
		return sPowered;
	}

	@Implementation
	protected int wmxopen() {
		return sPowered ? 0 : -1;
	}

	@Implementation
	protected void SendCTCmd(int nCmd) {
		if (nCmd == CT_CMD_NVRAM_UPDATE && sStagedMac != null) {
			sNvramMac = sStagedMac;
			sStagedMac = null;
		}
	}

	@Implementation
	protected boolean ManageTxPkt(int code, int gId, int msgId, String data) {
		if (gId != CT_GID_SYS_INFO || msgId != CT_SYS_INFO_MAC_ADDR) {
			return false;
		}
		if (code == CT_CODE_CT_WRITE) {
			sStagedMac = data;
			return true;
		}
		if (code == CT_CODE_CT_READ) {
			mRealObject.SetRxPktStatck(CT_CODE_CT_DATA, gId, msgId, sNvramMac);
			return true;
		}
		return false;
	}
}
