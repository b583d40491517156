package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines MAS mobile behaviour.
 *
 *  Normal          - MAS doesn't use mobile interface, until next scheduling by
 *                    RouteScheduler is needed.
 *  WhenWiFiPoor    - MAS doesn't use mobile interface, until next scheduling by RouteScheduler
 *                    is needed and WiFi quality criteria are met. When WiFi criteria become
 *                    not satisfied, a timer is started and if it goes off before WiFi criteria
 *                    are satisfied again, MAS explicitly connects to mobile interface.
 *  OnAnyOutgoingTraffic - same as WhenWiFiPoor but mobile connection is established when
 *                    it receives first traffic over WiFi after it has been without any outgoing
 *                    traffic for the time specified by wifiOnlyDuration.
 *  AlwaysOn        - MAS connects explicitly to mobile all the time.
 */
public enum MasMobileBehaviour implements Parcelable {
    /**
     * Parcels carry the ordinal. Reordering these constants or inserting one in the middle changes
     * how already-written values are read.
     */
    Normal,
    WhenWiFiPoor,
    OnAnyOutgoingTraffic,
    AlwaysOn;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Only ordinal() is written. For example, WhenWiFiPoor is sent as 1.
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<MasMobileBehaviour> CREATOR = new Parcelable.Creator<MasMobileBehaviour>() {
        @Override
        public MasMobileBehaviour createFromParcel(final Parcel in) {
            // An int outside 0..3 throws ArrayIndexOutOfBoundsException.
            return MasMobileBehaviour.values()[in.readInt()];
        }

        @Override
        public MasMobileBehaviour[] newArray(final int size) {
            return new MasMobileBehaviour[size];
        }
    };
}
