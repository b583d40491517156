/*
 * Holds one flow-matching rule as thirteen optional fields, where null means unset, and converts
 * it to and from the tagged field format of the Serializable base using Codec helpers. Decoding
 * arrives one field at a time through deserializeField, which picks the target field by its header
 * ID and reads exactly that field's bytes. Encoding goes through serializeAllFields, which writes
 * every set field in ascending ID order, each preceded by a header. validate requires only the
 * rule ID and the scheduler type. FlowRuleUsername extends this class and passes unknown IDs and
 * the clear, validate and serialize calls back to it.
 */
package com.galvilio.protocol.auto.mas;

/**
 * The field IDs used here are 1 to 3, 10 to 16 and 20 to 22, and the subclass FlowRuleUsername
 * adds ID 101, so any new ID in either class must not reuse one of these.
 */
public class FlowRule extends com.galvilio.protocol.Serializable {
    /**
     * Required by validate; null means unset.
     */
    private Short _valRuleId = null;
    /**
     * Required by validate; decoding turns an unrecognized raw value into an InvalidData error
     * instead of storing it.
     */
    private Scheduler _valSchedulerType = null;
    private Byte _valSchedulerGroupIndex = null;
    /**
     * Protocol and both ports are stored as signed 16-bit Short values read with Codec.readShort.
     */
    private Short _valProtocol = null;
    /**
     * Both addresses are decoded with Codec.readInetAddress and encoded by the InetAddress
     * overload of Codec.appendField.
     */
    private java.net.InetAddress _valSrcAddr = null;
    private Byte _valSrcNetmask = null;
    private Short _valSrcPort = null;
    private java.net.InetAddress _valDestAddr = null;
    private Byte _valDestNetmask = null;
    private Short _valDestPort = null;
    private Integer _valUserId = null;
    private String _valProcessName = null;
    private Integer _valTag = null;
    /**
     * Each FIELD_ID constant is the number written in that field's header, and the same constant
     * drives both the switch in deserializeField and the call in serializeAllFields, so changing
     * one breaks reading of previously encoded data. Getters here return null when unset; unlike
     * HostDesc.getSchedGroupIndex, none of them substitutes a default.
     */
    public static final int FIELD_ID_RULE_ID = 1;
    public boolean hasRuleId() { return _valRuleId != null; }
    public Short getRuleId() { return _valRuleId; }
    /**
     * Passing null is the same as calling unsetRuleId; this pattern holds for every setter in the
     * class.
     */
    public void setRuleId(Short newValue) { _valRuleId = newValue; }
    public void unsetRuleId() { _valRuleId = null; }

    public static final int FIELD_ID_SCHEDULER_TYPE = 2;
    public boolean hasSchedulerType() { return _valSchedulerType != null; }
    public Scheduler getSchedulerType() { return _valSchedulerType; }
    public void setSchedulerType(Scheduler newValue) { _valSchedulerType = newValue; }
    public void unsetSchedulerType() { _valSchedulerType = null; }

    public static final int FIELD_ID_SCHEDULER_GROUP_INDEX = 3;
    public boolean hasSchedulerGroupIndex() { return _valSchedulerGroupIndex != null; }
    public Byte getSchedulerGroupIndex() { return _valSchedulerGroupIndex; }
    public void setSchedulerGroupIndex(Byte newValue) { _valSchedulerGroupIndex = newValue; }
    public void unsetSchedulerGroupIndex() { _valSchedulerGroupIndex = null; }

    public static final int FIELD_ID_PROTOCOL = 10;
    public boolean hasProtocol() { return _valProtocol != null; }
    public Short getProtocol() { return _valProtocol; }
    public void setProtocol(Short newValue) { _valProtocol = newValue; }
    public void unsetProtocol() { _valProtocol = null; }

    public static final int FIELD_ID_SRC_ADDR = 11;
    public boolean hasSrcAddr() { return _valSrcAddr != null; }
    public java.net.InetAddress getSrcAddr() { return _valSrcAddr; }
    public void setSrcAddr(java.net.InetAddress newValue) { _valSrcAddr = newValue; }
    public void unsetSrcAddr() { _valSrcAddr = null; }

