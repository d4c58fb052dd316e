/*
 * Stand-in for the Android 2.2 platform's DHCP client and interface configuration behind
 * android.net.NetworkUtils, which WimaxStateTracker calls. The build leaves SDK 35's NetworkUtils
 * out of the android-all jar that Robolectric loads, so this class runs in its place. runDhcp takes
 * the lease that the DHCP client leaves in the system properties dhcp.<interface>.ipaddress,
 * .gateway, .mask, .dns1 and .dns2. There is no interface to configure here, so the configuration
 * and route calls succeed and do no more.
 */
package android.net;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {
    private static String sDhcpError = "";

    /**
     * Gives a dotted address as an int whose lowest byte is the first part, or -1 when it can't.
     */
    public static int lookupHost(String hostname) {
        // Only a four-part dotted address is read, unlike the platform, which resolves a host name
        // through InetAddress.
        String[] parts = hostname.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        int addr = 0;
        for (int i = 0; i < 4; i++) {
            try {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return -1;
                }
                addr |= part << (8 * i);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return addr;
    }

    /** The inverse of lookupHost; SDK 35's DhcpInfo.toString calls it. */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] bytes = {(byte) hostAddress, (byte) (hostAddress >> 8), (byte) (hostAddress >> 16), (byte) (hostAddress >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean addHostRoute(String interfaceName, int hostaddr) {
        return true;
    }

    /**
     * Fills ipInfo with each lease value that is set; false, with the reason in getDhcpError, when
     * no address is leased.
     */
    public static boolean runDhcp(String interfaceName, DhcpInfo ipInfo) {
        String prefix = "dhcp." + interfaceName + ".";
        String address = SystemProperties.get(prefix + "ipaddress");
        if (TextUtils.isEmpty(address)) {
            sDhcpError = "no lease for " + interfaceName;
            return false;
        }
        ipInfo.ipAddress = lookupHost(address);
        ipInfo.gateway = leased(prefix + "gateway", ipInfo.gateway);
        ipInfo.netmask = leased(prefix + "mask", ipInfo.netmask);
        ipInfo.dns1 = leased(prefix + "dns1", ipInfo.dns1);
        ipInfo.dns2 = leased(prefix + "dns2", ipInfo.dns2);
        return true;
    }

    private static int leased(String propertyName, int unset) {
        String value = SystemProperties.get(propertyName);
        return TextUtils.isEmpty(value) ? unset : lookupHost(value);
    }

    public static String getDhcpError() {
        return sDhcpError;
    }

    public static boolean stopDhcp(String interfaceName) {
        return true;
    }

    public static boolean configureInterface(String interfaceName, DhcpInfo ipInfo) {
        return true;
    }

    public static int disableInterface(String interfaceName) {
        return 0;
    }

    public static int resetConnections(String interfaceName) {
        return 0;
    }
}
