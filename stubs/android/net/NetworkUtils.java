/*
 * Compile-time declaration of the Android 2.2 members of android.net.NetworkUtils that
 * WimaxStateTracker calls and SDK 35 no longer has. Under Robolectric SDK 35's own NetworkUtils
 * loads, so a path that reaches one of these members stops with NoSuchMethodError.
 */
package android.net;

public class NetworkUtils {
    public native static int lookupHost(String hostname);
    public native static boolean addHostRoute(String interfaceName, int hostaddr);
    public native static boolean runDhcp(String interfaceName, DhcpInfo ipInfo);
    public native static String getDhcpError();
    public native static boolean stopDhcp(String interfaceName);
    public native static boolean configureInterface(String interfaceName, DhcpInfo ipInfo);
    public native static int disableInterface(String interfaceName);
    public native static int resetConnections(String interfaceName);
}
