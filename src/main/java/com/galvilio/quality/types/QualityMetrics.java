/*
 * Immutable carrier for link measurements (latency, jitter, packet loss) plus Wi-Fi RSSI and
 * mobile signal readings, passed between components as a Parcelable. writeToParcel and CREATOR
 * must handle the six ints in the same order.
 */
package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Metrics data.
 * Some mobile signal values may be 'unknown' (see UNKNOWN_SIGNAL_LEVEL).
 *
 * Mobile signal strengths have their own range, which is defined in:
 * https://developer.android.com/reference/android/telephony/SignalStrength.html
 */

public class QualityMetrics implements Parcelable
{
    /** Value used when mobile signal strength is not available. */
    public static final int UNKNOWN_SIGNAL_LEVEL = 99;

    public final int latency;
    public final int jitter;
    public final int packetLoss;

    public final int wifiRssi;

    /**
     * May hold UNKNOWN_SIGNAL_LEVEL (99) when no mobile reading is available.
     */
    public final int mobileSignalStrength;
    public final int mobileErrorRate;

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order is the wire format, and createFromParcel reads it back by position.
        // Reordering one side without the other shifts the values, so jitter, for example, would
        // land in latency.
        out.writeInt(latency);
        out.writeInt(jitter);
        out.writeInt(packetLoss);

        out.writeInt(wifiRssi);

        out.writeInt(mobileSignalStrength);
        out.writeInt(mobileErrorRate);
    }

    public static final Creator<QualityMetrics> CREATOR
            = new Creator<QualityMetrics>()
    {
        public QualityMetrics createFromParcel(Parcel in)
        {

            int latency    = in.readInt();
            int jitter     = in.readInt();
            int packetLoss = in.readInt();

            int wifiRssi   = in.readInt();

            int signalStr  = in.readInt();
            int errorRate  = in.readInt();

            // The arguments follow the constructor's parameter order, so the locals must be passed
            // in exactly this sequence.
            return new QualityMetrics(latency, jitter, packetLoss, wifiRssi, signalStr, errorRate);
        }

        public QualityMetrics[] newArray(int size)
        {
            return new QualityMetrics[size];
        }
    };

    /**
     * Stores the values as given, with no range checks.
     */
    public QualityMetrics(int latency, int jitter, int packetLoss, int wifiRssi, int mobileSignalStrength, int mobileErrorRate)
    {
        this.latency = latency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;

        this.wifiRssi = wifiRssi;
        this.mobileSignalStrength = mobileSignalStrength;
        this.mobileErrorRate = mobileErrorRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
