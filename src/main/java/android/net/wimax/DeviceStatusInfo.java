/*
 * Stores a device's status, status reason and connection progress as raw ints and converts each
 * back to its enum by ordinal when read. Values enter through the package-private constructor or
 * setDeviceStatus, and the Parcelable methods carry the three ints in a fixed order. Because ints
 * are matched by position, the order of constants in each enum is part of the encoding shared with
 * whoever supplies the ints.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceStatusInfo implements Parcelable {

	/**
	 * Each int is the ordinal of the matching enum constant; no range check is made when it is
	 * stored.
	 */
	private int mDeviceStatus;
	private int mStatusReason;
	private int mConnectionProgressInfo;
	
	/**
	 * Constant order defines the int codes: UnInitialized is 0, Initialized 4, Disconnected 10;
	 * reordering or inserting constants shifts every later code.
	 */
	public enum DeviceStatus {
		UnInitialized,
		RF_OFF_HW_SW, // RF HW + SW
		RF_OFF_HW,
		RF_OFF_SW,
		Initialized,
		Scanning,
		Ready,
		Connecting,
		Data_Connected,
		Disconnecting,
		Disconnected
	}
	
	public enum StatusReason {
		Normal,
		Fail
	}
	
	/**
	 * Ordinals run from Ranging at 0 to Met_Exit_Criteria at 20.
	 */
	public enum ConnectionProgressInfo {
		//WiMAX status
        //Intermediate states of scanning and Connecting
		Ranging,
		SBC,
		PKM,
		Registration,
		DSX,
		Registered,
		Idle,
		IP_Renew,
		De_registration,
		Syncup_PHY,
		Syncup_MAC,            
		EAP_authentication_Device,
		EAP_authentication_User,
		// Final WiMAX connection states
		Timeout_Sync,            
		Timeout_NE,
		Timeout_NDREG,
		// IP related
		IP_USB,
		CONNECTED_USB,
		RESUME_USB,
		SUSPEND_USB,
        // Only to ease conditions
		Met_Exit_Criteria
	}

	 /**
	  * Leaves all three codes at 0, which the getters map to UnInitialized, Normal and Ranging.
	  */
	 public DeviceStatusInfo()
	 {

	 }
	
	 /**
	  * Package-private; CREATOR uses it to restore values read from a Parcel.
	  */
	 DeviceStatusInfo(int deviceStatus,int StatusReason,int ConnectionProgressInfo)
	 {
		 setDeviceStatus(deviceStatus,StatusReason,ConnectionProgressInfo);
		
	 }
	 
     /**
      * Scans values() for the constant whose ordinal equals the stored int; a code outside 0–10,
      * such as -1 or 11, matches nothing and returns null.
      */
     public DeviceStatus getDeviceStatus() {
    	DeviceStatus eDeviceStatus = null;
        for (DeviceStatus entry : DeviceStatus.values()) {
	        if (entry.ordinal() == this.mDeviceStatus) {
	        	eDeviceStatus = entry;
	            break;
	        }                    
        }    
        return eDeviceStatus;
     }
	
     /**
      * Sets all three codes together; no method updates one alone.
      */
     void setDeviceStatus(int deviceStatus,int StatusReason,int ConnectionProgressInfo) {
		 this.mDeviceStatus = deviceStatus;
		 this.mStatusReason = StatusReason;
		 this.mConnectionProgressInfo = ConnectionProgressInfo;
     }
     
     /**
      * Same ordinal lookup: 0 gives Normal, 1 gives Fail, anything else null.
      */
     public StatusReason getStatusReason() {
    	 StatusReason eStatusReason = null; 
        for (StatusReason entry : StatusReason.values()) {
	        if (entry.ordinal() == this.mStatusReason) {
	        	eStatusReason = entry;
	            break;
	        }                    
        }
        
        return eStatusReason;
     }
    
     /**
      * Returns null for codes outside 0–20.
      */
     public ConnectionProgressInfo getConnectionProgressInfo() {
    	 ConnectionProgressInfo eConnectionProgressInfo = null; 
         for (ConnectionProgressInfo entry : ConnectionProgressInfo.values()) {
 	        if (entry.ordinal() == this.mConnectionProgressInfo) {
 	        	eConnectionProgressInfo = entry;
 	            break;
 	        }                    
         }
         
         return eConnectionProgressInfo;
     }

     /**
      * Prints the raw ints, not enum names, so codes the getters would map to null still show
      * their value.
      */
     public String toString() {
 	    StringBuilder builder = new StringBuilder( "DeviceStatusInfo: " ); //$NON-NLS-1$
 	    builder.append( "DeviceStatus: " ).append( mDeviceStatus ) //$NON-NLS-1$
 	       .append( ", StatusReason: " ).append( mStatusReason ) //$NON-NLS-1$
 	       .append( ", ConnectionProgressInfo: " ).append( mConnectionProgressInfo ); //$NON-NLS-1$
 	    return builder.toString();
 	 }


	@Override
	public int describeContents() {
		 return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the same order CREATOR reads them back.
		dest.writeInt(mDeviceStatus);
		dest.writeInt(mStatusReason);
		dest.writeInt(mConnectionProgressInfo);
	}

	/**
	 * Reads the three ints in writeToParcel's order and passes them through the constructor
	 * without validation.
	 */
	public static final Creator<DeviceStatusInfo> CREATOR =
		new Creator<DeviceStatusInfo>() {
			public DeviceStatusInfo createFromParcel(Parcel in) {
				int deviceStatus = in.readInt();
				int statusReason = in.readInt();
				int connectionProgressInfo = in.readInt();
				DeviceStatusInfo deviceStatusInfo = new DeviceStatusInfo(deviceStatus, statusReason, connectionProgressInfo);
	           
				return deviceStatusInfo;
			}

	     public DeviceStatusInfo[] newArray(int size) {
	         return new DeviceStatusInfo[size];
	     }
	 };
	
}
