package android.net.wimax;

/**
 * One MRU entry: center frequency, bandwidth and FFT size.
 */
public class MruList {

	private int mCenterfrequency;
	private byte mBW;
	private byte mFFTSize;

	/**
	 * Overwrites all three fields at once; bandwidth and FFT size are stored unchecked as bytes.
	 */
	public void setValue(int centerFrequency, byte bw, byte fftSize) {
		mCenterfrequency = centerFrequency;
		mBW = bw;
		mFFTSize = fftSize;
	}

	public int getCenterfrequency() {
		return mCenterfrequency;
	}

	public byte getBW() {
		return mBW;
	}

	public byte getFFTSize() {
		return mFFTSize;
	}
}
