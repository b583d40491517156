/*
 * Request of type 271 with no payload of its own; every override delegates to Request and adds
 * only the type. setupDefines stamps 271, and validate and deserializeFromBase reject any other
 * type. deserializeField hands every field id to the superclass after the buffer-bounds check.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

public class ClearMasFlowRules extends Request
{
    public static final Integer DEF_TYPE = 271;

    @Override
    public void clear()
    {
        super.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !(DEF_TYPE.equals(getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setType(DEF_TYPE);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        // The payload must end exactly at the buffer's end: offset 0 with fieldSize 8 needs size
        // 8; after that every id falls through to Request, since this class defines no fields.
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        default:
            return super.deserializeField(hdr,data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException
    {
        // Writes only the inherited fields, as this class adds none.
        super.serializeAllFields(out);
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // A base whose type is missing or not 271 fails with DefinedValueMismatch before Request's
        // copy runs.
        if (!base.hasType() || !(DEF_TYPE.equals(base.getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public ClearMasFlowRules generate(Message base) throws CodecException
    {
        // Returns a new instance filled from base; a rejection reaches the caller only as a
        // CodecException.
        ClearMasFlowRules m = new ClearMasFlowRules();
        m.deserializeFromBase(base);
        return m;
    }

}
