/*
 * Defines a Request of type 71 with one optional string field, the name pattern, carried as field
 * 10. setupDefines stamps the type and validate insists on it, while the pattern may be left null.
 * On the wire the pattern follows the base class's fields and is written only when it is set. On
 * read, field 10 is decoded as a string and any other id goes to the base class.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class GetLogList extends Request
{
    public static final Integer DEF_TYPE = 71;
    public static final int FIELD_ID_NAME_PATTERN = 10;

    /**
     * Null means unset; an empty string counts as set and is still written.
     */
    private String _valNamePattern = null;

    /**
     * Logger Name pattern
     *
     * @return True if the field is set
     */
    public boolean hasNamePattern()
    {
        return _valNamePattern != null;
    }

    /**
     * Logger Name pattern
     *
     * @return Field value
     */
    public String getNamePattern()
    {
        return _valNamePattern;
    }

    /**
     * Logger Name pattern
     *
     * @param fieldValue Field value to set
     */
    public void setNamePattern(String fieldValue)
    {
        _valNamePattern = fieldValue;
    }

    /**
     * Logger Name pattern
     */
    public void unsetNamePattern()
    {
        _valNamePattern = null;
    }

    @Override
    public void clear()
    {
        super.clear();

        _valNamePattern = null;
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
        // The same span rule as the other messages applies here: buffer offset plus field size
        // must equal the buffer size, or InvalidParameter is thrown.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( header.fieldId ) {
            case FIELD_ID_NAME_PATTERN: {
                // A repeated field 10 overwrites the earlier value, so the last one read wins.
                _valNamePattern = Codec.readString(header, buf);
                return true;
            }
            default:
                return super.deserializeField(header, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream out)throws IOException, CodecException
    {
        super.serializeAllFields(out);

        // The null check keeps an unset pattern off the wire entirely.
        if (hasNamePattern()) {
            Codec.appendField(out, _valNamePattern, FIELD_ID_NAME_PATTERN);
        }
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type must be 71 before the base class decodes the rest.
        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public GetLogList generate(Message parentMsg) throws CodecException
    {
        GetLogList msg = new GetLogList();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }
}
