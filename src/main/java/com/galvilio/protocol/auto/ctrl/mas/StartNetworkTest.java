package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request that starts a network test.
 */
@SuppressWarnings("unused")
public class StartNetworkTest extends Request {
    /**
     * Type that will always be set in this instance.
     */
    public static final Integer DEF_TYPE = 290;

    /**
     * ID of the host_id field
     */
    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * ID of the duration field
     * The duration of the test
     */
    public static final int FIELD_ID_DURATION = 11;

    /**
     * ID of the test_type field
     * The type of test we want.
     */
    public static final int FIELD_ID_TEST_TYPE = 12;

    /**
     * ID of the early_return_criteria field
     */
    public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;

    /**
     * Each field is null while unset. validate() requires host_id, duration and test_type;
     * early_return_criteria is optional.
     */
    private Short _valHostId = null;
    private Integer _valDuration = null;
    private NetworkTestType _valTestType = null;
    private QualityCriteria _valEarlyReturnCriteria = null;

    /**
     * Checks if field HostId can be retrieved.
     *
     * The 'host_id' field.
     *
     * @return True if HostId has been set, false otherwise.
     */
    public boolean hasHostId() {
        return (null != _valHostId);
    }

    /**
     * Returns HostId.
     *
     * The 'host_id' field.
     *
     * @return The short value of HostId, or null if not set.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets HostId.
     *
     * This method will cause HostId to be set
     * for this object.
     *
     * The 'host_id' field.
     *
     * @param v The new short value of HostId to set.
     */
    public void setHostId(final Short v) {
        // Passing null unsets host_id, and validate() then fails with RequiredFieldNotSet.
        _valHostId = v;
    }

    /**
     * Unsets HostId.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasHostId() will return false.
     *
     * The 'host_id' field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Checks if field Duration can be retrieved.
     *
     * The duration of the test
     *
     * @return True if Duration has been set, false otherwise.
     */
    public boolean hasDuration() {
        return (null != _valDuration);
    }

    /**
     * Returns Duration.
     *
     * The duration of the test
     *
     * @return The integer value of Duration, or null if not set.
     */
    public Integer getDuration() {
        return _valDuration;
    }

    /**
     * Sets Duration.
     *
     * This method will cause Duration to be set
     * for this object.
     *
     * The duration of the test
     *
     * @param v The new integer value of Duration to set.
     */
    public void setDuration(final Integer v) {
        // Passing null unsets duration, and validate() then fails with RequiredFieldNotSet.
        _valDuration = v;
    }

    /**
     * Unsets Duration.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasDuration() will return false.
     *
     * The duration of the test
     */
    public void unsetDuration() {
        _valDuration = null;
    }

    /**
     * Checks if field TestType can be retrieved.
     *
     * The type of test we want.
     *
     * @return True if TestType has been set, false otherwise.
     */
    public boolean hasTestType() {
        return (null != _valTestType);
    }

    /**
     * Returns TestType.
     *
     * The type of test we want.
     *
     * @return The NetworkTestType value of TestType, or null if not set.
     */
    public NetworkTestType getTestType() {
        return _valTestType;
    }

    /**
     * Sets TestType.
     *
     * This method will cause TestType to be set
     * for this object.
     *
     * The type of test we want.
     *
     * @param v The new enumerated/selector value of TestType to set.
     */
    public void setTestType(final NetworkTestType v) {
        // Passing null unsets test_type, and validate() then fails with RequiredFieldNotSet.
        _valTestType = v;
    }

    /**
     * Unsets TestType.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasTestType() will return false.
     *
     * The type of test we want.
     */
    public void unsetTestType() {
        _valTestType = null;
    }

    /**
     * Checks if field EarlyReturnCriteria can be retrieved.
     *
     * The 'early_return_criteria' field.
     *
     * @return True if EarlyReturnCriteria has been set, false otherwise.
     */
    public boolean hasEarlyReturnCriteria() {
        return (null != _valEarlyReturnCriteria);
    }

