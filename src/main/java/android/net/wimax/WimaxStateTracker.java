/*
 * Tracks the WiMAX link for the connectivity framework as a Handler. Monitor and native callbacks
 * enter through the notify methods, which post messages that handleMessage and
 * handleWimaxStateChanged process on this handler's thread. Each state message moves the current
 * WiMAX state into mWimaxStateOld before acting, and most actions both update the inherited
 * detailed state and send a sticky broadcast. DHCP runs on a separate DhcpHandler thread, created
 * when the device reaches INITIALIZED outside tethered USB mode, which reports back with
 * configuration success or failure messages. Failed connections feed a staged retry in
 * RetryProcess, driven by nRetryFlag and delayed timeout messages, while teardown, reconnect and a
 * user disconnect move mRunState between starting, running, stopping and stopped.
 */
package android.net.wimax;

import android.app.ActivityManagerNative;
import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkStateTracker;
import android.net.NetworkUtils;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.IBatteryStats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The superclass makes this object a Handler, so the messages posted by the notify methods and all
 * the delayed timers arrive at handleMessage on this object's looper, one at a time.
 */
public class WimaxStateTracker extends NetworkStateTracker {
    private static final String TAG = "WimaxStateTracker";
    /**
     * Holds the dhcp.<interface>.dns1 and dns2 property names; it is static, so each constructed
     * tracker overwrites it with its own interface name.
     */
    private static String[] sDnsPropNames;
    /**
     * Message codes handled by handleMessage on this handler; EVENT_DHCP_START is the exception
     * and is sent to the DhcpHandler thread instead.
     */
    private static final int EVENT_WIMAX_STATE_CHANGED = 1;
    private static final int EVENT_INTERFACE_CONFIGURATION_SUCCEEDED = 2;
    private static final int EVENT_INTERFACE_CONFIGURATION_FAILED = 3;
    private static final int EVENT_POLL_INTERVAL = 4;
    private static final int EVENT_DHCP_START = 5;
    private static final int EVENT_DEFERRED_DISCONNECT = 6;
    private static final int EVENT_SCAN_ATTEMPT_TIMEOUTS = 7;
    private static final int EVENT_SCAN_ATTEMPT_DELAY = 8;
    private static final int EVENT_AFTER_VI_REQ_NEED_DELAY = 9;
    private static final int EVENT_USB_MODE = 10;
    private static final int EVENT_DRIVER_STATE_CHANGED = 12;
    private static final int EVENT_IP_RENEW = 13;
    private static final int EVENT_AUTH_FAIL = 14;
    private static final int EVENT_OMADM_RESP_DATA = 15;
    private static final int EVENT_RADIO_INFO_RESP_DATA = 18;
    private static int nOdbReqCount = 0;
    private static final int RECONNECT_DELAY_MSECS = 2000;
    /**
     * Delay between link polls; setPollTimer posts EVENT_POLL_INTERVAL this many milliseconds
     * later.
     */
    private static final int POLL_STATUS_INTERVAL_MSECS = 2000;
    private static final int EVENT_CONNECTION_INTERVAL = 17;
    /**
     * Connection-time refresh period; setConnectionTimer posts EVENT_CONNECTION_INTERVAL after
     * this many milliseconds.
     */
    private static final int CONNECTION_TIME_INTERVAL_MSECS = 1000;
    private static final int DEFAULT_MAX_DHCP_RETRIES = 2;
    /**
     * Delay used by scheduleDisconnect before EVENT_DEFERRED_DISCONNECT runs
     * handleDisconnectedState.
     */
    private static final int DISCONNECT_DELAY_MSECS = 5000;
    private static final int NUM_SCANS_BEFORE_ACTUALLY_SCANNING = 3;
    private static String LS = System.getProperty("line.separator");
    /**
     * Driver run states kept in mRunState, numbered from 1, so toString indexes mRunStateNames
     * with the state minus RUN_STATE_STARTING.
     */
    private static final int RUN_STATE_STARTING = 1;
    private static final int RUN_STATE_RUNNING = 2;
    private static final int RUN_STATE_STOPPING = 3;
    private static final int RUN_STATE_STOPPED = 4;
    private static final int DRIVER_POWER_MODE_AUTO = 0;
    private static final int DRIVER_POWER_MODE_ACTIVE = 1;
    private static final String[] mRunStateNames = {"Starting", "Running", "Stopping", "Stopped",};

    /**
     * Gates the debug logging throughout; setEnableLog also passes it to the native layer and the
     * monitor.
     */
    private boolean m_bLog = false;
    private BluetoothA2dp mBluetoothA2dp;
    private Context mContext;
    /**
     * Runs DHCP on its own thread; null until the first INITIALIZED event outside USB mode, so
     * configureInterface must not request DHCP before then.
     */
    private DhcpHandler mDhcpTarget;
    /**
     * Receives DHCP results or static settings from checkUseStaticIp, and is cleared field by
     * field in resetInterface.
     */
    private DhcpInfo mDhcpInfo;
    private WimaxInfo mWimaxInfo;
    /**
     * Read and written both from synchronized methods and from message handling; isDriverStopped
     * treats STOPPING and STOPPED alike.
     */
    private int mRunState;
    private WimaxMonitor mWimaxMonitor;
    /**
     * Together with mObtainingIpAddress, keeps configureInterface from starting a second DHCP
     * request while one is running or after one has succeeded.
     */
    private boolean mHaveIpAddress;
    private boolean mObtainingIpAddress;
    /**
     * True after teardown succeeds; isAvailable then still reports the network available while the
     * driver is stopping.
     */
    private boolean mTornDownByConnMgr;
    private boolean mDisconnectExpected;
    private boolean mDisconnectPending;
    private String mInterfaceName;
    private WimaxManager mWM;
    private int m_nAutoConnectEnabled;
    /**
     * Current state and detail, plus the values they held before the last state change;
     * RetryProcess and the DISCONNECTED handling branch on the previous state.
     */
    private WimaxState mWimaxState;
    private WimaxState mWimaxStateOld;
    private ConnectionProgressInfo mWimaxStateDetail;
    private ConnectionProgressInfo mWimaxStateDetailOld;
    private int mReconnectCount;
    private int mLastSignalLevel;
    private int mLastNetworkId;
    private Runnable mReleaseWakeLockCallback;
    private boolean mUseStaticIp;
    private boolean isHaveLinkInfo;
    private boolean isIdleState;
    /**
     * Retry stage used by RetryProcess: 0 rescans, 1 disconnects or requests virtual idle, 2 runs
     * timed rescans.
     */
    public int nRetryFlag;
    /**
     * RETRY_TIMER1 goes to VirtualIdleReq. RETRY_TIMER2 is multiplied by 1000 to give the scan
     * timeout delay in milliseconds, so the default 120 gives 120000 ms. Both are replaced from
     * the native configuration data at INITIALIZED.
     */
    private int RETRY_TIMER1;
    private int RETRY_TIMER2;
    /**
     * Wall-clock start and end of IP acquisition in milliseconds; their difference is broadcast as
     * the DHCP time.
     */
    private long mDhcpStart;
    private long mDhcpEnd;
    private int mDiffDhcpTime;
    /**
     * Set when interface configuration fails, so the DISCONNECTED event caused by the following
     * disconnectWimax takes the DHCP-failure retry branch, which clears it.
     */
    private boolean m_bIsDhcpFail;
    /**
     * Tethered USB mode: DHCP, interface reset and static IP handling are all skipped while this
     * is true.
     */
    public boolean mEnableUSB;

    /**
     * Last byte counts and signal level sent by requestPolledInfo, so a broadcast goes out only
     * when a value changes.
     */
    private long nOldTxBytes;
    private long nOldRxBytes;
    private int nOldSignalLevel;
    /**
     * Set by disconnectAndStop. While it is set, READY skips the auto connect and DISCONNECTED
     * stops WiMAX and unloads the driver instead of retrying; INITIALIZED clears it.
     */
    private boolean m_bUserDisconnect;
    /**
     * Read by RetryProcess: in tethered mode with this false, retries are abandoned and the stage
     * resets.
     */
    public boolean mTetheredModeUsbPlugged;
    /**
     * While true, RetryProcess returns at once and leaves the retry stage unchanged.
     */
    public boolean m_bMruWorking;
    private final IBatteryStats mBatteryStats;

