/*
 * Starts the line-test screen the way the phone does, by sending the NAM-mode broadcast with value
 * 1. It then prints each reply broadcast and the screen's layout. A receiver registered for the
 * six line-test actions prints every reply that follows, including those sent while the screen is
 * created. The screen is built from the activity intent Receiver started. After that, its title
 * and every leaf view are printed with resource entry name and text.
 */
package com.samsung.wimax.wimaxlinetest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the line-test app in Robolectric as the phone starts it, and prints its screen and each
 * reply broadcast. Run it with: mvn -B -q test -Dtest=LineTestStart
 */
@RunWith(RobolectricTestRunner.class)
public class LineTestStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The factory test host holds the line-test permission.
        shadowOf(app).grantPermissions(WiMAXLineTest.LINE_TEST_PERMISSION);
        app.sendBroadcast(new Intent(Receiver.WIMAX_LINE_TEST_NAMMODE_ACTION).putExtra(Receiver.NAMMODE_VALUE, 1));
        // Idling runs Receiver, which records the activity start that is later taken with
        // getNextStartedActivity.
        ShadowLooper.idleMainLooper();

        IntentFilter replies = new IntentFilter();
        for (String action : new String[] {WiMAXLineTest.WIMAX_LINE_TEST_NAMMODE_ACTION, WiMAXLineTest.WIMAX_LINE_TEST_POWER_ACTION,
                WiMAXLineTest.WIMAX_LINE_TEST_EEPROMWRITE_ACTION, WiMAXLineTest.WIMAX_LINE_TEST_READMAC_ACTION,
                WiMAXLineTest.WIMAX_LINE_TEST_WRITEMAC_ACTION, WiMAXLineTest.WIMAX_LINE_TEST_CHECKCER_ACTION}) {
            replies.addAction(action);
        }
        // This receiver is registered before the screen exists, so replies sent during setup, such
        // as the NAM-mode answer, are printed too.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("reply " + intent.getAction() + " " + intent.getExtras());
            }
        }, replies);

        WiMAXLineTest screen = Robolectric.buildActivity(WiMAXLineTest.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Delivers any replies still queued after setup, so they are printed before the layout.
        ShadowLooper.idleMainLooper();
        System.out.println("screen " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Recurses through view groups and prints only leaves. A group's own id and text are not
        // printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // Only TextView and its subclasses, such as buttons and edit texts, get their text
            // appended in quotes.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
    }
}
