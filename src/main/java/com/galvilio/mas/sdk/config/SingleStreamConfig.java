package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvilio.service.types.InterfaceType;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Settings of the single-stream aggregation (multi-path) scheduler.
 */
public class SingleStreamConfig implements Serializable, Parcelable {
    /** Interfaces in order of preference. */
    public List<InterfaceType> interfacePriorities =
            new ArrayList<>(Arrays.asList(InterfaceType.WiFi, InterfaceType.Mobile));

    /** Throughput to reach before the next interface is used; negative leaves it unset. */
    public int targetThroughput = -1;

    /** Whether interfaces that timed out may still carry traffic. */
    public boolean useTimedOutInterfaces = false;

    /** Scheduler for the traffic that does not use single-stream aggregation; null for none. */
    public MasSchedulerType secondaryScheduler = null;

    /**
     * @throws InvalidParameterException if no interface is listed, or one is null or listed twice
     */
    public void validate() throws InvalidParameterException {
        if (interfacePriorities == null || interfacePriorities.isEmpty()) {
            throw new InvalidParameterException("SingleStreamConfig has no interface priorities");
        }
        List<InterfaceType> seen = new ArrayList<>();
        for (InterfaceType type : interfacePriorities) {
            if (type == null || seen.contains(type)) {
                throw new InvalidParameterException("SingleStreamConfig lists a null or repeated interface");
            }
            seen.add(type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SingleStreamConfig)) return false;
        SingleStreamConfig that = (SingleStreamConfig) o;
        return targetThroughput == that.targetThroughput &&
                useTimedOutInterfaces == that.useTimedOutInterfaces &&
                Objects.equals(interfacePriorities, that.interfacePriorities) &&
                secondaryScheduler == that.secondaryScheduler;
    }

    @Override
    public int hashCode() {
        return Objects.hash(interfacePriorities, targetThroughput, useTimedOutInterfaces, secondaryScheduler);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this);
    }

    public static final Parcelable.Creator<SingleStreamConfig> CREATOR = new Parcelable.Creator<SingleStreamConfig>() {
        @Override
        public SingleStreamConfig createFromParcel(Parcel in) {
            return (SingleStreamConfig) in.readSerializable();
        }

        @Override
        public SingleStreamConfig[] newArray(int size) {
            return new SingleStreamConfig[size];
        }
    };
}
