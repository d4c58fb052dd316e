/*
 * Wraps the WiMAX native layer: static native commands, plus private notify methods that repackage
 * native results into Android Messages. Each notify method posts to the one static Handler set by
 * SetHandler, so that must be called before any notify runs. Some results are parsed from
 * delimited strings into shared static holders (mMruListRsp, radioInfo) or copied into the list
 * given to setAvailableList. The posted message codes match those handled by WimaxMonitor.
 */
package android.net.wimax;

import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WimaxNative {
    /**
     * Shared holder overwritten by each NotifyRadioInfoResponse; the posted message only signals
     * that it changed.
     */
    public static RadioInfo radioInfo = null;
    /**
     * These numbers must match the cases in WimaxMonitor.handleMessage.
     */
    static final int EVENT_AUTH_FAIL_MSG = 5;
    static final int EVENT_CARD_PRESENCE = 3;
    static final int EVENT_DEVICE_STATUS = 0;
    static final int EVENT_MRU_LIST_MSG = 6;
    static final int EVENT_MRU_UPDATE_MSG = 7;
    static final int EVENT_OMADM_RESPONSE = 8;
    static final int EVENT_POWER_STATE = 4;
    static final int EVENT_RADIO_INFO_RESPONSE = 9;
    /**
     * Target list for AddAvailableList; it stays null until setAvailableList provides one.
     */
    private static List<NspInfo> mAvailableList;
    public static byte[] mOdbReadRsp;
    private static Handler mHandler;
    /**
     * A single list reused by every NotifyMruListMsg call. Entries are appended and never cleared
     * here, so it accumulates across calls.
     */
    public static List<MruList> mMruListRsp = null;

    public static native boolean IdleReq();

    public static native boolean IpObtained();

    private static native void classInitNative();

    public static native int connectmWimax(String str, String str2, String str3, int i, String str4);

    public static native boolean disconnectWimax();

    public static native boolean doDhcpRequest(DhcpInfo dhcpInfo);

    public static native boolean getAvailableNetworks(NspInfo nspInfo);

    public static native int getConnectedNSP(NspInfo nspInfo);

    public static native String getConnectionTime();

    public static native boolean getDeviceInformation(DeviceInfo deviceInfo);

    public static native String getErrorString(int errorCode);

    public static native String getLinkInfo();

    public static native boolean getLinkState();

    public static native String getMacAddressCommand();

    public static native boolean getMruList();

    public static native boolean getMruUpdate(int[] centerFrequencies, byte[] bandwidths, byte[] fftSizes, int nSize);

    public static native boolean getNeighborList();

    public static native int[] getNetworkEntryCompleteTimes();

    public static native int[] getOdbConfigData();

    public static native boolean getRadioInfo();

    public static native boolean loadDriver(byte load);

    public static native int OdbAddReq(byte[] tlvDataArray);

    public static native boolean OdbDefaultReq();

    public static native int OdbDeleteReq(byte[] tlvDataArray);

    public static native int OdbReadReq(byte[] tlvDataArray);

    public static native int OdbUpdateReq();

    public static native int OdbWriteReq(byte[] tlvDataArray);

    public static native boolean scanCommand();

    public static native void setBackhaulMode(boolean enabled);

    public static native void setDeviceStateToVirtualIdle();

    public static native void setEnableLog(boolean enable);

    public static native boolean setVirtualIdleWhileAPsleep(byte mode);

    public static native boolean setWimaxTethered(byte enabled);

    public static native boolean startWimax();

    public static native boolean stopWimax();

    public static native boolean VirtualIdleReq(int idleTime, byte b);

    static {
        // The shared holders are created before classInitNative runs.
        mMruListRsp = new ArrayList<>();
        mOdbReadRsp = null;
        radioInfo = new RadioInfo();
        classInitNative();
    }

    /**
     * Stores one static target for all instances' notify methods; a later call replaces the
     * earlier handler.
     */
    public static void SetHandler(Handler handler) {
        mHandler = handler;
    }

    private synchronized void NotifyDeviceStatusChange(int deviceStatus, int statusReason, int connectionProgressInfo) {
        // Packs the three raw codes into a DeviceStatusInfo object. mHandler must already be set,
        // or this throws.
        mHandler.obtainMessage(EVENT_DEVICE_STATUS, new DeviceStatusInfo(deviceStatus, statusReason, connectionProgressInfo)).sendToTarget();
    }

    private synchronized void NotifyDeviceInsertRemove(boolean cardPresence) {
        // true becomes arg1 1 and false becomes 0; the monitor treats 0 as card removal. arg2 is
        // unused.
        mHandler.obtainMessage(EVENT_CARD_PRESENCE, cardPresence ? 1 : 0, -1).sendToTarget();
    }

    private synchronized void NotifyPowerManagement(int powerState) {
        // The raw power state travels in arg1; the monitor acts only on the value 1.
        mHandler.obtainMessage(EVENT_POWER_STATE, powerState, -1, this).sendToTarget();
    }

    /**
     * Parses nSize records separated by '@', each holding '#'-separated center frequency,
     * bandwidth and FFT size. For example, nSize 2 with "100#5#3@200#10#4" appends (100,5,3) and
     * (200,10,4).
     */
    private synchronized void NotifyMruListMsg(int nSize, String strMruList) {
        if (nSize == 0) {
            Log.d("NotifyMruListMsg", "nSize == 0");
            // With nSize 0, the shared list is posted as it is, and may still hold entries from
            // earlier calls.
            mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();
        } else {
            StringTokenizer st = new StringTokenizer(strMruList, "@");
            // These stay outside the loop, so a record with missing fields reuses the previous
            // record's values for them.
            int nCF = 0;
            byte BW = 0;
            byte FFTSize = 0;
            for (int i = 0; i < nSize; i++) {
                // If there are fewer records than nSize, fewer entries are added; records beyond
                // nSize are ignored.
                if (st.hasMoreTokens()) {
                    String temp = st.nextToken();
                    Log.d("NotifyMruListMsg", "[" + i + "] temp :" + temp);
                    if (temp != null) {
                        StringTokenizer stList = new StringTokenizer(temp, "#");
                        if (stList.hasMoreTokens()) {
                            nCF = Integer.parseInt(stList.nextToken());
                            if (stList.hasMoreTokens()) {
                                // Byte.parseByte accepts only -128 to 127; a non-numeric field or
                                // a value out of range throws NumberFormatException.
                                BW = Byte.parseByte(stList.nextToken());
                                if (stList.hasMoreTokens()) {
                                    FFTSize = Byte.parseByte(stList.nextToken());
                                }
                            }
                        }
                    }
                    MruList mruList = new MruList();
                    mruList.setValue(nCF, BW, FFTSize);
                    mMruListRsp.add(mruList);
                }
            }
            mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();
        }
    }

    private synchronized void NotifyMruUpdateMsg(int subType, int ErrorValue) {
        Log.d("NotifyMruUpdateMsg", "subType : " + subType + ", ErrorValue : " + ErrorValue);
        // subType and ErrorValue ride in arg1 and arg2, which the monitor forwards unchanged.
        mHandler.obtainMessage(EVENT_MRU_UPDATE_MSG, subType, ErrorValue, this).sendToTarget();
    }

    private synchronized void NotifyAuthFailMsg(int errorCode, String errorMsg) {
        // The error code travels in arg1 and the message text as the object.
        mHandler.obtainMessage(EVENT_AUTH_FAIL_MSG, errorCode, -1, errorMsg).sendToTarget();
    }

    /**
     * Builds a ByteBuffer whose first byte is a status marker: 1 for success and 2 for failure.
     * arg1 is 1 on success and 0 on failure; arg2 carries odbMngState on success. nLen selects the
     * branch, but the copied length comes from the array.
     */
    private synchronized void NotifyOdbMngResponse(byte[] respDataArray, int nLen, int odbMngState) {
        Log.d("NotifyOdbMngResponse", "[NotifyOdbMngResponse] : nLen :" + nLen);
        if (nLen == 0) {
            Log.d("NotifyOdbMngResponse", "[NotifyOdbMngResponse] : success without data");
            byte[] bDataArray = new byte[]{1};
            ByteBuffer respData = ByteBuffer.allocate(bDataArray.length);
            // put advances the position to the buffer's end, and the buffer is posted without a
            // flip.
            respData.put(bDataArray, 0, bDataArray.length);
            mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();
        } else if (nLen == -1) {
            Log.d("NotifyOdbMngResponse", "[NotifyOdbMngResponse] : fail");
            byte[] bDataArray = new byte[]{2};
            ByteBuffer respData = ByteBuffer.allocate(bDataArray.length);
            respData.put(bDataArray, 0, bDataArray.length);
            // On failure, odbMngState is not passed; arg2 is -1.
            mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 0, -1, respData).sendToTarget();
        } else if (respDataArray.length > 0) {
            Log.d("NotifyOdbMngResponse", "[NotifyOdbMngResponse] : success with data");
            Log.d("NotifyOdbMngResponse", "[NotifyOdbMngResponse] : respDataArray.length :" + respDataArray.length);
            byte[] bDataArray = new byte[]{1};
            // Example: a 3-byte array gives a 4-byte buffer holding the marker 1 followed by the 3
            // data bytes.
            ByteBuffer respData = ByteBuffer.allocate(respDataArray.length + bDataArray.length);
            respData.put(bDataArray, 0, bDataArray.length);
            respData.put(respDataArray, 0, respDataArray.length);
            mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();
        }
    }

    /**
     * Reads only the first '@' record, whose '#' fields are temperature, idle mode, sleep mode,
     * idle mode timer and pseudo id. For example, "35#1#0#10#7" stores those five values. Missing
     * fields stay 0.
     */
    private synchronized void NotifyRadioInfoResponse(String strRadioInfoList) {
        int nTemperature = 0;
        int nbIdleMode = 0;
        int nSleepMode = 0;
        int nIdleModeTimer = 0;
        int nPseudoId = 0;
        StringTokenizer st = new StringTokenizer(strRadioInfoList, "@");
        // An empty string yields no token, so radioInfo is not updated and no message is posted.
        if (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (temp != null) {
                StringTokenizer stList = new StringTokenizer(temp, "#");
                if (stList.hasMoreTokens()) {
                    nTemperature = Integer.parseInt(stList.nextToken());
                    if (stList.hasMoreTokens()) {
                        nbIdleMode = Integer.parseInt(stList.nextToken());
                        if (stList.hasMoreTokens()) {
                            nSleepMode = Integer.parseInt(stList.nextToken());
                            if (stList.hasMoreTokens()) {
                                nIdleModeTimer = Integer.parseInt(stList.nextToken());
                                nPseudoId = Integer.parseInt(stList.nextToken());
                            }
                        }
                    }
                }
            }
            radioInfo.setValue(nTemperature, nbIdleMode, nSleepMode, nIdleModeTimer, nPseudoId);
            mHandler.obtainMessage(EVENT_RADIO_INFO_RESPONSE).sendToTarget();
        }
    }

    /**
     * Supplies the list that AddAvailableList appends to; it is stored, not copied.
     */
    public static void setAvailableList(List<NspInfo> list) {
        mAvailableList = list;
    }

    /**
     * Appends a new NspInfo built field by field from the given one, so the entry is not the
     * caller's object. It throws if setAvailableList has not supplied a list.
     */
    private synchronized void AddAvailableList(NspInfo info) {
        NspInfo tmp = new NspInfo();
        tmp.setValue(info.getCinr(), info.getCinrInDB(), info.getName(), info.getNspId(), info.getRealm(), info.getRssi(), info.getRssiInDBm(), info.isActivated(), info.getBaseStationId(), info.getNapId());
        mAvailableList.add(tmp);
    }
}
