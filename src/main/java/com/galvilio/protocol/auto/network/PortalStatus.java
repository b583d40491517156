/*
 * Converts portal check states to and from the integer codes -1 to 5 used by the field codec.
 * serializeEnum writes the stored code, and deserializeEnum decodes through createFromRaw.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Portal Status
 */
public enum PortalStatus {
    // There was a problem checking for portal status.
    Invalid(-1),
    // Portal status not yet checked
    NotChecked(0),
    // Portal Detected
    Blocked(1),
    // Failed to detect portal
    Failed(2),
    // Checking status is in progress
    Checking(3),
    // Status is cleared
    Cleared(4),
    // There is no portal
    None(5)
    ;

    /**
     * The default is Invalid, code -1, not NotChecked. A default value and a decoded 0 are
     * therefore different constants.
     */
    public static PortalStatus getDefault() {
        return Invalid;
    }

    public static PortalStatus deserializeEnum(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buf));
    }

    /**
     * Codes are shifted from ordinals by one: Invalid has ordinal 0 but code -1. So 0 gives
     * NotChecked, 5 gives None, and any other value, such as 6 or -2, gives null.
     */
    public static PortalStatus createFromRaw(Integer val) {
        switch(val) {
        case -1:
            return Invalid;
        case 0:
            return NotChecked;
        case 1:
            return Blocked;
        case 2:
            return Failed;
        case 3:
            return Checking;
        case 4:
            return Cleared;
        case 5:
            return None;
        default:
            return null;
        }
    }

    public final void serializeEnum(OutputStream stream, int fieldId) throws IOException, CodecException {
        Codec.appendField(stream, this.value, fieldId);
    }

    /**
     * Returns each constant's own name, so no constant yields "Unknown".
     */
    @Override
    public final String toString() {
        switch (this) {
            case Invalid:
                return "Invalid";
            case NotChecked:
                return "NotChecked";
            case Blocked:
                return "Blocked";
            case Failed:
                return "Failed";
            case Checking:
                return "Checking";
            case Cleared:
                return "Cleared";
            case None:
                return "None";
            default:
                return "Unknown";
        }
    }

    private PortalStatus(int val) {
        this.value = val;
    }

    /**
     * Constant values for enum
     */
    private final Integer value;
}
