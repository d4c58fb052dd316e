/*
 * Turns asynchronous WiMAX events into calls on a WimaxStateTracker. The constructor registers an
 * EventHandler with WimaxNative, so each message posted there is delivered to handleMessage on
 * this monitor's handler thread. handleMessage dispatches on the message code. Device-status
 * events are filtered against the previously recorded status and progress info (oldState,
 * oldInfo), so some transitions are reported only when they follow an expected predecessor.
 * Power-off events and resetOldState also rewrite that remembered state, which changes how the
 * next status is judged.
 */
package android.net.wimax;

import android.net.NetworkStateTracker;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

public class WimaxMonitor implements Handler.Callback {
    /**
     * Message codes carried in Message.what; they are the same values that WimaxNative uses when
     * it posts.
     */
    static final int EVENT_AUTH_FAIL_MSG = 5;
    static final int EVENT_CARD_PRESENCE = 3;
    static final int EVENT_DEVICE_STATUS = 0;
    static final int EVENT_MRU_LIST_MSG = 6;
    static final int EVENT_MRU_UPDATE_MSG = 7;
    static final int EVENT_OMADM_RESPONSE = 8;
    static final int EVENT_POWER_STATE = 4;
    static final int EVENT_RADIO_INFO_RESPONSE = 9;
    private static final String TAG = "WimaxMonitor";
    private final WimaxStateTracker mWimaxStateTracker;
    protected EventHandler mEventHandler;
    private boolean m_bLog;

    /**
     * Plain Handler that delegates every message to the monitor's handleMessage. The
     * Handler(Callback) constructor binds to the Looper of the thread that creates it, so the
     * monitor must be built on a thread that has a Looper.
     */
    class EventHandler extends Handler {
        EventHandler(Handler.Callback callback) {
            super(callback);
        }
    }

    /**
     * Runs only a startup log line when logging is enabled, and then ends; event delivery does not
     * depend on it.
     */
    class MonitorThread extends Thread {
        public MonitorThread() {
            super(WimaxMonitor.TAG);
        }

        public void run() {
            if (WimaxMonitor.this.m_bLog) {
                Log.d(WimaxMonitor.TAG, "<----- MonitorThread Start ----->");
            }
        }
    }

    /**
     * Registers this monitor's handler as WimaxNative's single static target, so building a second
     * monitor redirects all later events to the newer one.
     */
    public WimaxMonitor(WimaxStateTracker WimaxTracker) {
        this.m_bLog = false;
        this.mEventHandler = new EventHandler(this);
        this.oldState = DeviceStatus.RF_OFF_HW_SW;
        this.oldInfo = ConnectionProgressInfo.De_registration;
        this.mWimaxStateTracker = WimaxTracker;
        WimaxNative.SetHandler(this.mEventHandler);
    }

    public void startMonitoring() {
        new MonitorThread().start();
    }

    public NetworkStateTracker getNetworkStateTracker() {
        return this.mWimaxStateTracker;
    }

    /**
     * Gates nearly all of the debug logging in this class; the radio-info case logs regardless.
     */
    public void setEnableLog(boolean enable) {
        this.m_bLog = enable;
    }

    /**
     * After a reset, the next status is compared against the initial values. For example, an
     * Initialized status that repeats the last one will notify INITIALIZED again.
     */
    public void resetOldState() {
        this.oldState = DeviceStatus.RF_OFF_HW_SW;
        this.oldInfo = ConnectionProgressInfo.De_registration;
    }

    private void handleWimaxStateChange(WimaxState newWimaxState, ConnectionProgressInfo info) {
        this.mWimaxStateTracker.notifyStateChange(newWimaxState, info);
    }

    private void handleIpRenew() {
        this.mWimaxStateTracker.notifyIpRenew();
    }

    private void handleAuthFail(int nErrorCode, String strError) {
        this.mWimaxStateTracker.notifyAuthFail(nErrorCode, strError);
    }

    /**
     * Only the list's size reaches the tracker, not its entries; a null list would throw here.
     */
    private void handleMruListMsg(List<MruList> MruList) {
        this.mWimaxStateTracker.sendMruListBroadcast(MruList.size());
    }

    private void handleMruUpdateMsg(int nSubType, int nErrorValue) {
        this.mWimaxStateTracker.sendMruUpdateBroadcast(nSubType, nErrorValue);
    }

    /**
     * Acts only on the exact strings "STOPPED" and "STARTED"; null or any other value is ignored.
     */
    private void handleDriverEvent(String state) {
        if (state != null) {
            if (state.equals("STOPPED")) {
                this.mWimaxStateTracker.notifyDriverStopped();
            } else if (state.equals("STARTED")) {
                this.mWimaxStateTracker.notifyDriverStarted();
            }
        }
    }

