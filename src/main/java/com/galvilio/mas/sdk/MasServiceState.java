package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public enum MasServiceState implements Parcelable
{
    /** The MasService instance is not initialized yet */
    NotInitialized,

    /** The MasService instance has been initialized */
    Initialized,

    /** The MasService is running */
    Running,

    /** The MasService has failed and needs to be restarted */
    Failed;


    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // The ordinal is the wire format, so reordering or inserting constants changes what
        // earlier parcels decode to.
        out.writeInt(ordinal());
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public static final Creator<MasServiceState> CREATOR = new Creator<MasServiceState>()
    {
        @Override
        public final MasServiceState createFromParcel(Parcel in)
        {
            // An int outside the ordinal range throws ArrayIndexOutOfBoundsException.
            return MasServiceState.values()[in.readInt()];
        }

        @Override
        public final MasServiceState[] newArray(int size)
        {
            return new MasServiceState[size];
        }
    };
}
