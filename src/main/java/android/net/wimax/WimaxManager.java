/*
 * Client-side wrapper over a remote IWimaxManager service. Nearly every public method forwards one
 * call to mService and turns a RemoteException into a fixed fallback such as null, false, 0, -1,
 * WIMAX_STATUS_UNKNOWN or WimaxState.UNKNOWN. Beyond forwarding, it works out a display signal
 * level from RSSI and CINR through two threshold ladders and a lookup table, encodes MRU entries
 * into one '#'-separated string, and checks a few arguments before calling the service. The inner
 * WimaxLock and MulticastLock classes give the service a Binder token per lock. Both kinds share
 * the outer mActiveLockCount, which is capped at MAX_ACTIVE_LOCKS and guarded by the WimaxManager
 * monitor.
 */
package android.net.wimax;

import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class WimaxManager {
    public static final int WIMAX_MODE_NORMAL = 0;   // Normal mode
    public static final int WIMAX_MODE_TETHERED = 1; // Tethered Mode
    public static final int WIMAX_MODE_SCAN_ONLY = 2;
    public static final int WIMAX_MODE_DM_NORMAL = 3;
    public static final int WIMAX_MODE_DM_BACKHAUL = 4; 
    /**
     * WIMAX_MODE_FULL and WIMAX_MODE_BACKHAUL reuse the values 1 and 2 of WIMAX_MODE_TETHERED and
     * WIMAX_MODE_SCAN_ONLY, so a bare int cannot show which group it came from.
     * createWimaxLock(String) passes WIMAX_MODE_FULL as the lock type.
     */
    public static final int WIMAX_MODE_FULL=1;
    public static final int WIMAX_MODE_BACKHAUL=2;

    /*Virtual Idle*/

    public static final int WIMAX_VI_WHILE_AP_SLEEP = 0;
    /**
     * setVirtualIdleWhileAPsleep accepts only these two values; any other byte is answered with -2
     * locally and never reaches the service.
     */
    public static final int WIMAX_IDLE_WHILE_AP_SLEEP = 1;

    /**
     * Index values meant for setFactoryDefault, which forwards its argument without checking it
     * against these three.
     */
    public static final int WIMAX_FACTORY_DEFAULT_GDB = 0;
    public static final int WIMAX_FACTORY_DEFAULT_ODB = 1;
    public static final int WIMAX_FACTORY_DEFAULT_ALL = 2;
    /**
     * Broadcast intent action indicating that wimax has been enabled, disabled,
     * enabling, disabling, or unknown. One extra provides this state as an int.
     * Another extra provides the previous state, if available.
     *
     * @see #EXTRA_WIMAX_STATUS
     * @see #EXTRA_PREVIOUS_WIMAX_STATUS
     */
    public static final String WIMAX_STATUS_CHANGED_ACTION = "android.net.wimax.WIMAX_STATUS_CHANGED";

    /**
     * The lookup which extracts the status of the enabled. 
     */
    public static final String EXTRA_WIMAX_STATUS = "wimax_status";
    /**
     * Values returned by getWimaxStatus; isWimaxEnabled treats only WIMAX_STATUS_ENABLED as
     * enabled, so ENABLING and UNKNOWN both count as not enabled.
     */
    public static final int WIMAX_STATUS_DISABLING = 0;
    public static final int WIMAX_STATUS_DISABLED = 1;
    public static final int WIMAX_STATUS_ENABLING = 2;
    public static final int WIMAX_STATUS_ENABLED = 3;
    public static final int WIMAX_STATUS_UNKNOWN = 4;

    /**
     * The lookup which extracts the status of the enabled before transition. 
     */
    public static final String EXTRA_PREVIOUS_WIMAX_STATUS = "previous_wimax_status";

    /*Wimax Power Mode Change*/
    public static final String MODE_CHANGED_ACTION = "android.net.wimax.MODE_CHANGED";
    public static final String EXTRA_MODE = "usbMode";

    /*RSSI, CINR value*/
    public static final String RSSI_CHANGED_ACTION = "android.net.wimax.RSSI_CHANGED";
    public static final String EXTRA_NEW_RSSI = "newRSSI";

    /*Frequency*/
    public static final String FREQUENCY_CHANGED_ACTION = "android.net.wimax.FREQUENCY_CHANGED";
    public static final String EXTRA_NEW_FREQUENCY = "newFrequency";

    /*NETWORK IDS*/
    public static final String NETWORK_IDS_CHANGED_ACTION = "android.net.wimax.NETWORK_IDS_CHANGED";
    public static final String EXTRA_NEW_BSID = "newBSID";

    /*Tx and Rx bytes*/
    public static final String TXRXBYTES_CHANGED_ACTION = "android.net.wimax.TXRXBYTES_CHANGED";
    public static final String EXTRA_NEW_TXBYTES = "newTxBytes";
    public static final String EXTRA_NEW_RXBYTES = "newRxBytes";

    /*Time*/
    public static final String TIME_CHANGED_ACTION = "android.net.wimax.TIME_CHANGED";
    public static final String EXTRA_NEW_TIME = "newTime";

    /*Signal Level*/
    public static final String SIGNAL_LEVEL_CHANGED_ACTION = "android.net.wimax.SIGNAL_LEVEL_CHANGED";
    public static final String EXTRA_NEW_SIGNAL_LEVEL = "newSignalLevel";

    /*DHCP Time*/
    public static final String WIMAX_DHCP_TIME_ACTION = "android.net.wimax.WIMAX_DHCP_TIME";
    public static final String EXTRA_WIMAX_DHCP_TIME = "newDHCPTime";

    /**
     * Broadcast intent action indicating that wimax has been changed,
     * The various states are named below
     *
     * @see #EXTRA_WIMAX_STATE
     * @see #EXTRA_WIMAX_STATE_DETAIL
     */
    public static final String WIMAX_STATE_CHANGED_ACTION = "android.net.wimax.WIMAX_STATE_CHANGE";

    /**
     * The extra contains the current state of the wimax subsystem
     */
    public static final String EXTRA_WIMAX_STATE = "WimaxState";

    /**
     * The extra contains the detailed state of the wimax subsystem
     */
    public static final String EXTRA_WIMAX_STATE_DETAIL = "WimaxStateDetail";

    /**
     * Broadcast intent indicating an authentication error
     * extra EXTRA_WIMAX_AUTH_ERROR contains the reason
     */
    public static final String WIMAX_AUTH_ERROR = "android.net.wimax.WIMAX_AUTH_ERROR";
    /**
     * The wimax auth error
     */
    public  static final int ERROR_AUTHENTICATING = 1;
    public static final String EXTRA_WIMAX_AUTH_ERROR = "auth_error";

    /**
     * Broadcast intent indicating that there is a pending response for OMA DM
     * extra EXTRA_WIMAX_OMADM_RESP_STATE contains the flag
     */
    public static final String WIMAX_RESPONSE_ACTION = "android.net.wimax.WIMAX_RESPONSE";
    /**
     * The wimax omadm response state and data. 
     */
    public static final String EXTRA_WIMAX_OMADM_RESP_STATE = "WimaxOMADMRespState";
    public static final String EXTRA_WIMAX_OMADM_RESP_DATA = "WimaxOMADMRespData";

    /**
     * extra EXTRA_WIMAX_MRU_UPDATE_SUBTYPE contains whether to issue a MRU Set request or a MRU Add request
     */
    public static final String EXTRA_WIMAX_MRU_UPDATE_SUBTYPE = "subType";
    /**
     * extra EXTRA_WIMAX_MRU_LIST contains the updated MRU list
     */
    public static final String EXTRA_WIMAX_MRU_LIST = "MruList";
    /**
     * extra EXTRA_WIMAX_MRU_UPDATE_ERRORVALUE contains the error value
     */
    public static final String EXTRA_WIMAX_MRU_UPDATE_ERRORVALUE = "ErrorValue";

    /**
     * The Radio resource information.
     */
    public static final String EXTRA_WIMAX_RADIO_INFO = "WimaxRadioInfo";

    /**
     * Broadcast intent action indicating that a Wimax has been selected to
     * complete a connection.
     */
    public static final String ACTION_PICK_WIMAX_NETWORK = "android.net.wimax.PICK_WIMAX_NETWORK";

    /****************************************************************
     *	  Wimax ERROR Define
     ***************************************************************/
    /**
     *  indicates successfull completion of the operation.
     */
    private static final int INDICATES_SUCCESSFUL_COMPLETION_OF_THE_OPERATION = 0;
    /**
     * Of these result codes, the class itself produces INVALID_PARAMETER_PASSED (in connect) and
     * METHOD_NOT_IMPLEMENTED (after a RemoteException in connect or setWimaxMode).
     */
    private static final int DEVICE_ALREADY_CONNECTED = 1;
    /**
     *  device does not have enough RSSI for connection.
     */
    private static final int COVERAGE_NOT_AVAILABLE = 2;
    /**
     *  If home network is not available and no roaming agreements exist with the visited CSP.
     */
    private static final int ROAMING_NOT_SUPPORTED = 3;
    /**
     *  If device authentication failed.
     */
    private static final int AUTHENTICATION_FAILED = 4;
    /**
     *  If user subscription does not exist AFTER retrieving of Admin file.
     */
    private static final int DEVICE_NOT_PROVISIONED = 5;
    /**
     *  Thrown if any of the parameter is not as per specification in API.
     */
    private static final int INVALID_PARAMETER_PASSED = 6;
    /**
     *  A request to disconnect an inactive link is made.
     */
    private static final int LINK_NOT_CONNECTED = 7;
    /**
     *  A second connect request occurs while connected status.
     */
    private static final int LINK_ALREADY_CONNECTED = 8;
    /**
     *  A device profile provided is invalid due to wrong data in the profile
     */
    private static final int INVALID_DEVICE_PROFILE = 9;
    /**
     *  A connection is already in progress.
     */
    private static final int CONNECTION_IN_PROGRESS = 10;
    /**
     *  A Synchronous Scan request is taking too long.
     */
    private static final int SYNCHRONOUS_SCAN_REQUEST_TAKING_TOO_LONG = 11;
    /**
     *  A connect request fails if Radio Overheat is set.
     */
    private static final int WIMAX_RADIO_OVERHEAT = 12;
    /**
     *  A connect request fails if Radio Policy is violated.
     */
    private static final int RADIO_POLICY_VIOLATED = 13;
    /**
     *  A connect request fails if Wimax Radio is Turned Off.
     */
    private static final int RADIO_IS_TURNED_OFF = 14;
    /**
     *  generic method to indicate that a particular feature is not implemented
     */
    private static final int METHOD_NOT_IMPLEMENTED = -1;

    /**
     * Upper bound on mActiveLockCount, which WimaxLock and MulticastLock instances share, so the
     * two kinds together count toward this one limit of 50.
     */
    private static final int MAX_ACTIVE_LOCKS = 50;

    /* RSSI and CINR level calculation */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;

    /**
     * Descending thresholds read by CheckRSSILevel. A reading at or below one step and above the
     * next maps to the later step's level, so a value equal to a step falls into the weaker band.
     */
    private static final int RSSI_STEP_01 = -55;
    private static final int RSSI_STEP_02 = -60;
    private static final int RSSI_STEP_03 = -65;
    private static final int RSSI_STEP_04 = -70;
    private static final int RSSI_STEP_05 = -75;
    private static final int RSSI_STEP_06 = -77;
    private static final int RSSI_STEP_07 = -80;

    /**
     * Levels 0 to 7 are row indexes into signal_table in calculateSignalLevel, 0 being the
     * strongest RSSI band.
     */
    private static final int RSSI_LEVEL_00 = 0;
    private static final int RSSI_LEVEL_01 = 1;
    private static final int RSSI_LEVEL_02 = 2;
    private static final int RSSI_LEVEL_03 = 3;
    private static final int RSSI_LEVEL_04 = 4;
    private static final int RSSI_LEVEL_05 = 5;
    private static final int RSSI_LEVEL_06 = 6;
    private static final int RSSI_LEVEL_07 = 7;

    /**
     * Descending thresholds from 15 down to -3 read by CheckCINRLevel, with the same rule that a
     * value equal to a step falls into the weaker band.
     */
    private static final int CINR_STEP_01 = 15;
    private static final int CINR_STEP_02 = 13;
    private static final int CINR_STEP_03 = 10;
    private static final int CINR_STEP_04 = 7;
    private static final int CINR_STEP_05 = 3;
    private static final int CINR_STEP_06 = 2;
    private static final int CINR_STEP_07 = 0;
    private static final int CINR_STEP_08 = -1;
    private static final int CINR_STEP_09 = -3;

    /**
     * Levels 0 to 9 are column indexes into signal_table, 0 being the highest CINR band.
     */
    private static final int CINR_LEVEL_00 = 0;
    private static final int CINR_LEVEL_01 = 1;
    private static final int CINR_LEVEL_02 = 2;
    private static final int CINR_LEVEL_03 = 3;
    private static final int CINR_LEVEL_04 = 4;
    private static final int CINR_LEVEL_05 = 5;
    private static final int CINR_LEVEL_06 = 6;
    private static final int CINR_LEVEL_07 = 7;
    private static final int CINR_LEVEL_08 = 8;
    private static final int CINR_LEVEL_09 = 9;

    /**
     * Only numLevels == 10 is handled; any other count returns 6 without looking at the readings.
     * For 10, the RSSI band picks the row and the CINR band picks the column, giving a result from
     * 1 to 10. Example: RSSI -62 lies in -60 >= x > -65, so row 2; CINR 11 lies in 13 >= x > 10,
     * so column 2; signal_table[2][2] is 6.
     */
    public static int calculateSignalLevel(int nRSSI, int nCINR, int numLevels) {
        // This starting value of 6 is the answer returned for every unsupported numLevels.
        int dwRssiStep = RSSI_LEVEL_06;
        // Eight rows by ten columns, matching the 0..7 RSSI levels and 0..9 CINR levels. The
        // top-left cell, 10, needs RSSI above -55 and CINR above 15. The last row, reached at RSSI
        // -80 or below, is 1 for every CINR.
        int signal_table[][] = {
                {10, 9, 8, 7, 6, 5, 4, 3, 2, 1},
                { 9, 7, 6, 5, 4, 3, 3, 2, 2, 1},
                { 8, 6, 6, 5, 4, 3, 2, 2, 2, 1},
                { 7, 5, 5, 3, 3, 2, 2, 1, 1, 1},
                { 6, 4, 4, 3, 3, 2, 2, 1, 1, 1},
                { 5, 3, 3, 2, 2, 2, 1, 1, 1, 1},
                { 4, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
        };
        if (numLevels != 10) {
            return dwRssiStep;
        } else {
            // Both helpers map any int into their level range, so the table lookup below cannot go
            // out of bounds for any input.
            int rssi_level = CheckRSSILevel(nRSSI);
            int cinr_level = CheckCINRLevel(nCINR);

            dwRssiStep = signal_table[rssi_level][cinr_level];
            return dwRssiStep;
        }
    }

    /**
     * Walks the thresholds from strongest to weakest and returns the first band that holds the
     * reading. Examples: -54 gives 0, exactly -55 gives 1, -78 gives 6, and -80 or anything lower
     * gives 7, because -80 > -80 fails the last test.
     */
    private static int CheckRSSILevel(int nRSSI)
    {
        if (nRSSI > RSSI_STEP_01) return RSSI_LEVEL_00;
        else if(RSSI_STEP_01 >= nRSSI && nRSSI > RSSI_STEP_02)  return RSSI_LEVEL_01;
        else if(RSSI_STEP_02 >= nRSSI && nRSSI > RSSI_STEP_03)  return RSSI_LEVEL_02;
        else if(RSSI_STEP_03 >= nRSSI && nRSSI > RSSI_STEP_04)  return RSSI_LEVEL_03;
        else if(RSSI_STEP_04 >= nRSSI && nRSSI > RSSI_STEP_05)  return RSSI_LEVEL_04;
        else if(RSSI_STEP_05 >= nRSSI && nRSSI > RSSI_STEP_06)  return RSSI_LEVEL_05;
        else if(RSSI_STEP_06 >= nRSSI && nRSSI > RSSI_STEP_07)  return RSSI_LEVEL_06;
        else return RSSI_LEVEL_07;
    }

    /**
     * Same ladder for CINR. Examples: 16 gives 0, exactly 15 gives 1, 0 gives 7 because 0 >= 0 >
     * -1, and -3 or lower gives 9. The final else also yields 9, so no int is left without a
     * level.
     */
    private static int CheckCINRLevel(int nCINR)
    {
        if (nCINR > CINR_STEP_01) return CINR_LEVEL_00;
        else if(CINR_STEP_01 >= nCINR && nCINR > CINR_STEP_02)  return CINR_LEVEL_01;
        else if(CINR_STEP_02 >= nCINR && nCINR > CINR_STEP_03)  return CINR_LEVEL_02;
        else if(CINR_STEP_03 >= nCINR && nCINR > CINR_STEP_04)  return CINR_LEVEL_03;
        else if(CINR_STEP_04 >= nCINR && nCINR > CINR_STEP_05)  return CINR_LEVEL_04;
        else if(CINR_STEP_05 >= nCINR && nCINR > CINR_STEP_06)  return CINR_LEVEL_05;
        else if(CINR_STEP_06 >= nCINR && nCINR > CINR_STEP_07)  return CINR_LEVEL_06;
        else if(CINR_STEP_07 >= nCINR && nCINR > CINR_STEP_08)  return CINR_LEVEL_07;
        else if(CINR_STEP_08 >= nCINR && nCINR > CINR_STEP_09)  return CINR_LEVEL_08;
        else if(CINR_STEP_09 >= nCINR)  return CINR_LEVEL_09;

        else return CINR_LEVEL_09;
    }
    /**
     * Compares two RSSI values.
     *
     * @param oldRssi first RSSI signal strength
     * @param newRssi second RSSI signal strength
     * @return the first value minus the second
     */
    public static int compareSignalLevel(int oldRssi, int newRssi) {
        // Plain subtraction: the result is positive when oldRssi is the larger, stronger value,
        // for example -60 against -70 gives 10.
        return (oldRssi - newRssi);
    }

    /**
     * Shared by all WimaxLock and MulticastLock instances of this manager; it is read and changed
     * only inside synchronized(WimaxManager.this).
     */
    private int mActiveLockCount;

    /**
     * Remote wimax service
     */
    IWimaxManager mService;


    /**
     * Handler supplied by the creator
     */
    Handler mHandler;

    /**
     * Stores both references without checks. With a null service, every forwarded call throws
     * NullPointerException, which the RemoteException handlers do not catch.
     */
    public WimaxManager(IWimaxManager service, Handler handler)
    {
        mService = service;
        mHandler = handler;
    }

    /**
     * Returns null when the remote call fails, so callers must check for null before use.
     */
    public WimaxInfo getConnectionInfo(){
        try{
            return mService.getConnectionInfo();
        } catch (RemoteException e) {
            return null;
        }

    }

    /**
     * Null on a remote failure, the same as getConnectionInfo.
     */
    public int[] getNetworkEntryCompleteTimes(){
        try{
            return mService.getNetworkEntryCompleteTimes();
        } catch (RemoteException e) {
            return null;
        }

    }


    /**
     * Null on a remote failure; a DhcpInfo is returned only when the service answers.
     */
    public DhcpInfo getDhcpInfo(){
        try{
            return mService.getDhcpInfo();
        } catch (RemoteException e) {
            return null;
        }
    }

    /*==================================
           Neighbor List Update
       ==================================*/

    public void getNeighborList(){
        // Only issues the request, and a RemoteException is swallowed, so the caller cannot tell
        // whether the service received it.
        try{
            mService.getNeighborList();
        } catch (RemoteException e) {
            return;
        }
    }

    /*==================================
         Radio Information
       ==================================*/
    public void getRadioInfo(){
        // Issues the request and returns nothing. The RadioInfo itself is read by the separate
        // getRadioInfoResponse call.
        try{
            mService.getRadioInfo();
        } catch (RemoteException e) {
            return;
        }
    }

    /**
     * Returns whatever the service holds at the time of the call, or null if the remote call
     * fails.
     */
    public RadioInfo getRadioInfoResponse(){
        RadioInfo Radio;
        try{
            Radio = mService.getRadioInfoResponse();

        } catch (RemoteException e) {
            return null;
        }
        return Radio;
    }

    /*==================================
              MRU Information
       ==================================*/

    public void getMruList() {
        // Request-only counterpart of getMruListRsp; failures are swallowed.
        try{ 
            mService.getMruList();
        }catch (RemoteException e) {
            return;
        }
    }
    /**
     * Null on a remote failure, which a caller cannot tell apart from a null list returned by the
     * service.
     */
    public List<MruList> getMruListRsp(){
        List<MruList> Mru;
        try{ 
            Mru = mService.getMruListRsp();
        }catch (RemoteException e) {
            return null;
        }
        return Mru;
    }


    /**
     * Falls back to 0 on a remote failure, which looks the same as a service answer of 0.
     */
    public int getNetworkConnectionSetting(){ 
        try{ 
            return mService.getNetworkConnectionSetting();
        }catch (RemoteException e) {
            return 0;
 
        }
    }
    public boolean getMruUpdate(List<MruList> Mru, int nSize){
        boolean mMruUpdate;
        String strUpdate = "";
        MruList mmru = null; 
        try{ 
            if(nSize == 0){
                Log.d("getMruUpdate","getMruUpdate size == 0" );
                strUpdate = "";
                mMruUpdate = mService.getMruUpdate(strUpdate, nSize);
            }else{
                int nListSize = Mru.size();
                // A count that disagrees with the list size is refused locally, so the service
                // never receives a string whose entry count differs from nSize.
                if(nSize != nListSize){
                    Log.e("getMruUpdate","getMruUpdate nSize != nListSize" );
                    mMruUpdate = false;
                }else{

                    // encode each entry as "frequency#bandwidth#fftSize#@"
                    for(int i = 0; i < nSize; i++){
                        mmru = Mru.get(i);
                        int nCF = mmru.getCenterfrequency();
                        strUpdate += nCF;
                        strUpdate += "#";
                        byte bw = mmru.getBW();
                        strUpdate += (int) bw;
                        strUpdate += "#";
                        byte fft = mmru.getFFTSize();
                        strUpdate += (int) fft;
                        strUpdate += "#@";
                    }

                    // Logs the full encoded string at error level on every nonempty update.
                    Log.e("getMruUpdate","getMruUpdate strUpdate:" + strUpdate );
                    mMruUpdate = mService.getMruUpdate(strUpdate, nSize);
                }
            }	
        } catch (RemoteException e) {
            return false;
        }

        // Holds either the service's answer or false from the size mismatch branch.
        return mMruUpdate;
    }



    /**
     * Enables or disables wimax.
     * @return {@code true} if the request succeeded.
     */
    public boolean setWimaxEnabled(boolean enabled) {
        try {
            // False on a remote failure, the same as a refused request.
            return mService.setWimaxEnabled(enabled);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Gets the Wimax enabled state.
     * @return {@link #WIMAX_STATUS_DISABLING}, {@link #WIMAX_STATUS_DISABLED},
     * {@link #WIMAX_STATUS_ENABLING}, {@link #WIMAX_STATUS_ENABLED},
     * {@link #WIMAX_STATUS_UNKNOWN}
     * @see #isWimaxEnabled()
     */
    public int getWimaxStatus() {
        try {
            // A failed remote call reports WIMAX_STATUS_UNKNOWN, which makes isWimaxEnabled return
            // false while the service cannot be reached.
            return mService.getWimaxEnabledStatus();
            } catch (RemoteException e) {
                return WIMAX_STATUS_UNKNOWN;
            }
    }

    /**
     * Set the Wimax Status.
     */	
    public void setWimaxStatus(int Wimaxstatus) {
        try {
            // The status is passed through unchecked, and a remote failure is dropped silently.
            mService.setWimaxStatus(Wimaxstatus);
            } catch (RemoteException e) {
            }
    }
    /**
     * Return wimax enabled status.
     * @return {@code true} if wimax is enabled = WIMAX_STATUS_ENABLED; 
     */
    public boolean isWimaxEnabled() {
        return getWimaxStatus() == WIMAX_STATUS_ENABLED;
    }

    /**
     * Gets the state of Wimax connectivity.
     * @return Wimax State
     * @hide
     */
    public WimaxState getWimaxState() {
        try {
            // WimaxState.UNKNOWN stands in for a failed remote call.
            return mService.getWimaxState();
        } catch (RemoteException e) {
            return WimaxState.UNKNOWN;
        }
    }

    /**
     * Any roaming name other than the empty string, including null since "".equals(null) is false,
     * is refused locally with INVALID_PARAMETER_PASSED (6) and the service is not called. A
     * RemoteException yields METHOD_NOT_IMPLEMENTED (-1). Example: connect("a", "", "u", "p")
     * reaches the service, while connect("a", "b", "u", "p") returns 6 at once.
     */
    public int connect(String strNspname, String strRoamNspname, String strUser, String strPassword)
    {
        int nRet;

        try {
            if(!"".equals(strRoamNspname))
                nRet = INVALID_PARAMETER_PASSED;
            else 
                nRet = mService.connect(strNspname, strRoamNspname, strUser, strPassword);         
            return nRet;
        } catch (RemoteException e) {
            return METHOD_NOT_IMPLEMENTED;
        }
    }

    public boolean disconnect()
    {
        try {
            // False covers both a service refusal and a failed remote call.
            return mService.disconnect();
            } catch (RemoteException e) {
                return false;
    
            }

    }


    public boolean startScan(){
        // The no-argument form marks the scan as not requested by the user.
        return startScan(false);
    }
    public boolean startScan(boolean bUserReq){

        try{
            return mService.startScan(bUserReq);
        } catch (RemoteException e) {
            return false;
        }

    }

    public boolean CheckWimaxState(){
        try{
            // False on a remote failure, the same as a negative answer.
            return mService.CheckWimaxState();
        } catch (RemoteException e) {
            return false;
        }

    }

    // ===========================================================
    //              Releasing the Wake Lock
    // ===========================================================

    public void release_sWakeLock(){
        try {
            // A RemoteException is ignored, so the method gives no sign of whether the release
            // reached the service.
            mService.release_sWakeLock();
            return ;
        } catch (RemoteException e) {
            return ;
        }

    }
    // ===========================================================
    //              Wimax Power Mode
    // ===========================================================
    public int getWimaxMode(){
        try{
            // Falls back to 0, which equals WIMAX_MODE_NORMAL, so a failed call looks like normal
            // mode to the caller.
            return mService.getWimaxMode();
        } catch (RemoteException e) {
            return 0;
        }

    }
    /*==================================
          Setting Wimax Power mode
       ==================================*/
    public int setWimaxMode( int nMode, boolean bDriverStatusOnly){
        try{
            // The mode is not checked locally; -1 (METHOD_NOT_IMPLEMENTED) is returned when the
            // remote call fails.
            return mService.setWimaxMode(nMode, bDriverStatusOnly);

        } catch (RemoteException e) {
            return METHOD_NOT_IMPLEMENTED;
        }
    }
    /**
     * @param enabled
     * @return {@code true} if the operation succeeds
     */
    public boolean setWimaxDM(boolean enabled) {
        try {
            // False on a remote failure.
            return mService.setWimaxDM(enabled);
       } catch (RemoteException e) {
           return false;
       }    
    }
    // ===========================================================
    //              Setting Tethered Mode
    // ===========================================================
    public boolean  setWimaxTethered( boolean enabled ) {
        try{
            // False on a remote failure, the same as a refused request.
            return mService.setWimaxTethered(enabled);
        } catch (RemoteException e) {
            return false;
        }

    }

    // ===========================================================
    //              Checking USB State
    // ===========================================================
    public boolean checkUSBstate(){
        try{ // checking USB state
            // False when the remote call fails, the same as a negative USB state.
            return mService.checkUSBstate();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Returns the available networks
     *
     * @return the available NSP list, or null on a remote error
     */
    public List<NspInfo> getAvailableNetworks() {
        try {
              // Null on a remote failure.
              return mService.getAvailableNetworks();
        } catch (RemoteException e) {
            return null;
        }  	  
    } 

    /**
     * Returns the user NSP list, or null on a remote error
     *
     * @return WIMAX Network List
     */
    public List<NspInfo> getNetworkList() 
    {
        try {
            // Null on a remote failure, as with getAvailableNetworks.
            return mService.getNetworkList();
        } catch (RemoteException e) {
            return null;
        }  
    }

    /**
     * Returns the connected NSP information
     * @return NspInfo
     */
    public NspInfo getConnectedNSP()
    {
        try {
            // Null on a remote failure; callers must also expect null when no NSP is reported.
            return mService.getConnectedNSP();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Return the device  information
     */
    public DeviceInfo getDeviceInformation()
    {
        try {
            // Null on a remote failure.
            return mService.getDeviceInformation();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Returns the Statistics of the device
     * @return ConnectionStatistics
     */
    public ConnectionStatistics getConnectionStatistics()
    {
        try 
        {
            // Null on a remote failure.
            return mService.getConnectionStatistics();
        } catch (RemoteException e) 
        {
            return null;
        }
    }

    public void setMruWorking(boolean bWorking)
    {
        try 
        {
            // The flag is forwarded, and a remote failure is dropped without any signal.
            mService.setMruWorking(bWorking);
        } catch (RemoteException e) 
        {
        }
    }

    /*==================================
              Odb Request
       ==================================*/
    public int makeOdbTlvData(byte[] nTlvDataArray,int nDataNum,int nTlvLength, int TlvType, int nLength,byte[]szValue){
        try{
            // All six arguments are forwarded unchanged; -1 marks a remote failure.
            return mService.makeOdbTlvData(nTlvDataArray,nDataNum,nTlvLength, TlvType,nLength,szValue);
        } catch (RemoteException e) {
            return -1;
        }


    }
    public int OdbReadReq(byte[] tlvDataArray){
        try{
            // This and the other Odb request methods below return -1 on a remote failure and
            // otherwise pass the service's int through.
            return mService.OdbReadReq(tlvDataArray);
        } catch (RemoteException e) {
            return -1;
        }



    }

    public int OdbWriteReq(byte[] tlvDataArray){
        try{
            return mService.OdbWriteReq(tlvDataArray);
        } catch (RemoteException e) {
            return -1;
        }


    }

    public int OdbUpdateReq(){
        try{
            return mService.OdbUpdateReq();
        } catch (RemoteException e) {
            return -1;
        }


    }

    public int OdbAddReq(byte[] tlvDataArray){
        try{
            return mService.OdbAddReq(tlvDataArray);
        } catch (RemoteException e) {
            return -1;
        }

    }

    public int OdbDeleteReq(byte[] tlvDataArray){
        try{
            return mService.OdbDeleteReq(tlvDataArray);
        } catch (RemoteException e) {
            return -1;
        }


    }
    // to set a Factory Default
    public boolean setFactoryDefault(int nIndex){
        try{
            // False on a remote failure, the same as a refused index.
            return mService.setFactoryDefault(nIndex);
        }catch(RemoteException e) {
            return false;
        }
    }

    // to set a Virtual Idle while AP go to sleep state; -2 on an invalid mode
    public int setVirtualIdleWhileAPsleep(byte mode){
        // Examples: mode 1 is forwarded and the service's answer returned; mode 3 returns -2
        // without a service call; a RemoteException returns -1.
        int return_value;
        try {
            if(mode == WIMAX_VI_WHILE_AP_SLEEP ||
                    mode == WIMAX_IDLE_WHILE_AP_SLEEP) {
                return_value = mService.setVirtualIdleWhileAPsleep(mode);
            } else {
                return_value = -2;
            }
            return return_value;
        }catch(RemoteException e) {
            return -1;
        }
    }

    /**
     * Counted handle on a service-side WiMAX lock, named by its own Binder token. In the default
     * counted mode, each acquire raises mRefCount and only the step from 0 to 1 calls the service;
     * each release lowers it and only the step from 1 to 0 releases. With counting turned off,
     * acquire and release act only when the lock is not held or is held. All state changes run
     * under the mBinder monitor.
     */
    public class WimaxLock {
        private String mTag;
        private final IBinder mBinder;
        private int mRefCount;
        private boolean mRefCounted;
        private boolean mHeld;
        int mLockType;

        private WimaxLock(int lockType, String tag)
        {
            mTag = tag;
            mLockType = lockType;
            // A new Binder per instance gives the service a distinct token for this lock and also
            // serves as the monitor for its fields.
            mBinder = new Binder();
            mRefCount = 0;
            // Locks start counted, so paired acquire and release calls nest.
            mRefCounted = true;
            mHeld = false;
        }

        public void acquire() {
            synchronized (mBinder) {
                // Example: acquire, acquire, release leaves the count at 1 and the lock held; a
                // second release reaches 0 and releases it in the service.
                if (mRefCounted ? (++mRefCount == 1) : (!mHeld)) {
                    try {
                        // The service acquire runs before the cap check. At MAX_ACTIVE_LOCKS the
                        // lock is handed back at once and UnsupportedOperationException leaves
                        // this method before mHeld is set.
                        mService.acquireWimaxLock(mBinder, mLockType, mTag);
                        synchronized (WimaxManager.this) {
                            if (mActiveLockCount >= MAX_ACTIVE_LOCKS) {
                                mService.releaseWimaxLock(mBinder);
                                throw new UnsupportedOperationException(
                                "Exceeded maximum number of Wimax locks");
                            }
                            mActiveLockCount++;
                        }
                    } catch (RemoteException ignore) {
                    }
                    // Set even when the remote call threw, because the RemoteException is caught
                    // above.
                    mHeld = true;
                }
            }
        }

        public void release() {
            synchronized (mBinder) {
                // The count is lowered before the check, so an extra release still changes
                // mRefCount before the under-lock test below.
                if (mRefCounted ? (--mRefCount == 0) : (mHeld)) {
                    try {
                        mService.releaseWimaxLock(mBinder);
                        synchronized (WimaxManager.this) {
                            mActiveLockCount--;
                        }
                    } catch (RemoteException ignore) {
                    }
                    mHeld = false;
                }
                // Thrown once releases outnumber acquires in counted mode, for example a single
                // release on a new lock brings the count to -1.
                if (mRefCount < 0) {
                    throw new RuntimeException("WimaxLock under-locked " + mTag);
                }
            }
        }

        public void setReferenceCounted(boolean refCounted) {
            // Not taken under mBinder. Switching off makes acquire and release follow mHeld only;
            // the count is kept and counts again if switched back on.
            mRefCounted = refCounted;
        }

        public boolean isHeld() {
            synchronized (mBinder) {
                return mHeld;
            }
        }

        /**
         * Example output: "WimaxLock{ 1a2b3c; held; refcounted: refcount = 1 }", where the hex
         * part is the identity hash.
         */
        public String toString() {
            synchronized (mBinder) {
                String strRefCount = "";
                String strHeld = "";
                String strIdentityHash = Integer.toHexString(System.identityHashCode(this));
                if(mHeld)  strHeld = "held; " ;
                if(mRefCounted) strRefCount = "refcounted: refcount = " + mRefCount;
                else strRefCount = "not refcounted";
                return "WimaxLock{ " + strIdentityHash + "; " + strHeld + strRefCount+ " }";
            }
        }

        /**
         * When a still-held lock is collected, it is released in the service and the shared count
         * lowered, whatever its reference count.
         */
        protected void finalize() throws Throwable {
            super.finalize();
            synchronized (mBinder) {
                if (mHeld) {
                    try {
                        mService.releaseWimaxLock(mBinder);
                        synchronized (WimaxManager.this) {
                            mActiveLockCount--;
                        }
                    } catch (RemoteException ignore) {
                    }
                }
            }
        }
    }

    public WimaxLock createWimaxLock(int lockType, String tag) 
    {
        return new WimaxLock(lockType, tag);
    }
    public WimaxLock createWimaxLock(String tag) {
        return new WimaxLock(WIMAX_MODE_FULL, tag);
    }

    /**
     * Same counted scheme as WimaxLock for a multicast lock. The acquire passes the Binder token
     * and tag, but releaseMulticastLock is called with no argument. It also adds to the shared
     * mActiveLockCount.
     */
    public class MulticastLock {
        private String mTag;
        private final IBinder mBinder;
        private int mRefCount;
        private boolean mRefCounted;
        private boolean mHeld;

        private MulticastLock(String tag) {
            mTag = tag;
            mBinder = new Binder();
            mRefCount = 0;
            mRefCounted = true;
            mHeld = false;
        }

        public void acquire() {
            synchronized (mBinder) {
                // Only the first counted acquire, or any uncounted acquire while not held, reaches
                // the service.
                if (mRefCounted ? (++mRefCount == 1) : (!mHeld)) {
                    try {
                        mService.acquireMulticastLock(mBinder, mTag);
                        synchronized (WimaxManager.this) {
                            // On hitting the cap, the service lock is released again and the
                            // exception leaves before mHeld is set, as in WimaxLock.
                            if (mActiveLockCount >= MAX_ACTIVE_LOCKS) {
                                mService.releaseMulticastLock();
                                throw new UnsupportedOperationException(
                                "Exceeded maximum number of wimax locks");
                            }
                            mActiveLockCount++;
                        }
                    } catch (RemoteException ignore) {
                    }
                    mHeld = true;
                }
            }
        }

        public void release() {
            synchronized (mBinder) {
                // Follows the same counted and uncounted rules as WimaxLock.release.
                if (mRefCounted ? (--mRefCount == 0) : (mHeld)) {
                    try {
                        mService.releaseMulticastLock();
                        synchronized (WimaxManager.this) {
                            mActiveLockCount--;
                        }
                    } catch (RemoteException ignore) {
                    }
                    mHeld = false;
                }
                // More releases than acquires in counted mode end here after the count goes
                // negative.
                if (mRefCount < 0) {
                    throw new RuntimeException("MulticastLock under-locked "
                            + mTag);
                }
            }
        }

        public void setReferenceCounted(boolean refCounted) {
            mRefCounted = refCounted;
        }

        public boolean isHeld() {
            synchronized (mBinder) {
                return mHeld;
            }
        }

        /**
         * Same format as WimaxLock.toString with a MulticastLock prefix.
         */
        public String toString() {
            synchronized (mBinder) {
                String strIdentityHash = Integer.toHexString(System.identityHashCode(this));
                String strHeld = "";
                String strRefCount;
                if (mHeld) {
                    strHeld = "held; ";
                }
                if (mRefCounted) {
                    strRefCount = "refcounted: refcount = " + mRefCount;
                } else {
                    strRefCount = "not refcounted";
                }
                return "MulticastLock{ " + strIdentityHash + "; " + strHeld + strRefCount + " }";
            }
        }

        /**
         * Turning off counting first makes release act exactly when mHeld is true, whatever the
         * count, so a held lock is freed on collection.
         */
        protected void finalize() throws Throwable {
            super.finalize();
            setReferenceCounted(false);
            release();
        }
    }

    public MulticastLock createMulticastLock(String tag) {
        return new MulticastLock(tag);
    }
    /**
     * False on a remote failure, the same as multicast being off.
     */
    public boolean isMulticastEnabled(){
        try{
            return mService.isMulticastEnabled();
        }catch(RemoteException e){
            return false;
        }
    }
    // Static IP address
    public int saveStaticIP(String strStaticLAN, String strStaticGateWay, String strSubNet, String strDNSInfo1, String strDNSInfo2)
    {
        // -1 on a remote failure; otherwise the service's result is returned. The address strings
        // are not checked locally.
        int nResult=-1;	
        try{
            nResult = mService.saveStaticIP(strStaticLAN, strStaticGateWay, strSubNet, strDNSInfo1, strDNSInfo2);		
            return nResult;
        }catch(RemoteException e){
            return -1;		
        }
    }
    // Static IP address
    public String  readStaticIP(int nIndex)
    {
        // Starts as "error" and is returned unchanged after a RemoteException, so callers cannot
        // tell it from a service answer of "error".
        String strReadStatic = "error";
        try {
            strReadStatic = mService.readStaticIP(nIndex);
            return strReadStatic;
        } catch (RemoteException e) {		
            return strReadStatic;
        }
    }
    // Static IP address
    public int deleteStaticIP()
    {
        // -1 covers a remote failure; otherwise the service's result is returned.
        int nResult=-1;
        try {
            nResult = mService.deleteStaticIP();
            return nResult;
        } catch (RemoteException e) {
            return nResult;
        }
    }
}
