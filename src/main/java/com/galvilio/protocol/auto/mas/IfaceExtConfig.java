/*
 * Extends the interface configuration with an interface index and name, stored under field ids 10
 * and 11, which follow the parent's ids. Each codec method handles these two fields and hands
 * everything else to the parent, so a valid instance needs both the parent's interface type and
 * the index.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extended interface configuration.
 */
public class IfaceExtConfig extends IfaceConfig {
    /**
     * These ids must not clash with those of IfaceConfig, because deserializeField tries them
     * first and passes any other id to the parent.
     */
    public final static int FIELD_ID_IFACE_INDEX = 10;  // Byte
    public final static int FIELD_ID_IFACE_NAME = 11;  // String

    private Byte _valIfaceIndex = null;  // IfaceExtConfig
    private String _valIfaceName = null;  // IfaceExtConfig

    public boolean hasIfaceIndex() {
        return (_valIfaceIndex != null);
    }

    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    public void setIfaceIndex(Byte val) {
        _valIfaceIndex = val;
    }

    public void unsetIfaceIndex() {
        _valIfaceIndex = null;
    }

    public boolean hasIfaceName() {
        return (_valIfaceName != null);
    }

    public String getIfaceName() {
        return _valIfaceName;
    }

    public void setIfaceName(String val) {
        _valIfaceName = val;
    }

    public void unsetIfaceName() {
        _valIfaceName = null;
    }

    @Override
    public void clear() {
        super.clear();

        _valIfaceIndex = null;
        _valIfaceName = null;
    }

    @Override
    public void validate() throws CodecException {
        // Parent rules run first, so a missing interface type is reported before a missing index.
        super.validate();

        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        // The two added fields hold no nested objects, so only the parent's work is needed.
        super.setupDefines();
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader fieldHeader, ReadBuffer buf) throws CodecException {
        if ((buf == null) || (fieldHeader.fieldSize < 0) ||
                (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(fieldHeader, buf);
                return true;

            case FIELD_ID_IFACE_NAME:
                _valIfaceName = Codec.readString(fieldHeader, buf);
                return true;

            default:
                // Any other id, known or not, is decided by the parent, which checks the buffer
                // precondition again.
                return super.deserializeField(fieldHeader, buf);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Serialize super-class fields first
        super.serializeAllFields(out);

        // Index and name are written only if set; the index is required by validate, which this
        // method does not call.
        if (hasIfaceIndex()) {
            Codec.appendField(out, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }
        if (hasIfaceName()) {
            Codec.appendField(out, _valIfaceName, FIELD_ID_IFACE_NAME);
        }
    }

}
