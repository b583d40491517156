/*
 * Defines a Request of type 80 that has no fields of its own. Each override defers to the base
 * class. The only additions are the type check in validate and deserializeFromBase and the type
 * stamp in setupDefines. generate builds a new instance from a parent Message after that check.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class GetDiagnostics extends Request
{
    public static final Integer DEF_TYPE = 80;

    @Override
    public void clear()
    {
        super.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())){
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buf) throws CodecException
    {
        // Checks that the buffer spans exactly this field's payload before the base class reads
        // it; with no fields of its own, every field id goes to the base.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(header, buf);
    }

    @Override
    public void serializeAllFields(final OutputStream out)throws IOException, CodecException
    {
        super.serializeAllFields(out);
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A parent whose type is absent or is not 80 is refused before any base decoding.
        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public GetDiagnostics generate(Message parentMsg) throws CodecException
    {
        GetDiagnostics msg = new GetDiagnostics();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }
}
