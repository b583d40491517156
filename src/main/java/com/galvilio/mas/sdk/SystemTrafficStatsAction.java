package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What getting system traffic-stats data points does to the history: keep them, or remove them
 * (which lets a full history take new points again).
 */
public enum SystemTrafficStatsAction implements Parcelable {
    KeepDataPoints,
    PopDataPoints;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<SystemTrafficStatsAction> CREATOR = new Parcelable.Creator<SystemTrafficStatsAction>() {
        @Override
        public SystemTrafficStatsAction createFromParcel(final Parcel in) {
            return SystemTrafficStatsAction.values()[in.readInt()];
        }

        @Override
        public SystemTrafficStatsAction[] newArray(final int size) {
            return new SystemTrafficStatsAction[size];
        }
    };
}
