package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * State of the connector of a MAS interface.
 */
public enum ConnectorState {
    Inactive (0);

    private final Integer value;

    /**
     * Unknown raw values come back as null; the caller turns that into InvalidData.
     */
    public static ConnectorState deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        switch (Codec.readInteger(header, buffer)) {
            case 0:
                return ConnectorState.Inactive;
            default:
                return null;
        }
    }

    public final void serializeEnum(OutputStream outputStream, int fieldId) throws IOException, CodecException {
        Codec.appendField(outputStream, value, fieldId);
    }

    private ConnectorState(int rawValue) {
        value = rawValue;
    }
}
