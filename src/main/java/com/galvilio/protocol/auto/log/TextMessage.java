/*
 * A LogMessage with its type fixed to LogType.TextMessage that adds a level, a function name, an
 * optional error code and content. clear, validate, setupDefines and serializeAllFields call
 * LogMessage first, so base fields come first on the wire and base checks fail first.
 * deserializeField handles its own ids and passes the rest to LogMessage. setupDefines must run
 * before validate so that the type is set. deserializeFromBase and generate check a decoded base's
 * type before converting it.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/// TextMessage Serializable message/structure
public class TextMessage extends LogMessage
{
    // Field IDs
    public final static int FIELD_ID_LEVEL = 0x0A;
    /**
     * These ids must differ from the base ids 0x01 to 0x04, because deserializeField hands
     * unmatched ids to LogMessage.
     */
    public final static int FIELD_ID_FUNC_NAME = 0x0B;
    public final static int FIELD_ID_ERROR_CODE = 0x0C;
    public final static int FIELD_ID_CONTENT = 0x14;

    // Defined values:
    public final static LogType DEF_TYPE = LogType.TextMessage;

    // Private fields
    private LogLevel _valLevel = null;
    private String _valFuncName = null;
    /**
     * Optional: validate checks the level, function name and content, but not this field.
     */
    private ErrorCode _valErrorCode = null;
    private String _valContent = null;

    public boolean hasLevel() {
        return _valLevel != null;
    }

    public LogLevel getLevel() {
        return _valLevel;
    }

    public void setLevel(LogLevel value) {
        _valLevel = value;
    }

    public void unsetLevel() {
        _valLevel = null;
    }

    public boolean hasFuncName() {
        return _valFuncName != null;
    }

    public String getFuncName() {
        return _valFuncName;
    }

    public void setFuncName(String value) {
        _valFuncName = value;
    }

    public void unsetFuncName() {
        _valFuncName = null;
    }

    public boolean hasErrorCode() {
        return _valErrorCode != null;
    }

    public ErrorCode getErrorCode() {
        return _valErrorCode;
    }

    public void setErrorCode(ErrorCode value) {
        _valErrorCode = value;
    }

    public void unsetErrorCode() {
        _valErrorCode = null;
    }

    public boolean hasContent() {
        return _valContent != null;
    }

    public String getContent() {
        return _valContent;
    }

    public void setContent(String value) {
        _valContent = value;
    }

    public void unsetContent() {
        _valContent = null;
    }

    @Override
    public void clear()
    {
        // The base fields, including the type, are cleared too, so setupDefines is needed again
        // before validate.
        super.clear();
        _valLevel = null;
        _valFuncName = null;
        _valErrorCode = null;
        _valContent = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Missing type and wrong type both throw DefinedValueMismatch, so a message typed
        // DiagnosticMessage fails here.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The level, function name and content are checked in that order, and each failure throws
        // RequiredFieldNotSet.
        if (!hasLevel())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasFuncName())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasContent())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        // Without this call a new TextMessage has no type and fails validate with
        // DefinedValueMismatch.
        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        // The header size must end exactly at the buffer's end; for example, offset 2 with
        // fieldSize 8 requires getSize() to be 10.
        if ((null == buffer) || (header.fieldSize < 0) || (buffer.getOffset() < 0) || (buffer.getOffset() + header.fieldSize != buffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_LEVEL:
                // An unknown level code decodes to null and is turned into InvalidData.
                _valLevel = LogLevel.deserializeEnum(header, buffer);
                if (_valLevel == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            case FIELD_ID_FUNC_NAME:
                _valFuncName = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_ERROR_CODE:
                // As with the level, an unrecognized error code becomes InvalidData instead of a
                // null field.
                _valErrorCode = ErrorCode.deserializeEnum(header, buffer);
                if (_valErrorCode == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            case FIELD_ID_CONTENT:
                _valContent = Codec.readString(header, buffer);
                return true;
        }

        // Didn't find that field.
        return super.deserializeField(header, buffer);
    }

    @Override
    public void serializeAllFields(OutputStream outputStream) throws IOException, CodecException
    {
        // Base fields are written before level, function name, error code and content.
        super.serializeAllFields(outputStream);

        if (hasLevel())
        {
            _valLevel.serializeEnum(outputStream, FIELD_ID_LEVEL);
        }

        if (hasFuncName())
        {
            Codec.appendField(outputStream, _valFuncName, FIELD_ID_FUNC_NAME);
        }

        if (hasErrorCode())
        {
            // The error code writes itself through its own serializeEnum, like the level.
            _valErrorCode.serializeEnum(outputStream, FIELD_ID_ERROR_CODE);
        }

        if (hasContent())
        {
            Codec.appendField(outputStream, _valContent, FIELD_ID_CONTENT);
        }
    }

    /// Deserializes base struct
    @Override
    public boolean deserializeFromBase(LogMessage src) throws CodecException
    {
        // A null source is rejected before its type is read.
        if (null == src)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before any copying, so a base decoded from a DiagnosticMessage is
        // rejected.
        if (!src.hasType() || !DEF_TYPE.equals(src.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The copying itself is left to LogMessage.deserializeFromBase, whose result is returned.
        return super.deserializeFromBase(src);
    }

    /// Generates structure from another, base structure
    @Override
    public TextMessage generate(LogMessage src) throws CodecException
    {
        // The boolean from deserializeFromBase is not used, so only an exception reports failure.
        TextMessage out = new TextMessage();
        out.deserializeFromBase(src);
        return out;
    }
}
