/*
 * Tests the callbacks of WimaxNative, raised through ShadowWimaxNative, by capturing each Message
 * they post to the handler given to SetHandler. It checks the what, arg1, arg2 and obj of each
 * event. It also checks how MRU list and radio info strings split into fields, how an Odb response
 * is framed into bytes, and how a found network is copied into the list given to setAvailableList.
 * The static mMruListRsp and radioInfo outlive a test, so the list is cleared before each.
 */
package android.net.wimax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.net.wimax.structs.NspInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.wimax.stubs.ShadowWimaxNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class WimaxNativeTest {
    private final List<Message> posted = new ArrayList<Message>();

    @Before
    public void setHandler() {
        WimaxNative.SetHandler(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // The looper recycles a message once it is handled, so a copy is kept for the
                // assertions.
                posted.add(Message.obtain(msg));
                return true;
            }
        }));
        WimaxNative.mMruListRsp.clear();
    }

    /**
     * Runs the posted messages and requires exactly one, handing it back and leaving the list
     * empty for the next check.
     */
    private Message only() {
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted.size());
        return posted.remove(0);
    }

    private static byte[] bytes(Message msg) {
        return ((ByteBuffer) msg.obj).array();
    }

    @Test
    public void driverEventsArePostedToTheHandler() {
        // Device status arrives as a DeviceStatusInfo in obj; 7, 0 and 2 decode to Connecting,
        // Normal and PKM.
        ShadowWimaxNative.reportDeviceStatus(7, 0, 2);
        DeviceStatusInfo status = (DeviceStatusInfo) only().obj;
        assertEquals(DeviceStatus.Connecting, status.getDeviceStatus());
        assertEquals(StatusReason.Normal, status.getStatusReason());
        assertEquals(ConnectionProgressInfo.PKM, status.getConnectionProgressInfo());

        ShadowWimaxNative.reportCardPresence(true);
        Message card = only();
        assertEquals(WimaxNative.EVENT_CARD_PRESENCE, card.what);
        // Card presence carries 1 for present and 0 for absent in arg1.
        assertEquals(1, card.arg1);
        ShadowWimaxNative.reportCardPresence(false);
        assertEquals(0, only().arg1);

        ShadowWimaxNative.reportPowerState(1);
        Message power = only();
        assertEquals(WimaxNative.EVENT_POWER_STATE, power.what);
        assertEquals(1, power.arg1);

        ShadowWimaxNative.reportAuthFail(2, "bad password");
        Message auth = only();
        assertEquals(WimaxNative.EVENT_AUTH_FAIL_MSG, auth.what);
        assertEquals(2, auth.arg1);
        assertEquals("bad password", auth.obj);

        // The MRU string holds entries split by "@", with fields split by "#" as center frequency,
        // bandwidth and FFT size. They fill the static mMruListRsp, which is also the message obj.
        ShadowWimaxNative.reportMruList(2, "2500#10#9@2600#5#8");
        Message mru = only();
        assertEquals(WimaxNative.EVENT_MRU_LIST_MSG, mru.what);
        assertSame(WimaxNative.mMruListRsp, mru.obj);
        assertEquals(2600, WimaxNative.mMruListRsp.get(1).getCenterfrequency());
        assertEquals(5, WimaxNative.mMruListRsp.get(1).getBW());
        assertEquals(8, WimaxNative.mMruListRsp.get(1).getFFTSize());

        ShadowWimaxNative.reportMruUpdate(1, 4);
        Message update = only();
        assertEquals(WimaxNative.EVENT_MRU_UPDATE_MSG, update.what);
        assertEquals(4, update.arg2);

        ShadowWimaxNative.reportOdbResponse(new byte[] {7, 8}, 2, 3);
        Message odb = only();
        assertEquals(WimaxNative.EVENT_OMADM_RESPONSE, odb.what);
        assertEquals(3, odb.arg2);
        // With result 2 and payload {7, 8}, the buffer is {1, 7, 8}: a leading 1 then the payload,
        // with the state 3 in arg2.
        assertArrayEquals(new byte[] {1, 7, 8}, bytes(odb));

        // Radio info fields split by "#" go into radioInfo in the order of RadioInfo.setValue:
        // temperature, idle mode, sleep mode, idle mode timer, pseudo id.
        ShadowWimaxNative.reportRadioInfo("40#1#0#10#7");
        assertEquals(WimaxNative.EVENT_RADIO_INFO_RESPONSE, only().what);
        assertEquals(40, WimaxNative.radioInfo.nTemperature);
        assertEquals(10, WimaxNative.radioInfo.nIdleModeTimer);
        assertEquals(7, WimaxNative.radioInfo.nPseudoId);

        List<NspInfo> available = new ArrayList<NspInfo>();
        WimaxNative.setAvailableList(available);
        NspInfo nsp = new NspInfo();
        nsp.setValue(1.5f, 15, "nsp", 3, "realm", -60f, -60, true, "bs", "nap");
        ShadowWimaxNative.reportAvailableNetwork(nsp);
        // The available list gets a copy of each reported network, not the instance the driver
        // handed in.
        assertNotSame(nsp, available.get(0));
        assertEquals("nsp", available.get(0).getName());
        assertEquals("nap", available.get(0).getNapId());
    }

    @Test
    public void mruListWithMissingFieldsOrFewerEntries() {
        // The count says 3, but only the two entries present are stored. The second, with just a
        // frequency, ends up with bandwidth 10 and FFT size 9, the values of the first.
        ShadowWimaxNative.reportMruList(3, "2500#10#9@2600");
        only();
        assertEquals(2, WimaxNative.mMruListRsp.size());
        MruList second = WimaxNative.mMruListRsp.get(1);
        assertEquals(2600, second.getCenterfrequency());
        assertEquals(10, second.getBW());
        assertEquals(9, second.getFFTSize());

        // A count of 0 with no string still posts, and the list keeps its two earlier entries.
        ShadowWimaxNative.reportMruList(0, null);
        assertEquals(2, ((List<?>) only().obj).size());
    }

    @Test
    public void odbResponseForEachLength() {
        // Result 0 is success: arg1 is 1, the state goes in arg2, and the buffer is just {1} when
        // there is no payload.
        ShadowWimaxNative.reportOdbResponse(null, 0, 5);
        Message success = only();
        assertEquals(1, success.arg1);
        assertEquals(5, success.arg2);
        assertArrayEquals(new byte[] {1}, bytes(success));

        // Result -1 is failure: arg1 is 0, arg2 holds the result itself instead of the state, and
        // the buffer is {2}.
        ShadowWimaxNative.reportOdbResponse(null, -1, 5);
        Message failure = only();
        assertEquals(0, failure.arg1);
        assertEquals(-1, failure.arg2);
        assertArrayEquals(new byte[] {2}, bytes(failure));

        // An empty payload with result 4 posts nothing.
        ShadowWimaxNative.reportOdbResponse(new byte[0], 4, 5);
        ShadowLooper.idleMainLooper();
        assertTrue(posted.isEmpty());
    }

    @Test
    public void radioInfoWithMissingFields() {
        // Fields not sent read as 0, so sleep mode and pseudo id come out 0, not the earlier 7.
        ShadowWimaxNative.reportRadioInfo("41#1");
        only();
        assertEquals(41, WimaxNative.radioInfo.nTemperature);
        assertEquals(1, WimaxNative.radioInfo.nIdleMode);
        assertEquals(0, WimaxNative.radioInfo.nSleepMode);
        assertEquals(0, WimaxNative.radioInfo.nPseudoId);

        // A string with no "#" field posts nothing and leaves the earlier values in place.
        ShadowWimaxNative.reportRadioInfo("@");
        ShadowLooper.idleMainLooper();
        assertTrue(posted.isEmpty());
        assertEquals(41, WimaxNative.radioInfo.nTemperature);

        try {
            ShadowWimaxNative.reportRadioInfo("42#1#0#10");
            fail("timer without pseudo id");
        } catch (NoSuchElementException expected) {
        }
    }
}
