/*
 * Maps each mobile network mode to a fixed integer used on the wire, with a gap between 8 and 20.
 * deserializeEnum reads an integer field and turns it into a constant through createFromRaw.
 * serializeEnum writes a constant's integer back under a field ID chosen by the caller. getDefault
 * gives Unknown, whose wire value is 0.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum NetworkType {
    Unknown(0),
    GPRS(1),
    EDGE(2),
    UMTS(3),
    HSPA(4),
    HSDPA(5),
    HSUPA(6),
    HSPAP(7),
    LTE(8),
    CDMA(20),
    CDMA_1X(21),
    EVDO_0(22),
    EVDO_A(23),
    EVDO_B(24),
    EHRPD(25);

    public static NetworkType getDefault() {
        return Unknown;
    }

    public static NetworkType deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buffer));
    }

    public static NetworkType createFromRaw(Integer value) {
        // value must not be null, as the switch unboxes it. Any number without a case, such as 9
        // to 19, a negative number or one above 25, falls through to null.
        switch (value) {
            case 0:
                return Unknown;

            case 1:
                return GPRS;

            case 2:
                return EDGE;

            case 3:
                return UMTS;

            case 4:
                return HSPA;

            case 5:
                return HSDPA;

            case 6:
                return HSUPA;

            case 7:
                return HSPAP;

            case 8:
                return LTE;

            case 20:
                return CDMA;

            case 21:
                return CDMA_1X;

            case 22:
                return EVDO_0;

            case 23:
                return EVDO_A;

            case 24:
                return EVDO_B;

            case 25:
                return EHRPD;
        }

        // Unknown raw values give no enum value
        return null;
    }

    public final void serializeEnum(OutputStream out, int fieldId) throws IOException, CodecException {
        // Writes the assigned number, not the ordinal: CDMA is written as 20 although it is the
        // tenth constant.
        Codec.appendField(out, this.value, fieldId);
    }

    public final String toString() {
        // Each case returns the constant's own declared name.
        switch (this) {
            case Unknown:
                return "Unknown";

            case GPRS:
                return "GPRS";

            case EDGE:
                return "EDGE";

            case UMTS:
                return "UMTS";

            case HSPA:
                return "HSPA";

            case HSDPA:
                return "HSDPA";

            case HSUPA:
                return "HSUPA";

            case HSPAP:
                return "HSPAP";

            case LTE:
                return "LTE";

            case CDMA:
                return "CDMA";

            case CDMA_1X:
                return "CDMA_1X";

            case EVDO_0:
                return "EVDO_0";

            case EVDO_A:
                return "EVDO_A";

            case EVDO_B:
                return "EVDO_B";

            case EHRPD:
                return "EHRPD";
        }

        // Every constant has a case above, so no constant reaches this line.
        return "Unknown";
    }

    private NetworkType(int value) {
        this.value = value;
    }

    private final Integer value;
}
