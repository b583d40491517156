package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of every encoded structure: a set of TLV fields (see Codec).
 */
public abstract class Serializable {

    public abstract void clear();

    public abstract void validate() throws CodecException;

    public abstract void setupDefines();

    public abstract boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException;

    public abstract void serializeAllFields(OutputStream out) throws IOException, CodecException;

    /**
     * Writes the fields as they are; the send path calls setupDefines() and validate() first.
     */
    public void serializeData(OutputStream out) throws IOException, CodecException {
        serializeAllFields(out);
    }

    /**
     * Reads every field from the buffer's offset to its end and hands each to deserializeField,
     * with a view that ends where the field ends.
     *
     * @return false if a field was not taken by deserializeField; the other fields are still read
     */
    public boolean deserializeData(ReadBuffer buf) throws CodecException {
        if (buf == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean allTaken = true;
        while (buf.offset < buf.size) {
            Codec.FieldHeader header = Codec.readHeader(buf);
            allTaken &= deserializeField(header, new ReadBuffer(buf.data, buf.offset, buf.offset + header.fieldSize));
            buf.offset += header.fieldSize;
        }
        return allTaken;
    }
}
