package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request that sets the configuration of a host's interfaces, each entry paired with an action to take.
 */
public class SetMasIfaceConfig extends Request {
    /** Field ID for HostId field */
    public static final int FIELD_ID_HOST_ID = 10;

    /** Field ID for Data field */
    public static final int FIELD_ID_DATA = 11;

    /** Fixed value for Type field */
    public static final Integer DEF_TYPE = 240;

    /**
     * A null value means the field is unset; validate requires HostId.
     */
    private Short _valHostId = null;
    /**
     * Null and an empty list both count as unset; validate needs at least one entry.
     */
    private List<IfaceActionConfig> _valData = null;

    /**
     * Used to check if the HostId field has been set. HostId field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasHostId() {
        return (_valHostId != null);
    }

    /**
     * Retrieves the value of the HostId field.
     * Check hasHostId() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the HostId field.
     * @param hostId New value for the field.
     */
    public void setHostId(final Short hostId) {
        _valHostId = hostId;
    }

    /**
     * Unsets the value of the HostId field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    // ================= List field ===================================

    /**
     * Used to check if the Data field has been set. Data field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasData() {
        // Only a non-empty list counts as set, so an empty list behaves like a missing required
        // field.
        return (countData() > 0);
    }

    /**
     * Allows to retrieve a list of values for this field.
     * Any modification to the returned list will be stored in this object.
     * @return A list of values for this field. It can be empty.
     */
    public List<IfaceActionConfig> getData() {
        // The list is created on first call and kept, so entries added to the returned list become
        // part of this message.
        if (_valData == null) {
            _valData = new ArrayList<IfaceActionConfig>();
        }

        return _valData;
    }

    /**
     * Returns the number of values this field currently has.
     * @return Number of values this field has.
     */
    public int countData() {
        if (_valData == null) {
            return 0;
        }

        return _valData.size();
    }

    /**
     * Sets the values for this field.
     * @param val A list with values this field should have. This object will hold a reference to this list.
     */
    public void setData(final List<IfaceActionConfig> val) {
        // Passing null leaves the field unset. A non-null list is held by reference, so later
        // changes to it show up here.
        _valData = val;
    }

    /**
     * Removes all values for this field.
     */
    public void unsetData() {
        // The list is emptied in place rather than dropped, so any list obtained from getData or
        // passed to setData is emptied too.
        if (_valData != null) {
            _valData.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;

        // As in unsetData, the same list object is kept and emptied.
        if (_valData != null) {
            _valData.clear();
        }
    }

    /**
     * The Type must already be 240, which setupDefines sets; call it before validating a newly
     * built message.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // At least one entry is required.
        if (countData() <= 0) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }

        // Each entry is checked by its own rules; the first failing entry stops validation.
        for (int i = 0, len = countData(); i < len; i++) {
            _valData.get(i).validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        // Null entries are skipped here.
        for (int i = 0, len = countData(); i < len; i++) {
            if (_valData.get(i) != null) {
                _valData.get(i).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        // The buffer must hold exactly this field's payload: offset plus fieldSize must equal the
        // buffer size. For example, offset 4 with fieldSize 6 needs a size of 10.
        if (
            (rdBuffer == null) ||
            (header.fieldSize < 0) ||
            (rdBuffer.getOffset() < 0) ||
            (rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize())
        ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(header, rdBuffer);

            return true;

        case FIELD_ID_DATA:

            // Each Data entry is a nested structure; a header marked as variable-length is
            // rejected as a protocol error.
            if (header.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }

            // Every Data field appends one entry, so repeated fields build the list in arrival
            // order. The entry is kept even when its data is reported invalid, and that result is
            // returned to the caller.
            final IfaceActionConfig val = new IfaceActionConfig();
            final boolean isValid = val.deserializeData(rdBuffer);

            if (_valData == null) {
                _valData = new ArrayList<IfaceActionConfig>();
            }

            _valData.add(_valData.size(), val);

            return isValid;
        }

        // Any other field ID, including Type, goes to the base class.
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        // Base fields are written first, then HostId, then the entries.
        super.serializeAllFields(outStream);

        // Serialization does not validate, so an unset HostId is simply omitted.
        if (hasHostId()) {
            Codec.appendField(outStream, _valHostId, FIELD_ID_HOST_ID);
        }

        // Each entry is written as its own Data field, matching deserializeField, which appends
        // one entry per field. The entry is first serialized into a separate buffer and then
        // appended as one field.
        for (int i = 0, len = countData(); i < len; i++) {
            final IfaceActionConfig fieldVal = _valData.get(i);
            final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            fieldVal.serializeData(bOut);

            Codec.appendField(outStream, bOut, FIELD_ID_DATA);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Messages of any other type are refused before any parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public SetMasIfaceConfig generate(final Message baseMsg) throws CodecException {
        // Failures reach the caller only as exceptions; the boolean from deserializeFromBase is
        // not returned.
        final SetMasIfaceConfig res = new SetMasIfaceConfig();

        res.deserializeFromBase(baseMsg);

        return res;
    }

    /**
     * Interface configuration paired with the action to take for that interface.
     */
    public static class IfaceActionConfig extends IfaceExtConfig {
        /** Field ID for Action field */
        public static final int FIELD_ID_ACTION = 20;

        /**
         * Action is optional: null means unset, and validate does not require it.
         */
        private IfaceAction _valAction = null;

        /**
         * Used to check if the Action field has been set.
         * @return True if the field has been set, false otherwise.
         */
        public boolean hasAction() {
            return (_valAction != null);
        }

        /**
         * Retrieves the value of the Action field.
         * Check hasAction() to see if it has been set first.
         * @return The value of the field. Null if it has not been set.
         */
        public IfaceAction getAction() {
            return _valAction;
        }

        /**
         * Sets the Action field.
         * @param action New value for the field.
         */
        public void setAction(final IfaceAction action) {
            _valAction = action;
        }

        /**
         * Unsets the value of the Action field.
         */
        public void unsetAction() {
            _valAction = null;
        }

        @Override
        public void clear() {
            super.clear();

            _valAction = null;
        }

        @Override
        public void validate() throws CodecException {
            super.validate();
        }

        @Override
        public void setupDefines() {
            super.setupDefines();
        }

        @Override
        public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
            if (
                (rdBuffer == null) ||
                (header.fieldSize < 0) ||
                (rdBuffer.getOffset() < 0) ||
                (rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize())
            ) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (header.fieldId) {
            case FIELD_ID_ACTION:
                // Raw values outside -1..3 yield null and are rejected. Invalid (-1) is accepted
                // as a value.
                _valAction = IfaceAction.deserializeEnum(header, rdBuffer);

                if (_valAction == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true;
            }

            // Other field IDs go to IfaceExtConfig.
            return super.deserializeField(header, rdBuffer);
        }

        @Override
        public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
            // IfaceExtConfig fields are written first, then Action, but only when it is set.
            super.serializeAllFields(outStream);

            if (hasAction()) {
                _valAction.serializeEnum(outStream, FIELD_ID_ACTION);
            }
        }
    }

