/*
 * Extends the network identity with a required operator name under field ID 10, a number outside
 * the base class's IDs 1 to 3, so both share one field space. Each operation also runs the base
 * class logic, so clear, validate and serialization cover the codes, the bit storage and the name
 * together.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkOperator extends NetworkId {
    public static final int FIELD_ID_NAME = 10;

    private String _valName = null;

    /**
     * Operator name
     */
    public boolean hasName() {
        return (_valName != null);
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

    public void clear() {
        super.clear();

        _valName = null;
    }

    public void validate() throws CodecException {
        super.validate();

        if (!hasName()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    public void setupDefines() {
        super.setupDefines();

        // Nothing else to do
    }

    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The name is matched first; any other ID falls through to the base class, which reads the
        // codes or the storage, or returns false.
        switch (header.fieldId) {
            case FIELD_ID_NAME:
                _valName = Codec.readString(header, buffer);
                return true;

            default:
                break;
        }

        // Maybe the field belongs to the super class
        return super.deserializeField(header, buffer);
    }

    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Base fields are written before the name, so the name is the last field in the output.
        super.serializeAllFields(out);

        // Write mandatory field

        if (hasName()) {
            Codec.appendField(out, _valName, FIELD_ID_NAME);
        }
    }
}
