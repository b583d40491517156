package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Transport protocol of a connection method.
 */
public enum TransportProtocol {
    UDP (0);

    private final Integer value;

    /**
     * Unknown raw values come back as null; the caller turns that into InvalidData.
     */
    public static TransportProtocol deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        switch (Codec.readInteger(header, buffer)) {
            case 0:
                return TransportProtocol.UDP;
            default:
                return null;
        }
    }

    public final void serializeEnum(OutputStream outputStream, int fieldId) throws IOException, CodecException {
        Codec.appendField(outputStream, value, fieldId);
    }

    private TransportProtocol(int rawValue) {
        value = rawValue;
    }
}
