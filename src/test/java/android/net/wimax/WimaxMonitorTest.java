/*
 * Drives WimaxMonitor through the ShadowWimaxNative report calls and records which tracker
 * callbacks it makes. It checks how device statuses become WimaxState values with progress details
 * and which repeated or out-of-order statuses are dropped. It also checks how a Fail reason and
 * power-off change the recorded previous status, and how other driver events reach the tracker.
 * One test follows a status through a real tracker over FakeWimaxService to a sticky broadcast.
 */
package android.net.wimax;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.os.Handler;
import android.os.Looper;

import com.samsung.wimax.stubs.ShadowWimaxNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WimaxMonitorTest {
    /** A tracker that records the calls its monitor makes, without acting on them. */
    static class RecordingTracker extends WimaxStateTracker {
        /**
         * Each callback appends one line, such as "CONNECTED Registered" for a state and its
         * progress info, so a test can compare the whole sequence.
         */
        final List<String> calls = new ArrayList<String>();

        RecordingTracker(Context context) {
            super(context, new Handler(Looper.getMainLooper()));
        }

        @Override public void notifyStateChange(WimaxState state, ConnectionProgressInfo info) { calls.add(state + " " + info); }
        @Override public void notifyDriverStopped() { calls.add("driver stopped"); }
        @Override void notifyDriverStarted() { calls.add("driver started"); }
        @Override void notifyIpRenew() { calls.add("ip renew"); }
        @Override void notifyAuthFail(int code, String error) { calls.add("auth fail " + code + " " + error); }
        @Override void sendMruListBroadcast(int size) { calls.add("mru list " + size); }
        @Override void sendMruUpdateBroadcast(int subType, int error) { calls.add("mru update " + subType + " " + error); }
        @Override public void notifyOMADMResponse(ByteBuffer data, int result, int state) { calls.add("omadm " + result + " " + state); }
        @Override public void notifyRadioInfoResponse() { calls.add("radio info"); }
    }

    private final RecordingTracker tracker = new RecordingTracker(RuntimeEnvironment.getApplication());
    private final WimaxMonitor monitor = new WimaxMonitor(tracker);

    /** Reports each {status, reason, progress info} and gives the tracker calls they made. */
    private List<String> report(int[]... statuses) {
        tracker.calls.clear();
        for (int[] s : statuses) {
            // Each report is only posted; nothing reaches the tracker until the main looper is
            // idled below.
            ShadowWimaxNative.reportDeviceStatus(s[0], s[1], s[2]);
        }
        ShadowLooper.idleMainLooper();
        return tracker.calls;
    }

    @Test
    public void deviceStatusReachesTheTrackerAsAState() {
        FakeWimaxService fake = new FakeWimaxService();
        Context host = fake.hostContext(RuntimeEnvironment.getApplication());
        WimaxStateTracker real = new WimaxStateTracker(host, new Handler(Looper.getMainLooper()));
        // startMonitoring hooks the real tracker to driver events. A single Initializing report
        // then ends in a sticky WIMAX_STATE_CHANGED_ACTION with INITIALIZING and one
        // setWimaxStatus call with 3 to the service.
        real.startMonitoring();
        ShadowWimaxNative.reportDeviceStatus(0, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent sticky = host.registerReceiver(null, new IntentFilter(WimaxManager.WIMAX_STATE_CHANGED_ACTION));
        assertEquals(WimaxState.INITIALIZING, sticky.getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(WimaxState.INITIALIZING, real.getCurrentWimaxState());
        assertEquals(Arrays.asList("setWimaxStatus[3]"), fake.calls);
    }

    @Test
    public void normalStatusesMapToStatesAndRepeatsAreFiltered() {
        // Two Initializing reports give two INITIALIZING calls but only one driver-started call.
        assertEquals(Arrays.asList("INITIALIZING null", "driver started", "INITIALIZING null"),
                report(new int[] {0, 0, 0}, new int[] {0, 0, 0}));
        // The repeated Initialized is dropped, so four reports give three calls.
        assertEquals(Arrays.asList("INITIALIZED null", "SCANNING null", "READY null"),
                report(new int[] {4, 0, 0}, new int[] {4, 0, 0}, new int[] {5, 0, 0}, new int[] {6, 0, 0}));
        // Progress info rides along as the detail. Seven reports give six calls, one of them ip
        // renew, and the repeated Idle gives no second CONNECTED Idle.
        assertEquals(Arrays.asList("CONNECTING Ranging", "CONNECTED Registered", "CONNECTED Idle", "ip renew",
                "CONNECTED Registered", "CONNECTED IP_USB"),
                report(new int[] {7, 0, 0}, new int[] {8, 0, 5}, new int[] {8, 0, 6}, new int[] {8, 0, 6},
                        new int[] {8, 0, 7}, new int[] {8, 0, 5}, new int[] {8, 0, 16}));
        // Detail is kept only for some statuses: Disconnecting and status 3, both with progress 8,
        // report null, while Disconnected passes on Timeout_NE.
        assertEquals(Arrays.asList("DISCONNECTING null", "DISCONNECTED Timeout_NE", "DISCONNECTED null"),
                report(new int[] {9, 0, 8}, new int[] {10, 0, 14}, new int[] {3, 0, 8}));
        // Scanning counts only straight after Initialized, Ready only straight after Scanning.
        assertEquals(Arrays.asList("READY null"), report(new int[] {5, 0, 0}, new int[] {6, 0, 0}, new int[] {6, 0, 0}));
        // getDeviceStatusInfo returns the last DeviceStatus the monitor kept, here Ready, not a
        // DeviceStatusInfo.
        assertEquals(DeviceStatus.Ready, monitor.getDeviceStatusInfo());
    }

    @Test
    public void failIsDisconnectedAndPowerOffMarksTheOldState() {
        // A Fail reason reports DISCONNECTED with the progress info whatever the status, yet the
        // monitor still records the status itself, Initialized.
        assertEquals(Arrays.asList("DISCONNECTED Timeout_Sync"), report(new int[] {4, 1, 13}));
        assertEquals(DeviceStatus.Initialized, monitor.getDeviceStatusInfo());

        // Power state 1 overwrites the recorded status with RF_OFF_SW, so the next Initialized is
        // no longer a repeat and is reported.
        ShadowWimaxNative.reportPowerState(1);
        ShadowLooper.idleMainLooper();
        assertEquals(DeviceStatus.RF_OFF_SW, monitor.getDeviceStatusInfo());
        assertEquals(Arrays.asList("INITIALIZED null"), report(new int[] {4, 0, 0}));

        // resetOldState sets the recorded status to RF_OFF_HW_SW.
        monitor.resetOldState();
        assertEquals(DeviceStatus.RF_OFF_HW_SW, monitor.getDeviceStatusInfo());
    }

    @Test
    public void otherDriverEventsReachTheTracker() {
        WimaxNative.mMruListRsp.clear();
        // A card arriving makes no tracker call; only its removal reports driver stopped.
        ShadowWimaxNative.reportCardPresence(true);
        ShadowWimaxNative.reportCardPresence(false);
        ShadowWimaxNative.reportAuthFail(3, "user");
        ShadowWimaxNative.reportMruList(1, "2500#10#9");
        ShadowWimaxNative.reportMruUpdate(1, 0);
        // An Odb result of -1 reaches the tracker as result 0 with -1 in the state slot, while a
        // result of 0 becomes result 1 with the given state 2.
        ShadowWimaxNative.reportOdbResponse(null, -1, 2);
        ShadowWimaxNative.reportOdbResponse(null, 0, 2);
        ShadowWimaxNative.reportRadioInfo("40#1#0#10#7");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("driver stopped", "auth fail 3 user", "mru list 1", "mru update 1 0",
                "omadm 0 -1", "omadm 1 2", "radio info"), tracker.calls);
    }
}
