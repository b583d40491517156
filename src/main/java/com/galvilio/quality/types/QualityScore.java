package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Quality scores: QNS and MOS values (web, VoIP, video).
 */
public class QualityScore implements Parcelable
{
    public final int qns;

    public final double mosWeb;
    public final double mosVoip;
    public final double mosVideo;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as one int followed by three doubles. createFromParcel must read the same types
        // in the same order, since a Parcel carries no field names.
        out.writeInt(qns);

        out.writeDouble(mosWeb);
        out.writeDouble(mosVoip);
        out.writeDouble(mosVideo);
    }

    public static final Parcelable.Creator<QualityScore> CREATOR
            = new Parcelable.Creator<QualityScore>() {
        public QualityScore createFromParcel(Parcel in) {

            int qns        = in.readInt();

            double mosWeb   = in.readDouble();
            double mosVoip  = in.readDouble();
            double mosVideo = in.readDouble();

            return new QualityScore(qns, mosWeb, mosVoip, mosVideo);
        }

        public QualityScore[] newArray(int size) {
            return new QualityScore[size];
        }
    };

    /**
     * Values are stored unchecked, so negative or out-of-range scores pass through unchanged.
     */
    public QualityScore(int qns, double mosWeb, double mosVoip, double mosVideo)
    {
        this.qns = qns;

        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }
}