    /**
     * Sets every flag and state to its starting value and registers the tracker with the
     * superclass as network type TYPE_WIMAX.
     */
    public WimaxStateTracker(Context context, Handler target) {
        super(context, target, ConnectivityManager.TYPE_WIMAX, 0, "WiMax", "");
        mUseStaticIp = false;
        isHaveLinkInfo = false;
        isIdleState = false;
        nRetryFlag = 0;

        RETRY_TIMER1 = 900;
        RETRY_TIMER2 = 120;
        mDhcpStart = 0;
        mDhcpEnd = 0;
        mDiffDhcpTime = 0;
        m_bIsDhcpFail = false;

        mEnableUSB = false;

        nOldTxBytes = 0;
        nOldRxBytes = 0;
        nOldSignalLevel = 0;
        m_bUserDisconnect = false;
        mTetheredModeUsbPlugged = false;

        m_bMruWorking = false;

        m_nAutoConnectEnabled = 1;
        // mWimaxState must be set before the setTornDownByConnMgr call below, because that call
        // runs isAvailable, which reads the current state.
        mWimaxState = WimaxState.UNKNOWN;
        mWimaxStateDetail = ConnectionProgressInfo.De_registration;
        mWimaxStateOld = WimaxState.UNKNOWN;
        mWimaxStateDetailOld = ConnectionProgressInfo.De_registration;
        mLastSignalLevel = -1;
        mLastNetworkId = -1;
        mContext = context;
        mWimaxInfo = new WimaxInfo();
        mWimaxMonitor = new WimaxMonitor(this);
        mHaveIpAddress = false;
        mObtainingIpAddress = false;
        setTornDownByConnMgr(false);
        mDisconnectPending = false;
        mDhcpInfo = new DhcpInfo();
        mRunState = RUN_STATE_STARTING;
        // The interface name comes from the wimax.interface system property, defaulting to uwbr0,
        // and it also forms the DHCP DNS property names.
        mInterfaceName = SystemProperties.get("wimax.interface", "uwbr0");
        sDnsPropNames = new String[] { "dhcp." + mInterfaceName + ".dns1", "dhcp." + mInterfaceName + ".dns2" };

        // Battery stats binder that noteRunState reports running and stopped transitions to.
        mBatteryStats = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
    }

    /**
     * Adds one host route per name server on the WiMAX interface, at most once until the inherited
     * mPrivateDnsRouteSet flag is cleared; the flag is set even when no server produced a route.
     */
    public void addPrivateDnsRoutes()
    {
        if (m_bLog) Log.d(TAG, "addPrivateDnsRoutes for " + this + "(" + mInterfaceName + ") - mPrivateDnsRouteSet = " + mPrivateDnsRouteSet);
        if (mInterfaceName != null && !mPrivateDnsRouteSet) {
            for (String addrString : getNameServers()) {
                int addr = NetworkUtils.lookupHost(addrString);
                // lookupHost results of -1 and 0 are skipped, so such names get no route.
                if (addr != -1 && addr != 0) {
                    if (m_bLog) Log.d(TAG, "  adding " + addrString + " (" + addr + ")");
                    NetworkUtils.addHostRoute(mInterfaceName, addr);
                }
            }
            mPrivateDnsRouteSet = true;
        }
    }

