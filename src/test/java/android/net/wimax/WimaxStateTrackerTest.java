package android.net.wimax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import com.samsung.wimax.stubs.ShadowWimaxNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WimaxStateTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeWimaxService fake = new FakeWimaxService();
    private final Context host = fake.hostContext(app);
    private NetworkInfo reported;
    private final Handler target = new Handler(Looper.getMainLooper(), msg -> {
        reported = (NetworkInfo) msg.obj;
        return true;
    });

    /** The connectivity service's part: create the tracker and start it. */
    private WimaxStateTracker startTracker() {
        WimaxStateTracker tracker = new WimaxStateTracker(host, target);
        tracker.startMonitoring();
        tracker.startEventLoop();
        return tracker;
    }

    private static void report(int... statuses) {
        for (int i = 0; i < statuses.length; i += 3) {
            ShadowWimaxNative.reportDeviceStatus(statuses[i], statuses[i + 1], statuses[i + 2]);
        }
        ShadowLooper.idleMainLooper();
    }

    private Intent sticky(String action) {
        return host.registerReceiver(null, new IntentFilter(action));
    }

    private Intent sent(String action, String extra) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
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
    public void readyPollsTheLinkAndConnects() {
        WimaxStateTracker tracker = startTracker();
        ShadowWimaxNative.setLink(2500, -62, 11, 23, "00:11:22:33:44:55");
        report(5, 0, 0, 6, 0, 0);

        assertEquals(WimaxState.READY, sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION).getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(DetailedState.CONNECTING, reported.getDetailedState());
        assertEquals("00:11:22:33:44:55", sticky("android.net.wimax.wimax.BSID_CHANGED").getStringExtra(WimaxManager.EXTRA_NEW_BSID));
        assertEquals(2500, sticky(WimaxManager.FREQUENCY_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_FREQUENCY, 0));
        assertEquals(-62, sticky(WimaxManager.RSSI_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_RSSI, 0));
        assertEquals(6, sticky(WimaxManager.SIGNAL_LEVEL_CHANGED_ACTION).getIntExtra(WimaxManager.EXTRA_NEW_SIGNAL_LEVEL, 0));
        assertEquals(Arrays.asList("connect[, , , ]"), fake.calls);
        assertTrue(tracker.toString().contains("BSID: 00:11:22:33:44:55, FREQ: 2500, RSSI: -62, CINR: 11, TxPower: 23"));

        report(7, 0, 1);
        Intent connecting = sticky(WimaxManager.WIMAX_STATE_CHANGED_ACTION);
        assertEquals(WimaxState.CONNECTING, connecting.getParcelableExtra(WimaxManager.EXTRA_WIMAX_STATE));
        assertEquals(ConnectionProgressInfo.SBC.ordinal(), connecting.getIntExtra(WimaxManager.EXTRA_WIMAX_STATE_DETAIL, -1));

        report(9, 0, 8);
        assertEquals(WimaxState.DISCONNECTING, tracker.getCurrentWimaxState());
        assertEquals(DetailedState.DISCONNECTING, reported.getDetailedState());
    }

    @Test
    public void refusedAutoConnectIsDisconnected() {
        fake.answers.put("connect", 10);
        WimaxStateTracker tracker = startTracker();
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
        ShadowWimaxNative.reportOdbResponse(new byte[] {9}, 1, 4);
        ShadowLooper.idleMainLooper();

        assertEquals(2, sent(WimaxManager.WIMAX_AUTH_ERROR, WimaxManager.EXTRA_WIMAX_AUTH_ERROR).getIntExtra(WimaxManager.EXTRA_WIMAX_AUTH_ERROR, 0));
        assertEquals(2, sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_MRU_LIST).getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_LIST, 0));
        Intent update = sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_MRU_UPDATE_SUBTYPE);
        assertEquals(1, update.getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_UPDATE_SUBTYPE, 0));
        assertEquals(3, update.getIntExtra(WimaxManager.EXTRA_WIMAX_MRU_UPDATE_ERRORVALUE, 0));
        assertEquals(1, sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_RADIO_INFO).getIntExtra(WimaxManager.EXTRA_WIMAX_RADIO_INFO, 0));
        Intent omadm = sent(WimaxManager.WIMAX_RESPONSE_ACTION, WimaxManager.EXTRA_WIMAX_OMADM_RESP_DATA);
        assertArrayEquals(new byte[] {1, 9}, omadm.getByteArrayExtra(WimaxManager.EXTRA_WIMAX_OMADM_RESP_DATA));
        assertEquals(4, omadm.getIntExtra(WimaxManager.EXTRA_WIMAX_OMADM_RESP_STATE, 0));
    }

    @Test
    public void onlyTheFirstTeardownActsUntilReconnect() {
        WimaxStateTracker tracker = startTracker();
        assertTrue(tracker.teardown());
        assertTrue(tracker.toString().contains("runState=Stopping"));
        assertTrue(tracker.toString().endsWith("explicitlyDisabled=true"));
        assertTrue(tracker.teardown());
        assertTrue(tracker.reconnect());
        assertTrue(tracker.toString().contains("runState=Starting"));
        assertTrue(tracker.toString().endsWith("explicitlyDisabled=false"));
    }

    @Test
    public void nameServersAreTheSetDnsProperties() {
        ShadowSystemProperties.override("wimax.interface", "eth0");
        ShadowSystemProperties.override("dhcp.eth0.dns2", "192.0.2.53");
        WimaxStateTracker tracker = startTracker();
        assertArrayEquals(new String[] {"192.0.2.53"}, tracker.getNameServers());
        assertArrayEquals(new String[] {"192.0.2.53", null}, tracker.getDnsList());
    }

    @Test
    public void failedConnectsGoThroughTheRetryStages() {
        WimaxStateTracker tracker = startTracker();
        tracker.mEnableUSB = true;
        report(7, 0, 0, 10, 0, 14);
        assertEquals(1, tracker.nRetryFlag);
        assertEquals(1, count("startScan"));

        report(10, 0, 14);
        assertEquals(2, tracker.nRetryFlag);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, count("release_sWakeLock"));

        report(10, 0, 14);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, count("startScan"));
        // The stage-2 timeout after RETRY_TIMER2 (120 s) goes back to stage 1, virtual idle.
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        assertEquals(2, tracker.nRetryFlag);
        assertEquals(2, count("release_sWakeLock"));
    }
}
