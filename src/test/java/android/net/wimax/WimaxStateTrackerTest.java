/*
 * Runs WimaxStateTracker as the connectivity service would, over FakeWimaxService, with driver
 * statuses raised through ShadowWimaxNative and the DHCP lease supplied through system properties.
 * Tests read its effects in three places: the NetworkInfo posted to the target handler, sticky and
 * sent broadcasts on the application, and the calls recorded by the service. Driver events and
 * timers run on the main looper and address requests on the DHCP thread's looper, so settle idles
 * both, the DHCP one first.
 */
package android.net.wimax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.app.IBatteryStats;
import com.samsung.wimax.stubs.ShadowWimaxNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WimaxStateTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeWimaxService fake = new FakeWimaxService();
    private final Context host = fake.hostContext(app);
    private NetworkInfo reported;
    /**
     * Keeps the latest NetworkInfo the tracker reports to its target.
     */
    private final Handler target = new Handler(Looper.getMainLooper(), msg -> {
        reported = (NetworkInfo) msg.obj;
        return true;
    });

    /** The connectivity service's part: create the tracker and start it. */
    private WimaxStateTracker startTracker() {
        // The tracker takes the host context, so its WimaxManager calls land in FakeWimaxService.
        WimaxStateTracker tracker = new WimaxStateTracker(host, target);
        tracker.startMonitoring();
        tracker.startEventLoop();
        return tracker;
    }

    private static void report(int... statuses) {
        // statuses is read three at a time as status, reason and progress info, and one idle of
        // the main looper delivers them all.
        for (int i = 0; i < statuses.length; i += 3) {
            ShadowWimaxNative.reportDeviceStatus(statuses[i], statuses[i + 1], statuses[i + 2]);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The lease that the DHCP client leaves for uwbr0. */
    private static void lease() {
        // Without these properties DHCP fails, which withNoLeaseDhcpFailsAndTheDisconnectRetries
        // relies on.
        ShadowSystemProperties.override("dhcp.uwbr0.ipaddress", "10.1.2.3");
        ShadowSystemProperties.override("dhcp.uwbr0.gateway", "10.1.2.1");
        ShadowSystemProperties.override("dhcp.uwbr0.mask", "255.255.255.0");
        ShadowSystemProperties.override("dhcp.uwbr0.dns1", "10.1.2.53");
    }

    /** Lets the DHCP thread run what it was handed, then the tracker what it answered. */
    private static void settle(WimaxStateTracker tracker) {
        // The DHCP handler is a private field, so it is read by reflection; its looper is idled
        // first so its answer is posted before the main looper runs.
        Handler dhcp = ReflectionHelpers.getField(tracker, "mDhcpTarget");
        shadowOf(dhcp.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** The modem comes up and joins: Initializing, Initialized, Scanning, Ready, Connecting, Data_Connected. */
    private static void bringUp(WimaxStateTracker tracker) {
        // Progress 1 and 5 put SBC and Registered on the Connecting and Data_Connected steps.
        report(0, 0, 0, 4, 0, 0, 5, 0, 0, 6, 0, 0, 7, 0, 1, 8, 0, 5);
        settle(tracker);
    }

    private long broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().equals(action)).count();
    }

    private Intent sticky(String action) {
        // A null receiver returns the current sticky intent for the action without registering
        // anything.
        return host.registerReceiver(null, new IntentFilter(action));
    }

    private Intent sent(String action, String extra) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The search runs from the newest intent, so the latest matching broadcast wins.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (intents.get(i).getAction().equals(action) && intents.get(i).hasExtra(extra)) {
                return intents.get(i);
            }
        }
        throw new AssertionError("no " + action + " with " + extra);
    }

    private long count(String call) {
        return fake.calls.stream().filter(c -> c.startsWith(call)).count();
    }

    @Test
    public void comesUpPollsTheLinkAndConnectsWithTheLeasedAddress() {
        lease();
        // sWimaxRunning is static, so it is reset before the test reads it.
        IBatteryStats.Stub.sWimaxRunning = false;
        WimaxStateTracker tracker = startTracker();
        assertFalse(tracker.isAvailable());
        // Link values are frequency, RSSI, CINR, TX power and BSID, in the order toString prints
        // them below.
        ShadowWimaxNative.setLink(2500, -62, 11, 23, "00:11:22:33:44:55");
        // After Initializing and Initialized, the tracker is already SCANNING, has started one
        // scan, and WiMAX counts as running in battery stats.
        report(0, 0, 0, 4, 0, 0);
        assertTrue(IBatteryStats.Stub.sWimaxRunning);
        assertEquals(WimaxState.SCANNING, tracker.getCurrentWimaxState());
        assertEquals(DetailedState.SCANNING, reported.getDetailedState());
        assertEquals(1, count("startScan"));
        assertTrue(tracker.isAvailable());

        report(5, 0, 0, 6, 0, 0);

        assertEquals(WimaxState.READY, sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION).getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        // Ready reports CONNECTING to the target because the tracker connects on its own: the
        // service records one connect with four empty strings.
        assertEquals(DetailedState.CONNECTING, reported.getDetailedState());
        assertEquals("00:11:22:33:44:55", sticky("android.net.wimax.wimax.BSID_CHANGED").getStringExtra(WimaxManager.EXTRA_NEW_BSID));
        assertEquals(2500, sticky(WimaxManager.FREQUENCY_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_FREQUENCY, 0));
        assertEquals(-62, sticky(WimaxManager.RSSI_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_RSSI, 0));
        // Signal level 6 is calculateSignalLevel of RSSI -62 and CINR 11 over 10 levels, as
        // WimaxManagerTest checks.
        assertEquals(6, sticky(WimaxManager.SIGNAL_LEVEL_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_SIGNAL_LEVEL, 0));
        assertEquals(1, count("connect[, , , ]"));
        assertTrue(tracker.toString().contains("BSID: 00:11:22:33:44:55, FREQ: 2500, RSSI: -62, CINR: 11, TxPower: 23"));
        // Two polls of link info without a BSID.
        ShadowWimaxNative.setLink(2500, -62, 11, 23, null);
        tracker.requestConnectionInfo();
        // After the second poll without a BSID, the sticky BSID broadcast carries null.
        assertNull(tracker.requestConnectionInfo().getBSID());
        assertNull(sticky("android.net.wimax.wimax.BSID_CHANGED").getStringExtra(WimaxManager.EXTRA_NEW_BSID));

        report(7, 0, 1);
        Intent connecting = sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION);
        assertEquals(WimaxState.CONNECTING, connecting.getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        // The detail extra is the progress info's ordinal, here SBC for progress 1.
        assertEquals(ConnectionProgressInfo.SBC.ordinal(), connecting.getIntExtra(WimaxManager.EXTRA_WIMAX_STATE_DETAIL, -1));

        report(8, 0, 5);
        // CONNECTED and the single NETWORK_IP_CHANGED are checked only after settle has run the
        // DHCP thread and then the tracker's answer.
        settle(tracker);
        Intent connected = sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION);
        assertEquals(WimaxState.CONNECTED, connected.getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(ConnectionProgressInfo.Registered.ordinal(), connected.getIntExtra(WimaxManager.EXTRA_WIMAX_STATE_DETAIL, -1));
        assertEquals(DetailedState.CONNECTED, reported.getDetailedState());
        assertEquals(1, broadcasts("android.net.wimax.NETWORK_IP_CHANGED"));
        assertTrue(tracker.toString().contains("ipaddr 10.1.2.3 gateway 10.1.2.1 netmask 255.255.255.0 dns1 10.1.2.53"));
    }

    @Test
    public void connectionTimeIsBroadcastEachIntervalUntilIdle() {
        lease();
        WimaxStateTracker tracker = startTracker();
        bringUp(tracker);
        // With link info set, TIME_CHANGED_ACTION goes out once a second with the seconds
        // connected: 1 after one second and 3 after three.
        tracker.setHaveLinkInfo(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, sticky(WimaxManager.TIME_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_TIME, -1));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, sticky(WimaxManager.TIME_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_TIME, -1));
        assertEquals(3, broadcasts(WimaxManager.TIME_CHANGED_ACTION));

        // Data_Connected with Idle progress stops these broadcasts, so three more seconds add
        // none.
        report(8, 0, 6);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, broadcasts(WimaxManager.TIME_CHANGED_ACTION));
    }

    @Test
    public void withNoLeaseDhcpFailsAndTheDisconnectRetries() {
        // No lease is set, so DHCP fails. The tracker reports DISCONNECTED, sends no IP change,
        // enters retry stage 1 and scans a second time.
        WimaxStateTracker tracker = startTracker();
        bringUp(tracker);
        assertEquals(WimaxState.DISCONNECTED, sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION).getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(DetailedState.DISCONNECTED, reported.getDetailedState());
        assertEquals(0, broadcasts("android.net.wimax.NETWORK_IP_CHANGED"));
        assertEquals(1, tracker.nRetryFlag);
        assertEquals(2, count("startScan"));
    }

    @Test
    public void refusedAutoConnectIsDisconnected() {
        // The tracker's connect on Ready gets 10 from the service, and the tracker treats it as a
        // failed entry: DISCONNECTED with Timeout_NE.
        fake.answers.put("connect", 10);
        WimaxStateTracker tracker = startTracker();
        // No Initializing or Initialized report comes first; Scanning and Ready alone reach the
        // connect.
        report(5, 0, 0, 6, 0, 0);
        Intent state = sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION);
        assertEquals(WimaxState.DISCONNECTED, state.getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(ConnectionProgressInfo.Timeout_NE.ordinal(), state.getIntExtra(WimaxManager.EXTRA_WIMAX_STATE_DETAIL, -1));
        assertEquals(DetailedState.DISCONNECTED, reported.getDetailedState());
        assertEquals(WimaxState.DISCONNECTED, tracker.getCurrentWimaxState());
    }

    @Test
    public void driverResponsesAreBroadcast() {
        startTracker();
        WimaxNative.mMruListRsp.clear();
        ShadowWimaxNative.reportAuthFail(2, "password");
        ShadowWimaxNative.reportMruList(2, "2500#10#9@2600#5#8");
        ShadowWimaxNative.reportMruUpdate(1, 3);
        ShadowWimaxNative.reportRadioInfo("40#1#0#10#7");
        // Each driver response goes out as WIMAX_RESPONSE_ACTION with its own extra, except the
        // auth failure, which has its own action; sent picks each by its extra.
        ShadowWimaxNative.reportOdbResponse(new byte[] {9}, 1, 4);
        ShadowLooper.idleMainLooper();

        assertEquals(2, sent(WimaxManager.WIMAX_AUTH_ERROR, WimaxManager.EXTRA_WIMAX_AUTH_ERROR).getIntExtra(WimaxManager.EXTRA_WIMAX_AUTH_ERROR, 0));
        assertEquals(2, sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_MRU_LIST).getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_LIST, 0));
        Intent update = sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_MRU_UPDATE_SUBTYPE);
        assertEquals(1, update.getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_UPDATE_SUBTYPE, 0));
        assertEquals(3, update.getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_UPDATE_ERRORVALUE, 0));
        // The radio info broadcast carries just 1 in its extra.
        assertEquals(1, sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_RADIO_INFO).getIntExtra(WimaxManager.EXTRA_WIMAX_RADIO_INFO, 0));
        Intent omadm = sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_OMADM_RESP_DATA);
        // The Odb data keeps the framing WimaxNative adds, the leading 1 before the payload.
        assertArrayEquals(new byte[] {1, 9}, omadm.getByteArrayExtra(WimaxManager.EXTRA_WIMAX_OMADM_RESP_DATA));
        assertEquals(4, omadm.getIntExtra(WimaxManager.EXTRA_WIMAX_OMADM_RESP_STATE, 0));
    }

    @Test
    public void teardownStopsTheDriverAndOnlyTheFirstActsUntilReconnect() {
        lease();
        WimaxStateTracker tracker = startTracker();
        bringUp(tracker);
        // teardown returns at once in the Stopping state; the driver is stopped and DISCONNECTED
        // reached only when the main looper runs.
        assertTrue(tracker.teardown());
        assertTrue(tracker.toString().contains("runState=Stopping"));
        ShadowLooper.idleMainLooper();
        assertEquals(WimaxState.DISCONNECTED, tracker.getCurrentWimaxState());
        // Stopping sends setWimaxStatus with 1 once, clears the battery stats running flag and
        // resets the address to 0.0.0.0.
        assertEquals(1, count("setWimaxStatus[1]"));
        assertFalse(IBatteryStats.Stub.sWimaxRunning);
        assertTrue(tracker.toString().contains("runState=Stopped"));
        assertTrue(tracker.toString().contains("ipaddr 0.0.0.0"));
        assertTrue(tracker.toString().endsWith("obtainingIpAddress=false, lastSignalLevel=-1, explicitlyDisabled=true"));
        // A second teardown still returns true; reconnect moves to Starting and clears
        // explicitlyDisabled.
        assertTrue(tracker.teardown());
        assertTrue(tracker.reconnect());
        assertTrue(tracker.toString().contains("runState=Starting"));
        assertTrue(tracker.toString().endsWith("explicitlyDisabled=false"));
    }

    @Test
    public void nameServersAreTheSetDnsProperties() {
        // wimax.interface picks the interface whose dhcp properties are read, here eth0; only dns2
        // is set.
        ShadowSystemProperties.override("wimax.interface", "eth0");
        ShadowSystemProperties.override("dhcp.eth0.dns2", "192.0.2.53");
        WimaxStateTracker tracker = startTracker();
        // getNameServers lists just the set value, while getDnsList keeps two slots and leaves the
        // empty one as null.
        assertArrayEquals(new String[] {"192.0.2.53"}, tracker.getNameServers());
        assertArrayEquals(new String[] {"192.0.2.53", null}, tracker.getDnsList());
    }

    @Test
    public void failedConnectsGoThroughTheRetryStages() {
        WimaxStateTracker tracker = startTracker();
        // Connecting followed by Disconnected with Timeout_NE is a first failed entry: retry stage
        // 1 and one scan.
        report(7, 0, 0, 10, 0, 14);
        assertEquals(1, tracker.nRetryFlag);
        assertEquals(1, count("startScan"));

        // A second failure moves to stage 2, which releases the wake lock through the service
        // three seconds later.
        report(10, 0, 14);
        assertEquals(2, tracker.nRetryFlag);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, count("release_sWakeLock"));

        // A third failure gives a new scan one second later.
        report(10, 0, 14);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, count("startScan"));
        // The stage-2 timeout after RETRY_TIMER2 (120 s) goes back to stage 1, virtual idle.
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        // After the stage-2 timer the flag still reads 2, and the wake lock has been released a
        // second time.
        assertEquals(2, tracker.nRetryFlag);
        assertEquals(2, count("release_sWakeLock"));
    }
}
