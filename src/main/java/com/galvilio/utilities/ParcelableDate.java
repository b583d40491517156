/*
 * A Date that can travel through an Android Parcel, carried as its epoch milliseconds in a single
 * long. writeToParcel and CREATOR must stay symmetric: one writeLong on the way out and one
 * readLong on the way in.
 */
package com.galvilio.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParcelableDate extends Date implements Parcelable
{
    public ParcelableDate()
    {
        super();
    }

    public ParcelableDate(long date)
    {
        super(date);
    }

    public ParcelableDate(Date date)
    {
        // Copies only the millisecond instant of the given Date.
        this(date.getTime());
    }

    /**
     * The deprecated constructors pass through to Date, which reads year as an offset from 1900
     * and month from 0, in the default time zone.
     */
    @Deprecated
    public ParcelableDate(int year, int month, int date)
    {
        super(year, month, date);
    }

    @Deprecated
    public ParcelableDate(int year, int month, int date, int hrs, int min)
    {
        super(year, month, date, hrs, min);
    }

    @Deprecated
    public ParcelableDate(int year, int month, int date, int hrs, int min, int sec)
    {
        super(year, month, date, hrs, min, sec);
    }

    @Deprecated
    public ParcelableDate(String date)
    {
        super(date);
    }

    public static final Parcelable.Creator<ParcelableDate> CREATOR = new Parcelable.Creator<ParcelableDate>()
    {
        public final ParcelableDate createFromParcel(Parcel in)
        {
            return new ParcelableDate(in.readLong());
        }

        public final ParcelableDate[] newArray(int size)
        {
            return new ParcelableDate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.getTime());
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
