/*
 * Tests WimaxManager against FakeWimaxService: signal-level arithmetic, forwarding of calls with
 * their arguments, rules the manager applies before reaching the service, fallbacks when the
 * service throws, and the counting and shared cap of its WiMAX and multicast locks. The fake's
 * calls list shows which requests crossed to the service, so an empty list proves an answer came
 * from the manager alone.
 */
package android.net.wimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WimaxManagerTest {
    private final FakeWimaxService fake = new FakeWimaxService();
    /**
     * The manager talks only to the fake's proxy, so fake.answers decides every service result in
     * these tests.
     */
    private final WimaxManager manager = new WimaxManager(fake.service, new Handler(Looper.getMainLooper()));

    private static MruList mru(int cf, int bw, int fft) {
        MruList entry = new MruList();
        entry.setValue(cf, (byte) bw, (byte) fft);
        return entry;
    }

    @Test
    public void signalLevelComesFromTheRssiAndCinrTable() {
        // calculateSignalLevel takes RSSI in dBm, CINR in dB and a level count. With 10 levels,
        // -62 dBm and 11 dB give 6, the same value the state tracker test sees broadcast for that
        // link.
        assertEquals(6, WimaxManager.calculateSignalLevel(-62, 11, 10));
        assertEquals(10, WimaxManager.calculateSignalLevel(-50, 20, 10));
        assertEquals(10, WimaxManager.compareSignalLevel(-60, -70));
    }

    @Test
    public void signalTableBandEdgesAndOtherLevelCounts() {
        // An edge belongs to the weaker band: -55 dBm is RSSI level 1, 15 dB is CINR level 1.
        assertEquals(9, WimaxManager.calculateSignalLevel(-55, 16, 10));
        // Either value on its edge pulls the result down to 9: here the CINR edge, with RSSI above
        // its own edge.
        assertEquals(9, WimaxManager.calculateSignalLevel(-54, 15, 10));
        assertEquals(4, WimaxManager.calculateSignalLevel(-77, 16, 10));
        assertEquals(1, WimaxManager.calculateSignalLevel(-80, 30, 10));
        assertEquals(1, WimaxManager.calculateSignalLevel(-54, -3, 10));
        assertEquals(2, WimaxManager.calculateSignalLevel(-54, -2, 10));
        assertEquals(6, WimaxManager.calculateSignalLevel(-50, 20, 5));
    }

    @Test
    public void callsAreForwardedToTheService() {
        // Answers are keyed by method name; methods without one return 0 or false.
        fake.answers.put("connect", 3);
        fake.answers.put("getWimaxEnabledStatus", WimaxManager.WIMAX_STATUS_ENABLED);
        fake.answers.put("setVirtualIdleWhileAPsleep", 1);
        fake.answers.put("getMruUpdate", true);

        assertEquals(3, manager.connect("nsp", "", "user", "pw"));
        assertTrue(manager.isWimaxEnabled());
        assertEquals(1, manager.setVirtualIdleWhileAPsleep((byte) WimaxManager.WIMAX_IDLE_WHILE_AP_SLEEP));
        // The manager flattens the MruList entries into one string before the call, as the
        // recorded argument below shows.
        assertTrue(manager.getMruUpdate(Arrays.asList(mru(2500, 10, 9), mru(2600, 5, 8)), 2));
        assertEquals(Arrays.asList("connect[nsp, , user, pw]", "getWimaxEnabledStatus",
                "setVirtualIdleWhileAPsleep[1]", "getMruUpdate[2500#10#9#@2600#5#8#@, 2]"), fake.calls);

        // isWimaxEnabled is true only for WIMAX_STATUS_ENABLED, not for the ENABLING step.
        fake.answers.put("getWimaxEnabledStatus", WimaxManager.WIMAX_STATUS_ENABLING);
        assertFalse(manager.isWimaxEnabled());
    }

    @Test
    public void ownRulesAnswerWithoutTheService() {
        // Three inputs are refused before any call reaches the service: a non-empty or null
        // roaming name gives 6, virtual idle mode 2 gives -2, and an MRU size of 2 with a
        // one-entry list gives false.
        assertEquals(6, manager.connect("nsp", "roam", "user", "pw"));
        assertEquals(6, manager.connect("nsp", null, "user", "pw"));
        assertEquals(-2, manager.setVirtualIdleWhileAPsleep((byte) 2));
        assertFalse(manager.getMruUpdate(Arrays.asList(mru(2500, 10, 9)), 2));
        assertTrue(fake.calls.isEmpty());

        // A null list with size 0 is not refused; it crosses as an empty string.
        manager.getMruUpdate(null, 0);
        assertEquals(Arrays.asList("getMruUpdate[, 0]"), fake.calls);
    }

    @Test
    public void remoteFailuresGiveTheFallbackValues() {
        // With every service call throwing, each wrapper returns its own fallback value instead of
        // propagating the RemoteException.
        fake.fail = true;
        assertEquals(-1, manager.connect("nsp", "", "user", "pw"));
        assertEquals(WimaxManager.WIMAX_STATUS_UNKNOWN, manager.getWimaxStatus());
        assertFalse(manager.isWimaxEnabled());
        assertEquals(WimaxState.UNKNOWN, manager.getWimaxState());
        assertEquals("error", manager.readStaticIP(0));
        assertEquals(-1, manager.setVirtualIdleWhileAPsleep((byte) 0));
        assertEquals(-1, manager.setWimaxMode(1, false));
        assertEquals(-1, manager.OdbReadReq(new byte[1]));
        assertEquals(0, manager.getWimaxMode());
        assertFalse(manager.getMruUpdate(null, 0));
        assertFalse(manager.disconnect());
        assertNull(manager.getConnectionInfo());
        assertNull(manager.getAvailableNetworks());
    }

    @Test
    public void lockIsReferenceCounted() {
        // A reference-counted lock calls the service only when its count leaves zero and returns
        // to it. So two acquires and two releases make just two service calls, and a release past
        // zero throws with the tag in the message.
        WimaxManager.WimaxLock lock = manager.createWimaxLock("tag");
        lock.acquire();
        lock.acquire();
        lock.release();
        assertTrue(lock.isHeld());
        lock.release();
        assertFalse(lock.isHeld());
        assertEquals(2, fake.calls.size());
        assertTrue(fake.calls.get(0).startsWith("acquireWimaxLock["));
        assertTrue(fake.calls.get(1).startsWith("releaseWimaxLock["));
        try {
            lock.release();
            fail("under-locked");
        } catch (RuntimeException expected) {
            assertEquals("WimaxLock under-locked tag", expected.getMessage());
        }
    }

    @Test
    public void uncountedMulticastLockActsOnlyOnChange() {
        WimaxManager.MulticastLock lock = manager.createMulticastLock("tag");
        // Uncounted, the lock only flips between held and not held, so a repeated acquire or
        // release changes nothing.
        lock.setReferenceCounted(false);
        lock.acquire();
        lock.acquire();
        lock.release();
        lock.release();
        assertFalse(lock.isHeld());
        assertEquals(2, fake.calls.size());
        assertTrue(fake.calls.get(0).startsWith("acquireMulticastLock["));
        assertEquals("releaseMulticastLock", fake.calls.get(1));
    }

    @Test
    public void fiftyLocksOfBothKindsAreTheCap() {
        List<WimaxManager.WimaxLock> locks = new ArrayList<WimaxManager.WimaxLock>();
        for (int i = 0; i < 50; i++) {
            // Fifty held locks fill the cap, which WiMAX and multicast locks share.
            locks.add(manager.createWimaxLock(WimaxManager.WIMAX_MODE_FULL, "lock" + i));
            locks.get(i).acquire();
        }
        WimaxManager.MulticastLock extra = manager.createMulticastLock("extra");
        try {
            extra.acquire();
            fail("cap");
        } catch (UnsupportedOperationException expected) {
            // When the cap throws, the last service call recorded is releaseMulticastLock, and the
            // lock is left not held.
            assertEquals("releaseMulticastLock", fake.calls.get(fake.calls.size() - 1));
        }
        assertFalse(extra.isHeld());

        // Releasing one lock frees a slot, so a new acquire succeeds.
        locks.get(0).release();
        manager.createWimaxLock("again").acquire();
    }
}
