/*
 * Defines a Request of type 73 asking for log output, with a required name pattern in field 10 and
 * an optional LogLevel in field 11. setupDefines stamps the type. validate checks the type and
 * that the pattern is set, leaving the level free. Encoding appends the pattern and then the level
 * after the base class's fields, skipping whichever is unset. Decoding reads field 10 as a string
 * and field 11 as an enum, and passes other ids to the base.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.LogLevel;

import java.io.IOException;
import java.io.OutputStream;

public class LogSubscribe extends Request
{
    public static final Integer DEF_TYPE = 73;
    /**
     * The pattern uses field id 10 and the level uses 11, the reverse of their declaration order
     * here.
     */
    public static final int FIELD_ID_LEVEL = 11;
    public static final int FIELD_ID_NAME_PATTERN = 10;

    private String _valNamePattern = null;
    /**
     * Null means no level was sent or set.
     */
    private LogLevel _valLevel = null;

    /**
     * Logger name pattern.
     *
     * @return True if the field is set
     */
    public boolean hasNamePattern()
    {
        return _valNamePattern != null;
    }

    /**
     * Logger name pattern.
     *
     * @return Field value
     */
    public String getNamePattern()
    {
        return _valNamePattern;
    }

    /**
     * Logger name pattern.
     *
     * @param fieldValue Field value to set
     */
    public void setNamePattern(String fieldValue)
    {
        _valNamePattern = fieldValue;
    }

    /**
     * Logger name pattern.
     */
    public void unsetNamePattern()
    {
        _valNamePattern = null;
    }
    /**
     * Logger level.
     *
     * @return True if the field is set
     */
    public boolean hasLevel()
    {
        return _valLevel != null;
    }

    /**
     * Logger level.
     *
     * @return Field value
     */
    public LogLevel getLevel()
    {
        return _valLevel;
    }

    /**
     * Logger level.
     *
     * @param fieldValue Field value to set
     */
    public void setLevel(LogLevel fieldValue)
    {
        _valLevel = fieldValue;
    }

    /**
     * Logger level.
     */
    public void unsetLevel()
    {
        _valLevel = null;
    }

    @Override
    public void clear()
    {
        super.clear();

        _valNamePattern = null;
        _valLevel = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())){
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Only the pattern is required; a subscribe with a level but no pattern fails here with
        // RequiredFieldNotSet.
        if( !hasNamePattern() ){
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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
        // The buffer must hold exactly this field: offset 0, field size 3 and buffer size 3 pass.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( header.fieldId ) {
            case FIELD_ID_NAME_PATTERN: {
                // A repeated field 10 overwrites the earlier pattern.
                _valNamePattern = Codec.readString(header, buf);
                return true;
            }
            case FIELD_ID_LEVEL: {
                _valLevel = LogLevel.deserializeEnum(header, buf);
                // A null result from deserializeEnum is reported as InvalidData; the field has
                // already been set to null by then.
                if(_valLevel == null){
                    throw new CodecException(ErrorCode.InvalidData);
                }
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

        // The pattern is written before the level, matching their field ids 10 and 11.
        if (hasNamePattern()) {
            Codec.appendField(out, _valNamePattern, FIELD_ID_NAME_PATTERN);
        }
        if (hasLevel()) {
            _valLevel.serializeEnum(out, FIELD_ID_LEVEL);
        }
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type must be 73 before base decoding.
        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public LogSubscribe generate(Message parentMsg) throws CodecException
    {
        // Builds a fresh instance and fills it from the parent via deserializeFromBase, which
        // throws on a null parent or a wrong type.
        LogSubscribe msg = new LogSubscribe();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }
}
