/*
 * Compile-time declaration of the Android 2.2 battery stats members that WimaxStateTracker calls
 * and SDK 35's IBatteryStats no longer has (noteWimaxRunning, noteWimaxStopped). Under
 * Robolectric SDK 35's own IBatteryStats loads, so a path that reaches them stops with
 * NoSuchMethodError.
 */
package com.android.internal.app;

import android.os.IBinder;
import android.os.RemoteException;

public interface IBatteryStats {
    void noteWimaxRunning() throws RemoteException;
    void noteWimaxStopped() throws RemoteException;

    abstract class Stub {
        public static IBatteryStats asInterface(IBinder obj) {
            throw new UnsupportedOperationException("declaration only");
        }
    }
}
