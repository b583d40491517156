package com.galvilio.quality;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Quality criteria that we should be meeting.
 * If values returned by QualityChecker for a specific link
 * are different than what is defined in a quality criteria,
 * this link will be 'bad', and we will want to failover to
 * a different link.
 *
 * Each quality parameter has it's own limit. These limits
 * can be compared with each other using some logic. Just because
 * one value is below the limit, it does not mean we should check
 * whether the other one is too. So we use 'matchType' to define
 * whether a single bad value is enough.
 *
 * A negative value means that the criterion is not set. We assume all
 * values are supposed to be non-negative, and we use negative values
 * only if the real values are not available.
 */

public class QualityCriteria implements Parcelable, Serializable
{
    public enum MatchType
    {
        Invalid,

        /** All values must be worse in order to call a link bad. */
        MatchAll,

        /** Some values must be worse in order to call a link bad. */
        MatchAny
    };

    public final MatchType matchType;
    public final int latency;
    public final int jitter;
    public final int packetLoss;
    public final int qns;

    public final float mosWeb;
    public final float mosVoip;
    public final float mosVideo;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the ordinal is written and createFromParcel maps it back by position. Reordering
        // MatchType constants changes what existing parcels mean.
        out.writeInt(matchType.ordinal());
        out.writeInt(latency);
        out.writeInt(jitter);
        out.writeInt(packetLoss);
        out.writeInt(qns);

        out.writeFloat(mosWeb);
        out.writeFloat(mosVoip);
        out.writeFloat(mosVideo);
    }

    public static final Parcelable.Creator<QualityCriteria> CREATOR
            = new Parcelable.Creator<QualityCriteria>() {
        // Fields must be read in exactly the order writeToParcel writes them.
        public QualityCriteria createFromParcel(Parcel in) {

            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException. Invalid is accepted
            // here, because the constructor rejects only null.
            MatchType matchType = MatchType.values()[in.readInt()];
            int latency    = in.readInt();
            int jitter     = in.readInt();
            int packetLoss = in.readInt();
            int qns        = in.readInt();

            float mosWeb   = in.readFloat();
            float mosVoip  = in.readFloat();
            float mosVideo = in.readFloat();

            return new QualityCriteria(matchType, latency,
                    jitter, packetLoss, qns, mosWeb, mosVoip, mosVideo);
        }

        public QualityCriteria[] newArray(int size) {
            return new QualityCriteria[size];
        }
    };

    /**
     * Bad parcel data also reaches these checks, so createFromParcel can throw
     * IllegalArgumentException.
     */
    public QualityCriteria(MatchType matchType,
                           int latency, int jitter, int packetLoss, int qns,
                           float mosWeb, float mosVoip, float mosVideo)
           throws IllegalArgumentException
    {
        if (matchType == null) {
            throw new IllegalArgumentException("Match type cannot be null");
        }

        // Zero counts as set, so packetLoss 0 with all others -1 is accepted. A NaN MOS also
        // counts as set, because NaN < 0 is false.
        if (latency < 0 && jitter < 0 && packetLoss < 0
               && qns < 0 && mosWeb < 0 && mosVoip < 0 && mosVideo < 0)
        {
            throw new IllegalArgumentException("At least one of the quality criteria must be non-negative");
        }

        this.matchType = matchType;
        this.latency = latency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
        this.qns = qns;

        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QualityCriteria)) return false;

        final QualityCriteria that = (QualityCriteria)o;

        if (latency != that.latency) return false;
        if (jitter != that.jitter) return false;
        if (packetLoss != that.packetLoss) return false;
        if (qns != that.qns) return false;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(that.mosWeb, mosWeb) != 0) return false;
        if (Float.compare(that.mosVoip, mosVoip) != 0) return false;
        if (Float.compare(that.mosVideo, mosVideo) != 0) return false;

        return matchType == that.matchType;
    }

    @Override
    public int hashCode() {
        int result = matchType != null ? matchType.hashCode() : 0;
        result = 31 * result + latency;
        result = 31 * result + jitter;
        result = 31 * result + packetLoss;
        result = 31 * result + qns;

        // Both +0.0f and -0.0f hash to 0. This is allowed even though equals tells them apart.
        result = 31 * result + (mosWeb != +0.0f ? Float.floatToIntBits(mosWeb) : 0);
        result = 31 * result + (mosVoip != +0.0f ? Float.floatToIntBits(mosVoip) : 0);
        result = 31 * result + (mosVideo != +0.0f ? Float.floatToIntBits(mosVideo) : 0);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