    public static final int FIELD_ID_SRC_NETMASK = 12;
    public boolean hasSrcNetmask() { return _valSrcNetmask != null; }
    public Byte getSrcNetmask() { return _valSrcNetmask; }
    public void setSrcNetmask(Byte newValue) { _valSrcNetmask = newValue; }
    public void unsetSrcNetmask() { _valSrcNetmask = null; }

    public static final int FIELD_ID_SRC_PORT = 13;
    public boolean hasSrcPort() { return _valSrcPort != null; }
    public Short getSrcPort() { return _valSrcPort; }
    public void setSrcPort(Short newValue) { _valSrcPort = newValue; }
    public void unsetSrcPort() { _valSrcPort = null; }

    public static final int FIELD_ID_DEST_ADDR = 14;
    public boolean hasDestAddr() { return _valDestAddr != null; }
    public java.net.InetAddress getDestAddr() { return _valDestAddr; }
    public void setDestAddr(java.net.InetAddress newValue) { _valDestAddr = newValue; }
    public void unsetDestAddr() { _valDestAddr = null; }

    public static final int FIELD_ID_DEST_NETMASK = 15;
    public boolean hasDestNetmask() { return _valDestNetmask != null; }
    public Byte getDestNetmask() { return _valDestNetmask; }
    public void setDestNetmask(Byte newValue) { _valDestNetmask = newValue; }
    public void unsetDestNetmask() { _valDestNetmask = null; }

    public static final int FIELD_ID_DEST_PORT = 16;
    public boolean hasDestPort() { return _valDestPort != null; }
    public Short getDestPort() { return _valDestPort; }
    public void setDestPort(Short newValue) { _valDestPort = newValue; }
    public void unsetDestPort() { _valDestPort = null; }

    public static final int FIELD_ID_USER_ID = 20;
    public boolean hasUserId() { return _valUserId != null; }
    public Integer getUserId() { return _valUserId; }
    public void setUserId(Integer newValue) { _valUserId = newValue; }
    public void unsetUserId() { _valUserId = null; }

    public static final int FIELD_ID_PROCESS_NAME = 21;
    public boolean hasProcessName() { return _valProcessName != null; }
    public String getProcessName() { return _valProcessName; }
    public void setProcessName(String newValue) { _valProcessName = newValue; }
    public void unsetProcessName() { _valProcessName = null; }

    public static final int FIELD_ID_TAG = 22;
    public boolean hasTag() { return _valTag != null; }
    public Integer getTag() { return _valTag; }
    public void setTag(Integer newValue) { _valTag = newValue; }
    public void unsetTag() { _valTag = null; }

    /** Clear all values in this message (sets all to unset) */
    @Override
    public void clear() {
        // Every field returns to null; FlowRuleUsername.clear calls this first and then clears its
        // own field.
        _valRuleId = null;
        _valSchedulerType = null;
        _valSchedulerGroupIndex = null;
        _valProtocol = null;
        _valSrcAddr = null;
        _valSrcNetmask = null;
        _valSrcPort = null;
        _valDestAddr = null;
        _valDestNetmask = null;
        _valDestPort = null;
        _valUserId = null;
        _valProcessName = null;
        _valTag = null;
    }

    /**
     * Nothing to set up here; the override exists so FlowRuleUsername can chain to it through
     * super.setupDefines.
     */
    @Override
    public void setupDefines() {
    }

