/*
 * Reads cumulative receive and transmit byte and packet counters from per-statistic files, keeps
 * the latest values in four fields, and carries them across processes as a Parcelable. Each getter
 * passes its file array to getWimaxStat, which opens the first existing file and hands it to
 * getNumberFromFile to parse the leading decimal digits through a shared 16-byte buffer. The
 * fields change only when a getter runs or CREATOR restores them, so toString and writeToParcel
 * report whatever was last read, or zero for a counter never fetched.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ConnectionStatistics implements Parcelable {

    private static final String TAG = "ConnectionStatistics";

    /**
     * Each array holds one candidate file; getWimaxStat tries entries in order and stops at the
     * first that opens, so further paths appended here act as fallbacks.
     */
    private static final File[] WIMAX_TX_PACKETS = WimaxFiles("tx_packets"); //$NON-NLS-1$
    private static final File[] WIMAX_RX_PACKETS = WimaxFiles("rx_packets"); //$NON-NLS-1$
    private static final File[] WIMAX_TX_BYTES = WimaxFiles("tx_bytes"); //$NON-NLS-1$
    private static final File[] WIMAX_RX_BYTES = WimaxFiles("rx_bytes"); //$NON-NLS-1$
    
    /**
     * Shared by every instance and thread; getNumberFromFile is static synchronized so only one
     * read fills and parses it at a time, and at most 16 digits fit, so a longer counter keeps
     * only its first 16 digits.
     */
    private static final byte[] buf = new byte[16];

    /**
     * Last values read by the matching getter: zero until then, or as restored from a Parcel.
     */
    private long m_nTotalRxBytes;
    private long m_nTotalRxPackets;
    private long m_nTotalTxBytes;
    private long m_nTotalTxPackets;

    /**
     * Re-reads the file on every call instead of returning the cached value, and stores the result
     * so toString and writeToParcel see it.
     */
    public long getTotalRxBytes() {
    	m_nTotalRxBytes = getWimaxStat(WIMAX_RX_BYTES);
        return this.m_nTotalRxBytes;
    }

    public long getTotalRxPackets() {
    	m_nTotalRxPackets = getWimaxStat(WIMAX_RX_PACKETS);
        return this.m_nTotalRxPackets;
    }

    public long getTotalTxBytes() {
    	m_nTotalTxBytes = getWimaxStat(WIMAX_TX_BYTES);
        return this.m_nTotalTxBytes;
    }

    public long getTotalTxPackets() {
        m_nTotalTxPackets = getWimaxStat(WIMAX_TX_PACKETS);
    	return getWimaxStat(WIMAX_TX_PACKETS);
    }
    
    /**
     * @return the number of bytes per second sent on the uplink or -1 if the information is unavailable
     */
    public static long getUplinkThroughput() {
    	// TODO: get actual data for Uplink Throughput
    	return -1;
    }
    
    /**
     * @return the number of bytes per second received on the downlink or -1 if the information is unavailable
     */
    public static long getDownlinkThroughput() {
    	// TODO: get actual data for Downlink Throughput
    	return -1;
    }
    
    /**
     * Builds a one-element array naming the stat under a fixed statistics directory; for example
     * "rx_bytes" gives .../statistics/rx_bytes.
     */
    private static File[] WimaxFiles(String whatStat) {
        return new File[] {
                new File("/sys/class/net/uwbr0/statistics/" + whatStat) //$NON-NLS-1$
        };
    }

    /**
     * Returns 0 when no file exists or every open fails, so callers cannot tell a missing counter
     * from a zero one.
     */
    private static long getWimaxStat(File[] files) {
    	long ret = 0;
        for (int i = 0; i < files.length; i++) {
        	File file = files[i];
        	
            if (file.exists()) {
                try {
                    RandomAccessFile inStream = new RandomAccessFile(file, "r"); //$NON-NLS-1$
                    ret = getNumberFromFile(inStream, file.getAbsolutePath());
                    // Pushing i past the end stops the loop after the first file that opens, even
                    // when parsing it produced 0.
                    i = files.length;

                } catch (IOException e) {
                	Log.w(TAG, "Exception opening TCP statistics file " + file.getAbsolutePath(), e); //$NON-NLS-1$
                }
            }
        }

        return ret;
    }
    
    /**
     * Parses ASCII digits from the start of the buffer and stops at the first non-digit, such as a
     * trailing newline: "1234\n" goes 1, 12, 123, 1234.
     */
    private static synchronized long getNumberFromFile(RandomAccessFile inStream, String fileName) {
    	long ret = 0;
        try {
            inStream.read(buf);
			inStream.close();
			
			for (int i = 0; i < buf.length; i++) {
				if (buf[i] >= '0' && buf[i] <= '9') {
					ret *= 10;
					ret += buf[i] - '0';
				} else break;
			}
			
			return ret;

        } catch (IOException e) {
        	// A read failure yields 0, the same result as a missing file.
        	Log.w(TAG, "Exception getting TCP bytes from " + fileName, e); //$NON-NLS-1$
        	return 0;
        } finally {
        	if (inStream != null) {
        		try {
					inStream.close();
				} catch (IOException e) {
					Log.w(TAG, "Exception closing " + fileName, e); //$NON-NLS-1$
				}
        	}
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Prints the cached fields without re-reading, so values reflect the last getter calls.
        sb.append("m_nTotalRxBytes: ").append(this.m_nTotalRxBytes).append(", m_nTotalRxPackets: ").append(this.m_nTotalRxPackets).append(", m_nTotalTxBytes: ").append(m_nTotalTxBytes).append(", m_nTotalTxPackets: ").append(m_nTotalTxPackets); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four cached counters without re-reading them; CREATOR must read them back in this
     * same order: rx bytes, rx packets, tx bytes, tx packets.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_nTotalRxBytes);
        dest.writeLong(this.m_nTotalRxPackets);
        dest.writeLong(this.m_nTotalTxBytes);
        dest.writeLong(this.m_nTotalTxPackets);
    }

    /**
     * Assigns the cached fields directly, so the copy holds the sender's last-read values until
     * one of its getters refreshes them.
     */
    public static final Creator<ConnectionStatistics> CREATOR = new Creator<ConnectionStatistics>() {
        public ConnectionStatistics createFromParcel(Parcel in) {
            ConnectionStatistics info = new ConnectionStatistics();
            info.m_nTotalRxBytes = in.readLong();
            info.m_nTotalRxPackets = in.readLong();
            info.m_nTotalTxBytes = in.readLong();
            info.m_nTotalTxPackets = in.readLong();
            return info;
        }

        public ConnectionStatistics[] newArray(int size) {
            return new ConnectionStatistics[size];
        }
    };
    
}
