/*
 * Describes the current state of one network interface: its index, its status, the connection
 * method in use and its configuration, encoded as four numbered fields. Index and status are
 * required by validate; the two nested objects are optional and, when present, are validated and
 * set up through their own methods. Nested objects travel as fields whose value is their own
 * serialized form, written through a temporary buffer and decoded into fresh instances.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * State of a network interface.
 */
public class IfaceState extends Serializable {
    /**
     * These ids are local to IfaceState; id 1 here is the index, while in IfaceConfig id 1 is the
     * interface type.
     */
    public final static int FIELD_ID_IFACE_INDEX = 1;  // Byte
    public final static int FIELD_ID_IFACE_STATUS = 2;  // Enum (IfaceStatus)
    public final static int FIELD_ID_CURRENT_CON_METHOD = 3;  // ConnectionMethod
    public final static int FIELD_ID_IFACE_CONFIG = 4;  // IfaceConfig

    private Byte _valIfaceIndex = null;  // IfaceState
    private IfaceStatus _valIfaceStatus = null;  // IfaceState
    private ConnectionMethod _valCurrentConMethod = null;  // IfaceState
    /**
     * Typed as the base IfaceConfig; decoding always builds a base instance.
     */
    private IfaceConfig _valIfaceConfig = null;  // IfaceState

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

    public boolean hasIfaceStatus() {
        return (_valIfaceStatus != null);
    }

    public IfaceStatus getIfaceStatus() {
        return _valIfaceStatus;
    }

    public void setIfaceStatus(IfaceStatus val) {
        _valIfaceStatus = val;
    }

    public void unsetIfaceStatus() {
        _valIfaceStatus = null;
    }

    public boolean hasCurrentConMethod() {
        return (_valCurrentConMethod != null);
    }

    public ConnectionMethod getCurrentConMethod() {
        return _valCurrentConMethod;
    }

    public void setCurrentConMethod(ConnectionMethod val) {
        _valCurrentConMethod = val;
    }

    public void unsetCurrentConMethod() {
        _valCurrentConMethod = null;
    }

    public boolean hasIfaceConfig() {
        return (_valIfaceConfig != null);
    }

    public IfaceConfig getIfaceConfig() {
        return _valIfaceConfig;
    }

    public void setIfaceConfig(IfaceConfig val) {
        _valIfaceConfig = val;
    }

    public void unsetIfaceConfig() {
        _valIfaceConfig = null;
    }

    @Override
    public void clear() {
        _valIfaceIndex = null;
        _valIfaceStatus = null;
        _valCurrentConMethod = null;
        _valIfaceConfig = null;
    }

    @Override
    public void validate() throws CodecException {
        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasIfaceStatus()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // Optional nested objects are checked only when present, but must be valid if they are.
        if (hasCurrentConMethod()) {
            _valCurrentConMethod.validate();
        }

        if (hasIfaceConfig()) {
            _valIfaceConfig.validate();
        }
    }

    @Override
    public void setupDefines() {
        if (_valCurrentConMethod != null) {
            _valCurrentConMethod.setupDefines();
        }

        if (_valIfaceConfig != null) {
            _valIfaceConfig.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader fieldHeader, ReadBuffer buf) throws CodecException {
        // Same precondition as IfaceConfig: buf must end exactly at the end of this field.
        if ((buf == null) || (fieldHeader.fieldSize < 0) ||
                (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            case FIELD_ID_CURRENT_CON_METHOD:
                // Nested structures must not carry a variable-length header; such a header is a
                // protocol error.
                if (fieldHeader.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                // A new instance is decoded each time, so a repeated id 3 replaces the earlier
                // method instead of adding to a list, and the field is set even when
                // deserializeData returns false.
                ConnectionMethod tmpConnectionMethod_valCurrentConMethod = new ConnectionMethod();
                boolean hasConnectionMethod_valCurrentConMethod =
                        tmpConnectionMethod_valCurrentConMethod.deserializeData(buf);

                _valCurrentConMethod = tmpConnectionMethod_valCurrentConMethod;

                return hasConnectionMethod_valCurrentConMethod;
            case FIELD_ID_IFACE_CONFIG:
                if (fieldHeader.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                // Decoded as a plain IfaceConfig, whose deserializeField returns false for ids it
                // does not handle, such as the IfaceExtConfig ids 10 and 11.
                IfaceConfig tmpIfaceConfig_valIfaceConfig = new IfaceConfig();
                boolean hasIfaceConfig_valIfaceConfig = tmpIfaceConfig_valIfaceConfig.deserializeData(buf);

                _valIfaceConfig = tmpIfaceConfig_valIfaceConfig;

                return hasIfaceConfig_valIfaceConfig;
            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(fieldHeader, buf);
                return true;

            case FIELD_ID_IFACE_STATUS:
                _valIfaceStatus = IfaceStatus.deserializeEnum(fieldHeader, buf);
                // Raw values outside IfaceStatus, such as 4, come back as null and are rejected as
                // InvalidData.
                if (_valIfaceStatus == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            default:
                // Unknown ids return false without reading from buf.
                return false;
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Written in id order 1 to 4, skipping unset fields.
        if (hasIfaceIndex()) {
            Codec.appendField(out, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

        }

        if (hasIfaceStatus()) {
            _valIfaceStatus.serializeEnum(out, FIELD_ID_IFACE_STATUS);

        }

        if (hasCurrentConMethod()) {
            // The nested object is serialized into a temporary buffer first, and those bytes
            // become the value of field 3.
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            _valCurrentConMethod.serializeData(tmpOut);

            Codec.appendField(out, tmpOut, FIELD_ID_CURRENT_CON_METHOD);

        }

        if (hasIfaceConfig()) {
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            _valIfaceConfig.serializeData(tmpOut);

            Codec.appendField(out, tmpOut, FIELD_ID_IFACE_CONFIG);

        }
    }
}
