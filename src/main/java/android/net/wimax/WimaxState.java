package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * States of the WiMAX subsystem, broadcast as a Parcelable with WIMAX_STATE_CHANGE. The ordinal
 * is the parceled value, so constant order must stay fixed.
 */
public enum WimaxState implements Parcelable {
	UNKNOWN,
	INITIALIZING,
	INITIALIZED,
	SCANNING,
	READY,
	CONNECTING,
	OBTAINING_IPADDR,
	CONNECTED,
	DISCONNECTING,
	DISCONNECTED;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}

	public static final Creator<WimaxState> CREATOR = new Creator<WimaxState>() {
		public WimaxState createFromParcel(Parcel in) {
			// The ordinal is the wire value. An int outside 0..9 throws
			// ArrayIndexOutOfBoundsException, and reordering constants changes what earlier
			// parcels read back as.
			return values()[in.readInt()];
		}

		public WimaxState[] newArray(int size) {
			return new WimaxState[size];
		}
	};
}
