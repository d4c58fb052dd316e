/*
 * Compile-time declaration of the Android 2.2 constructor BluetoothA2dp(Context) that
 * WimaxStateTracker calls and SDK 35 no longer has. Under Robolectric SDK 35's own BluetoothA2dp
 * loads, so a path that reaches it stops with NoSuchMethodError.
 */
package android.bluetooth;

import android.content.Context;

public final class BluetoothA2dp {
    public BluetoothA2dp(Context context) {
        throw new UnsupportedOperationException("declaration only");
    }
}
