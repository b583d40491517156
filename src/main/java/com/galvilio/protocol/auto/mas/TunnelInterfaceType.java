package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Kind of tunnel interface the MAS client uses.
 */
public enum TunnelInterfaceType {
    Virtual (0),
    Device (1);

    private final Integer value;

    /**
     * Unknown raw values come back as null; the caller turns that into InvalidData.
     */
    public static TunnelInterfaceType deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        switch (Codec.readInteger(header, buffer)) {
            case 0:
                return TunnelInterfaceType.Virtual;
            case 1:
                return TunnelInterfaceType.Device;
            default:
                return null;
        }
    }

    public final void serializeEnum(OutputStream outputStream, int fieldId) throws IOException, CodecException {
        Codec.appendField(outputStream, value, fieldId);
    }

    private TunnelInterfaceType(int rawValue) {
        value = rawValue;
    }
}
