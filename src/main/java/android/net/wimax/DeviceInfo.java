/*
 * Holds descriptive strings for a device (version strings, two MAC address forms and vendor
 * details) and passes them between processes as a Parcelable. The fields are package-private with
 * no setters here, and the only assignments shown are in CREATOR, which reads them in the same
 * order writeToParcel writes them. The version getters wrap the stored strings in new
 * DeviceVersion objects on each call.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

	/**
	 * Every field stays null until set from a Parcel or by other code in this package.
	 */
	String strAsicVersion;
	String strHwVersion;
	String strMacAddress;
	/**
	 * Distinct from strMacAddress: getMacAddress converts this field to bytes, while
	 * getMacAddressString returns strMacAddress unchanged.
	 */
	String MacAddress;
	String strRfVersion;
	String strSwVersion;
	String strVendorName;
	String strVendorSpecificInfo;
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds a new DeviceVersion from the raw string on each call; nothing is cached.
	 */
	public DeviceVersion getAsicVersion() {
		
		return new DeviceVersion(strAsicVersion);
	}

	public DeviceVersion getHwVersion() {

		return new DeviceVersion(strHwVersion);
		
	}

	public byte[] getMacAddress() {

		// String.getBytes encodes the text with the platform default charset, so a 17-character
		// text form yields 17 bytes; a null field throws NullPointerException.
		return MacAddress.getBytes();
		
	}
	
	public String getMacAddressString() {
		return strMacAddress;
	}

	public DeviceVersion getRfVersion() {
		
		return new DeviceVersion(strRfVersion);
		
	}

	public DeviceVersion getSwVersion() {
		
		return new DeviceVersion(strSwVersion);
		
	}

	public String getVendorName() {
		return strVendorName;
	}

	public String getVendorSpecificInfo() {
		return strVendorSpecificInfo;
	}

	public String toString() {
        StringBuilder builder = new StringBuilder( "DeviceInfo: " ); //$NON-NLS-1$
        builder.append( "AsicVersion: " ).append( strAsicVersion ) //$NON-NLS-1$
               .append( ", HwVersion: " ).append( strHwVersion ) //$NON-NLS-1$
               .append( ", MacAddress: " ).append( MacAddress ) //$NON-NLS-1$
               .append( ", strMacAddress: " ).append( strMacAddress ) //$NON-NLS-1$
               .append( ", RfVersion: " ).append( strRfVersion ) //$NON-NLS-1$
               .append( ", SwVersion: " ).append( strSwVersion ) //$NON-NLS-1$
               .append( ", strVendorName: " ).append( strVendorName ) //$NON-NLS-1$
               .append( ", strVendorSpecificInfo: " ).append( strVendorSpecificInfo ); //$NON-NLS-1$
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Field order here must match the reads in createFromParcel; MacAddress comes before
    	// strMacAddress in both.
    	dest.writeString(strAsicVersion);
    	dest.writeString(strHwVersion);
    	dest.writeString(MacAddress);
    	dest.writeString(strMacAddress);
    	dest.writeString(strRfVersion);
    	dest.writeString(strSwVersion);
    	dest.writeString(strVendorName);
    	dest.writeString(strVendorSpecificInfo);
    	
    }

    /**
     * Fills the package-private fields directly, in writeToParcel's order; a mismatch would
     * silently shift strings into the wrong fields.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel in) {
        	DeviceInfo info = new DeviceInfo();
        	info.strAsicVersion = in.readString();
        	info.strHwVersion = in.readString();
        	info.MacAddress = in.readString();
        	info.strMacAddress = in.readString();
        	info.strRfVersion = in.readString();
        	info.strSwVersion = in.readString();
        	info.strVendorName = in.readString();
        	info.strVendorSpecificInfo = in.readString();
            return info;
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    
}