    /**
     * Returns EarlyReturnCriteria.
     *
     * The 'early_return_criteria' field.
     *
     * @return The QualityCriteria value of EarlyReturnCriteria, or null if not set.
     */
    public QualityCriteria getEarlyReturnCriteria() {
        return _valEarlyReturnCriteria;
    }

    /**
     * Sets EarlyReturnCriteria.
     *
     * This method will cause EarlyReturnCriteria to be set
     * for this object.
     *
     * The 'early_return_criteria' field.
     *
     * @param v The new QualityCriteria value of EarlyReturnCriteria to set.
     */
    public void setEarlyReturnCriteria(final QualityCriteria v) {
        // The reference is stored as given. Later changes to that object appear in this message
        // and are covered by validate() and setupDefines().
        _valEarlyReturnCriteria = v;
    }

    /**
     * Unsets EarlyReturnCriteria.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasEarlyReturnCriteria() will return false.
     *
     * The 'early_return_criteria' field.
     */
    public void unsetEarlyReturnCriteria() {
        _valEarlyReturnCriteria = null;
    }

    /**
     * Removes all field values from this object.
     */
    @Override
    public void clear() {
        // Only the reference to the criteria object is dropped; the object itself is not cleared.
        super.clear();

        _valHostId = null;
        _valDuration = null;
        _valTestType = null;
        _valEarlyReturnCriteria = null;
    }

