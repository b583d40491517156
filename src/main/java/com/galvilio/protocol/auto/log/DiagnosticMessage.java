/*
 * A LogMessage whose type is fixed to LogType.DiagnosticMessage and which carries one nested
 * Diagnostic as field 0x0A. Each override first calls the LogMessage version and then handles the
 * Diagnostic, so base fields are written before the nested one. deserializeField is the exception:
 * it passes ids it does not handle on to LogMessage. setupDefines sets the type and must run
 * before validate, which rejects any other type. deserializeFromBase and generate check a decoded
 * LogMessage's type before converting it into this subtype.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/// DiagnosticMessage Serializable message/structure
public class DiagnosticMessage extends LogMessage
{
    // Field IDs
    public final static int FIELD_ID_DIAGNOSTIC = 0x0A;

    // Defined values:
    public final static LogType DEF_TYPE = LogType.DiagnosticMessage;

    // Private fields
    private Diagnostic _valDiagnostic = null;

    public boolean hasDiagnostic() {
        return _valDiagnostic != null;
    }

    public Diagnostic getDiagnostic() {
        return _valDiagnostic;
    }

    public void setDiagnostic(Diagnostic value) {
        _valDiagnostic = value;
    }

    public void unsetDiagnostic() {
        _valDiagnostic = null;
    }

    @Override
    public void clear()
    {
        // super.clear also drops the type, so setupDefines must run again before validate will
        // pass.
        super.clear();
        _valDiagnostic = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Missing type and wrong type both throw DefinedValueMismatch, so a base carrying
        // TextMessage fails here.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasDiagnostic())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Validation recurses into the nested Diagnostic, so a missing key or timestamp inside it
        // fails the whole message.
        if (hasDiagnostic())
        {
            _valDiagnostic.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);

        // Setup is passed on to the nested structure only when one is attached.
        if (_valDiagnostic != null)
        {
            _valDiagnostic.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        if ((null == buffer) || (header.fieldSize < 0) || (buffer.getOffset() < 0) || (buffer.getOffset() + header.fieldSize != buffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Ids not matched here fall through to LogMessage, so 0x0A must not collide with the base
        // ids 0x01 to 0x04.
        switch (header.fieldId)
        {
            case FIELD_ID_DIAGNOSTIC:
                // The nested structure is rejected with ProtocolError when the header reports
                // variable length.
                if (header.isVarLen())
                {
                    // This should not happen since it's structure field
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                // The buffer has been checked to hold exactly this field, so deserializeData
                // decodes the whole Diagnostic from it. The new object is stored even when
                // deserializeData returns false, and that boolean is handed back to the caller.
                Diagnostic tmpDiagnostic = new Diagnostic();
                boolean result = tmpDiagnostic.deserializeData(buffer);
                _valDiagnostic = tmpDiagnostic;
                return result;
        }

        // Didn't find that field.
        return super.deserializeField(header, buffer);
    }

    @Override
    public void serializeAllFields(OutputStream outputStream) throws IOException, CodecException
    {
        // Base fields go out first, then the Diagnostic.
        super.serializeAllFields(outputStream);

        if (hasDiagnostic())
        {
            // The Diagnostic is encoded into a temporary buffer so that appendField receives its
            // complete bytes as one field body.
            ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
            _valDiagnostic.serializeData(tmpStream);
            Codec.appendField(outputStream, tmpStream, FIELD_ID_DIAGNOSTIC);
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

        // The type is checked before anything is copied, so a base decoded from a TextMessage
        // cannot become a DiagnosticMessage.
        if (!src.hasType() || !DEF_TYPE.equals(src.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(src);
    }

    /// Generates structure from another, base structure
    @Override
    public DiagnosticMessage generate(LogMessage src) throws CodecException
    {
        // A fresh instance is returned. The boolean from deserializeFromBase is not used, so only
        // an exception signals failure.
        DiagnosticMessage out = new DiagnosticMessage();
        out.deserializeFromBase(src);
        return out;
    }
}
