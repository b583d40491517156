/*
 * Converts interface states to and from the integer codes 0 to 4 used by the field codec.
 * serializeEnum writes the stored code, and createFromRaw maps a code back, returning null for any
 * value outside 0 to 4.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum InterfaceStatus {
    // State of interface is not known
    Unknown(0),
    // Admin enabled
    Enabled(1),
    // Admin disabled
    Disabled(2),
    // Link completely established
    Connected(3),
    // Link is connected and usable
    Usable(4)
    ;

    /**
     * The default is Unknown, whose code is 0.
     */
    public static InterfaceStatus getDefault() {
        return Unknown;
    }

    public static InterfaceStatus deserializeEnum(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buf));
    }

    /**
     * For example, 3 gives Connected and 7 gives null. A null argument throws NullPointerException
     * when the switch unboxes it.
     */
    public static InterfaceStatus createFromRaw(Integer val) {
        switch(val) {
        case 0:
            return Unknown;
        case 1:
            return Enabled;
        case 2:
            return Disabled;
        case 3:
            return Connected;
        case 4:
            return Usable;
        default:
            return null;
        }
    }

    public final void serializeEnum(OutputStream stream, int fieldId) throws IOException, CodecException {
        Codec.appendField(stream, this.value, fieldId);
    }

    /**
     * The Unknown constant and the default branch both produce "Unknown".
     */
    @Override
    public final String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";
            case Enabled:
                return "Enabled";
            case Disabled:
                return "Disabled";
            case Connected:
                return "Connected";
            case Usable:
                return "Usable";
            default:
                return "Unknown";
        }
    }

    private InterfaceStatus(int val) {
        this.value = val;
    }

    /**
     * Constant values for enum
     */
    private final Integer value;
}
