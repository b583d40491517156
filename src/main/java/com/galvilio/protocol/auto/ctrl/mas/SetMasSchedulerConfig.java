package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Allows changing the scheduler (or the scheduler group) of a host.
 */
public class SetMasSchedulerConfig extends Request {
    /** Field ID for Scheduler field */
    public static final int FIELD_ID_SCHEDULER = 10;

    /** Field ID for SchedGroupIndex field */
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;

    /** Field ID for HostId field */
    public static final int FIELD_ID_HOST_ID = 12;

    /** Fixed value for Type field */
    public static final Integer DEF_TYPE = 260;

    /**
     * Null means unset. Scheduler and HostId are required; SchedGroupIndex is optional.
     */
    private Scheduler _valScheduler = null;
    private Byte _valSchedGroupIndex = null;
    private Short _valHostId = null;

    /**
     * Used to check if the Scheduler field has been set. Scheduler field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasScheduler() {
        return (_valScheduler != null);
    }

    /**
     * Retrieves the value of the Scheduler field.
     * Check hasScheduler() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Scheduler getScheduler() {
        return _valScheduler;
    }

    /**
     * Sets the Scheduler field.
     * @param scheduler New value for the field.
     */
    protected void setScheduler(final Scheduler scheduler) {
        // Because this is protected, code outside this package and its subclasses can only fill in
        // the Scheduler through deserialization, yet validate requires it.
        _valScheduler = scheduler;
    }

    /**
     * Unsets the value of the Scheduler field.
     */
    protected void unsetScheduler() {
        _valScheduler = null;
    }

    /**
     * Used to check if the SchedGroupIndex field has been set. SchedGroupIndex field is optional.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasSchedGroupIndex() {
        return (_valSchedGroupIndex != null);
    }

    /**
     * Retrieves the value of the SchedGroupIndex field. It will return a default value if it has not been set.
     * @return The value of the field. Default value is returned if field has not been set.
     */
    public Byte getSchedGroupIndex() {
        // An unset index reads as 0, so use hasSchedGroupIndex to tell it apart from an explicit
        // 0.
        if (!hasSchedGroupIndex()) {
            return (byte) 0;
        }

        return _valSchedGroupIndex;
    }

    /**
     * Sets the SchedGroupIndex field.
     * @param schedGroupIndex New value for the field.
     */
    public void setSchedGroupIndex(final Byte schedGroupIndex) {
        _valSchedGroupIndex = schedGroupIndex;
    }

    /**
     * Unsets the value of the SchedGroupIndex field.
     */
    public void unsetSchedGroupIndex() {
        _valSchedGroupIndex = null;
    }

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

    @Override
    public void clear() {
        super.clear();

        _valScheduler = null;
        _valSchedGroupIndex = null;
        _valHostId = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // The Type must equal 260, which setupDefines sets.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Both Scheduler and HostId must be present; SchedGroupIndex may be absent.
        if (!hasScheduler()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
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
        case FIELD_ID_SCHEDULER:
            // A null result is rejected as invalid data, and the field is left unset in that case.
            _valScheduler = Scheduler.deserializeEnum(header, rdBuffer);

            if (_valScheduler == null) {
                throw new CodecException(ErrorCode.InvalidData);
            }

            return true;

        case FIELD_ID_SCHED_GROUP_INDEX:
            // A repeated field ID overwrites the earlier value.
            _valSchedGroupIndex = Codec.readByte(header, rdBuffer);

            return true;

        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(header, rdBuffer);

            return true;
        }

        // Other IDs, including Type, go to the base class.
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        // Base fields come first, then Scheduler, SchedGroupIndex and HostId, each only when set.
        super.serializeAllFields(outStream);

        if (hasScheduler()) {
            _valScheduler.serializeEnum(outStream, FIELD_ID_SCHEDULER);
        }

        // The getter's default of 0 is never written; only an explicitly set index goes on the
        // wire.
        if (hasSchedGroupIndex()) {
            Codec.appendField(outStream, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

        if (hasHostId()) {
            Codec.appendField(outStream, _valHostId, FIELD_ID_HOST_ID);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Messages of another type are refused before any parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public SetMasSchedulerConfig generate(final Message baseMsg) throws CodecException {
        final SetMasSchedulerConfig res = new SetMasSchedulerConfig();

        res.deserializeFromBase(baseMsg);

        return res;
    }
}
