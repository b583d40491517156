/*
 * Converts interface types to and from the integer codes 0 to 5 used by the field codec.
 * serializeEnum writes each constant's stored code under a given field id. deserializeEnum reads
 * an integer and passes it to createFromRaw.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface types.
 */
public enum InterfaceType {
    // Unknown interface
    Unknown(0),
    // Ethernet interface
    Ethernet(1),
    // WiFi interface
    WiFi(2),
    // Mobile interface
    Mobile(3),
    // Mobile LTE interface
    MobileLTE(4),
    // DSRC - Dedicated Short Range Communication
    DSRC(5)
    ;

    public static InterfaceType getDefault() {
        return Unknown;
    }

    /**
     * A code outside 0 to 5 comes back as null rather than as an exception.
     */
    public static InterfaceType deserializeEnum(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buf));
    }

    /**
     * Codes here match declaration order, so 4 gives MobileLTE. A null argument fails with
     * NullPointerException during unboxing.
     */
    public static InterfaceType createFromRaw(Integer val) {
        switch(val) {
        case 0:
            return Unknown;
        case 1:
            return Ethernet;
        case 2:
            return WiFi;
        case 3:
            return Mobile;
        case 4:
            return MobileLTE;
        case 5:
            return DSRC;
        default:
            return null;
        }
    }

    public final void serializeEnum(OutputStream stream, int fieldId) throws IOException, CodecException {
        Codec.appendField(stream, this.value, fieldId);
    }

    /**
     * The Unknown constant and the default branch both return "Unknown".
     */
    @Override
    public final String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";
            case Ethernet:
                return "Ethernet";
            case WiFi:
                return "WiFi";
            case Mobile:
                return "Mobile";
            case MobileLTE:
                return "MobileLTE";
            case DSRC:
                return "DSRC";
            default:
                return "Unknown";
        }
    }

    private InterfaceType(int val) {
        this.value = val;
    }

    /**
     * Constant values for enum
     */
    private final Integer value;
}
