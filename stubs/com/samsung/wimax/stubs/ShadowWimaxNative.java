/*
 * Stand-in for the WiMAX driver library behind android.net.wimax.WimaxNative's natives, a device
 * these machines lack: a Robolectric shadow registered in robolectric.properties. It keeps a
 * simulated modem's link, connect time and ODB config and answers the natives the package calls
 * from them. The report methods make the modem report an event by calling WimaxNative's private
 * Notify callbacks on a WimaxNative object, as the driver library does.
 */
package com.samsung.wimax.stubs;

import android.net.wimax.WimaxNative;
import android.net.wimax.structs.NspInfo;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WimaxNative.class)
public class ShadowWimaxNative {

    private static final int DATA_CONNECTED = 8;
    private static final int DISCONNECTING = 9;
    private static final int DISCONNECTED = 10;
    private static final int DE_REGISTRATION = 8;

    /** Index 1 and 2 are the two retry timers: virtual idle time and rescan period, in seconds. */
    private static final int[] ODB_CONFIG = {0, 900, 120};

    private static WimaxNative sDriver;
    private static int sFrequency;
    private static int sRssi;
    private static int sCinr;
    private static int sTxPower;
    private static String sBsid;
    private static long sConnectedAt;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        setLink(0, 0, 0, 0, "00:00:00:00:00:00");
        sConnectedAt = -1;
    }

    /** Sets the link that the modem measures; a null BSID is left out of the link info. */
    public static void setLink(int frequency, int rssi, int cinr, int txPower, String bsid) {
        sFrequency = frequency;
        sRssi = rssi;
        sCinr = cinr;
        sTxPower = txPower;
        sBsid = bsid;
    }

    @Implementation
    protected static void classInitNative() {
    }

    @Implementation
    protected static void setEnableLog(boolean enable) {
    }

    @Implementation
    protected static int[] getOdbConfigData() {
        return ODB_CONFIG.clone();
    }

    @Implementation
    protected static String getLinkInfo() {
        return sFrequency + "#" + sRssi + "#" + sCinr + "#" + sTxPower + (sBsid == null ? "" : "#" + sBsid);
    }

    @Implementation
    protected static String getConnectionTime() {
        long seconds = sConnectedAt < 0 ? 0 : (SystemClock.elapsedRealtime() - sConnectedAt) / 1000;
        return String.valueOf(seconds);
    }

    @Implementation
    protected static boolean IpObtained() {
        return true;
    }

    @Implementation
    protected static boolean disconnectWimax() {
        reportDeviceStatus(DISCONNECTING, 0, DE_REGISTRATION);
        reportDeviceStatus(DISCONNECTED, 0, DE_REGISTRATION);
        return true;
    }

    @Implementation
    protected static boolean stopWimax() {
        return true;
    }

    @Implementation
    protected static boolean loadDriver(byte load) {
        return true;
    }

    @Implementation
    protected static boolean VirtualIdleReq(int idleTime, byte b) {
        return true;
    }

    /** The modem's status; Data_Connected starts the connect time and Disconnected ends it. */
    public static void reportDeviceStatus(int deviceStatus, int statusReason, int connectionProgressInfo) {
        if (deviceStatus == DATA_CONNECTED && sConnectedAt < 0) {
            sConnectedAt = SystemClock.elapsedRealtime();
        } else if (deviceStatus == DISCONNECTED) {
            sConnectedAt = -1;
        }
        notify("NotifyDeviceStatusChange", ClassParameter.from(int.class, deviceStatus),
                ClassParameter.from(int.class, statusReason), ClassParameter.from(int.class, connectionProgressInfo));
    }

    public static void reportCardPresence(boolean cardPresence) {
        notify("NotifyDeviceInsertRemove", ClassParameter.from(boolean.class, cardPresence));
    }

    public static void reportPowerState(int powerState) {
        notify("NotifyPowerManagement", ClassParameter.from(int.class, powerState));
    }

    public static void reportAuthFail(int errorCode, String errorMsg) {
        notify("NotifyAuthFailMsg", ClassParameter.from(int.class, errorCode), ClassParameter.from(String.class, errorMsg));
    }

    public static void reportMruList(int nSize, String strMruList) {
        notify("NotifyMruListMsg", ClassParameter.from(int.class, nSize), ClassParameter.from(String.class, strMruList));
    }

    public static void reportMruUpdate(int subType, int errorValue) {
        notify("NotifyMruUpdateMsg", ClassParameter.from(int.class, subType), ClassParameter.from(int.class, errorValue));
    }

    public static void reportOdbResponse(byte[] respDataArray, int nLen, int odbMngState) {
        notify("NotifyOdbMngResponse", ClassParameter.from(byte[].class, respDataArray),
                ClassParameter.from(int.class, nLen), ClassParameter.from(int.class, odbMngState));
    }

    public static void reportRadioInfo(String strRadioInfoList) {
        notify("NotifyRadioInfoResponse", ClassParameter.from(String.class, strRadioInfoList));
    }

    public static void reportAvailableNetwork(NspInfo info) {
        notify("AddAvailableList", ClassParameter.from(NspInfo.class, info));
    }

    private static void notify(String callback, ClassParameter<?>... args) {
        if (sDriver == null) {
            sDriver = new WimaxNative();
        }
        ReflectionHelpers.callInstanceMethod(sDriver, callback, args);
    }
}
