/*
 * Maps each service state to an integer from 0 to 7 used on the wire. createFromRaw turns a read
 * integer into a constant or null, and serializeEnum writes a constant's number under the given
 * field ID. getDefault returns Unknown, the constant for 0.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum ServiceStatus {
    Unknown(0),
    ServiceAvailable(1),
    NoService(2),
    LimitedService(3),
    LimitedRegionalService(4),
    EmergencyService(5),
    PowerSaveOrDeepSleep(6),
    PowerOff(7);

    public static ServiceStatus getDefault() {
        return Unknown;
    }

    public static ServiceStatus deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        return createFromRaw(Codec.readInteger(header, buffer));
    }

    public static ServiceStatus createFromRaw(Integer value) {
        // value must not be null, since the switch unboxes it; numbers outside 0 to 7 give null,
        // which callers must handle.
        switch (value) {
            case 0:
                return Unknown;

            case 1:
                return ServiceAvailable;

            case 2:
                return NoService;

            case 3:
                return LimitedService;

            case 4:
                return LimitedRegionalService;

            case 5:
                return EmergencyService;

            case 6:
                return PowerSaveOrDeepSleep;

            case 7:
                return PowerOff;
        }

        // Unknown raw values give no enum value
        return null;
    }

    public final void serializeEnum(OutputStream out, int fieldId) throws IOException, CodecException {
        // The numbers run in declaration order from 0, so each written value equals the ordinal,
        // e.g. PowerOff writes 7.
        Codec.appendField(out, this.value, fieldId);
    }

    public final String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";

            case ServiceAvailable:
                return "ServiceAvailable";

            case NoService:
                return "NoService";

            case LimitedService:
                return "LimitedService";

            case LimitedRegionalService:
                return "LimitedRegionalService";

            case EmergencyService:
                return "EmergencyService";

            case PowerSaveOrDeepSleep:
                return "PowerSaveOrDeepSleep";

            case PowerOff:
                return "PowerOff";
        }

        // Every constant has a case above, so none of them reaches this fallback.
        return "Unknown";
    }

    private ServiceStatus(int value) {
        this.value = value;
    }

    private final Integer value;
}
