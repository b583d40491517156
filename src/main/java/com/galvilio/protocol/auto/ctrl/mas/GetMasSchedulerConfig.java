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
 * Request message of type 261. Validation requires the Scheduler and HostId fields;
 * SchedGroupIndex is optional.
 */
public class GetMasSchedulerConfig extends Request {
    public static final int FIELD_ID_SCHEDULER = 10;
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;
    public static final int FIELD_ID_HOST_ID = 12;

    public static final Integer DEF_TYPE = 261;

    // [+] Fields.

    /**
     * @return True if the 'Scheduler' field is set.
     */
    public boolean hasScheduler() {
        return this._valScheduler != null;
    }

    /**
     * @return Scheduler used in the scheduler group given as part of
     *         the request.
     *         Can be null.
     */
    public Scheduler getScheduler() {
        return this._valScheduler;
    }

    /**
     * Sets the new value for the 'Scheduler' field.
     *
     * @param val New value for the 'Scheduler' field. Can be null.
     */
    public void setScheduler(Scheduler val) {
        this._valScheduler = val;
    }

    /**
     * Clears the 'Scheduler' field.
     */
    public void unsetScheduler() {
        this._valScheduler = null;
    }

    // [-] (GetMasSchedulerConfig) Field.

    private Scheduler _valScheduler = null;

    // [+] Fields.

    /**
     * @return True if the 'SchedGroupIndex' field is set.
     */
    public boolean hasSchedGroupIndex() {
        return this._valSchedGroupIndex != null;
    }

    /**
     * @return Zero-based index of the schedulers in the backup scheduler group for which the configuration is required.
     *         0 if the field is not set.
     */
    public Byte getSchedGroupIndex() {
        // An unset index reads as 0, the same as an explicit index 0. Callers that need to tell
        // these apart must check hasSchedGroupIndex first.
        if(!this.hasSchedGroupIndex())
            return (byte) 0;

        return this._valSchedGroupIndex;
    }

    /**
     * Sets the new value for the 'SchedGroupIndex' field.
     *
     * @param val New value for the 'SchedGroupIndex' field. Can be null.
     */
    public void setSchedGroupIndex(Byte val) {
        this._valSchedGroupIndex = val;
    }

    /**
     * Clears the 'SchedGroupIndex' field.
     */
    public void unsetSchedGroupIndex() {
        this._valSchedGroupIndex = null;
    }

    // [-] (GetMasSchedulerConfig) Field.

    private Byte _valSchedGroupIndex = null;

    // [+] Fields.

    /**
     * @return True if the 'HostId' field is set.
     */
    public boolean hasHostId() {
        return this._valHostId != null;
    }

    /**
     * @return Client application identifying host id.
     */
    public Short getHostId() {
        return this._valHostId;
    }

    /**
     * Sets the new value for the 'HostId' field.
     *
     * @param val New value for the 'HostId' field. Can be null.
     */
    public void setHostId(Short val) {
        this._valHostId = val;
    }

    /**
     * Clears the 'HostId' field.
     */
    public void unsetHostId() {
        this._valHostId = null;
    }

    // [-] (GetMasSchedulerConfig) Field.

    private Short _valHostId = null;

    // [+] Generic code:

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

        // The type must equal DEF_TYPE. setupDefines sets it, so call that before validating a
        // message built by hand.
        if(!this.hasType() || !GetMasSchedulerConfig.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

		// SchedGroupIndex is not checked here because it is optional.
		if(!hasScheduler())
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		if(!hasHostId())
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(GetMasSchedulerConfig.DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
        // The buffer must hold exactly this field's bytes, from the current offset to the end. For
        // example, offset 4 with fieldSize 2 needs a buffer size of 6; anything else is
        // InvalidParameter.
        if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId) {
            case FIELD_ID_SCHEDULER:
                _valScheduler = Scheduler.deserializeEnum(hdr, buf);

                // A null decode result is rejected as InvalidData, so the field is never left
                // unset after a Scheduler field was received.
                if(_valScheduler == null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            case FIELD_ID_SCHED_GROUP_INDEX:
                _valSchedGroupIndex = Codec.readByte(hdr, buf);
                return true;
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, buf);
                return true;
             // Field ids this class does not define are passed to the base class, which handles
             // the shared header fields.
             default:

        return super.deserializeField(hdr, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
        super.serializeAllFields(strm);

        // Unset fields are left out of the output. validate is not called here, so a message
        // missing a required field still serializes.
        if(hasScheduler())
            _valScheduler.serializeEnum(strm, FIELD_ID_SCHEDULER);

        if(hasSchedGroupIndex())
            Codec.appendField(strm, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);

        if(hasHostId())
            Codec.appendField(strm, _valHostId, FIELD_ID_HOST_ID);

    }

    /**
     * Constructs the message based on the fields from the given message.
     *
     * @param msg The message to use as the message source.
     * @throws CodecException If the message is null or of a different type.
     * @return The result of deserializing the base message.
     */
    @Override
    public boolean deserializeFromBase(final Message msg) throws CodecException {
        if(msg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before the base copy, so fields are only taken from a message of
        // type 261.
        if(!msg.hasType() || !GetMasSchedulerConfig.DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    /**
     * Returns a new message of this type generated
     * from the given message.
     *
     * @param msg The message to use as the message source.
     * @throws CodecException
     * @return The new message.
     */
    @Override
    public GetMasSchedulerConfig generate(final Message msg) throws CodecException {
        // The boolean result of deserializeFromBase is dropped. Failures reach the caller only as
        // a CodecException.
        final GetMasSchedulerConfig retMsg = new GetMasSchedulerConfig();
        retMsg.deserializeFromBase(msg);
        return retMsg;
    }

    // [-] Generic code.

}
