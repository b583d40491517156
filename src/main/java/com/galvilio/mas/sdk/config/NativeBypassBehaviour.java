package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When MAS socket traffic may go out natively, bypassing the MAS servers: never, only as a
 * fallback while MAS is unavailable, or always.
 */
public enum NativeBypassBehaviour implements Parcelable {
    Disabled,
    FallbackOnly,
    Always;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<NativeBypassBehaviour> CREATOR = new Parcelable.Creator<NativeBypassBehaviour>() {
        @Override
        public NativeBypassBehaviour createFromParcel(final Parcel in) {
            return NativeBypassBehaviour.values()[in.readInt()];
        }

        @Override
        public NativeBypassBehaviour[] newArray(final int size) {
            return new NativeBypassBehaviour[size];
        }
    };
}
