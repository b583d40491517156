/*
 * Lists the two interface kinds a socket can be bound to, and converts each to and from
 * ConnectivityManager type constants and NetworkType. Parcelling writes the ordinal as an int, and
 * CREATOR reads it back by indexing values(), so both sides depend on the declaration order
 * staying the same.
 */
package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines different types of Network Interfaces.
 *
 * DO NOT change the order, just add new values.
 */
public enum InterfaceType implements Parcelable
{
    WiFi,
    Mobile;

    public static final Parcelable.Creator<InterfaceType> CREATOR = new Parcelable.Creator<InterfaceType>()
    {
        public InterfaceType createFromParcel(Parcel in)
        {
            // An int outside 0..1 makes this array access throw, unlike getEnumFromIndex, which
            // returns null for a bad index.
            return InterfaceType.values()[in.readInt()];
        }

        public InterfaceType[] newArray(int size)
        {
            return new InterfaceType[size];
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

    public static InterfaceType getEnumFromAndroidType(int androidType)
    {
        switch (androidType)
        {
            case ConnectivityManager.TYPE_WIFI:
                return WiFi;

            case ConnectivityManager.TYPE_MOBILE:
                return Mobile;

            default:
                // Any other Android type, such as TYPE_VPN, has no interface kind here and yields
                // null.
                return null;
        }
    }

    public static InterfaceType getEnumFromIndex(byte index)
    {
        InterfaceType ifTypes[] = InterfaceType.values();

        // Bounds check on the byte index: 1 gives Mobile, while 2 or any negative value gives
        // null.
        if (index >= 0 && index < ifTypes.length)
        {
            return ifTypes[index];
        }

        return null;
    }

    public NetworkType toNetworkType()
    {
        switch (this)
        {
            case WiFi:
                return NetworkType.WiFi;

            case Mobile:
                return NetworkType.Mobile;

            default:
                return NetworkType.Unknown;
        }
    }

    public int toAndroidNetworkType()
    {
        switch (this)
        {
            case WiFi:
                return ConnectivityManager.TYPE_WIFI;

            case Mobile:
                return ConnectivityManager.TYPE_MOBILE;

            default:
                return -1;
        }
    }

    @Override
    public String toString()
    {
        switch (this)
        {
            case WiFi:
                // Only WiFi gets a display name of its own; Mobile falls back to its constant
                // name.
                return "Wi-Fi";

            default:
                return super.toString();
        }
    }
}
