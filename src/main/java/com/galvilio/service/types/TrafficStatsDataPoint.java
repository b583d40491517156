/*
 * Parcels as time, entry count, then for each entry the InterfaceType ordinal, bytes sent and
 * bytes received. CREATOR reads the fields back in exactly that order. The type travels as its
 * ordinal, so both sides need the same InterfaceType constant order.
 */
package com.galvilio.service.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Byte counts per interface at one moment.
 */
public class TrafficStatsDataPoint implements Parcelable
{
    /**
     * Each entry carries its own type, so writeToParcel can write it from the map values alone.
     */
    public static class InterfaceData
    {
        public final long bytesSent;
        public final long bytesRcvd;
        public final InterfaceType interfaceType;

        public InterfaceData(long bytesSent, long bytesRcvd, InterfaceType interfaceType)
        {
            this.bytesSent = bytesSent;
            this.bytesRcvd = bytesRcvd;
            this.interfaceType = interfaceType;
        }
    }

    /**
     * On unparcel the key is rebuilt from each value's interfaceType. An entry keyed Mobile whose
     * value says Wifi comes back keyed Wifi.
     */
    public final Map<InterfaceType, InterfaceData> interfaceData;
    /**
     * Time of the data point (milliseconds since the epoch)
     */
    public final long time;

    public TrafficStatsDataPoint(Map<InterfaceType, InterfaceData> interfaceData, long time)
    {
        // The caller's map is kept by reference, so later changes to it show in this data point.
        this.interfaceData = interfaceData;
        this.time = time;
    }

    public static final Parcelable.Creator<TrafficStatsDataPoint> CREATOR = new Parcelable.Creator<TrafficStatsDataPoint>()
    {
        @Override
        public TrafficStatsDataPoint createFromParcel(Parcel in)
        {
            long time = in.readLong();
            int count = in.readInt();
            Map<InterfaceType, InterfaceData> data = new HashMap<>();

            for (int i = 0; i < count; i++)
            {
                // An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
                InterfaceType type = InterfaceType.values()[in.readInt()];
                // Arguments are evaluated left to right, so the first readLong is bytesSent and
                // the second bytesRcvd, matching writeToParcel.
                data.put(type, new InterfaceData(in.readLong(), in.readLong(), type));
            }

            return new TrafficStatsDataPoint(data, time);
        }

        @Override
        public TrafficStatsDataPoint[] newArray(int size)
        {
            return new TrafficStatsDataPoint[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(time);
        dest.writeInt(interfaceData.size());

        // Iteration order does not matter, because each entry is written with its own type.
        for (InterfaceData d : interfaceData.values())
        {
            dest.writeInt(d.interfaceType.ordinal());
            dest.writeLong(d.bytesSent);
            dest.writeLong(d.bytesRcvd);
        }
    }
}
