/*
 * Maps interface status constants to the integers used on the wire and back. Decoding reads an
 * integer field and turns it into a constant, yielding null for unknown values; encoding writes
 * the constant's integer under a field id the caller chooses.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface status.
 */
public enum IfaceStatus {

    /**
     * Invalid is -1 and is also the default; these numbers are the wire values, so changing one
     * changes the encoding.
     */
    Invalid(-1),
    Disconnected(0),
    Waiting(1),
    Connecting(2),
    Connected(3);

    private final Integer value;

    public static IfaceStatus getDefault() {
        return Invalid;
    }

    private IfaceStatus(int val) {
        value = val;
    }

    public static IfaceStatus deserializeEnum(Codec.FieldHeader fieldHeader, ReadBuffer buf) throws CodecException {
        return createFromRaw(Codec.readInteger(fieldHeader, buf));
    }

    public static IfaceStatus createFromRaw(Integer val) {
        // Values -1 to 3 map to constants; anything else returns null, which IfaceState turns into
        // InvalidData.
        switch (val) {
            case -1:
                return Invalid;
            case 0:
                return Disconnected;
            case 1:
                return Waiting;
            case 2:
                return Connecting;
            case 3:
                return Connected;
            default:
                return null;
        }
    }

    public final void serializeEnum(OutputStream out, int fieldId) throws IOException, CodecException {
        Codec.appendField(out, value, fieldId);
    }

    @Override
    public final String toString() {
        // Returns the constant's name; the default branch is not reached by any existing constant.
        switch (this) {
            case Invalid:
                return "Invalid";
            case Disconnected:
                return "Disconnected";
            case Waiting:
                return "Waiting";
            case Connecting:
                return "Connecting";
            case Connected:
                return "Connected";
            default: // Should not happen
                return "Unknown";
        }
    }

};
