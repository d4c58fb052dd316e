/*
 * Drives the line-test screen through broadcasts and button clicks under Robolectric and checks
 * the replies it broadcasts back, along with the chip state read through a separate WiMAXNative.
 * Each test first starts the screen with startScreen, sending the NAM-mode broadcast to Receiver
 * and building the activity from the intent Receiver started. Requests go out through send, and
 * replies are found by searching the recorded broadcasts for one whose action matches and which
 * carries the return-value extra. Replies sent from the screen's worker thread are polled for with
 * awaitReply. The permission grant before each test and the m_ret reset after it bracket every
 * test.
 */
package com.samsung.wimax.wimaxlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineTestAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WiMAXLineTest> controller;
    private WiMAXLineTest activity;
    /** The line-test chip, reached through its own native interface. */
    private final WiMAXNative chip = new WiMAXNative();

    /** The phone's part: the NAM-mode broadcast reaches Receiver, and the screen it starts is created. */
    private void startScreen() {
        send(new Intent(Receiver.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(Receiver.NAMMODE_VALUE, 1));
        // The activity is built from the very intent Receiver started, so it sees the same extras.
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(WiMAXLineTest.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** The factory test host that sends the broadcasts holds the line-test permission. */
    @Before
    public void hostHoldsThePermission() {
        shadowOf(app).grantPermissions(WiMAXLineTest.LINE_TEST_PERMISSION);
    }

    /** The read thread runs while the device is open; closing it lets the thread end. */
    @After
    public void closeDevice() {
        WiMAXLineTest.m_ret = -1;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Delivery is queued on the main looper, so idling it makes the receivers run before the
        // next assertion.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The last broadcast with this action and extra, or null. */
    private Intent reply(String action, String extra) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Walking backwards returns the newest match when the same reply was sent more than once.
        for (int i = intents.size() - 1; i >= 0; i--) {
            // A request and its reply share an action, so the return-value extra is what tells a
            // reply from the request that caused it.
            if (intents.get(i).getAction().equals(action) && intents.get(i).hasExtra(extra)) {
                return intents.get(i);
            }
        }
        return null;
    }

    /** Waits for the reply that the screen sends from its worker thread. */
    private Intent awaitReply(String action, String extra) throws InterruptedException {
        // Polls for up to 2000 rounds of 10 ms, about 20 seconds. Idling the looper on each round
        // delivers broadcasts posted from the worker thread.
        for (int i = 0; i < 2000 && reply(action, extra) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return reply(action, extra);
    }

    private int intReply(String action, String extra) {
        // -1 marks a reply whose extra is not an int. A missing reply fails the test with a
        // NullPointerException.
        return reply(action, extra).getIntExtra(extra, -1);
    }

    private ShadowApplication.Wrapper lineTestReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The screen's receiver is picked out by the certificate-check action in its filter.
            // Null means it has been unregistered.
            if (wrapper.intentFilter.hasAction(WiMAXLineTest.WIMAX_LINE_TEST_CHECKCER_ACTION)) {
                return wrapper;
            }
        }
        return null;
    }

    private void clearReplies() {
        // Clearing the record keeps reply and awaitReply from matching an answer left by an
        // earlier request.
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void namModeOneStartsTheScreenAndOtherValuesAreDiscarded() {
        // A value of 2 and a missing value must both start nothing. Only 1 launches the screen.
        send(new Intent(Receiver.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(Receiver.NAMMODE_VALUE, 2));
        send(new Intent(Receiver.WIMAX_LINE_TEST_NAMMODE_ACTION));
        assertNull(shadowOf(app).getNextStartedActivity());

        send(new Intent(Receiver.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(Receiver.NAMMODE_VALUE, 1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WiMAXLineTest.class.getName(), started.getComponent().getClassName());
        // The start comes from a receiver rather than an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screenShowsItsViewsHoldsAWakeLockAndAnswersNamModeOn() {
        startScreen();
        for (int id : new int[] {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05,
                R.id.Button06, R.id.EditText01, R.id.TextView01}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.NAMMODE_ON_RETURNVAL));
        assertEquals(6, lineTestReceiver().intentFilter.countActions());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // The chip is powered on first, so destroying the screen has an open device to close. The
        // -1 from wmxopen afterwards shows it was closed.
        click(R.id.Button02);
        controller.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        assertNull(lineTestReceiver());
        assertEquals(-1, chip.wmxopen());
    }

    @Test
    public void namModeWhileRunningAnswersAndDiscardsReplies() {
        startScreen();
        clearReplies();
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(WiMAXLineTest.NAMMODE_VALUE, 1));
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.NAMMODE_ON_RETURNVAL));
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(WiMAXLineTest.NAMMODE_VALUE, 5));
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.NAMMODE_RETURNVAL));
        assertFalse(activity.isFinishing());
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(WiMAXLineTest.NAMMODE_VALUE, 0));
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.NAMMODE_OFF_RETURNVAL));
        assertTrue(activity.isFinishing());
        // Each reply comes back to the screen and is discarded, not answered again.
        assertEquals(6, shadowOf(app).getBroadcastIntents().size());
        // A NAM-mode broadcast with no value is invalid data.
        clearReplies();
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION));
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.NAMMODE_RETURNVAL));
    }

    @Test
    public void powerOnAndOffByButtonOrBroadcast() {
        startScreen();
        // A sender without the line-test permission is not heard.
        shadowOf(app).denyPermissions(WiMAXLineTest.LINE_TEST_PERMISSION);
        // Once the permission is denied, the power request gets no reply at all.
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION).putExtra(WiMAXLineTest.POWER_VALUE, 1));
        assertNull(reply(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION, WiMAXLineTest.POWER_ON_RETURNVAL));
        shadowOf(app).grantPermissions(WiMAXLineTest.LINE_TEST_PERMISSION);

        click(R.id.Button02);
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION, WiMAXLineTest.POWER_ON_RETURNVAL));
        // The reply comes back to the screen and is discarded, so the chip stays on.
        assertEquals(0, chip.wmxopen());

        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION).putExtra(WiMAXLineTest.POWER_VALUE, 0));
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION, WiMAXLineTest.POWER_OFF_RETURNVAL));
        assertEquals(-1, chip.wmxopen());

        // 7 is neither 0 nor 1, so the answer is a 0 under POWER_RETURNVAL rather than an on or
        // off reply.
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION).putExtra(WiMAXLineTest.POWER_VALUE, 7));
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION, WiMAXLineTest.POWER_RETURNVAL));
    }

    @Test
    public void eepromWriteNeedsThePoweredChip() {
        startScreen();
        // Sent while the chip is unpowered, the EEPROM write answers 0. After Button02 powers on,
        // Button01 gets 1.
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_EEPROMWRITE_ACTION));
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_EEPROMWRITE_ACTION, WiMAXLineTest.EEPROMWRITE_RETURNVAL));
        click(R.id.Button02);
        click(R.id.Button01);
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_EEPROMWRITE_ACTION, WiMAXLineTest.EEPROMWRITE_RETURNVAL));
    }

    @Test
    public void certificateCheckNeedsThePoweredChip() {
        startScreen();
        // Button06 asks for a certificate check before power-on and expects 0. After a power-on
        // broadcast, the same check expects 1.
        click(R.id.Button06);
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_CHECKCER_ACTION, WiMAXLineTest.CHECKCER_RETURNVAL));
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION).putExtra(WiMAXLineTest.POWER_VALUE, 1));
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_CHECKCER_ACTION));
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_CHECKCER_ACTION, WiMAXLineTest.CHECKCER_RETURNVAL));
    }

    private int writeMac(String address) throws InterruptedException {
        // Clearing first means awaitReply can only return the reply to this write.
        clearReplies();
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION).putExtra(WiMAXLineTest.WRITEMAC_ADDRESS, address));
        return awaitReply(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WRITEMAC_RETURNVAL).getIntExtra(WiMAXLineTest.WRITEMAC_RETURNVAL, -1);
    }

    private String chipMac() {
        // Reads the MAC straight from the chip with a read request and expects the answer on
        // qCTMsg. This bypasses the screen.
        chip.ManageTxPkt(CTMsgDefine.CT_CODE_CT_READ, CTMsgDefine.CT_GID_SYS_INFO, CTMsgDefine.CT_SYS_INFO_MAC_ADDR, "");
        return chip.qCTMsg.poll().data;
    }

    @Test
    public void writeMacStoresTwelveHexDigitsInTheChip() throws InterruptedException {
        startScreen();
        // The broadcast returns before the power-on that the write waits for.
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION).putExtra(WiMAXLineTest.WRITEMAC_ADDRESS, "0011AABBccdd"));
        // Right after the broadcast returns, no reply exists yet. It arrives later from the worker
        // thread.
        assertNull(reply(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WRITEMAC_RETURNVAL));
        assertEquals(1, awaitReply(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WRITEMAC_RETURNVAL).getIntExtra(WiMAXLineTest.WRITEMAC_RETURNVAL, -1));
        // The mixed-case digits are stored exactly as sent.
        assertEquals("0011AABBccdd", chipMac());

        // Rejected inputs: empty, a non-hex G, and ten digits instead of twelve.
        assertEquals(0, writeMac(""));
        assertEquals(0, writeMac("0011AABBCCDG"));
        assertEquals(0, writeMac("0011AABBCC"));
        ((EditText) activity.findViewById(R.id.EditText01)).setText("00:11:AA:BB");
        // Button04 writes the edit text. The colon form is refused at once, and chipMac shows the
        // earlier MAC was kept.
        click(R.id.Button04);
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WRITEMAC_RETURNVAL));
        assertEquals("0011AABBccdd", chipMac());
    }

    @Test
    public void readMacShowsAndAnswersTheWrittenMac() throws InterruptedException {
        startScreen();
        ((EditText) activity.findViewById(R.id.EditText01)).setText("001122334455");
        click(R.id.Button04);
        // The write reply is read without waiting, so it must be present as soon as the click has
        // been handled.
        assertEquals(1, intReply(WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WRITEMAC_RETURNVAL));

        click(R.id.Button05);
        TextView shown = activity.findViewById(R.id.TextView01);
        // The read result is shown from the worker thread. The test waits up to 500 rounds of 10
        // ms for the text to fill.
        for (int i = 0; i < 500 && shown.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("001122334455", shown.getText().toString());
        // The read reply is the success digit 1 followed by the twelve digits: "1" +
        // "001122334455".
        assertEquals("1001122334455", reply(WiMAXLineTest.WIMAX_LINE_TEST_READMAC_ACTION, WiMAXLineTest.READMAC_RETURNVAL)
                .getStringExtra(WiMAXLineTest.READMAC_RETURNVAL));

        // A read request carrying the address extra "MACREAD" is expected to be answered with an
        // int 0 under the same extra.
        send(new Intent(WiMAXLineTest.WIMAX_LINE_TEST_READMAC_ACTION).putExtra(WiMAXLineTest.READMAC_ADDRESS, "MACREAD"));
        assertEquals(0, intReply(WiMAXLineTest.WIMAX_LINE_TEST_READMAC_ACTION, WiMAXLineTest.READMAC_RETURNVAL));

        // The device is still open when the screen goes, and its read thread ends with it.
        controller.pause().stop().destroy();
        // Waits up to 2 seconds for the read thread to end after the destroy.
        activity.thr.join(2000);
        assertFalse(activity.thr.isAlive());
    }
}
