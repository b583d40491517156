/*
 * Base log record with a type, a name, a time and an integer bit-storage field, each present when
 * non-null. TextMessage and DiagnosticMessage call these methods alongside their own field
 * handling, so the base ids 0x01 to 0x04 are shared with them. deserializeField returns false for
 * ids it does not know, which the subclasses reach after their own cases. Type and bit storage
 * have protected setters, and the subclasses use setType in setupDefines to fix the type.
 * deserializeFromBase copies a decoded base through SerializableBase, and generate wraps that in a
 * new object.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/// LogMessage Serializable message/structure
public class LogMessage extends SerializableBase
{
    // Field IDs
    public final static int FIELD_ID_TYPE = 0x01;
    public final static int FIELD_ID_NAME = 0x02;
    public final static int FIELD_ID_TIME = 0x03;
    public final static int FIELD_ID_BIT_STORAGE = 0x04;

    // Private fields
    private LogType _valType = null;
    private String _valName = null;
    private Long _valTime = null;
    /**
     * Optional and never checked by validate. Publicly it is read-only, set through decoding or
     * through the protected setter.
     */
    private Integer _valBitStorage = null;

    public boolean hasType() {
        return _valType != null;
    }

    public LogType getType() {
        return _valType;
    }

    /**
     * Protected so that subclasses fix the type, as TextMessage and DiagnosticMessage do in
     * setupDefines.
     */
    protected void setType(LogType value) {
        _valType = value;
    }

    protected void unsetType() {
        _valType = null;
    }

    public boolean hasName() {
        return _valName != null;
    }

    public String getName() {
        return _valName;
    }

    public void setName(String value) {
        _valName = value;
    }

    public void unsetName() {
        _valName = null;
    }

    public boolean hasTime() {
        return _valTime != null;
    }

    public Long getTime() {
        return _valTime;
    }

    public void setTime(Long value) {
        _valTime = value;
    }

    public void unsetTime() {
        _valTime = null;
    }

    public boolean hasBitStorage() {
        return _valBitStorage != null;
    }

    public Integer getBitStorage() {
        return _valBitStorage;
    }

    protected void setBitStorage(Integer value) {
        _valBitStorage = value;
    }

    protected void unsetBitStorage() {
        _valBitStorage = null;
    }

    @Override
    public void clear()
    {
        // Resets every base field, including the type, and subclasses call this from their own
        // clear.
        _valType = null;
        _valName = null;
        _valTime = null;
        _valBitStorage = null;
    }

    @Override
    public void validate() throws CodecException {
        // Type, name and time are required, and bit storage is optional. Subclasses run this check
        // first, so these failures are reported before their own.
        if (!hasType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasName()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasTime()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        // The header must describe the rest of the buffer exactly; for example, offset 0 with
        // fieldSize 4 needs a buffer of size 4.
        if ((null == buffer) || (header.fieldSize < 0) || (buffer.getOffset() < 0) || (buffer.getOffset() + header.fieldSize != buffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_TYPE:
                // An unknown type code comes back as null and is turned into InvalidData, so after
                // this case the type is never null.
                _valType = LogType.deserializeEnum(header, buffer);
                if (_valType == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            case FIELD_ID_NAME:
                _valName = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_TIME:
                _valTime = Codec.readLong(header, buffer);
                return true;

            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(header, buffer);
                return true;
        }

        // Didn't find that field.
        return false;
    }

    @Override
    public void serializeAllFields(OutputStream outputStream) throws IOException, CodecException
    {
        // Fields are written in the order type, name, time, bit storage, and absent ones are
        // skipped.
        if (hasType())
        {
            _valType.serializeEnum(outputStream, FIELD_ID_TYPE);
        }

        if (hasName())
        {
            Codec.appendField(outputStream, _valName, FIELD_ID_NAME);
        }

        if (hasTime())
        {
            Codec.appendField(outputStream, _valTime, FIELD_ID_TIME);
        }

        if (hasBitStorage())
        {
            Codec.appendField(outputStream, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }
    }

    /**
     * The base has no fixed values; subclasses set the type in their overrides.
     */
    @Override
    public void setupDefines()
    {
    }

    /// Deserializes base struct
    public boolean deserializeFromBase(LogMessage src) throws CodecException
    {
        // As this is the message*Base* - the type is handled in derived message
        return super.deserializeFromBaseSerializable(src);
    }

    /// Generates structure from another, base structure
    public LogMessage generate(LogMessage src) throws CodecException
    {
        // Builds a plain LogMessage from src without the type check the subclasses' generate
        // performs.
        LogMessage out = new LogMessage();
        out.deserializeFromBase(src);
        return out;
    }
}