    /**
     * The seconds are multiplied to milliseconds in int arithmetic. An interrupt ends the sleep
     * early, and the method returns normally.
     */
    public static void nap(int secs) {
        try {
            Thread.sleep(secs * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Maps a device status reported with a Normal reason to tracker notifications. It runs before
     * oldState and oldInfo are overwritten, so those still hold the previous event. Statuses not
     * listed, such as RF_OFF_HW_SW, produce nothing.
     */
    private void handleNormalStatus(DeviceStatus status, ConnectionProgressInfo info) {
        switch (status) {
            case UnInitialized:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleNormalStatus]  status == DeviceStatusInfo.DeviceStatus.UnInitialized");
                }
                // Repeating UnInitialized is taken as a driver restart, so "STARTED" is reported
                // before INITIALIZING; a first UnInitialized reports only INITIALIZING.
                if (this.oldState != DeviceStatus.UnInitialized) {
                    handleWimaxStateChange(WimaxState.INITIALIZING, null);
                    return;
                } else {
                    handleDriverEvent("STARTED");
                    handleWimaxStateChange(WimaxState.INITIALIZING, null);
                    return;
                }
            case Initialized:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleNormalStatus]  status == DeviceStatusInfo.DeviceStatus.Initialized");
                }
                if (this.oldState != DeviceStatus.Initialized) {
                    handleWimaxStateChange(WimaxState.INITIALIZED, null);
                }
                break;
            case Scanning:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleNormalStatus]  status == DeviceStatusInfo.DeviceStatus.Scanning");
                }
                // SCANNING is reported only straight after Initialized. For example,
                // Initialized→Scanning→Ready notifies INITIALIZED, SCANNING and READY.
                // Initialized→Ready notifies only INITIALIZED.
                if (this.oldState == DeviceStatus.Initialized) {
                    handleWimaxStateChange(WimaxState.SCANNING, null);
                }
                break;
            case Ready:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleNormalStatus]  status == DeviceStatusInfo.DeviceStatus.Ready");
                }
                if (this.oldState == DeviceStatus.Scanning) {
                    handleWimaxStateChange(WimaxState.READY, null);
                }
                break;
            case Connecting:
                if (this.m_bLog) {
                    // With logging on, info must be non-null here, because toString is called on
                    // it.
                    Log.d(TAG, "[handleNormalStatus]  status == DeviceStatusInfo.DeviceStatus.Connecting" + info.toString());
                }
                handleWimaxStateChange(WimaxState.CONNECTING, info);
                break;
            case Data_Connected:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleNormalStatus]  Data_Connected");
                }
                // Registered always reports CONNECTED; the previous info only changes the log
                // text.
                if (info == ConnectionProgressInfo.Registered) {
                    if (this.oldInfo == ConnectionProgressInfo.Idle) {
                        if (this.m_bLog) {
                            Log.d(TAG, "[handleNormalStatus]  Idle -> Active");
                        }
                    } else if (this.oldInfo == ConnectionProgressInfo.IP_Renew) {
                        if (this.m_bLog) {
                            Log.d(TAG, "[handleNormalStatus]  IP_Renew -> Active");
                        }
                    } else {
                        if (this.m_bLog) {
                            Log.d(TAG, "[handleNormalStatus] Registered ");
                        }
                    }
                    handleWimaxStateChange(WimaxState.CONNECTED, info);
                } else if (info == ConnectionProgressInfo.Idle) {
                    if (this.m_bLog) {
                        Log.d(TAG, "[handleNormalStatus] Idle");
                    }
                    // Idle reports CONNECTED only on entering Idle, so a run of Idle events
                    // notifies once.
                    if (this.oldInfo != ConnectionProgressInfo.Idle) {
                        handleWimaxStateChange(WimaxState.CONNECTED, info);
                    }
                } else if (info == ConnectionProgressInfo.IP_Renew) {
                    if (this.m_bLog) {
                        Log.d(TAG, "[handleNormalStatus] IP_Renew");
                    }
                    // An IP renewal inside a connected session triggers only a renew notice, not a
                    // state change. Any other info value under Data_Connected is ignored.
                    handleIpRenew();
                } else if (info == ConnectionProgressInfo.IP_USB) {
                    if (this.m_bLog) {
                        Log.d(TAG, "[handleNormalStatus] IP_USB");
                    }
                    handleWimaxStateChange(WimaxState.CONNECTED, info);
                }
                break;
            case Disconnecting:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleMessage:EVENT_DEVICE_STATUS]  status == DeviceStatusInfo.DeviceStatus.Disconnecting");
                }
                handleWimaxStateChange(WimaxState.DISCONNECTING, null);
                break;
            case Disconnected:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleMessage:EVENT_DEVICE_STATUS]  status == DeviceStatusInfo.DeviceStatus.Disconnected");
                }
                handleWimaxStateChange(WimaxState.DISCONNECTED, info);
                break;
            case RF_OFF_SW:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleMessage:EVENT_DEVICE_STATUS]  status == DeviceStatusInfo.DeviceStatus.Virtual_Idle");
                }
                // Software RF-off is reported as DISCONNECTED with no progress info.
                handleWimaxStateChange(WimaxState.DISCONNECTED, null);
                break;
            default:
                break;
        }
    }

    /**
     * Last recorded device status and progress info, shared by the status handlers, the
     * power-state case and getDeviceStatusInfo.
     */
    private DeviceStatus oldState = DeviceStatus.RF_OFF_HW_SW;
    private ConnectionProgressInfo oldInfo = ConnectionProgressInfo.De_registration;

    /**
     * Both reason and status are switched on, so neither may be null, or the enum switch throws.
     */
    private void handleDeviceStatus(DeviceStatusInfo result) {
        if (this.m_bLog) {
            Log.d(TAG, "+ Received " + result);
        }
        DeviceStatus status = result.getDeviceStatus();
        StatusReason reason = result.getStatusReason();
        ConnectionProgressInfo info = result.getConnectionProgressInfo();
        if (this.m_bLog) {
            Log.d(TAG, " - Previous status:\t" + this.oldState);
        }
        if (this.m_bLog) {
            Log.d(TAG, " - current  Status:\t" + status + " - reason:  " + reason + " - info:\t" + info);
        }
        switch (reason) {
            case Normal:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleDeviceStatus] Normal");
                }
                handleNormalStatus(status, info);
                // Recording only after handleNormalStatus keeps its comparisons against the
                // previous event.
                this.oldState = status;
                this.oldInfo = info;
                break;
            case Fail:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleDeviceStatus] Fail " + reason);
                }
                // Any failure reports DISCONNECTED, whatever the status, and still records status
                // and info so later comparisons start from it.
                handleWimaxStateChange(WimaxState.DISCONNECTED, info);
                this.oldState = status;
                this.oldInfo = info;
                break;
            // Unknown reasons leave oldState and oldInfo untouched.
            default:
                if (this.m_bLog) {
                    Log.e(TAG, "[handleDeviceStatus] Unknown " + reason);
                }
                break;
        }
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_DEVICE_STATUS:
                handleDeviceStatus((DeviceStatusInfo) msg.obj);
                break;
            case EVENT_CARD_PRESENCE:
                // arg1 is 0 when the card was removed.
                if (msg.arg1 == 0) {
                    handleDriverEvent("STOPPED");
                    break;
                }
                if (this.m_bLog) {
                    Log.d(TAG, "[handleMessage:EVENT_CARD_PRESENCE] EVENT_CARD_PRESENCE >>> Insert");
                }
                break;
            case EVENT_POWER_STATE:
                // Power state 1 only rewrites oldState to RF_OFF_SW without notifying. As a
                // result, a following Scanning is not reported, because it does not follow
                // Initialized.
                if (msg.arg1 == 1) {
                    if (this.m_bLog) {
                        Log.d(TAG, "[handleMessage:EVENT_POWER_STATE] EVENT_POWER_STATE >>> PowerOFF");
                    }
                    this.oldState = DeviceStatus.RF_OFF_SW;
                    break;
                }
                break;
            case EVENT_AUTH_FAIL_MSG:
                if (this.m_bLog) {
                    Log.d(TAG, "[EVENT_AUTH_FAIL_MSG] : " + msg.arg1);
                }
                if (this.m_bLog) {
                    Log.d(TAG, "[EVENT_AUTH_FAIL_MSG] : " + msg.obj);
                }
                handleAuthFail(msg.arg1, (String) msg.obj);
                break;
            case EVENT_MRU_LIST_MSG:
                if (this.m_bLog) {
                    Log.d(TAG, "EVENT_MRU_LIST_MSG");
                }
                // The unchecked cast relies on the poster sending a List of MruList.
                handleMruListMsg((List) msg.obj);
                break;
            case EVENT_MRU_UPDATE_MSG:
                if (this.m_bLog) {
                    Log.d(TAG, "EVENT_MRU_UPDATE_MSG");
                }
                handleMruUpdateMsg(msg.arg1, msg.arg2);
                break;
            case EVENT_OMADM_RESPONSE:
                if (this.m_bLog) {
                    Log.d(TAG, "[EVENT_OMADM_RESPONSE] : " + msg.arg1);
                }
                this.mWimaxStateTracker.notifyOMADMResponse((ByteBuffer) msg.obj, msg.arg1, msg.arg2);
                break;
            case EVENT_RADIO_INFO_RESPONSE:
                Log.d(TAG, "Lala    [EVENT_RADIO_INFO_RESPONSE] : ");
                // The message carries no payload; the parsed values sit in WimaxNative.radioInfo,
                // which is filled before the message is posted.
                this.mWimaxStateTracker.notifyRadioInfoResponse();
                break;
            default:
                if (this.m_bLog) {
                    Log.d(TAG, "[handleMessage] Unknown Msg(" + msg.what + ")");
                    break;
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage too, which EventHandler does
        // not override.
        return false;
    }

    /**
     * May return RF_OFF_SW set by a power event rather than a status the device reported.
     */
    public DeviceStatus getDeviceStatusInfo() {
        return this.oldState;
    }
}
