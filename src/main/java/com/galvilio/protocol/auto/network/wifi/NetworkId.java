/*
 * Holds the identifying pair of a Wi-Fi network, an SSID and a security type, and converts it to
 * and from Codec fields with ids 1 and 2. Each field is optional and null when absent. Unlike
 * NetworkData, validate requires nothing, so an empty instance passes and serializes to no fields.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkId extends Serializable {
    public static final int FIELD_ID_SSID = 1;
    public static final int FIELD_ID_SECURITY_TYPE = 2;

    public NetworkId() {
    }

    @Override
    public void validate() throws CodecException {
    }

    @Override
    public void setupDefines() {
    }

    public boolean hasSsid() {
        return _valSsid != null;
    }

    public String getSsid() {
        return _valSsid;
    }

    public void setSsid(String val) {
        _valSsid = val;
    }

    public void unsetSsid() {
        _valSsid = null;
    }

    public boolean hasSecurityType() {
        return _valSecurityType != null;
    }

    public SecurityType getSecurityType() {
        return _valSecurityType;
    }

    public void setSecurityType(SecurityType val) {
        _valSecurityType = val;
    }

    public void unsetSecurityType() {
        _valSecurityType = null;
    }

    @Override
    public void clear() {
        _valSsid = null;
        _valSecurityType = null;
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // The field must end exactly at the buffer's size; any other offset, a negative size or a
        // null buffer is an InvalidParameter error.
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + header
                .fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
            case 1: {
                _valSsid = Codec.readString(header, buf);
                return true;
            }
            case 2: {
                // A security number outside 0 to 4 yields null and is reported as InvalidData
                // instead of being stored.
                _valSecurityType = SecurityType.deserializeEnum(header, buf);

                if (_valSecurityType == null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            }
        }

        // Any other id returns false without touching the fields.
        return false;
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Absent fields are skipped, so the output holds zero, one or two fields, SSID first.
        if (hasSsid()) {
            Codec.appendField(out, _valSsid, FIELD_ID_SSID);
        }

        if (hasSecurityType()) {
            _valSecurityType.serializeEnum(out, FIELD_ID_SECURITY_TYPE);
        }
    }

    private String _valSsid = null;
    private SecurityType _valSecurityType = null;
}
