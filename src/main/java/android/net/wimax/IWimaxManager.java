/*
 * Declares the remote calls of the system WiMAX service: device and scan control, connection,
 * status and link queries, static IP and MRU settings, object database (Odb) requests, and wake
 * and multicast locks. Every method can throw RemoteException. WimaxManager forwards to it and, as
 * its tests show, turns a thrown RemoteException into a fallback such as -1, 0, false, null,
 * "error" or WimaxState.UNKNOWN instead of passing it on.
 */
package android.net.wimax;

import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the system WiMAX service that WimaxManager forwards to. The system implements it
 * and hands it to WimaxManager's creator.
 */
public interface IWimaxManager {
    boolean CheckWimaxState() throws RemoteException;
    int OdbAddReq(byte[] tlvDataArray) throws RemoteException;
    int OdbDeleteReq(byte[] tlvDataArray) throws RemoteException;
    int OdbReadReq(byte[] tlvDataArray) throws RemoteException;
    int OdbUpdateReq() throws RemoteException;
    int OdbWriteReq(byte[] tlvDataArray) throws RemoteException;
    void acquireMulticastLock(IBinder lock, String tag) throws RemoteException;
    void acquireWimaxLock(IBinder lock, int lockType, String tag) throws RemoteException;
    boolean checkUSBstate() throws RemoteException;
    /**
     * WimaxManager answers 6 itself for a null or non-empty roaming name, so in the tests only an
     * empty strRoamNspname reaches here; the state tracker's own connect on Ready sends four empty
     * strings.
     */
    int connect(String strNspname, String strRoamNspname, String strUser, String strPassword) throws RemoteException;
    int deleteStaticIP() throws RemoteException;
    boolean disconnect() throws RemoteException;
    List<NspInfo> getAvailableNetworks() throws RemoteException;
    NspInfo getConnectedNSP() throws RemoteException;
    WimaxInfo getConnectionInfo() throws RemoteException;
    ConnectionStatistics getConnectionStatistics() throws RemoteException;
    DeviceInfo getDeviceInformation() throws RemoteException;
    DhcpInfo getDhcpInfo() throws RemoteException;
    void getMruList() throws RemoteException;
    List<MruList> getMruListRsp() throws RemoteException;
    boolean getMruUpdate(String strUpdate, int nSize) throws RemoteException;
    void getNeighborList() throws RemoteException;
    int getNetworkConnectionSetting() throws RemoteException;
    int[] getNetworkEntryCompleteTimes() throws RemoteException;
    List<NspInfo> getNetworkList() throws RemoteException;
    void getRadioInfo() throws RemoteException;
    RadioInfo getRadioInfoResponse() throws RemoteException;
    /**
     * isWimaxEnabled is true only when this returns WIMAX_STATUS_ENABLED; WIMAX_STATUS_ENABLING
     * reads as not enabled.
     */
    int getWimaxEnabledStatus() throws RemoteException;
    int getWimaxMode() throws RemoteException;
    WimaxState getWimaxState() throws RemoteException;
    boolean isMulticastEnabled() throws RemoteException;
    int makeOdbTlvData(byte[] nTlvDataArray, int nDataNum, int nTlvLength, int TlvType, int nLength, byte[] szValue) throws RemoteException;
    String readStaticIP(int nIndex) throws RemoteException;
    void releaseMulticastLock() throws RemoteException;
    void releaseWimaxLock(IBinder lock) throws RemoteException;
    void release_sWakeLock() throws RemoteException;
    int saveStaticIP(String strStaticLAN, String strStaticGateWay, String strSubNet, String strDNSInfo1, String strDNSInfo2) throws RemoteException;
    boolean setFactoryDefault(int nIndex) throws RemoteException;
    void setMruWorking(boolean bWorking) throws RemoteException;
    /**
     * WimaxManager answers -2 for mode 2 without calling here.
     */
    int setVirtualIdleWhileAPsleep(byte mode) throws RemoteException;
    boolean setWimaxDM(boolean enabled) throws RemoteException;
    boolean setWimaxEnabled(boolean enabled) throws RemoteException;
    int setWimaxMode(int nMode, boolean bDriverStatusOnly) throws RemoteException;
    void setWimaxStatus(int Wimaxstatus) throws RemoteException;
    boolean setWimaxTethered(boolean enabled) throws RemoteException;
    boolean startScan(boolean bUserReq) throws RemoteException;
}
