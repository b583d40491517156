/*
 * Maps each wire integer 0 to 4 to a Wi-Fi cipher constant and back. deserializeEnum reads an
 * integer field through Codec and passes it to createFromRaw. serializeEnum writes the constant's
 * stored raw value under the caller's field id, so the numbers in the constructor calls are the
 * wire format.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum Cipher {
    Unknown (0),
    WEP40 (1),
    WEP104 (2),
    CCMP (3),
    TKIP (4)
    ;

    /**
     * Unknown, raw 0, is the fallback constant returned here.
     */
    public static Cipher getDefault() {
        return Unknown;
    }

    public static Cipher deserializeEnum(final Codec.FieldHeader header, ReadBuffer buf)
            throws CodecException {
        final Integer raw = Codec.readInteger(header, buf);
        return createFromRaw(raw);
    }

    /**
     * Returns null, not Unknown, for any number outside 0 to 4, and NetworkData.deserializeField
     * turns that null into an InvalidData error; for example raw 3 yields CCMP and raw 9 yields
     * null.
     */
    public static Cipher createFromRaw(final Integer raw) {
        switch (raw) {
            case 0:
                return Unknown;

            case 1:
                return WEP40;

            case 2:
                return WEP104;

            case 3:
                return CCMP;

            case 4:
                return TKIP;

            default:
                break;
        }

        return null;
    }

    /**
     * Writes the raw number, not the name, so WEP104 goes out as 2.
     */
    public final void serializeEnum(final OutputStream out, final int fieldId)
            throws IOException, CodecException {
        Codec.appendField(out, value, fieldId);
    }

    @Override
    public final String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";

            case WEP40:
                return "WEP40";

            case WEP104:
                return "WEP104";

            case CCMP:
                return "CCMP";

            case TKIP:
                return "TKIP";

            default:
                break;
        }
        return "Unknown";
    }

    /**
     * Each constant fixes its raw number here, and changing one changes both what serializeEnum
     * writes and what createFromRaw accepts.
     */
    private Cipher(final int raw) {
        value = raw;
    }

    // Note: The variable is 'final' and cannot be changed:
    private final Integer value;
}
