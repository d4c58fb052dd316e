/*
 * Stand-in for the Android 2.2 A2DP profile, of which WimaxStateTracker only creates one with
 * BluetoothA2dp(Context). The build leaves SDK 35's BluetoothA2dp out of the android-all jar that
 * Robolectric loads, so this class runs in its place; it does nothing more.
 */
package android.bluetooth;

import android.content.Context;

public final class BluetoothA2dp {
    public BluetoothA2dp(Context context) {
    }
}
