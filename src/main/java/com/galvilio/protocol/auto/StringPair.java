/*
 * Holds one key/value string pair, encoded as two TLV string fields and decoded by
 * Serializable.deserializeData calling deserializeField once per field. serializeAllFields quietly
 * leaves out a null member, so a pair missing either part is caught only by validate(), which must
 * pass before sending.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A key and its value, both required.
 */
public class StringPair extends Serializable {

    public static final int FIELD_ID_KEY = 1;
    public static final int FIELD_ID_VALUE = 2;

    private String _valKey = null;
    private String _valValue = null;

    public String getKey() {
        return _valKey;
    }

    public String getValue() {
        return _valValue;
    }

    @Override
    public void clear() {
        _valKey = null;
        _valValue = null;
    }

    @Override
    public void validate() throws CodecException {
        if (_valKey == null || _valValue == null) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException {
        // The view must end exactly where the field ends, as deserializeData builds it; any other
        // bounds mean the header and view do not belong together.
        if (data == null || header.fieldSize < 0 || data.getOffset() < 0 || (data.getOffset() + header.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        // A repeated key or value field overwrites the earlier one, so the last occurrence wins.
        switch (header.fieldId) {
            case FIELD_ID_KEY:
                _valKey = Codec.readString(header, data);
                return true;
            case FIELD_ID_VALUE:
                _valValue = Codec.readString(header, data);
                return true;
            default:
                // An unknown field ID is reported as not taken, so deserializeData returns false
                // but goes on reading the remaining fields.
                return false;
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        if (_valKey != null) Codec.appendField(out, _valKey, FIELD_ID_KEY);
        if (_valValue != null) Codec.appendField(out, _valValue, FIELD_ID_VALUE);
    }
}
