package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.util.Arrays;

/**
 * A message base type. deserializeBase keeps the message's raw fields, so that a subclass can
 * later be filled from them through deserializeFromBaseSerializable.
 */
public abstract class SerializableBase extends Serializable {

    private byte[] rawFields = null;

    public boolean deserializeBase(ReadBuffer buf) throws CodecException {
        if (buf == null || buf.offset < 0 || buf.offset > buf.size) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        rawFields = Arrays.copyOfRange(buf.data, buf.offset, buf.size);
        return deserializeData(buf);
    }

    /**
     * Replays all fields kept by base.deserializeBase through this object's deserializeField.
     */
    protected boolean deserializeFromBaseSerializable(SerializableBase base) throws CodecException {
        if (base == null || base.rawFields == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        rawFields = base.rawFields;
        return deserializeData(new ReadBuffer(rawFields));
    }
}
