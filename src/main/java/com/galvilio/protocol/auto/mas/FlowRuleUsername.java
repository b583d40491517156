package com.galvilio.protocol.auto.mas;

/**
 * Adds an optional user name under field ID 101. That ID sits above every ID used by FlowRule, so
 * the two switch statements never compete for the same ID.
 */
public class FlowRuleUsername extends FlowRule {
    private String _valUserName = null;
    public static final int FIELD_ID_USER_NAME = 101;
    public boolean hasUserName() { return _valUserName != null; }
    public String getUserName() { return _valUserName; }
    public void setUserName(String newValue) { _valUserName = newValue; }
    public void unsetUserName() { _valUserName = null; }

    /** Clear all values in this message (sets all to unset) */
    @Override
    public void clear() {
        super.clear();

        _valUserName = null;
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
    }

    /** Validates the message (i.e. checks if all the required fields have been set) */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        // The user name adds no requirement; only the FlowRule checks apply.
        super.validate();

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
        if ((inputBuffer == null) || (fieldHeader.fieldSize < 0) || (inputBuffer.getOffset() < 0) || (inputBuffer.getOffset() + fieldHeader.fieldSize != inputBuffer.getSize())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            // The subclass field is matched first and every other ID is handed to FlowRule, which
            // returns false for IDs neither class knows.
            case FIELD_ID_USER_NAME:
                _valUserName = com.galvilio.protocol.Codec.readString(fieldHeader, inputBuffer);
                return true;

            default:
                return super.deserializeField(fieldHeader, inputBuffer);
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
        // Base fields go out before the user name, so on the stream it always follows every
        // FlowRule field.
        super.serializeAllFields(outputStream);
        if (hasUserName()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valUserName, FIELD_ID_USER_NAME);
        }
    }

    public FlowRuleUsername() {}

}
