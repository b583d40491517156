/*
 * Wraps one log record, of the log package's LogMessage type, inside an Update of type 70 as
 * nested field 10. The outer class reuses that simple name, so the nested type is written fully
 * qualified throughout. setupDefines stamps the type and passes on to the record. validate
 * requires the record and then validates it. Serialization writes the record's encoding as one
 * field after the base class's fields.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogMessage extends Update
{
    public static final Integer DEF_TYPE = 70;
    public static final int FIELD_ID_LOG_MESSAGE = 10;

    /**
     * Holds a single nested record; null means unset, and clear or unsetLogMessage restore that
     * state.
     */
    private com.galvilio.protocol.auto.log.LogMessage _valLogMessage = null;

    /**
     * Message data
     *
     * @return True if the field is set
     */
    public boolean hasLogMessage()
    {
        return _valLogMessage != null;
    }

    /**
     * Message data
     *
     * @return Field value
     */
    public com.galvilio.protocol.auto.log.LogMessage getLogMessage()
    {
        return _valLogMessage;
    }

    /**
     * Message data
     *
     * @param fieldValue Field value to set
     */
    public void setLogMessage(com.galvilio.protocol.auto.log.LogMessage fieldValue)
    {
        _valLogMessage = fieldValue;
    }

    /**
     * Message data
     */
    public void unsetLogMessage()
    {
        _valLogMessage = null;
    }

    @Override
    public void clear()
    {
        super.clear();

        _valLogMessage = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())){
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The record is required: a message of type 70 without one fails with RequiredFieldNotSet
        // before any nested checks.
        if( !hasLogMessage() ){
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if( hasLogMessage() ){
            _valLogMessage.validate();
        }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        if( _valLogMessage != null ){
            _valLogMessage.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buf) throws CodecException
    {
        // The buffer must span exactly the field: offset 2 with field size 5 needs a buffer size
        // of 7.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( header.fieldId ) {
            case FIELD_ID_LOG_MESSAGE: {
                // A var-len header for the record is refused with ProtocolError.
                if( header.isVarLen() ) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                com.galvilio.protocol.auto.log.LogMessage val = new com.galvilio.protocol.auto.log.LogMessage();
                // The record is decoded with deserializeBase and then replaces any earlier one, so
                // a repeated field 10 keeps the last record read.
                val.deserializeBase(buf);
                _valLogMessage = val;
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

        if( hasLogMessage() ){
            // The record is encoded into a scratch buffer first so that it can be appended as a
            // single field 10.
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            _valLogMessage.serializeData(bOut);
            Codec.appendField(out, bOut, FIELD_ID_LOG_MESSAGE);
        }
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type must be 70 before base decoding.
        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public LogMessage generate(Message parentMsg) throws CodecException
    {
        LogMessage msg = new LogMessage();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }
}
