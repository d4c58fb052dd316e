/*
 * Checks that the WiMAX parcelables survive a write and read through a Parcel. It also checks that
 * DeviceStatusInfo maps its three ints to enum constants and gives null where an int has no
 * constant, comparing values through toString and the getters.
 */
package android.net.wimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.net.wimax.structs.NspInfo;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {
    /**
     * Writes value into a fresh Parcel and reads it back with creator; the position must be
     * rewound to 0 first, since reading starts where writing stopped.
     */
    private static <T> T readBack(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void dataParcelsReadBackTheirValues() {
        DeviceInfo device = new DeviceInfo();
        device.strAsicVersion = "asic 1";
        device.strHwVersion = "hw 2";
        device.MacAddress = "001122334455";
        device.strMacAddress = "00:11:22:33:44:55";
        device.strVendorName = "vendor";
        DeviceInfo deviceCopy = readBack(device, DeviceInfo.CREATOR);
        assertEquals(device.toString(), deviceCopy.toString());
        assertEquals("hw 2", deviceCopy.getHwVersion().toString());
        assertEquals("00:11:22:33:44:55", deviceCopy.getMacAddressString());

        // The ints 8, 1 and 6 are the device status, status reason and progress info, which decode
        // to Data_Connected, Fail and Idle.
        DeviceStatusInfo status = readBack(new DeviceStatusInfo(8, 1, 6), DeviceStatusInfo.CREATOR);
        assertEquals(DeviceStatus.Data_Connected, status.getDeviceStatus());
        assertEquals(StatusReason.Fail, status.getStatusReason());
        assertEquals(ConnectionProgressInfo.Idle, status.getConnectionProgressInfo());

        NspInfo nsp = new NspInfo();
        nsp.setValue(1.5f, 15, "nsp", 3, "realm", -60.5f, -61, true, "bs", "nap");
        assertEquals(nsp.toString(), readBack(nsp, NspInfo.CREATOR).toString());

        ConnectionStatistics statistics = new ConnectionStatistics();
        assertEquals(0, statistics.getTotalTxBytes());
        assertEquals(statistics.toString(), readBack(statistics, ConnectionStatistics.CREATOR).toString());

        // WimaxState parcels as its ordinal, so the read-back value is the same enum constant.
        assertEquals(WimaxState.OBTAINING_IPADDR, readBack(WimaxState.OBTAINING_IPADDR, WimaxState.CREATOR));
    }

    @Test
    public void statusIntsWithNoConstantAreNull() {
        // 11, 2 and 21, and -1 for the status, match no constant; each getter returns null for
        // them rather than throwing.
        DeviceStatusInfo status = new DeviceStatusInfo(11, 2, 21);
        assertNull(status.getDeviceStatus());
        assertNull(status.getStatusReason());
        assertNull(status.getConnectionProgressInfo());
        assertNull(new DeviceStatusInfo(-1, -1, -1).getDeviceStatus());
    }
}
