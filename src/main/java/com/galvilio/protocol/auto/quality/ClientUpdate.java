/*
 * Specialises UpdateMessage for the client direction by pinning its type field to
 * Type.ClientUpdate, adding no fields of its own. setupDefines writes that type. validate and
 * deserializeFromBase reject any other type. generate builds a fresh ClientUpdate from a base
 * message already decoded as UpdateMessage.
 */
package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class ClientUpdate extends UpdateMessage {
    public ClientUpdate() {
    }

    public static final Type DEF_TYPE = Type.ClientUpdate;

    @Override
    public void validate() throws CodecException {
        // Base checks run first, then the fixed type, where an unset type also counts as a
        // mismatch.
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Without this call a freshly built instance has no type and validate throws
        // DefinedValueMismatch.
        setType(DEF_TYPE);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // Checks the buffer only; every field id is then left to UpdateMessage.
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + header
                .fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(header, buf);
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        super.serializeAllFields(out);
    }

    @Override
    public boolean deserializeFromBase(final UpdateMessage base) throws CodecException {
        if (base == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Checked before copying, so a base of another type is refused with DefinedValueMismatch
        // instead of being converted.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public ClientUpdate generate(final UpdateMessage base) throws CodecException {
        final ClientUpdate msg = new ClientUpdate();

        msg.deserializeFromBase(base);

        return msg;
    }
}
