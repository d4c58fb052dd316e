package android.net.wimax;

/**
 * Link values polled from the driver. A new instance holds the empty link that
 * WimaxStateTracker.resetLinkStatusInfo sets.
 */
public class WimaxInfo {

	private String mBSID = "00:00:00:00:00:00";
	private int mFREQ = 0;
	/**
	 * RSSI of the empty link, far below any real dBm reading, so a fresh instance never looks like
	 * signal.
	 */
	private int mRssi = -9999;
	private int mCINR = 0;
	private int mTxPower = 0;
	private int mIpAddress = 0;

	public String getBSID() {
		return mBSID;
	}

	public void setBSID(String BSID) {
		mBSID = BSID;
	}

	public int getFREQ() {
		return mFREQ;
	}

	public void setFREQ(int FREQ) {
		mFREQ = FREQ;
	}

	public int getRssi() {
		return mRssi;
	}

	public void setRssi(int Rssi) {
		mRssi = Rssi;
	}

	public int getCINR() {
		return mCINR;
	}

	public void setCINR(int CINR) {
		mCINR = CINR;
	}

	public int getTxPower() {
		return mTxPower;
	}

	public void setTxPower(int TxPower) {
		mTxPower = TxPower;
	}

	public void setIpAddress(int IpAddress) {
		mIpAddress = IpAddress;
	}

	/**
	 * The uwbr0 byte counters that ConnectionStatistics reads, 0 where absent.
	 */
	public static long getWimaxTxBytes() {
		return new ConnectionStatistics().getTotalTxBytes();
	}

	public static long getWimaxRxBytes() {
		return new ConnectionStatistics().getTotalRxBytes();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder( "WimaxInfo: " ); //$NON-NLS-1$
		// The tracker's toString includes this text, and callers match "BSID: …, FREQ: …, RSSI: …,
		// CINR: …, TxPower: …", so keep the labels and their order.
		builder.append( "BSID: " ).append( mBSID ) //$NON-NLS-1$
		       .append( ", FREQ: " ).append( mFREQ ) //$NON-NLS-1$
		       .append( ", RSSI: " ).append( mRssi ) //$NON-NLS-1$
		       .append( ", CINR: " ).append( mCINR ) //$NON-NLS-1$
		       .append( ", TxPower: " ).append( mTxPower ) //$NON-NLS-1$
		       .append( ", IpAddress: " ).append( mIpAddress ); //$NON-NLS-1$
		return builder.toString();
	}
}
