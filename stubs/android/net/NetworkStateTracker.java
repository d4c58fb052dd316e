/*
 * Stand-in for the Android 2.2 platform's android.net.NetworkStateTracker, the abstract base of
 * network trackers, which SDK 35 no longer has: this class is the one loaded at run time. It keeps
 * just what WimaxStateTracker uses. Its NetworkInfo is made and updated through Robolectric's
 * ShadowNetworkInfo, since NetworkInfo's own constructor and setDetailedState fail under
 * Robolectric.
 */
package android.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkStateTracker extends Handler {

    /** Sent to the target with the NetworkInfo each time the detailed state changes. */
    public static final int EVENT_STATE_CHANGED = 1;
    /** Sent to the target when the interface configuration changes. */
    public static final int EVENT_CONFIGURATION_CHANGED = 3;

    protected NetworkInfo mNetworkInfo;
    protected Handler mTarget;
    protected boolean mPrivateDnsRouteSet;

    /**
     * context, typeName and subtypeName are ignored, unlike the platform, whose NetworkInfo
     * carries the names.
     */
    public NetworkStateTracker(Context context, Handler target, int networkType, int subType,
            String typeName, String subtypeName) {
        mTarget = target;
        mNetworkInfo = ShadowNetworkInfo.newInstance(DetailedState.IDLE, networkType, subType,
                false, NetworkInfo.State.UNKNOWN);
    }

    /**
     * Gives the values of those properties that are set.
     */
    public static String[] getNameServerList(String[] propertyNames) {
        List<String> servers = new ArrayList<String>();
        for (String name : propertyNames) {
            String value = SystemProperties.get(name);
            if (!TextUtils.isEmpty(value)) {
                servers.add(value);
            }
        }
        return servers.toArray(new String[servers.size()]);
    }

    /**
     * Records a new detailed state and reports the NetworkInfo to the target handler.
     */
    public void setDetailedState(DetailedState state) {
        if (state != mNetworkInfo.getDetailedState()) {
            shadowOf(mNetworkInfo).setDetailedState(state);
            mTarget.obtainMessage(EVENT_STATE_CHANGED, mNetworkInfo).sendToTarget();
        }
    }
}
