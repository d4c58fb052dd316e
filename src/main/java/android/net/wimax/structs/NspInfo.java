/*
 * Holds one network service provider's signal readings (CINR and RSSI, each as a float and as an
 * integer in dB or dBm), its name, realm, IDs and activation flag, and carries them between
 * Android processes as a Parcelable. Values come in through setValue, or through setNapId for the
 * NAP ID alone, and are read back through the getters. writeToParcel flattens the fields in a
 * fixed order, and CREATOR rebuilds an instance by reading them in that same order, so the two
 * must change together.
 */
package android.net.wimax.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class NspInfo implements Parcelable {
    private float   m_fCinr;
    private int     m_nCinrInDB;
    private String  m_strNetworkName;
    private int     m_nNspId;
    private String  m_strRealm;
    private float   m_fRssi;
    private int     m_nRssiInDBm;
    private String  m_strNapId;
    private boolean m_bIsActivated;
    private String  m_strBaseStationId;

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object that would need
        // the CONTENTS_FILE_DESCRIPTOR flag.
        return 0;
    }

    public float getCinr() {
        return m_fCinr;
    }

    public int getCinrInDB() {
        return m_nCinrInDB;
    }

    public String getName() {
        return m_strNetworkName;
    }

    public int getNspId() {
        return m_nNspId;
    }

    public String getRealm() {
        return m_strRealm;
    }

    public float getRssi() {
        return m_fRssi;
    }

    public int getRssiInDBm() {
        return m_nRssiInDBm;
    }

    public boolean isActivated() {
        return m_bIsActivated;
    }

    public String getBaseStationId() {
        return m_strBaseStationId;
    }

    public String getNapId() {
        return m_strNapId;
    }

    public void setNapId(String sNapID) {
        m_strNapId = sNapID;
    }

    /**
     * Replaces every field in one call; the argument order differs from both the field declaration
     * order and the parcel layout, so callers must follow this signature.
     */
    public void setValue(float Cinr, int CinrInDB, String strName, int NspId,
            String Realm, float Rssi, int RssiInDBm, boolean isActivated,
            String BaseStationId, String NapId) {
        m_fCinr = Cinr;
        m_nCinrInDB = CinrInDB;
        m_strNetworkName = strName;
        m_nNspId = NspId;
        m_strRealm = Realm;
        m_fRssi = Rssi;
        m_nRssiInDBm = RssiInDBm;
        m_strBaseStationId = BaseStationId;
        m_strNapId = NapId;
        m_bIsActivated = isActivated;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NspInfo: ");
        builder.append("m_fCinr: ").append(m_fCinr);
        builder.append(", m_nCinrInDB: ").append(m_nCinrInDB);
        builder.append(", m_strNetworkName: ").append(m_strNetworkName);
        builder.append(", m_nNspId: ").append(m_nNspId);
        builder.append(", m_strRealm: ").append(m_strRealm);
        builder.append(", m_fRssi: ").append(m_fRssi);
        builder.append(", m_nRssiInDBm: ").append(m_nRssiInDBm);
        builder.append(", m_bIsActivated: ").append(m_bIsActivated);
        builder.append(", m_strBaseStationId: ").append(m_strBaseStationId);
        builder.append(", m_strNapId: ").append(m_strNapId);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(m_fCinr);
        dest.writeInt(m_nCinrInDB);
        dest.writeString(m_strNetworkName);
        dest.writeInt(m_nNspId);
        dest.writeString(m_strRealm);
        dest.writeFloat(m_fRssi);
        dest.writeInt(m_nRssiInDBm);
        dest.writeString(m_strBaseStationId);
        dest.writeString(m_strNapId);
        // The boolean is written as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        dest.writeInt(m_bIsActivated ? 1 : 0);
    }

    public static final Parcelable.Creator<NspInfo> CREATOR =
            new Parcelable.Creator<NspInfo>() {
        public NspInfo createFromParcel(Parcel in) {
            // Uses the implicit no-argument constructor and assigns the private fields directly,
            // which is allowed because this anonymous class is nested inside NspInfo.
            NspInfo info = new NspInfo();
            info.m_fCinr = in.readFloat();
            info.m_nCinrInDB = in.readInt();
            info.m_strNetworkName = in.readString();
            info.m_nNspId = in.readInt();
            info.m_strRealm = in.readString();
            info.m_fRssi = in.readFloat();
            info.m_nRssiInDBm = in.readInt();
            info.m_strBaseStationId = in.readString();
            info.m_strNapId = in.readString();
            info.m_bIsActivated = in.readInt() != 0;
            return info;
        }

        // Returns an array of nulls that the Parcel framework fills when unparceling NspInfo
        // arrays.
        public NspInfo[] newArray(int size) {
            return new NspInfo[size];
        }
    };
}
