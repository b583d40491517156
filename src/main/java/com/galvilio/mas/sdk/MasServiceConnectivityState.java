/*
 * Carries a connection state across processes as one int: writeToParcel writes the constant's
 * ordinal and CREATOR maps it back through values(), so both sides must share the same constant
 * order.
 */
package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
  * Enumeration that represents the state of a particular connection (WiFi, cellular, etc)
  */
public enum MasServiceConnectivityState implements Parcelable
{
    /**
     * Disconnected (Not connected)
     */
    NotConnected,

    /**
     * Connected
     */
    Connected,

    /**
     * Disabled
     */
    Disabled;

    public static final Parcelable.Creator<com.galvilio.mas.sdk.MasServiceConnectivityState> CREATOR = new Parcelable.Creator<com.galvilio.mas.sdk.MasServiceConnectivityState>() {
        public com.galvilio.mas.sdk.MasServiceConnectivityState createFromParcel(Parcel in) {
            // Reads the ordinal, for example 1 gives Connected; an int outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return MasServiceConnectivityState.values()[in.readInt()];
        }

        public com.galvilio.mas.sdk.MasServiceConnectivityState[] newArray(int size) {
            return new com.galvilio.mas.sdk.MasServiceConnectivityState[size];
        }
    };

    public void writeToParcel(Parcel parcel, int i) {
        // Reordering or inserting constants changes what an already written int decodes to.
        parcel.writeInt(this.ordinal());
    }

    public int describeContents() {
        return 0;
    }
}