    /**
     * Each constant carries its own wire value. A new constant needs a case in createFromRaw and
     * in toString.
     */
    public enum IfaceAction {
        Invalid(-1),
        DoNothing(0),
        Enable(1),
        Restart(2),
        Disable(3),
        ;

        /**
         * Creates a new Enum field with default value
         * @return New Enum instance.
         */
        public static IfaceAction getDefault() {
            // The default is Invalid, whose wire value is -1.
            return Invalid;
        }

        /**
         * Reads IfaceAction enum from a ReadBuffer.
         * @param header FieldHeader to process.
         * @param buffer ReadBuffer with data to parse.
         * @return A valid enum value. Null if the value is invalid.
         * @throws CodecException Thrown if the data is invalid or could not be read.
         */
        public static IfaceAction deserializeEnum(final Codec.FieldHeader header, final ReadBuffer buffer) throws CodecException {
            return createFromRaw(Codec.readInteger(header, buffer));
        }

        /**
         * Converts a Codec.Integer value to an enum value.
         *
         * @param rawVal Value to process.
         * @return A valid IfaceAction enum value from the given argument, or null if the value was not a valid enum value.
         */
        public static IfaceAction createFromRaw(final Integer rawVal) {
            // A null rawVal throws NullPointerException from intValue. Unlisted values return null
            // rather than throwing.
            switch (rawVal.intValue()) {
            case -1:
                return Invalid;
            case 0:
                return DoNothing;
            case 1:
                return Enable;
            case 2:
                return Restart;
            case 3:
                return Disable;
            }

            return null;
        }

        private final Integer value;

        /**
         * Writes an enum value to an output stream with a given Field Id.
         *
         * @param outputStream An OutputStream to append an Enum to. Cannot be null.
         * @param id Field ID used to serialize an enum to a stream.
         * @throws IOException Thrown if data could not be written.
         * @throws CodecException Thrown if an invalid Field ID was given, or it exceeded allowed values.
         */
        public final void serializeEnum(
            final OutputStream outputStream,
            final int id) throws IOException, CodecException {
            // The constant's own number is written, not its ordinal; for example, Disable writes
            // 3.
            Codec.appendField(outputStream, value, id);
        }

        @Override
        public final String toString() {
            switch (this) {
            case Invalid:
                return "Invalid";
            case DoNothing:
                return "DoNothing";
            case Enable:
                return "Enable";
            case Restart:
                return "Restart";
            case Disable:
                return "Disable";
            }

            return "Unknown";
        }

        IfaceAction(final int val) {
            value = val;
        }
    }
}
