/*
 * Lists the network kinds, parcelled as their ordinal int the same way as InterfaceType, so the
 * declaration order must stay stable. Android type constants map onto a kind, and toInterfaceType
 * narrows back to the two kinds a socket can be bound to.
 */
package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type of Network.
 *
 * DO NOT change the order, just add new values.
 */
public enum NetworkType implements Parcelable
{
    Unknown,
    WiFi,
    Mobile,
    Virtual,
    Vpn;

    public static final Parcelable.Creator<NetworkType> CREATOR = new Parcelable.Creator<NetworkType>()
    {
        public NetworkType createFromParcel(Parcel in)
        {
            // An out-of-range int read from the parcel makes this array access throw.
            return NetworkType.values()[in.readInt()];
        }

        public NetworkType[] newArray(int size)
        {
            return new NetworkType[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.ordinal());
    }

    public static NetworkType getEnumFromAndroidType(int androidType)
    {
        switch (androidType)
        {
            case ConnectivityManager.TYPE_WIFI:
                return WiFi;

            case ConnectivityManager.TYPE_MOBILE:
                return Mobile;

            case ConnectivityManager.TYPE_VPN:
                return Vpn;

            default:
                // Unmapped Android types become Unknown rather than null, unlike
                // InterfaceType.getEnumFromAndroidType.
                return Unknown;
        }
    }

    /**
     * Converts NetworkType to InterfaceType, if possible
     * @return Returns a matching InterfaceType, or null if the type cannot be represented
     */
    public InterfaceType toInterfaceType()
    {
        switch (this)
        {
            case WiFi:
                return InterfaceType.WiFi;

            case Mobile:
                return InterfaceType.Mobile;

            // Unknown, Virtual and Vpn have no interface counterpart, so callers must handle a
            // null result.
            case Unknown:
            case Virtual:
            case Vpn:
            default:
                return null;
        }
    }
}
