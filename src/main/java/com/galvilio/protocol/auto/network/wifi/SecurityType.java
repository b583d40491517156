/*
 * Maps each wire integer 0 to 4 to a Wi-Fi security type and back. deserializeEnum reads an
 * integer through Codec and resolves it with createFromRaw. serializeEnum writes the constant's
 * raw value under a caller-chosen field id. The same constants serve both NetworkData and
 * NetworkId.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum SecurityType {
    Unknown (0),
    Open (1),
    WEP (2),
    WPA_PSK (3),
    WPA2_PSK (4)
    ;

    /**
     * Unknown, raw 0, is the constant handed out as the default.
     */
    public static SecurityType getDefault() {
        return Unknown;
    }

    public static SecurityType deserializeEnum(final Codec.FieldHeader header, ReadBuffer buf)
            throws CodecException {
        final Integer raw = Codec.readInteger(header, buf);
        return createFromRaw(raw);
    }

    /**
     * Numbers outside 0 to 4 give null rather than Unknown, which both network messages turn into
     * InvalidData; raw 4 gives WPA2_PSK, raw 7 gives null.
     */
    public static SecurityType createFromRaw(final Integer raw) {
        switch (raw) {
            case 0:
                return Unknown;

            case 1:
                return Open;

            case 2:
                return WEP;

            case 3:
                return WPA_PSK;

            case 4:
                return WPA2_PSK;

            default:
                break;
        }

        return null;
    }

    /**
     * The raw integer is written, so WPA_PSK is encoded as 3, not as its name.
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

            case Open:
                return "Open";

            case WEP:
                return "WEP";

            case WPA_PSK:
                return "WPA_PSK";

            case WPA2_PSK:
                return "WPA2_PSK";

            default:
                break;
        }
        return "Unknown";
    }

    /**
     * These raw numbers define both what is written and what createFromRaw accepts back, so the
     * two must stay in step.
     */
    private SecurityType(final int raw) {
        value = raw;
    }

    // Note: The variable is 'final' and cannot be changed:
    private final Integer value;
}