    public String[] getDnsList() {
        int netCount = 2;
        String dnsCount = "eth0";
        String[] dnssArray = new String[netCount];

        int i = 0;
        for (String propName : sDnsPropNames) {
            if (propName.indexOf(dnsCount) != -1) {
                String value = SystemProperties.get(propName);
                if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "0.0.0.0")) {
                    if (i < netCount) { dnssArray[i++] = value; }
                }
            }
        }
        return dnssArray;
    }

    /**
     * Every change of this flag refreshes the availability stored in the inherited network info.
     */
    private void setTornDownByConnMgr(boolean flag) {
        mTornDownByConnMgr = flag;
        updateNetworkInfo();
    }

    public String[] getNameServers() { return getNameServerList(sDnsPropNames); }
    public String getInterfaceName() { return mInterfaceName; }
    public String getTcpBufferSizesPropName() { return "net.tcp.buffersize.wimax"; }
    /**
     * Only fetches the WimaxManager service; the monitor starts separately in startEventLoop, and
     * every handler path that calls mWM assumes this ran first.
     */
    public void startMonitoring() { mWM = (WimaxManager) mContext.getSystemService("WiMax"); }
    public void startEventLoop() { mWimaxMonitor.startMonitoring(); }
    /**
     * Available once the device is past UNKNOWN and INITIALIZING, and either the driver is not
     * stopping or stopped, or the connection manager tore it down. Example: state READY with
     * mRunState STOPPING gives false unless mTornDownByConnMgr is true.
     */
    public synchronized boolean isAvailable() { 
        if (m_bLog) Log.v(TAG, "isAvailable() !!!!!!!!!!!!!!!!!!!!!!!!");
        return ( getCurrentWimaxState() != WimaxState.UNKNOWN && getCurrentWimaxState() != WimaxState.INITIALIZING ) 
               && ( mTornDownByConnMgr || !isDriverStopped() ); 
    }
    public int getNetworkSubtype() { return TelephonyManager.NETWORK_TYPE_UNKNOWN; }
    private void updateNetworkInfo() { mNetworkInfo.setIsAvailable(isAvailable()); }
    /**
     * Complete on the WiMAX CONNECTED state alone, whether or not an IP address is held yet.
     */
    public boolean isConnectionCompleted() { 
        if (m_bLog) Log.v(TAG, "isConnectionCompleted() !!!!!!!!!!!!!!!!!!!!!!!!");
        return getCurrentWimaxState() == WimaxState.CONNECTED;  
    }

    public boolean hasIpAddress() { return mHaveIpAddress; }
    /**
     * Packs state and detail into one message so handleMessage records the old state and calls
     * handleWimaxStateChanged on this handler's thread rather than the caller's.
     */
    public void notifyStateChange(WimaxState newWimaxState, ConnectionProgressInfo newInfo) {
        Message msg = Message.obtain(this, EVENT_WIMAX_STATE_CHANGED, new WimaxStateChangeResult(newWimaxState, newInfo));
        msg.sendToTarget();
    }

    /**
     * Posts EVENT_IP_RENEW, which starts the wimax_renew service.
     */
    void notifyIpRenew() {
        Message.obtain(this, EVENT_IP_RENEW, 0, 0).sendToTarget();
    }

    /**
     * Wraps the error code and text so EVENT_AUTH_FAIL can broadcast them on this handler's
     * thread.
     */
    void notifyAuthFail(int nErrorCode, String strError) {
        Message msg = Message.obtain(this, EVENT_AUTH_FAIL, new WimaxAuthFail(nErrorCode, strError));
        msg.sendToTarget();
    }

    /**
     * mRunState becomes STOPPED at once, before the message is handled, so isAvailable and
     * disconnectAndStop see the stopped driver immediately; arg1 0 marks a stop.
     */
    public void notifyDriverStopped() {
        mRunState = RUN_STATE_STOPPED;
        Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 0, 0).sendToTarget();
    }

    /**
     * arg1 1 marks a start; unlike notifyDriverStopped this leaves mRunState alone, and
     * INITIALIZED later sets it to RUNNING.
     */
    void notifyDriverStarted() { Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 1, 0).sendToTarget(); }
    public void notifyEnableUSB(int enableUSBMode) { Message.obtain(this, EVENT_USB_MODE, enableUSBMode, 0).sendToTarget(); }
    /**
     * The data length travels in arg1 and the management state in arg2, with the buffer as the
     * message object.
     */
    public void notifyOMADMResponse(ByteBuffer bDataArray, int nDataLen, int odbMngState) {
        if (m_bLog) Log.v(TAG, "notifyOMADMResponse()----------");
        Message.obtain(this, EVENT_OMADM_RESP_DATA, nDataLen, odbMngState, bDataArray).sendToTarget();
    }

    public void notifyRadioInfoResponse() {
        Message.obtain(this, EVENT_RADIO_INFO_RESP_DATA).sendToTarget();
    }

    /**
     * The hasMessages check keeps at most one poll message queued, so repeated calls neither
     * shorten nor multiply the polling interval.
     */
    private synchronized void setPollTimer() {
        if (!hasMessages(EVENT_POLL_INTERVAL))
            sendEmptyMessageDelayed(EVENT_POLL_INTERVAL, POLL_STATUS_INTERVAL_MSECS);
    }

    /**
     * Same single-pending guard as setPollTimer, for the one-second connection-time chain.
     */
    private synchronized void setConnectionTimer() {
        if (!hasMessages(EVENT_CONNECTION_INTERVAL))
            sendEmptyMessageDelayed(EVENT_CONNECTION_INTERVAL, CONNECTION_TIME_INTERVAL_MSECS);
    }

    private synchronized boolean isDriverStopped() { return mRunState == RUN_STATE_STOPPED || mRunState == RUN_STATE_STOPPING; }

    /**
     * Only RUNNING and STOPPED are reported to battery stats; STARTING and STOPPING report
     * nothing, and a remote failure is ignored.
     */
    private void noteRunState() {
        try {
            if (mRunState == RUN_STATE_RUNNING) {
                if (m_bLog) Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxRunning");
                mBatteryStats.noteWimaxRunning();
            } else if (mRunState == RUN_STATE_STOPPED) {
                if (m_bLog) Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxStopped");
                mBatteryStats.noteWimaxStopped();
            }
        } catch (RemoteException e) { }
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void releaseWakeLock() { if (mReleaseWakeLockCallback != null) { mReleaseWakeLockCallback.run(); } }
    public void setReleaseWakeLockCallback(Runnable callback) { mReleaseWakeLockCallback = callback; }

    /**
     * Acts on a state already stored by handleMessage, so mWimaxStateOld here holds the state this
     * event replaced. Most cases broadcast the new state and set the matching detailed state;
     * INITIALIZED, READY, CONNECTED and DISCONNECTED also drive setup, auto connect, IP
     * acquisition and retries.
     */
    public void handleWimaxStateChanged(WimaxStateChangeResult newWimaxState) {
        switch (newWimaxState.state) {
            case UNKNOWN:
                sendWimaxStateChangeBroadcast();
            break;

            case INITIALIZING:
                if (mEnableUSB) {
                    sendModeChangeBroadcast(1);
                } else {
                    sendModeChangeBroadcast(0);
                }
                // WiMAX is marked enabled as soon as initialization begins.
                mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_ENABLED);
                sendWimaxStateChangeBroadcast();
            break;

            case INITIALIZED:
                sendWimaxStateChangeBroadcast();
                // Coming up fresh from UNKNOWN or INITIALIZING clears the retry stage; a
                // re-initialization from another state keeps it, so that stage 2 can rearm its
                // timeout below.
                if (mWimaxStateOld == WimaxState.UNKNOWN || mWimaxStateOld == WimaxState.INITIALIZING) {
                    if (m_bLog) Log.v(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = 0 ");
                    nRetryFlag = 0;
                }
                mRunState = RUN_STATE_RUNNING;
                m_bUserDisconnect = false;

                // Elements 1 and 2 of the native configuration data replace both retry timers
                // before any retry can run.
                int[] nOdbCfgData = WimaxNative.getOdbConfigData();
                RETRY_TIMER1 = nOdbCfgData[1];
                RETRY_TIMER2 = nOdbCfgData[2];
                if (m_bLog) Log.v(TAG, "[handleMessageWimaxStateChanged] RT1 = " + RETRY_TIMER1);
                if (m_bLog) Log.v(TAG, "[handleMessageWimaxStateChanged] RT2 = " + RETRY_TIMER2);

                noteRunState();

                if (mEnableUSB) { sendModeChangeBroadcast(1); 
                } else {
                    sendModeChangeBroadcast(0);
                    checkUseStaticIp();

                    // In tethered USB mode no DHCP handler is created, so mDhcpTarget can stay
                    // null; configureInterface and the DHCP code skip DHCP when mEnableUSB is set.
                    // A driver restart reaches INITIALIZED again; the old DHCP thread ends first.
                    if (mDhcpTarget != null) mDhcpTarget.getLooper().quit();
                    // runDhcp blocks, so DHCP gets this dedicated thread and posts its result back
                    // to this handler.
                    HandlerThread dhcpThread = new HandlerThread("DHCP Handler Thread");
                    dhcpThread.start();
                    mDhcpTarget = new DhcpHandler(dhcpThread.getLooper(), WimaxStateTracker.this);
                }

                // Reaching INITIALIZED undoes a previous teardown directly, without refreshing
                // network info through setTornDownByConnMgr.
                mTornDownByConnMgr = false;

                // The multicast lock is taken and released at once.
                WimaxManager.MulticastLock l = mWM.createMulticastLock(TAG);
                l.acquire();
                l.release();

                if (mBluetoothA2dp == null)
                {
                    if (m_bLog) Log.v(TAG, "[handleMessageWimaxStateChanged] new BluetoothA2dp");
                    mBluetoothA2dp = new BluetoothA2dp(mContext);
                }
                
                // Moves to SCANNING locally without a state-change message: the previous state is
                // recorded first, and the detail is cleared so the broadcast carries none.
                mWimaxStateOld = mWimaxState; mWimaxStateDetailOld = mWimaxStateDetail;
                mWimaxState = WimaxState.SCANNING;
                mWimaxStateDetail = null;
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.SCANNING);
                
                // At retry stage 2 the RT2 timeout is rearmed before scanning if none is pending;
                // when it fires, EVENT_SCAN_ATTEMPT_TIMEOUTS sends the retry back to stage 1.
                if (nRetryFlag == 2) {
                    if(!hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                        if (m_bLog) Log.d(TAG, "[RetryProcess] ++++ send RT2 delay message  " + RETRY_TIMER2 + " ++++");
                        sendEmptyMessageDelayed(EVENT_SCAN_ATTEMPT_TIMEOUTS, (RETRY_TIMER2 * 1000));
                    }
                }
                mWM.startScan();
            break;

            case SCANNING:
                sendWimaxStateChangeBroadcast();
                // Scanning means there is no link, so both polling chains stop at their next tick
                // because isHaveLinkInfo is false.
                isIdleState = false;
                isHaveLinkInfo = false;
                setDetailedState(DetailedState.SCANNING);
            break;

            case READY:
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.IDLE);
                // A readable static IP file counts as already having an address, so CONNECTED
                // later skips DHCP; the call also reloads the static values into mDhcpInfo.
                mHaveIpAddress = checkUseStaticIp();
                mObtainingIpAddress = false;
                requestPolledInfo(mWimaxInfo);
                setPollTimer();
                // After a user disconnect the device stays at READY and does not auto connect.
                if (m_bUserDisconnect) {
                    if (m_bLog) Log.d(TAG, "[result.state == WimaxState.READY] USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");
                    break;
                }
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.CONNECTING);
                // Empty arguments request an automatic connection. A non-zero return counts as
                // failure and is reported locally as DISCONNECTED with Timeout_NE, without posting
                // a state-change message, so no retry starts from here.
                if (mWM.connect("", "", "", "") != 0) { // Auto Connect
                    mWimaxStateOld = mWimaxState; mWimaxStateDetailOld = mWimaxStateDetail;
                    mWimaxState = WimaxState.DISCONNECTED;
                    mWimaxStateDetail = ConnectionProgressInfo.Timeout_NE;
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.DISCONNECTED);
                }
            break;

            case CONNECTING:
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.CONNECTING);
            break;

            case OBTAINING_IPADDR: {
                // cancelDisconnect clears the pending deferred disconnect before DHCP starts.
                cancelDisconnect();
                // Starts DHCP, or applies static settings, and the DHCP timing starts right after.
                configureInterface();
                
                mDhcpStart = new Date().getTime();
                if (m_bLog) Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");

                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.OBTAINING_IPADDR);
            }
            break;

            case CONNECTED:
                if (m_bLog) Log.d(TAG, "mHaveIpAddress :" + mHaveIpAddress);
                
                // A completed connection ends any pending RT2 scan timeout.
                if(hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                    if (m_bLog) Log.d(TAG, "[result.state == WimaxState.READY] removeMessage(EVENT_SCAN_ATTEMPT_TIMEOUTS)");
                    removeMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS);
                }
                
                if (!mEnableUSB) {
                    // With an address, the link is fully up and the retry stage resets. Without
                    // one, the tracker switches itself to OBTAINING_IPADDR and starts DHCP, timing
                    // it as the OBTAINING_IPADDR case does.
                    if (mHaveIpAddress) {
                        if (m_bLog) Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = " + nRetryFlag + " -> 0");
                        nRetryFlag = 0;

                        if (m_bLog) Log.d(TAG, "[handleMessageWimaxStateChanged] Get IP Address -> setDetailedState.CONNECTED");
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(DetailedState.CONNECTED);

                        mWM.release_sWakeLock();
                    } else {
                        if (m_bLog) Log.d(TAG, "[handleMessageWimaxStateChanged] No IP Address -> setDetailedState.OBTAINING_IPADDR");
                        cancelDisconnect();
                        mWimaxState = WimaxState.OBTAINING_IPADDR;
                        mWimaxStateDetail = null;
                        configureInterface();
                        
                        mDhcpStart = new Date().getTime();
                        if (m_bLog) Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");
                        
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(DetailedState.OBTAINING_IPADDR);
                    }
                } else {
                    // In tethered USB mode no DHCP runs here; the link stays at OBTAINING_IPADDR
                    // until a CONNECTED event with detail IP_USB arrives below.
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.OBTAINING_IPADDR);
                }
                
                // isIdleState is tested before the Idle detail sets it. A CONNECTED event with
                // Idle sets the flag, and polling stops at its next tick; the next CONNECTED event
                // clears it, restarts polling and reports CONNECTED again.
                if (isIdleState) {
                    requestPolledInfo(mWimaxInfo);
                    setPollTimer();
                    isIdleState = false;
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.CONNECTED);
                }

                // An IP_USB detail completes a tethered connection and resets the retry stage,
                // just as a held address does outside USB mode.
                if (newWimaxState.info == ConnectionProgressInfo.Idle) {
                    isIdleState = true;
                } else if (newWimaxState.info == ConnectionProgressInfo.IP_USB) {
                    if (m_bLog) Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = " + nRetryFlag + " -> 0");
                    nRetryFlag = 0;
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.CONNECTED);
                }
            break;

            case DISCONNECTING:
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.DISCONNECTING);
            break;

            case DISCONNECTED:
                if (newWimaxState.info != null) {
                    // In tethered mode, USB cable connect, resume and suspend arrive as DISCONNECTED
                    // events but do not end the link, so nothing is reset.
                    if (mWM.getWimaxMode() == WimaxManager.WIMAX_MODE_TETHERED) {
                        if (newWimaxState.info == ConnectionProgressInfo.CONNECTED_USB) {
                            if (m_bLog) Log.d(TAG, "-------- USB cable is connected ----------");
                            break;
                        } else if (newWimaxState.info == ConnectionProgressInfo.RESUME_USB) {
                            if (m_bLog) Log.d(TAG, "-------- USB cable is resume ----------");
                            break;                        
                        } else if (newWimaxState.info == ConnectionProgressInfo.SUSPEND_USB) {
                            if (m_bLog) Log.d(TAG, "-------- USB cable is suspend ----------");
                            break;
                        }
                    }
                }
                // From here on the link counts as lost: link info is reset to placeholder values,
                // and DISCONNECTED is broadcast before the code chooses between shutdown and
                // retry.
                isHaveLinkInfo = false;
                resetLinkStatusInfo();
                
                if (m_bLog) Log.d(TAG, "[handleMessageWimaxStateChanged] ^^^ DetailedState.DISCONNECTED ^^^");
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.DISCONNECTED);
                
                // A user disconnect shuts down: status DISABLING, stop WiMAX, unload the driver
                // with argument 0, then notifyDriverStopped, whose message sets status DISABLED.
                // If unloading fails, the handler returns early and the status stays DISABLING.
                if (m_bUserDisconnect) {
                    if (m_bLog) Log.d(TAG, "USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");

                    if (mWM.getWimaxStatus() != WimaxManager.WIMAX_STATUS_DISABLING) {
                        if (m_bLog) Log.d(TAG, "setWimaxStatus(WIMAX_STATUS_DISABLING)");
                        mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_DISABLING);
                    }

                    nRetryFlag = 0;
                    resetInterface();
                    
                    if (!WimaxNative.stopWimax()) {
                        Log.e(TAG, "Failed to stop Wimax.");
                    }
                    if (!WimaxNative.loadDriver((byte)0)) {
                        Log.e(TAG, "[handleMessageWimaxStateChanged] Failed to unload Wimax driver.");
                        break;
                    }
                    
                    notifyDriverStopped();
                } else {
                    // A drop from any state other than DISCONNECTED always retries. A DISCONNECTED
                    // event following another DISCONNECTED retries only for the listed details, so
                    // repeated reports with other details change nothing.
                    if (mWimaxStateOld != WimaxState.DISCONNECTED) {
                        if (m_bLog) Log.d(TAG, "Fail for Connect command !!!!!!!!!!!!!!!!!!!!!!!!!");
                        resetInterface();
                        RetryProcess();
                        break;
                    } else {
                        if ( newWimaxState.info == ConnectionProgressInfo.Timeout_Sync || newWimaxState.info == ConnectionProgressInfo.Timeout_NE) {
                            if (m_bLog) Log.d(TAG, "Connection Time out !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);
                            resetInterface();
                            RetryProcess();
                        } else if ( newWimaxState.info == ConnectionProgressInfo.Syncup_PHY || newWimaxState.info == ConnectionProgressInfo.Syncup_MAC) {
                            if (m_bLog) Log.d(TAG, "Sync Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);
                            resetInterface();
                            RetryProcess();
                        } else if ( newWimaxState.info == ConnectionProgressInfo.EAP_authentication_Device || newWimaxState.info == ConnectionProgressInfo.EAP_authentication_User ) {
                            if (m_bLog) Log.d(TAG, "Auth Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);
                            resetInterface();
                            RetryProcess();
                        } else if ( newWimaxState.info == ConnectionProgressInfo.Met_Exit_Criteria ) {
                            if (m_bLog) Log.d(TAG, "Met Exit Criteria !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);
                            resetInterface();
                            RetryProcess();
                        } else if ( m_bIsDhcpFail ) {
                            m_bIsDhcpFail = false;
                            if (m_bLog) Log.d(TAG, "DHCP Fail !!!!!!!!!!!!!!!!!!!!!!!!! ");
                            resetInterface();
                            RetryProcess();
                        } else if (mWM.getNetworkConnectionSetting() == 0) {
                            if (m_bLog) Log.d(TAG, "I think, modem state is VI by driver.");
                            resetInterface();
                            nRetryFlag = 0;
                            RetryProcess();
                        }
                    }
                }
            break;
            
            default:
            break;
        }
    }

    private static void putAddress(StringBuffer buf, int addr) {
        buf.append(addr & 0xff).append('.').append((addr >>>= 8) & 0xff).append('.').append((addr >>>= 8) & 0xff).append('.').append((addr >>>= 8) & 0xff);
    }

    /**
     * Dispatches every message code on this handler's looper, so state changes, DHCP results,
     * timers and driver events are handled one at a time in arrival order.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_WIMAX_STATE_CHANGED:
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_WIMAX_STATE_CHANGED]");
                WimaxStateChangeResult result = (WimaxStateChangeResult) msg.obj;
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_WIMAX_STATE_CHANGED] New wimax state is " + result.state);

                // The current state moves to old before the new one is stored, so
                // handleWimaxStateChanged and RetryProcess compare against the state this event
                // replaced.
                mWimaxStateOld = mWimaxState; mWimaxStateDetailOld = mWimaxStateDetail;
                mWimaxState = result.state;
                mWimaxStateDetail = result.info;
                handleWimaxStateChanged(result);
                break;

            case EVENT_AUTH_FAIL:
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_AUTH_FAIL]");
                WimaxAuthFail auth = (WimaxAuthFail) msg.obj;

                String msgShow = "[WiMAX Authentication Failure] ";
                if (m_bLog) Log.v(TAG, "nErrorCode : " + auth.nErrorCode + ", strError :" + auth.strError);
                // Codes 1 to 8 get a label; any other code adds none.
                switch (auth.nErrorCode) {
                    case 1:
                        msgShow += "ERR_ID";
                    break;
                    
                    case 2:
                        msgShow += "ERR_PASSWORD";
                    break;
                    
                    case 3:
                        msgShow += "ERR_USER";
                    break;
                    
                    case 4:
                        msgShow += "ERR_DEVICE";
                    break;
                    
                    case 5:
                        msgShow += "ERR_EAP_NOTI";
                    break;
                    
                    case 6:
                        msgShow += "ERR_USER_PWD_EXPIRED";
                    break;
                    
                    case 7:
                        msgShow += "ERR_USER_CHANGING_PWD";
                    break;
                    
                    case 8:
                        msgShow += "ERR_NO_CERTIFICATE";
                    break;
                }

                if (auth.strError != null)
                    msgShow += auth.strError;
                    
                // The broadcast carries only the numeric code, under auth_error.
                Intent intent = new Intent("android.net.wimax.WIMAX_AUTH_ERROR");
                intent.putExtra("auth_error", auth.nErrorCode);
                mContext.sendBroadcast(intent);
            break;

            case EVENT_IP_RENEW:
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_IP_RENEW]");

                if(m_bLog) Log.v(TAG, "old IP : " + mDhcpInfo.toString());

                if (m_bLog) Log.d(TAG, "SystemProperties.set wimax_renew");
                // Setting ctl.start asks init to start the wimax_renew service; nothing in
                // mDhcpInfo changes here.
                SystemProperties.set("ctl.start", "wimax_renew");
            break;

            case EVENT_INTERFACE_CONFIGURATION_SUCCEEDED:
                if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED]");

                StringBuffer str = new StringBuffer();
                putAddress(str, mDhcpInfo.netmask);
                if (m_bLog) Log.d(TAG, "mDhcpInfo.netmask:" + mDhcpInfo.netmask);
                // A netmask of -1, with every bit set, also starts the wimax_route service.
                if (mDhcpInfo.netmask == -1) {
                    if (m_bLog) Log.d(TAG, "SystemProperties.set wimax_route");
                    SystemProperties.set("ctl.start", "wimax_route");
                }

                mDhcpEnd = new Date().getTime();
                if (m_bLog) Log.d(TAG, "[handleMessage : DhcpEnd is " + mDhcpEnd + "ms");
                // Example: DHCP started at 1000 and ended at 3500 gives 2500 ms.
                mDiffDhcpTime = (int)(mDhcpEnd - mDhcpStart);
                if (m_bLog) Log.d(TAG, "[handleMessage : DHCP Difference is " + mDiffDhcpTime + "ms");
                sendDHCPTimeBroadcast(mDiffDhcpTime);

                // Success clears the reconnect count, marks the address held, copies it into
                // mWimaxInfo and resets the last signal level to -1.
                mReconnectCount = 0;
                mHaveIpAddress = true;
                mObtainingIpAddress = false;
                mWimaxInfo.setIpAddress(mDhcpInfo.ipAddress);

                mLastSignalLevel = -1;
                
                if (m_bLog) Log.v(TAG, "mNetworkInfo.getDetailedState() " + mNetworkInfo.getDetailedState());
                // On the first configuration the tracker moves itself to CONNECTED with detail
                // Registered and tells the native layer. When it is already CONNECTED, for example
                // after a renewal, only the native layer and the inherited mTarget, through
                // EVENT_CONFIGURATION_CHANGED, are notified.
                if (mNetworkInfo.getDetailedState() != DetailedState.CONNECTED) {
                    setDetailedState(DetailedState.CONNECTED);

                    mWimaxState = WimaxState.CONNECTED;
                    mWimaxStateDetail = ConnectionProgressInfo.Registered;
                    WimaxNative.IpObtained();
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED] mWimaxState = WimaxState.CONNECTED; -> sendWimaxStateChangeBroadcast");
                    sendWimaxStateChangeBroadcast();
                } else {
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED] EVENT_CONFIGURATION_CHANGED");
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED] ipobtained!!!!");
                    WimaxNative.IpObtained();
                    mTarget.sendEmptyMessage(EVENT_CONFIGURATION_CHANGED);
                }
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED] >>> IP configuration <<< " + mDhcpInfo);

                if(ActivityManagerNative.isSystemReady()) {
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_SUCCEEDED] WimaxManager.NETWORK_IP_CHANGED_ACTION");
                    mContext.sendBroadcast(new Intent("android.net.wimax.NETWORK_IP_CHANGED"));
                }
                // Connection-time updates start now and continue while link info is present and
                // the link is not idle.
                setConnectionTimer();

                // The wake lock is released only after the address is in place.
                mWM.release_sWakeLock();
            break;

            case EVENT_INTERFACE_CONFIGURATION_FAILED:
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_FAILED] ");
                // Failure clears the address, suppresses any late DHCP result and any queued
                // start, stops DHCP and brings the interface down.
                mHaveIpAddress = false;
                mWimaxInfo.setIpAddress(0);
                mObtainingIpAddress = false;
                if (mDhcpTarget != null) {
                    mDhcpTarget.setCancelCallback(true);
                    mDhcpTarget.removeMessages(EVENT_DHCP_START);
                }
                if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                    Log.e(TAG, "Could not stop DHCP");
                }
                NetworkUtils.disableInterface(mInterfaceName);

                synchronized (this) {
                    if (mWimaxState == WimaxState.CONNECTING || mWimaxState == WimaxState.OBTAINING_IPADDR) {
                        if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_FAILED] b4 disconnectWimax()");
                    }
                    // The flag must be set before disconnectWimax, so the resulting DISCONNECTED
                    // event is recognized as a DHCP failure and retried.
                    m_bIsDhcpFail = true;
                    WimaxNative.disconnectWimax();
                }
            break;

            case EVENT_POLL_INTERVAL:
                // Polling rearms itself only while link info is present and the link is not idle;
                // otherwise the chain stops until READY, configureInterface or the idle exit in
                // CONNECTED calls setPollTimer again.
                if (isHaveLinkInfo) {
                    if (!isIdleState) {
                        requestPolledInfo(mWimaxInfo);
                        setPollTimer();
                    } else {
                        if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ IDLE MODE ^^^^^");
                    }
                } else {
                    if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ DISCONNECTED ^^^^^");
                }
            break;

            case EVENT_DEFERRED_DISCONNECT:
                if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_DEFERRED_DISCONNECT]");

                // A deferred disconnect resets the interface and reports DISCONNECTED with detail
                // De_registration.
                handleDisconnectedState(DetailedState.DISCONNECTED);
            break;

            case EVENT_SCAN_ATTEMPT_TIMEOUTS:
                if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_SCAN_ATTEMPT_TIMEOUTS] ");
                // RT2 expiry moves the retry back to stage 1, which disconnects or requests
                // virtual idle again.
                nRetryFlag = 1;
                RetryProcess();
            break;

            case EVENT_SCAN_ATTEMPT_DELAY:
                // A scan runs only while the RT2 timeout is still pending; if that timeout already
                // fired or a connection removed it, the delayed scan is dropped.
                if (hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                    if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_SCAN_ATTEMPT_DELAY] ");
                    mWM.startScan();
                }
            break;

            case EVENT_AFTER_VI_REQ_NEED_DELAY:
                if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_AFTER_VI_REQ_NEED_DELAY] ");
                // Fires 3000 ms after a virtual idle request and only releases the wake lock.
                mWM.release_sWakeLock();
            break;

            case EVENT_USB_MODE:
                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_USB_MODE]");
                if(msg.arg1 == 1) { sendModeChangeBroadcast(1);
                } else { sendModeChangeBroadcast(0); }
            break;

            case EVENT_DRIVER_STATE_CHANGED:
                // arg1 is 0 from notifyDriverStopped and 1 from notifyDriverStarted.
                boolean bDriverStart = (msg.arg1 != 0);

                if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_DRIVER_STATE_CHANGED] (" + bDriverStart + ")");

                // Driver stopped: status set to disabled; in tethered USB mode WiMAX is switched back on
                // so tethering can start.
                if (bDriverStart == false) {
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_DRIVER_STATE_CHANGED] disabled>>>>>>>>");
                    mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_DISABLED);
                    // In tethered USB mode a driver stop turns WiMAX straight back on.
                    if (mEnableUSB) {
                        if (m_bLog) Log.v(TAG, "!!!!!!!!!!!!!!!!! Tethered Mode Start !!!!!!!!!!!!!!!!!!");
                        mWM.setWimaxEnabled(true);
                    }
                }
                // Battery stats are updated after each driver event; after a start mRunState may
                // still be STARTING, which reports nothing.
                noteRunState();
            break;            

            case EVENT_OMADM_RESP_DATA:
                    if (m_bLog) Log.d(TAG, "-----------EVENT_OMADM_RESP_DATA------------");
                    // arg1 holds the data length and arg2 the management state, as packed by
                    // notifyOMADMResponse.
                    sendWimaxOMADMResponseBroadcast((ByteBuffer)msg.obj, msg.arg1, msg.arg2);
            break;

            case EVENT_RADIO_INFO_RESP_DATA:
                if (m_bLog) Log.d(TAG, "-----------EVENT_RADIO_INFO_RESP_DATA------------");
                sendWimaxRadioInfoResponseBroadcast();
            break;

            case EVENT_CONNECTION_INTERVAL:
                // Same self-rearming rule as the poll chain: the chain continues only with link
                // info present and the link not idle.
                if (isHaveLinkInfo) {
                    if (!isIdleState) {
                        requestConnectionTime(mWimaxInfo);
                        setConnectionTimer();
                    } else {
                        if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_CONNECTION_INTERVAL]  ^^^^^   IDLE MODE ^^^^^");
                    }
                } else {
                    if (m_bLog) Log.d("--> TEST <--", "[handleMessage:EVENT_CONNECTION_INTERVAL]  ^^^^^   DISCONNECTED ^^^^^");
                }
            break; 

            default:
            break;    
        }
    }

    // Escalating retry: rescan first, then virtual idle, then timed rescans.
    private void RetryProcess() {
        // While this flag is set, retries are suspended and the retry stage is left as it is.
        if (m_bMruWorking) {
            if (m_bLog) Log.d(TAG, "[RetryProcess] m_bMruWorking --return");
            return;
        }
        
        if (m_bLog) Log.d(TAG, "[RetryProcess] >>>>>>>>>>>> WELCOME to RetryProcess <<<<<<<<<<<<<<<<<<");
        
        // In tethered mode without a plugged USB cable, the stage resets to 0 and nothing is
        // retried.
        if (mWM.getWimaxMode() == WimaxManager.WIMAX_MODE_TETHERED && !mTetheredModeUsbPlugged) {
            nRetryFlag = 0;
            if (m_bLog) Log.d(TAG, "[RetryProcess] usb is unplugged in tethered mode--return");
            return;
        }

        // A drop during IP acquisition first cancels the pending DHCP result and stops DHCP, so
        // the old request cannot report after the retry begins.
        if (mWimaxStateOld == WimaxState.OBTAINING_IPADDR) {
            if (m_bLog) Log.d(TAG, "[RetryProcess] WimaxState: DISCONNECTED ---> Stop DHCP");

            if (!mEnableUSB) {
                if (mDhcpTarget != null) {
                    mDhcpTarget.setCancelCallback(true);
                    mDhcpTarget.removeMessages(EVENT_DHCP_START);
                }
                if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                    Log.e(TAG, "[resetInterface] Could not stop DHCP");
                }
            }
        }

        if (mWM.getWimaxMode() == 2 ||
            mWM.getWimaxMode() == 4) {
            if (m_bLog) Log.d(TAG, "BACKHAUL mode......!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        
        if (m_bLog) Log.d(TAG, "[RetryProcess] ++++ nRetryFlag =  " + nRetryFlag + " ++++");
        // Stage 0 scans once and moves to 1. At stage 1, a link not yet DISCONNECTED is
        // disconnected first, and the resulting DISCONNECTED event re-enters here; once
        // disconnected, virtual idle is requested with RETRY_TIMER1 and the stage becomes 2. At
        // stage 2, an RT2 timeout and a one-second delayed scan are armed; when RT2 fires, the
        // stage returns to 1.
        switch (nRetryFlag) {
            case 0:
                    nRetryFlag = 1;
                    mWM.startScan();
                    
                    // Any RT2 timeout left from stage 2 is dropped, so it cannot push this fresh
                    // scan into stage 1.
                    if(hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                        if (m_bLog) Log.d(TAG, "[RetryProcess] removeMessage(EVENT_SCAN_ATTEMPT_TIMEOUTS)");
                        removeMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS);
                    }
            break;
            
            case 1:
                if (getCurrentWimaxState() != WimaxState.DISCONNECTED) {
                    if (m_bLog) Log.d(TAG, "[RetryProcess] try to disconnect");
                    mWM.disconnect();
                } else {
                    nRetryFlag = 2;
                    WimaxNative.VirtualIdleReq(RETRY_TIMER1, (byte)1);
                    
                    if (hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                        if (m_bLog) Log.d(TAG, "[RetryProcess] removeMessage(EVENT_SCAN_ATTEMPT_TIMEOUTS)");
                        removeMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS);
                    }

                    // An earlier pending release is replaced, so the release comes 3000 ms after
                    // the latest request.
                    if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                        if (m_bLog) Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");
                        removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
                    }
                    sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000); 
                }
            break;
            
            case 2:
                // Both delayed messages are armed only if not already pending, so repeated
                // failures keep the original deadlines.
                if(!hasMessages(EVENT_SCAN_ATTEMPT_TIMEOUTS)) {
                    if (m_bLog) Log.d(TAG, "[RetryProcess] ++++ send RT2 delay message  " + RETRY_TIMER2 + " ++++");
                    sendEmptyMessageDelayed(EVENT_SCAN_ATTEMPT_TIMEOUTS, (RETRY_TIMER2 * 1000));
                }
                
                if(!hasMessages(EVENT_SCAN_ATTEMPT_DELAY)) {
                    if (m_bLog) Log.d(TAG, "[RetryProcess] ++++ 1 second delay message  ");
                    sendEmptyMessageDelayed(EVENT_SCAN_ATTEMPT_DELAY, 1000);
                }
            break;

            default:
            break;
        }
    }

    /**
     * Resetting to 0 makes the next RetryProcess start with a fresh scan.
     */
    public void clearRetryFlag() { nRetryFlag = 0; }
    /**
     * Starts address setup for the current link, and also arms polling and resets the last signal
     * level. Outside USB mode, DHCP is requested from the DhcpHandler at most once until success
     * or reset; with a static IP file, the stored values are applied here and the outcome is
     * posted to this handler.
     */
    public void configureInterface() {
        setPollTimer();
        mLastSignalLevel = -1;
        if (!mEnableUSB) {
            if (!mUseStaticIp) {
                if (!mHaveIpAddress && !mObtainingIpAddress) {
                    Log.v(TAG, "[configureInterface] !mHaveIpAddress && !mObtainingIpAddress");
                    mObtainingIpAddress = true;
                    mDhcpTarget.sendEmptyMessage(EVENT_DHCP_START);
                }
            } else {
                // mDhcpInfo already holds the file values loaded by checkUseStaticIp.
                if (NetworkUtils.configureInterface(mInterfaceName, mDhcpInfo)) {
                    mHaveIpAddress = true;
                    Log.v(TAG, "Static IP configuration succeeded");
                    sendEmptyMessage(EVENT_INTERFACE_CONFIGURATION_SUCCEEDED);
                } else {
                    mHaveIpAddress = false;
                    Log.v(TAG, "Static IP configuration failed");
                    sendEmptyMessage(EVENT_INTERFACE_CONFIGURATION_FAILED);
                }  
            }
        }
    }

    /**
     * Runs blocking DHCP on its own looper and posts EVENT_INTERFACE_CONFIGURATION_SUCCEEDED or
     * FAILED to the tracker. mCancelCallback, guarded by this handler's lock, lets the tracker
     * suppress the result of a request it has abandoned.
     */
    private class DhcpHandler extends Handler {
        private Handler mTarget;
        private boolean mCancelCallback;

        public DhcpHandler(Looper looper, Handler target) {
            super(looper);
            mTarget = target;
        }

        public void handleMessage(Message msg) {
            int event;
            switch (msg.what) {
                case EVENT_DHCP_START:
                    // Each new request clears any earlier cancel, so only a cancel issued during
                    // this request suppresses its result.
                    synchronized (this) {
                        mCancelCallback = false;
                    }
                    if (m_bLog) Log.d(TAG, "[handleMessage:EVENT_DHCP_START] DhcpHandler: DHCP request started");
                    // runDhcp fills mDhcpInfo, the object the tracker thread also reads, and
                    // blocks until it succeeds or fails.
                    if (NetworkUtils.runDhcp(mInterfaceName, mDhcpInfo)) {
                        event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                        if (m_bLog) Log.v(TAG, "[handleMessage:EVENT_DHCP_START] DhcpHandler: DHCP request succeeded");
                    } else {
                        event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                        Log.i(TAG, "[handleMessage:EVENT_DHCP_START] DhcpHandler: DHCP request failed: " + NetworkUtils.getDhcpError());
                    }
                    // Checked under the lock, so a cancel made while runDhcp was blocked takes
                    // precedence over delivery.
                    synchronized (this) {
                        if (!mCancelCallback) {
                            mTarget.sendEmptyMessage(event);
                        }
                    }
                break;
            }
        }

        public synchronized void setCancelCallback(boolean cancelCallback) { mCancelCallback = cancelCallback; }
    }

    /**
     * Cancels any pending deferred disconnect, clears the expected-disconnect flag, resets the
     * interface, and reports newState along with WiMAX state DISCONNECTED and detail
     * De_registration.
     */
    private void handleDisconnectedState(DetailedState newState) {
        if (m_bLog) Log.d(TAG, "[handleDisconnectedState] Deconfiguring interface and stopping DHCP");

        if (mDisconnectPending) { cancelDisconnect(); }
        mDisconnectExpected = false;
        resetInterface();

        setDetailedState(newState);
        mWimaxState = WimaxState.DISCONNECTED;
        mWimaxStateDetail = ConnectionProgressInfo.De_registration;
        sendWimaxStateChangeBroadcast();
        mDisconnectPending = false;
    }

    /**
     * Puts placeholder link values into mWimaxInfo, including RSSI -9999, and resets the last
     * signal level to 0, so the next polled level other than 0 is broadcast; it also sets and
     * broadcasts DISCONNECTED.
     */
    public void resetLinkStatusInfo() {
        mWimaxInfo.setBSID("00:00:00:00:00:00");
        mWimaxInfo.setFREQ(0);
        mWimaxInfo.setRssi(-9999);
        mWimaxInfo.setCINR(0);
        mWimaxInfo.setTxPower(0);

        nOldSignalLevel = 0;
        
        mWimaxState = WimaxState.DISCONNECTED;
        mWimaxStateDetail = ConnectionProgressInfo.De_registration;
        sendWimaxStateChangeBroadcast();
    }
    public void resetOldState() { mWimaxMonitor.resetOldState(); }
    /**
     * Outside USB mode, drops the address, cancels queued and in-flight DHCP results before
     * stopping DHCP, disables the interface and zeroes mDhcpInfo. This also clears static values
     * loaded by checkUseStaticIp, which READY reloads, and it lets configureInterface start a
     * fresh request.
     */
    public void resetInterface() {
        if (!mEnableUSB) {
            isHaveLinkInfo = false;
            mHaveIpAddress = false;
            mObtainingIpAddress = false;
            mWimaxInfo.setIpAddress(0);

            NetworkUtils.resetConnections(mInterfaceName);
            if (mDhcpTarget != null) {
                mDhcpTarget.setCancelCallback(true);
                mDhcpTarget.removeMessages(EVENT_DHCP_START);
            }
            if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                Log.e(TAG, "[resetInterface] Could not stop DHCP");
            }
            NetworkUtils.disableInterface(mInterfaceName);

            mDhcpInfo.ipAddress = 0;
            mDhcpInfo.gateway = 0;
            mDhcpInfo.netmask = 0;
            mDhcpInfo.dns1 = 0;
            mDhcpInfo.dns2 = 0;
            mDhcpInfo.serverAddress = 0;
            mDhcpInfo.leaseDuration = 0;
        }
    }

    /**
     * Marks a disconnect pending and posts EVENT_DEFERRED_DISCONNECT after 5000 ms unless one is
     * already queued; cancelDisconnect undoes both.
     */
    private void scheduleDisconnect() {
        mDisconnectPending = true;
        if (!hasMessages(EVENT_DEFERRED_DISCONNECT)) {
            sendEmptyMessageDelayed(EVENT_DEFERRED_DISCONNECT, DISCONNECT_DELAY_MSECS);
        }
    }

    private void cancelDisconnect() {
        mDisconnectPending = false;
        removeMessages(EVENT_DEFERRED_DISCONNECT);
    }

    public DhcpInfo getDhcpInfo() { return mDhcpInfo; }
    public WimaxState getCurrentWimaxState() { return mWimaxState; }
    /**
     * Refreshes mWimaxInfo from the native link info before returning it, so a caller can trigger
     * change broadcasts; the returned object is the tracker's own instance.
     */
    public WimaxInfo requestConnectionInfo() {
        requestPolledInfo(mWimaxInfo);
        return mWimaxInfo;
    }

    /**
     * Parses the native link info, a #-separated string of frequency, RSSI, CINR, transmit power
     * and BSID in that order, and broadcasts each value that differs from the one stored in info.
     * Example: 2600#-70#15#20#aa:bb gives frequency 2600, RSSI -70, CINR 15, power 20 and BSID
     * aa:bb. Missing trailing fields keep 0 or null, and a null string leaves all of them at these
     * defaults, which are then compared like real values; a non-numeric field throws
     * NumberFormatException.
     */
    private synchronized void requestPolledInfo(WimaxInfo info) {
        String sBsid = null;

        int nCF = 0;
        int sRssi = 0;
        int sCinr = 0;
        int nTxpower = 0;

        String rev_info = WimaxNative.getLinkInfo(); // get link information
        WimaxNative.getConnectionTime(); // get connection time

        if (rev_info == null) {
            if (m_bLog) Log.d(TAG, "[requestPolledInfo] getLinkInfo() returns null");
        } else {
            StringTokenizer st = new StringTokenizer(rev_info, "#");
            if (st.hasMoreTokens()) {
                String temp = st.nextToken();
                nCF = Integer.parseInt(temp);
                if (st.hasMoreTokens()) {
                    temp = st.nextToken();
                    sRssi = Integer.parseInt(temp);
                    if (st.hasMoreTokens()) {
                        temp = st.nextToken();
                        sCinr = Integer.parseInt(temp);
                        if (st.hasMoreTokens()) {
                            temp = st.nextToken();
                            nTxpower = Integer.parseInt(temp);
                            if (st.hasMoreTokens()) {
                                sBsid = st.nextToken();
                            }
                        }
                    }
                }
            }
        }

        if (!TextUtils.equals(info.getBSID(), sBsid)) {
            info.setBSID(sBsid);
            sendBSIDChangeBroadcast(sBsid);
        }
        if ( info.getFREQ() != nCF ) {
            info.setFREQ(nCF);
            sendFrequencyChangeBroadcast(nCF);
        }
        int oldRssi = info.getRssi();
        int oldCinr = info.getCINR();
        
        // The signal level is recomputed on a 10-level scale only when RSSI or CINR changed, and
        // broadcast only if the level itself changed.
        if ( oldRssi != sRssi || oldCinr != sCinr ) {
            if (oldRssi != sRssi) {
                info.setRssi(sRssi);
                sendSignalChangeBroadcast(sRssi);
            }
            if (oldCinr != sCinr) {
                info.setCINR(sCinr);
            }

            int nNewSignalLevel = WimaxManager.calculateSignalLevel(sRssi, sCinr, 10);
            if (nOldSignalLevel != nNewSignalLevel) {
                sendSignalLevelChangeBroadcast(nNewSignalLevel);
                nOldSignalLevel = nNewSignalLevel;
            }
        }       
        if ( info.getTxPower() != nTxpower ) {
            info.setTxPower(nTxpower);
        }
        long nNewTxBytes = WimaxInfo.getWimaxTxBytes();
        long nNewRxBytes = WimaxInfo.getWimaxRxBytes();
        // Byte counters are read on every poll; a change in either one sends both.
        if ( nOldTxBytes != nNewTxBytes || nOldRxBytes != nNewRxBytes ) {
            sendTxRxByteChangeBroadcast(nNewTxBytes, nNewRxBytes);
            nOldTxBytes = nNewTxBytes; nOldRxBytes = nNewRxBytes;
        }
    }

    /**
     * The native connection time must be a decimal string, since null or other text makes parseInt
     * throw; the value is broadcast every tick, changed or not.
     */
    private synchronized void requestConnectionTime(WimaxInfo info) {
        String connectTime = WimaxNative.getConnectionTime();
        int newTime = Integer.parseInt(connectTime);
        sendConnectionTimeChangeBroadcast(newTime);
    }

    /**
     * Sticky, so a receiver registered later still gets the last BSID; skipped until the system is
     * ready.
     */
    private void sendBSIDChangeBroadcast(String newBsid) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.wimax.BSID_CHANGED");
            intent.putExtra("newBSID", newBsid);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendFrequencyChangeBroadcast(int newFreq) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.FREQUENCY_CHANGED");
            intent.putExtra("newFrequency", newFreq);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalChangeBroadcast(int newRssi) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.RSSI_CHANGED");
            intent.putExtra("newRSSI", newRssi);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalLevelChangeBroadcast(int newSignalLevel) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.SIGNAL_LEVEL_CHANGED");
            intent.putExtra("newSignalLevel", newSignalLevel);
            mContext.sendStickyBroadcast(intent);
        }
    }

    /**
     * Sent without the system-ready check; REPLACE_PENDING lets a newer mode replace one still
     * queued.
     */
    private void sendModeChangeBroadcast(int usbMode) {
        Intent intent = new Intent("android.net.wimax.MODE_CHANGED");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("usbMode", usbMode);
        mContext.sendStickyBroadcast(intent);
    }

    /**
     * Carries the state as a Parcelable and, for CONNECTING, CONNECTED and DISCONNECTED with a
     * non-null detail, the detail's ordinal, which receivers map back through
     * ConnectionProgressInfo's declaration order.
     */
    private void sendWimaxStateChangeBroadcast() {
        Intent intent = new Intent("android.net.wimax.WIMAX_STATE_CHANGE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("WimaxState", (Parcelable) mWimaxState);
        if ((mWimaxState == WimaxState.CONNECTING || mWimaxState == WimaxState.CONNECTED || mWimaxState == WimaxState.DISCONNECTED) &&
            mWimaxStateDetail != null) {
            intent.putExtra("WimaxStateDetail", mWimaxStateDetail.ordinal());
        }
        mContext.sendStickyBroadcast(intent);
    }

    private void sendConnectionTimeChangeBroadcast(int newTime) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.TIME_CHANGED");
            intent.putExtra("newTime", newTime);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendTxRxByteChangeBroadcast(long newTxBytes, long newRxBytes) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.TXRXBYTES_CHANGED");
            intent.putExtra("newTxBytes", newTxBytes);
            intent.putExtra("newRxBytes", newRxBytes);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendDHCPTimeBroadcast(int newDHCPTime) {
        if(ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.WIMAX_DHCP_TIME");
            intent.putExtra("newDHCPTime", newDHCPTime);
            mContext.sendStickyBroadcast(intent);
        }
    }

    /**
     * The MRU list, MRU update, radio info and OMADM broadcasts all share the WIMAX_RESPONSE
     * action; receivers tell them apart by the extra present. These broadcasts are not sticky.
     */
    void sendMruListBroadcast(int nlistSize) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("MruList", nlistSize);
        mContext.sendBroadcast(intent);
    }

    void sendMruUpdateBroadcast(int subType, int ErrorValue) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("subType", subType);
        intent.putExtra("ErrorValue", ErrorValue);
        mContext.sendBroadcast(intent);
    }

    void sendWimaxRadioInfoResponseBroadcast() {
        Log.d(TAG, "sendWimaxRadioInfoResponseBroadcast--called");
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxRadioInfo", 1);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the buffer's whole backing array, so the buffer must be array-backed; nRetType holds
     * the length from notifyOMADMResponse and appears only in the log.
     */
    private void sendWimaxOMADMResponseBroadcast(ByteBuffer respDataAray, int nRetType, int odbMngState) {
        if (m_bLog) Log.d(TAG, "-----------EXTRA_WIMAX_OMADM_RESP_DATA-------" + nRetType);
        if (m_bLog) Log.d(TAG, "-----------EXTRA_WIMAX_OMADM_RESP_DATA-------" + respDataAray.array().length);
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxOMADMRespData", respDataAray.array());
        intent.putExtra("WimaxOMADMRespState", odbMngState);
        mContext.sendBroadcast(intent);
    }

    /**
     * Stops the link once: if it is not already torn down, disconnectAndStop runs, and on success
     * the torn-down flag is set, which keeps isAvailable true. Returns false only when the
     * disconnect call fails.
     */
    public boolean teardown() {
        boolean result = true;
        if (!mTornDownByConnMgr) {
            if (disconnectAndStop()) { setTornDownByConnMgr(true); } else { result = false; }
        }
        return result;
    }

    /**
     * Undoes a teardown; restart only moves the run state to STARTING and returns true, so the
     * flag is always cleared here.
     */
    public boolean reconnect() {
        boolean result = true;
        if (mTornDownByConnMgr) {
            if (restart()) { setTornDownByConnMgr(false); } else { result = false; }
        }
        return result;
    }

    /**
     * When already stopping or stopped, only the wake lock is released. Otherwise it marks
     * STOPPING and a user disconnect, so the DISCONNECTED event that follows stops WiMAX and
     * unloads the driver rather than retrying.
     */
    public synchronized boolean disconnectAndStop() {
        boolean result;
        if (mRunState == RUN_STATE_STOPPING || mRunState == RUN_STATE_STOPPED) {
            releaseWakeLock();
            result = true;
        } else {
            mRunState = RUN_STATE_STOPPING;
            isHaveLinkInfo = false;
            m_bUserDisconnect = true;
            result = WimaxNative.disconnectWimax();
        }
        return result;
    }

    /**
     * Only the run state changes: STOPPED or STOPPING becomes STARTING, RUNNING and STARTING stay
     * as they are, and nothing is sent to the driver.
     */
    public synchronized boolean restart() {
        boolean result = true;
        if (mRunState == RUN_STATE_STOPPED) { mRunState = RUN_STATE_STARTING;
        } else if (mRunState == RUN_STATE_STOPPING) { mRunState = RUN_STATE_STARTING; }
        return result;
    }

    public boolean setRadio(boolean turnOn) { return mWM.setWimaxEnabled(turnOn); }
    /**
     * Network features are not supported; both calls return -1.
     */
    public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) { return -1; }
    public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) { return -1; }
    public void setEnableLog(boolean blog) {
        m_bLog = blog;
        WimaxNative.setEnableLog(m_bLog);
        mWimaxMonitor.setEnableLog(m_bLog);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("interface ").append(mInterfaceName);
        sb.append(" runState=");
        // Run states 1 to 4 map to names by subtracting RUN_STATE_STARTING, so 2 gives Running;
        // any other value is printed as a number.
        if (mRunState >= RUN_STATE_STARTING && mRunState <= mRunStateNames.length) {
            sb.append(mRunStateNames[mRunState-RUN_STATE_STARTING]);
        } else {
            sb.append(mRunState);
        }
        sb.append(LS).append(mWimaxInfo).append(LS);
        sb.append(mDhcpInfo).append(LS);
        sb.append("haveIpAddress=").append(mHaveIpAddress).append(", obtainingIpAddress=").append(mObtainingIpAddress)
        .append(", lastSignalLevel=").append(mLastSignalLevel).append(", explicitlyDisabled=").append(mTornDownByConnMgr);
        return sb.toString();
    }

    private static int stringToIpAddr(String addrString) throws UnknownHostException {
        try {
            String[] parts = addrString.split("\\.");
            if (parts.length != 4) { throw new UnknownHostException(addrString); }

            int a = Integer.parseInt(parts[0])      ;
            int b = Integer.parseInt(parts[1]) << 8 ;
            int c = Integer.parseInt(parts[2]) << 16;
            int d = Integer.parseInt(parts[3]) << 24;

            return a | b | c | d;
        } catch (NumberFormatException ex) { throw new UnknownHostException(addrString); }
    }

    // Reads ip, gateway, netmask, dns1 and optional dns2 lines; a missing or bad line falls back to DHCP.
    private boolean checkUseStaticIp() {
        // mUseStaticIp stays false unless every required line parses.
        mUseStaticIp = false;
        mContext.getContentResolver();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/data/wimax_ip.txt");
        } catch (FileNotFoundException e) {
            Log.d(TAG, ":)-------------------Use DHCP for WiMAX\n");
            return false;
        }
        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(fis));
            String msg = br.readLine();

            if (msg != null) {
                // A line that is not a dotted quad throws UnknownHostException, a subclass of
                // IOException, which reaches the catch below that zeroes all five fields.
                mDhcpInfo.ipAddress = stringToIpAddr(msg);
            } else {
                Log.e(TAG, ":)------ip-none----------Use DHCP for WiMAX\n");
                return false;
            }

            msg = br.readLine();
            if (msg != null) {
                mDhcpInfo.gateway = stringToIpAddr(msg);
            } else {
                Log.e(TAG, ":)------gateway-none-----Use DHCP for WiMAX\n");
                mDhcpInfo.ipAddress = 0;
                return false;
            }

            msg = br.readLine();
            if (msg != null) {
                mDhcpInfo.netmask = stringToIpAddr(msg);
            } else {
                Log.e(TAG, ":)------netmask-none-----Use DHCP for WiMAX\n");
                mDhcpInfo.ipAddress = 0;
                mDhcpInfo.gateway = 0;
                return false;
            }

            msg = br.readLine();
            if (msg != null) {
                mDhcpInfo.dns1 = stringToIpAddr(msg);
            } else {
                Log.e(TAG, ":)------dns1-none--------Use DHCP for WiMAX\n");
                mDhcpInfo.ipAddress = 0;
                mDhcpInfo.gateway = 0;
                mDhcpInfo.netmask = 0;
                return false;
            }

            // dns2 is optional; a missing fifth line stores 0.
            msg = br.readLine();
            if (msg != null) {
                mDhcpInfo.dns2 = stringToIpAddr(msg);
            } else {
                mDhcpInfo.dns2 = 0;
            }
        } catch (IOException e) {
            Log.d(TAG, ":)-------exception---Use DHCP for WiMAX\n");
            mDhcpInfo.ipAddress = 0;
            mDhcpInfo.gateway = 0;
            mDhcpInfo.netmask = 0;
            mDhcpInfo.dns1 = 0;
            mDhcpInfo.dns2 = 0;
            return false;
        } finally {
            // Runs on every path after the file opened; a return from this block replaces any
            // earlier return value of the method.
            try {
                br.close();
                fis.close();
            } catch (IOException ioe) {
                Log.e(TAG, ":)----- wimax_static_ip_config file close error\n");
                ioe.printStackTrace();
                return false;
            }
        }

        Log.d(TAG, "Use Static IP for WiMAX\n");
        mUseStaticIp = true;
        return true;
    }

    /**
     * Reads the DHCP retry limit from secure settings, defaulting to 2.
     */
    private int getMaxDhcpRetries() {
        return Settings.Secure.getInt(mContext.getContentResolver(), "wimax_max_dhcp_retry_count", DEFAULT_MAX_DHCP_RETRIES);
    }

    /**
     * Nothing else here sets isHaveLinkInfo to true, so both polling chains run only after this
     * setter reports a link.
     */
    public void setHaveLinkInfo(boolean haveLinkInfo) { isHaveLinkInfo = haveLinkInfo; }
    public void setIdleState(boolean idleState) { isIdleState = idleState; }

    /**
     * Payload of EVENT_WIMAX_STATE_CHANGED; handleWimaxStateChanged accepts a null info.
     */
    private static class WimaxStateChangeResult {
        WimaxState state;
        ConnectionProgressInfo info;
        WimaxStateChangeResult(WimaxState s, ConnectionProgressInfo reason) {
            state = s;
            info = reason;
        }
    }

    /**
     * Payload of EVENT_AUTH_FAIL; strError may be null, which handleMessage checks before
     * appending it.
     */
    private static class WimaxAuthFail {
        int nErrorCode;
        String strError;
        WimaxAuthFail(int errorCode, String errorString){
            nErrorCode = errorCode;
            strError = errorString;
        }
    }
}
