/*
 * Enumerates the RouteScheduler policies and makes them Parcelable by writing each constant's
 * ordinal as an int and turning it back into a constant through values().
 */
package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Used to select specific RouteScheduler policy.
 *
 * Details of policy description are given on the MasConfig#defaultScheduler field.
 */
public enum MasSchedulerType implements Parcelable {
    Seamless, Replication, BandwidthAggregation,
    PreferWiFi, PreferMobile, WiFiOnly, MobileOnly,
    ThresholdSeamless, BandwidthAggregationBalanced,
    SingleStreamAggregation;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<MasSchedulerType> CREATOR = new Parcelable.Creator<MasSchedulerType>() {
        @Override
        public MasSchedulerType createFromParcel(final Parcel in) {
            // The int is used as an index into values(), so the sender and receiver must list the
            // constants in the same order; for example, 7 decodes to ThresholdSeamless.
            return MasSchedulerType.values()[in.readInt()];
        }

        @Override
        public MasSchedulerType[] newArray(final int size) {
            return new MasSchedulerType[size];
        }
    };
}
