/*
 * Holds an update message with four optional fields (type, sequence, generated timestamp and total
 * length) and moves them to and from a field-id-tagged stream through Codec. On reading,
 * deserializeField is given one field header and a buffer positioned at that field, picks a reader
 * by field id and stores the value. On writing, serializeAllFields emits only the fields that are
 * set, in id order. validate then requires all four, so a partly built or partly read message
 * fails there. The nested Type enum maps constants to and from their integer wire values.
 */
package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class UpdateMessage extends SerializableBase
{
    public enum Type {
        InvalidType(0), ClientUpdate(1), ServerUpdate(2);

        /**
         * Integer written on the wire by serializeEnum; createFromRaw is the reverse mapping.
         */
        private final Integer value;

        static public Type getDefault()
        {
            return InvalidType;
        }

        public static Type deserializeEnum(Codec.FieldHeader header, ReadBuffer buf) throws CodecException
        {
            return createFromRaw(Codec.readInteger(header, buf));
        }

        /**
         * Unknown values such as 3 return null instead of throwing, so deserializeField turns that
         * null into InvalidData. Passing a null Integer fails on unboxing in the switch.
         */
        public static Type createFromRaw(Integer value)
        {
            switch (value) {
                case 0:
                    return InvalidType;
                case 1:
                    return ClientUpdate;
                case 2:
                    return ServerUpdate;
                default:
                    return null;
            }
        }

        public final void serializeEnum(OutputStream stream, int fieldId) throws IOException, CodecException
        {
            Codec.appendField(stream, value, fieldId);
        }

        @Override
        public final String toString()
        {
            switch (this) {
                case InvalidType:
                    return "InvalidType";
                case ClientUpdate:
                    return "ClientUpdate";
                case ServerUpdate:
                    return "ServerUpdate";
                default:
                    return "Unknown";
            }
        }

        Type(int value)
        {
            this.value = Integer.valueOf(value);
        }
    };

    public final static int FIELD_ID_TYPE = 1;
    public final static int FIELD_ID_SEQUENCE = 2;
    public final static int FIELD_ID_GENERATED_TIMESTAMP = 3;
    public final static int FIELD_ID_TOTAL_LENGTH = 4;

    /**
     * Each field stays null until it is set or read. Null means absent, which the has methods test
     * and serializeAllFields skips.
     */
    private Type _valType = null;
    private Integer _valSequence = null;
    private Long _valGeneratedTimestamp = null;
    private Short _valTotalLength = null;

    public boolean hasType() { return _valType != null; }
    public Type getType() { return _valType; }

    /**
     * Unlike the other setters this one is protected, so outside this package and its subclasses
     * the type arrives only through deserialization.
     */
    protected void setType(Type type)  { this._valType = type; }

    protected void unsetType()  { this._valType = null; }

    public boolean hasSequence() { return _valSequence != null; }
    public Integer getSequence() { return _valSequence; }

    public void setSequence(final Integer sequence)  { this._valSequence = sequence; }

    public void unsetSequence()  { this._valSequence = null; }

    public boolean hasGeneratedTimestamp() { return _valGeneratedTimestamp != null; }
    public Long getGeneratedTimestamp() { return _valGeneratedTimestamp; }

    public void setGeneratedTimestamp(final Long generatedTimestamp)  { this._valGeneratedTimestamp = generatedTimestamp; }

    public void unsetGeneratedTimestamp()  { this._valGeneratedTimestamp = null; }

    public boolean hasTotalLength() { return _valTotalLength != null; }
    public Short getTotalLength() { return _valTotalLength; }

    public void setTotalLength(final Short totalLength)  { this._valTotalLength = totalLength; }

    public void unsetTotalLength()  { this._valTotalLength = null; }

    @Override
    public void clear()
    {
        _valType = null;
        _valSequence = null;
        _valGeneratedTimestamp = null;
        _valTotalLength = null;
    }

    @Override
    public void validate() throws CodecException
    {
        if (!hasType())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasSequence())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasGeneratedTimestamp())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasTotalLength())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException
    {
        // The buffer must end exactly where this field ends. For example, offset 10 and fieldSize
        // 4 pass only with size 14; size 20 fails with InvalidParameter.
        if (buf == null || header.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + header.fieldSize != buf.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch (header.fieldId) {
            case FIELD_ID_TYPE: {
                _valType = Type.deserializeEnum(header, buf);
                // A known field id carrying an unmapped enum value is rejected rather than
                // skipped.
                if (_valType == null)
                    throw new CodecException(ErrorCode.InvalidData);
                return true;
            } // label: Type
            case FIELD_ID_SEQUENCE: {
                _valSequence = Codec.readInteger(header, buf);
                return true;
            } // label: Sequence
            case FIELD_ID_GENERATED_TIMESTAMP: {
                _valGeneratedTimestamp = Codec.readLong(header, buf);
                return true;
            } // label: GeneratedTimestamp
            case FIELD_ID_TOTAL_LENGTH: {
                _valTotalLength = Codec.readShort(header, buf);
                return true;
            } // label: TotalLength
        }

        // False reports an unrecognised field id and leaves the decision to the caller; no field
        // is changed.
        return false;
    }

    @Override
    public void serializeAllFields(final OutputStream stream) throws IOException, CodecException
    {
        if (hasType()) {
            _valType.serializeEnum(stream, FIELD_ID_TYPE);
        }

        if (hasSequence()) {
            Codec.appendField(stream, _valSequence, FIELD_ID_SEQUENCE);
        }

        if (hasGeneratedTimestamp()) {
            Codec.appendField(stream, _valGeneratedTimestamp, FIELD_ID_GENERATED_TIMESTAMP);
        }

        if (hasTotalLength()) {
            Codec.appendField(stream, _valTotalLength, FIELD_ID_TOTAL_LENGTH);
        }
    }

    @Override
    public void setupDefines()
    {
    }

    /**
     * Delegates the copy from msg to the base class and returns its result.
     */
    public boolean deserializeFromBase(UpdateMessage msg) throws CodecException {
        return super.deserializeFromBaseSerializable(msg);
    }

    /**
     * Builds a fresh message filled from msg; this instance's own fields are neither read nor
     * changed. The boolean from deserializeFromBase is not checked.
     */
    public UpdateMessage generate(UpdateMessage msg) throws CodecException {
        UpdateMessage createdMsg = new UpdateMessage();
        createdMsg.deserializeFromBase(msg);
        return createdMsg;
    }
}
