/*
 * Stand-in for the Android 2.2 battery stats service, of which WimaxStateTracker calls the WiMAX
 * notes. The build leaves SDK 35's IBatteryStats out of the android-all jar that Robolectric loads,
 * so this interface runs in its place. No "batteryinfo" service is registered here, and
 * Stub.asInterface gives a service that keeps whether WiMAX is running, as the notes tell it, in
 * Stub.sWimaxRunning.
 */
package com.android.internal.app;

import android.os.IBinder;
import android.os.RemoteException;

public interface IBatteryStats {
    void noteWimaxRunning() throws RemoteException;
    void noteWimaxStopped() throws RemoteException;

    abstract class Stub implements IBatteryStats {
        /** Whether WiMAX is running, as the last note told. */
        public static boolean sWimaxRunning;

        /**
         * obj is ignored; AIDL's asInterface instead gives null for null.
         */
        public static IBatteryStats asInterface(IBinder obj) {
            return new Stub() {
                public void noteWimaxRunning() {
                    sWimaxRunning = true;
                }

                public void noteWimaxStopped() {
                    sWimaxRunning = false;
                }
            };
        }
    }
}
