/*
 * Holds a required key and timestamp and an optional value, and converts them to and from tagged
 * fields through Codec. Each field counts as present when it is non-null. clear resets all three
 * fields, and validate requires the key and the timestamp. serializeAllFields writes only the
 * present fields, in id order, and deserializeField fills one field per header. setupDefines does
 * nothing because this structure has no fixed values.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/// Diagnostic Serializable message/structure
public class Diagnostic extends Serializable
{
    // Field IDs
    public final static int FIELD_ID_KEY = 0x01;
    /**
     * serializeAllFields writes these ids as field tags and deserializeField matches on them, so
     * both ends must use the same numbers.
     */
    public final static int FIELD_ID_VALUE = 0x02;
    public final static int FIELD_ID_TIMESTAMP = 0x03;

    // Private fields
    private String _valKey = null;
    /**
     * Null means absent, and validate does not require this field, so a Diagnostic may be encoded
     * without a value.
     */
    private String _valValue = null;
    private Long _valTimestamp = null;

    public boolean hasKey() {
        return _valKey != null;
    }

    public String getKey() {
        return _valKey;
    }

    public void setKey(String value) {
        _valKey = value;
    }

    public void unsetKey() {
        _valKey = null;
    }

    public boolean hasValue() {
        return _valValue != null;
    }

    public String getValue() {
        return _valValue;
    }

    public void setValue(String value) {
        _valValue = value;
    }

    public void unsetValue() {
        _valValue = null;
    }

    public boolean hasTimestamp() {
        return _valTimestamp != null;
    }

    public Long getTimestamp() {
        return _valTimestamp;
    }

    public void setTimestamp(Long value) {
        _valTimestamp = value;
    }

    public void unsetTimestamp() {
        _valTimestamp = null;
    }

    @Override
    public void clear()
    {
        _valKey = null;
        _valValue = null;
        _valTimestamp = null;
    }

    @Override
    public void validate() throws CodecException {
        // A missing key is checked before a missing timestamp, and both cases throw the same
        // RequiredFieldNotSet code.
        if (!hasKey()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasTimestamp()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        // The header's size must reach exactly to the end of the buffer, so the caller must pass a
        // buffer cut to this one field. For example, offset 10 and fieldSize 6 require getSize()
        // to be 16; anything else throws InvalidParameter before any read.
        if ((null == buffer) || (header.fieldSize < 0) || (buffer.getOffset() < 0) || (buffer.getOffset() + header.fieldSize != buffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // An unknown id is not an error here. Returning false leaves every field unchanged and
        // tells the caller the field was not consumed.
        switch (header.fieldId)
        {
            case FIELD_ID_KEY:
                _valKey = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_VALUE:
                _valValue = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_TIMESTAMP:
                _valTimestamp = Codec.readLong(header, buffer);
                return true;
        }

        // Didn't find that field.
        return false;
    }

    @Override
    public void serializeAllFields(OutputStream outputStream) throws IOException, CodecException
    {
        // Absent fields are skipped, so decoding this output leaves them null.
        if (hasKey())
        {
            Codec.appendField(outputStream, _valKey, FIELD_ID_KEY);
        }

        if (hasValue())
        {
            Codec.appendField(outputStream, _valValue, FIELD_ID_VALUE);
        }

        if (hasTimestamp())
        {
            Codec.appendField(outputStream, _valTimestamp, FIELD_ID_TIMESTAMP);
        }
    }

    @Override
    public void setupDefines()
    {
    }
}
