package com.galvilio.protocol.auto.mas;

/**
 * Host description message. Host ID and default scheduler are required; the group index and link
 * cap are optional. Field ID 2 is unused here.
 */
public class HostDesc extends com.galvilio.protocol.Serializable {
    private Short _valHostId = null;
    private Scheduler _valDefaultScheduler = null;
    private Byte _valSchedGroupIndex = null;
    private Byte _valMaxLinks = null;
    public static final int FIELD_ID_HOST_ID = 1;
    public boolean hasHostId() { return _valHostId != null; }
    public Short getHostId() { return _valHostId; }
    public void setHostId(Short newValue) { _valHostId = newValue; }
    public void unsetHostId() { _valHostId = null; }

    public static final int FIELD_ID_DEFAULT_SCHEDULER = 3;
    public boolean hasDefaultScheduler() { return _valDefaultScheduler != null; }
    public Scheduler getDefaultScheduler() { return _valDefaultScheduler; }
    public void setDefaultScheduler(Scheduler newValue) { _valDefaultScheduler = newValue; }
    public void unsetDefaultScheduler() { _valDefaultScheduler = null; }

    public static final int FIELD_ID_SCHED_GROUP_INDEX = 4;
    public boolean hasSchedGroupIndex() { return _valSchedGroupIndex != null; }
    public Byte getSchedGroupIndex() { 
        // An unset index reads as 0, so this getter cannot tell unset from an explicit 0; use
        // hasSchedGroupIndex for that. The default is never written out, since serializeAllFields
        // only emits the field when it was set.
        if (!hasSchedGroupIndex()) { return (byte)(0); }
        return _valSchedGroupIndex; 
    }
    public void setSchedGroupIndex(Byte newValue) { _valSchedGroupIndex = newValue; }
    public void unsetSchedGroupIndex() { _valSchedGroupIndex = null; }

    public static final int FIELD_ID_MAX_LINKS = 5;
    public boolean hasMaxLinks() { return _valMaxLinks != null; }
    /**
     * Unlike the group index, an unset link cap reads as null.
     */
    public Byte getMaxLinks() { return _valMaxLinks; }
    public void setMaxLinks(Byte newValue) { _valMaxLinks = newValue; }
    public void unsetMaxLinks() { _valMaxLinks = null; }

    /** Clear all values in this message (sets all to unset) */
    @Override
    public void clear() {
        _valHostId = null;
        _valDefaultScheduler = null;
        _valSchedGroupIndex = null;
        _valMaxLinks = null;
    }

    @Override
    public void setupDefines() {
    }

    /** Validates the message (i.e. checks if all the required fields have been set) */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        if (!hasHostId()) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet); }
        if (!hasDefaultScheduler()) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet); }

    }

    /**
     * Reads the field from the given input buffer.
     *
     * @param fieldHeader This field's header, with field type and ID.
     * @param inputBuffer Input fragment to read from. Its beginning must be at the beginning of this field,
     *                    and its end must be at the end of this field.
     * @return True if the field has been parsed successfully, false if this field is not known.
     * @throws com.galvilio.protocol.CodecException if there is a problem while decoding the field.
     */
    @Override
    public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer inputBuffer) throws com.galvilio.protocol.CodecException {
        // Same framing rule as the other messages: the buffer must end exactly where this field
        // ends.
        if ((inputBuffer == null) || (fieldHeader.fieldSize < 0) || (inputBuffer.getOffset() < 0) || (inputBuffer.getOffset() + fieldHeader.fieldSize != inputBuffer.getSize())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            case FIELD_ID_HOST_ID:
                _valHostId = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_DEFAULT_SCHEDULER:
                _valDefaultScheduler = Scheduler.deserializeEnum(fieldHeader, inputBuffer);

                // A null from the enum decoder fails the decode with InvalidData instead of
                // leaving the default scheduler unset.
                if (_valDefaultScheduler == null) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData); }
                return true;

            case FIELD_ID_SCHED_GROUP_INDEX:
                // A repeated field ID overwrites the earlier value.
                _valSchedGroupIndex = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_MAX_LINKS:
                _valMaxLinks = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                return true;

            // An unrecognized ID returns false with no field changed.
            default:
                return false;
        }
    }


    /**
     * Serializes all the fields in this object that are set.
     *
     * @param outputStream The stream to write to. The data for each field is preceded by a field header.
     * @throws java.io.IOException Thrown when the stream is unable to write any data
     * @throws com.galvilio.protocol.CodecException Thrown when there is an issue with any of the fields to be serialized
     */
    @Override
    public void serializeAllFields(java.io.OutputStream outputStream) throws java.io.IOException, com.galvilio.protocol.CodecException {
        if (hasHostId()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valHostId, FIELD_ID_HOST_ID);
        }
        if (hasDefaultScheduler()) {
            _valDefaultScheduler.serializeEnum(outputStream, FIELD_ID_DEFAULT_SCHEDULER);
        }
        if (hasSchedGroupIndex()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }
        if (hasMaxLinks()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valMaxLinks, FIELD_ID_MAX_LINKS);
        }
    }

    public HostDesc() {}

}
