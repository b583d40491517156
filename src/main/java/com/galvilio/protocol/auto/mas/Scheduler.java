/*
 * Maps traffic scheduler kinds to the integer codes used on the wire and back. deserializeEnum
 * reads an integer field through Codec and hands it to createFromRaw, while serializeEnum writes
 * the constant's stored code rather than its ordinal. The codes are 0 to 8 and 15 to 20, and no
 * constant has a code from 9 to 14.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Traffic schedulers for data units.
 */
public enum Scheduler {
    /** Invalid Scheduler */
    InvalidScheduler(0),
    /** Drop Scheduler */
    Drop(1),
    /** SimpleHash Scheduler */
    SimpleHash(2),
    /** Seamless Scheduler */
    Seamless(3),
    /** Hash Scheduler */
    Hash(4),
    /** Replication Scheduler */
    Replication(5),
    /** RoundRobin Scheduler */
    RoundRobin(6),
    /** Threshold Seamless Scheduler */
    ThresholdSeamless(7),
    /** Multipath network Scheduler */
    MultiPath(8),
    /** Priority 0 Scheduler */
    Priority0(15),
    /** Priority 1 Scheduler */
    Priority1(16),
    /** Priority 2 Scheduler */
    Priority2(17),
    /** Priority 3 Scheduler */
    Priority3(18),
    /** Priority 4 Scheduler */
    Priority4(19),
    /** Priority 5 Scheduler */
    Priority5(20)
    ;

    /**
     * Gives InvalidScheduler, code 0, which is also what createFromRaw returns for 0.
     */
    public static Scheduler getDefault() {
        return InvalidScheduler;
    }

    /**
     * A code with no matching constant comes back as null rather than as an exception, so callers
     * must check the result.
     */
    public static Scheduler deserializeEnum(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buf));
    }

    /**
     * Looks up the stored code, not the ordinal: 17 gives Priority2 although its ordinal is 11,
     * and 9 to 14 or any other unlisted value give null. A null argument throws
     * NullPointerException when the switch unboxes it.
     */
    public static Scheduler createFromRaw(Integer val) {
        switch(val) {
        case 0:
            return InvalidScheduler;
        case 1:
            return Drop;
        case 2:
            return SimpleHash;
        case 3:
            return Seamless;
        case 4:
            return Hash;
        case 5:
            return Replication;
        case 6:
            return RoundRobin;
        case 7:
            return ThresholdSeamless;
        case 8:
            return MultiPath;
        case 15:
            return Priority0;
        case 16:
            return Priority1;
        case 17:
            return Priority2;
        case 18:
            return Priority3;
        case 19:
            return Priority4;
        case 20:
            return Priority5;
        default:
            return null;
        }
    }

    /**
     * Writes the code under the caller's field id, so Priority0 goes out as 15, and createFromRaw
     * turns 15 back into Priority0.
     */
    public final void serializeEnum(OutputStream stream, int fieldId) throws IOException, CodecException {
        Codec.appendField(stream, this.value, fieldId);
    }

    @Override
    public final String toString() {
        switch (this) {
            case InvalidScheduler:
                return "InvalidScheduler";
            case Drop:
                return "Drop";
            case SimpleHash:
                return "SimpleHash";
            case Seamless:
                return "Seamless";
            case Hash:
                return "Hash";
            case Replication:
                return "Replication";
            case RoundRobin:
                return "RoundRobin";
            case ThresholdSeamless:
                return "ThresholdSeamless";
            case MultiPath:
                return "MultiPath";
            case Priority0:
                return "Priority0";
            case Priority1:
                return "Priority1";
            case Priority2:
                return "Priority2";
            case Priority3:
                return "Priority3";
            case Priority4:
                return "Priority4";
            case Priority5:
                return "Priority5";
            default:
                return "Unknown";
        }
    }

    /**
     * Each constant passes its wire code here, and in this enum only serializeEnum reads it.
     */
    private Scheduler(int val) {
        this.value = val;
    }

    /**
     * Constant values for enum
     */
    private final Integer value;
}