    /**
     * Checks if values in the object are valid and throws an exception otherwise.
     *
     * @throws CodecException If values cannot be encoded for some reason (usually
     *                        due to a required field not being set, or a value
     *                        being outside of allowed range).
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // The type must equal DEF_TYPE (290), normally through setupDefines(). equals() compares
        // the boxed Integer values.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // host_id, duration and test_type are all required, and a missing one gives the same
        // RequiredFieldNotSet code.
        if(!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if(!hasDuration()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if(hasDuration()) {
            // The minimum duration is 500, so 499 gives FieldValueOutOfRange. No upper bound is
            // checked here.
            if(_valDuration < 500
            ) {
                throw new CodecException(ErrorCode.FieldValueOutOfRange);
            }
        }

        if(!hasTestType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if(hasEarlyReturnCriteria()) {
            // Nested criteria are validated too, so invalid criteria fail validation of the whole
            // request.
            _valEarlyReturnCriteria.validate();
        }
    }

    /**
     * Sets up [overridable] defined values in this object.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        // The type is set after the base defines so that it overrides them. Defines are then
        // pushed into the nested criteria.
        setType(DEF_TYPE);

        if(_valEarlyReturnCriteria != null) {
            _valEarlyReturnCriteria.setupDefines();
        }

    }

    /**
     * Deserializes a field given by its field header and a buffer that points at the field content.
     * Only fields that are defined as fields of this object type are deserialized here. Fields for
     * base types are deserialized in their respective deserializeField() method.
     *
     * The input buffer MUST contain only one field, the one we're deserializing right now.
     * In other words, the data remaining after its offset must equal the fieldSize in the header.
     *
     * @param fHead  An object that contains the field header (like field ID and size, etc)
     * @param buff   A buffer that contains this field
     *
     * @return This method tries to deserialize all fields known in this version of protocol and library.
     *         It returns true if deserialized correctly (including the case when the field was unknown).
     *         It returns false if it failed to read/deserialize the field.
     *
     * @throws CodecException If the buffer is not set-up correctly.
     *         It will also be thrown by readXXX methods in Codec if the data in the buffer is invalid or incomplete.
     */
    @Override
    public boolean deserializeField(final Codec.FieldHeader fHead, final ReadBuffer buff) throws CodecException
    {
        // The buffer must hold exactly this field. For example, offset 2 with fieldSize 8 requires
        // size 10.
        if((buff == null) || (fHead.fieldSize < 0) || (buff.getOffset() < 0)
           || (buff.getOffset() + fHead.fieldSize != buff.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(fHead.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(fHead, buff);
                return true;

            case FIELD_ID_DURATION:
                _valDuration = Codec.readInteger(fHead, buff);
                return true;

            case FIELD_ID_TEST_TYPE:
                _valTestType = NetworkTestType.deserializeEnum(fHead, buff);
                // deserializeEnum returns null for a value it does not recognise. That is turned
                // into InvalidData instead of leaving test_type unset.
                if(_valTestType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            case FIELD_ID_EARLY_RETURN_CRITERIA:
                // A variable-length header is not accepted for this field.
                if(fHead.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                // A fresh object is filled from the buffer, which holds exactly this field's
                // content.
                QualityCriteria tmpEarlyReturnCriteria = new QualityCriteria();
                boolean retValue = tmpEarlyReturnCriteria.deserializeData(buff);
                // The new object replaces any earlier value whether or not deserializeData
                // succeeded, and its result becomes this method's result.
                _valEarlyReturnCriteria = tmpEarlyReturnCriteria;
                return retValue;

            default:
                return super.deserializeField(fHead, buff);
        }
    }

    /**
     * Serializes all fields into a supplied output stream.
     * Only fields that are defined as fields of this object type are serialized here.
     * Fields for base types are serialized in their respective serializeAllFields() method.
     *
     * @param outputStream The OutputStream that should be used for writing serialized fields.
     *
     * @throws IOException In case of any I/O errors when writing.
     * @throws CodecException In case of any encoding problems (usually invalid object state).
     */
    @Override
    public void serializeAllFields(final OutputStream outputStream) throws IOException, CodecException
    {
        super.serializeAllFields(outputStream);

        // Only set fields are written. A message that passed validate() always carries host_id,
        // duration and test_type.
        if(hasHostId()) {
            Codec.appendField(outputStream, _valHostId, FIELD_ID_HOST_ID);
        }

        if(hasDuration()) {
            Codec.appendField(outputStream, _valDuration, FIELD_ID_DURATION);
        }

        if(hasTestType()) {
            // The enum writes its own field through serializeEnum instead of Codec.appendField.
            _valTestType.serializeEnum(outputStream, FIELD_ID_TEST_TYPE);
        }

        if(hasEarlyReturnCriteria()) {
            // Variable length field, we need a temporary output stream to get its size:
            ByteArrayOutputStream bosEarlyReturnCriteria = new ByteArrayOutputStream();
            // The criteria are fully encoded before anything is written, so if encoding throws, no
            // partial criteria field reaches outputStream.
            _valEarlyReturnCriteria.serializeData(bosEarlyReturnCriteria);
            Codec.appendField(outputStream, bosEarlyReturnCriteria, FIELD_ID_EARLY_RETURN_CRITERIA);
        }
    }

    /**
     * Takes the Message base object that was previously deserialized
     * (or generated) and deserializes the fields from this new type
     * (and its new fields) from that message.
     * The message must carry this type's DEF_TYPE.
     *
     * @param mbObj The Message object to process
     *
     * @return true if deserialized fields successfully,
     *         false otherwise
     *
     * @throws CodecException On deserialization failure
     */
    @Override
    public boolean deserializeFromBase(final Message mbObj) throws CodecException
    {
        if(mbObj == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Other types are rejected before base-class deserialization runs.
        if(!mbObj.hasType() || !DEF_TYPE.equals(mbObj.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(mbObj);
    }

    /**
     * Generates an object of this type by deserializing it from a Message object of a base type.
     *
     * @param mbObj The Message object to deserialize
     *
     * @return Deserialized object of the specified type.
     *
     * @throws CodecException on serialization or parsing errors
     */
    @Override
    public StartNetworkTest generate(final Message mbObj) throws CodecException
    {
        // A fresh object is used, and a type mismatch is thrown as CodecException from
        // deserializeFromBase.
        StartNetworkTest obj = new StartNetworkTest();
        obj.deserializeFromBase(mbObj);
        return obj;
    }

}
