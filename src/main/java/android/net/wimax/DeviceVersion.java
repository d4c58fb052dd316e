package android.net.wimax;

/**
 * A version string of the device, as DeviceInfo's version getters build it.
 */
public class DeviceVersion {

	private String mVersion;

	/**
	 * Kept as given; toString returns it unchanged, so a null version prints as null.
	 */
	public DeviceVersion(String version) {
		mVersion = version;
	}

	public String toString() {
		return mVersion;
	}
}