    /** Validates the message (i.e. checks if all the required fields have been set) */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        // Only these two fields are required. A rule with just its ports set fails on the first
        // check with RequiredFieldNotSet, and since both checks raise the same code, the error
        // does not say which field is missing.
        if (!hasRuleId()) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet); }
        if (!hasSchedulerType()) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet); }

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
        // The buffer must cover exactly this one field. For example, with offset 10 and fieldSize
        // 2 the buffer size must be 12; a size of 14 or a negative offset throws InvalidParameter
        // before any byte is read.
        if ((inputBuffer == null) || (fieldHeader.fieldSize < 0) || (inputBuffer.getOffset() < 0) || (inputBuffer.getOffset() + fieldHeader.fieldSize != inputBuffer.getSize())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        // Every case assigns a single value, so if the same ID appears twice in the input, the
        // later value replaces the earlier one. HostRoute's table IDs are the contrast: there,
        // repeats are appended to a list.
        switch (fieldHeader.fieldId) {
            case FIELD_ID_RULE_ID:
                _valRuleId = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_SCHEDULER_TYPE:
                // The field is assigned before the null check, so when the raw value is rejected,
                // any scheduler type set earlier has already been overwritten with null when the
                // InvalidData exception is thrown.
                _valSchedulerType = Scheduler.deserializeEnum(fieldHeader, inputBuffer);

                if (_valSchedulerType == null) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData); }
                return true;

            case FIELD_ID_SCHEDULER_GROUP_INDEX:
                _valSchedulerGroupIndex = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_PROTOCOL:
                _valProtocol = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_SRC_ADDR:
                _valSrcAddr = com.galvilio.protocol.Codec.readInetAddress(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_SRC_NETMASK:
                _valSrcNetmask = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_SRC_PORT:
                _valSrcPort = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_DEST_ADDR:
                _valDestAddr = com.galvilio.protocol.Codec.readInetAddress(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_DEST_NETMASK:
                _valDestNetmask = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_DEST_PORT:
                _valDestPort = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_USER_ID:
                _valUserId = com.galvilio.protocol.Codec.readInteger(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_PROCESS_NAME:
                _valProcessName = com.galvilio.protocol.Codec.readString(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_TAG:
                _valTag = com.galvilio.protocol.Codec.readInteger(fieldHeader, inputBuffer);
                return true;

            // An unknown ID is reported by returning false rather than by throwing, so the caller
            // can decide how to treat it. FlowRuleUsername handles ID 101 itself and reaches this
            // default for every other ID it does not know.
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
        // Unset fields produce no output at all. This method does not call validate, so a rule
        // missing its rule ID or scheduler type is still written; FlowRuleUsername writes its user
        // name only after all of these fields.
        if (hasRuleId()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valRuleId, FIELD_ID_RULE_ID);
        }
        if (hasSchedulerType()) {
            // The enum writes its own header and raw value under the supplied field ID, in the
            // same way HostRoute.RouteType.serializeEnum does.
            _valSchedulerType.serializeEnum(outputStream, FIELD_ID_SCHEDULER_TYPE);
        }
        if (hasSchedulerGroupIndex()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valSchedulerGroupIndex, FIELD_ID_SCHEDULER_GROUP_INDEX);
        }
        if (hasProtocol()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valProtocol, FIELD_ID_PROTOCOL);
        }
        if (hasSrcAddr()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valSrcAddr, FIELD_ID_SRC_ADDR);
        }
        if (hasSrcNetmask()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valSrcNetmask, FIELD_ID_SRC_NETMASK);
        }
        if (hasSrcPort()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valSrcPort, FIELD_ID_SRC_PORT);
        }
        if (hasDestAddr()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valDestAddr, FIELD_ID_DEST_ADDR);
        }
        if (hasDestNetmask()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valDestNetmask, FIELD_ID_DEST_NETMASK);
        }
        if (hasDestPort()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valDestPort, FIELD_ID_DEST_PORT);
        }
        if (hasUserId()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valUserId, FIELD_ID_USER_ID);
        }
        if (hasProcessName()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valProcessName, FIELD_ID_PROCESS_NAME);
        }
        if (hasTag()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valTag, FIELD_ID_TAG);
        }
    }

    /**
     * A new rule starts with every field unset, so validate fails until both the rule ID and the
     * scheduler type have been set.
     */
    public FlowRule() {}

}
