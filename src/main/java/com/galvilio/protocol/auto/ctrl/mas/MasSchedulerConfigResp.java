/*
 * Carries an update with a required scheduler enum, a required host id and an optional group index
 * byte, each kept in a nullable field where null means unset. Decoding sends each field header
 * through deserializeField by its id, and ids not listed here go to the parent class. Encoding
 * writes the parent's fields first, then each set field here. Callers set fields, call
 * setupDefines to stamp the type and validate before encoding. generate rebuilds this type from a
 * decoded base message only when that message's type equals DEF_TYPE.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

public
class MasSchedulerConfigResp
extends Update {
    public boolean hasScheduler() {
        return (null != _valScheduler);
    }

    public Scheduler getScheduler() {
        return _valScheduler;
    }

    protected void setScheduler(Scheduler value) {
        _valScheduler = value;
    }

    protected void unsetScheduler() {
        _valScheduler = null;
    }

    public boolean hasSchedGroupIndex() {
        return (null != _valSchedGroupIndex);
    }

    /**
     * An unset index reads as zero, not null, so only hasSchedGroupIndex tells an absent index
     * from an index of 0.
     */
    public Byte getSchedGroupIndex() {
        if (!hasSchedGroupIndex()) {
            return (byte)0;
        }

        return _valSchedGroupIndex;
    }

    public void setSchedGroupIndex(Byte value) {
        _valSchedGroupIndex = value;
    }

    public void unsetSchedGroupIndex() {
        _valSchedGroupIndex = null;
    }

    public boolean hasHostId() {
        return (null != _valHostId);
    }

    
    /**
     * Unlike getSchedGroupIndex, this returns null when the host id is unset.
     */
    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(Short value) {
        _valHostId = value;
    }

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
    public void validate()
    throws CodecException {
        // Parent checks run first, so their errors are thrown before the type and required-field
        // checks below.
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Only the scheduler and the host id are required; an unset group index passes and is
        // simply not written.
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
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer payload) throws CodecException {
        // The payload must hold exactly this field's bytes up to its end. With offset 4 and
        // fieldSize 2 the size must be 6; anything else throws before a field is touched.
        if ((null == payload) || (hdr.fieldSize < 0) ||
            (payload.getOffset() < 0) ||
            (payload.getOffset() + hdr.fieldSize != payload.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
            case FIELD_ID_SCHEDULER:
                // A raw value the enum does not know comes back as null and is rejected as invalid
                // data rather than leaving the field unset.
                _valScheduler = Scheduler.deserializeEnum(hdr, payload);

                if (null == _valScheduler) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true;

            case FIELD_ID_SCHED_GROUP_INDEX:
                _valSchedGroupIndex = Codec.readByte(hdr, payload);
                return true;

            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, payload);
                return true;
        }

        return super.deserializeField(hdr, payload);
    }

    @Override
    public void serializeAllFields(OutputStream os) throws IOException, CodecException {
        super.serializeAllFields(os);

        // Fields go out in this order after the parent's: scheduler, group index, host id.
        if (null != _valScheduler) {
            _valScheduler.serializeEnum(os, FIELD_ID_SCHEDULER);
        }

        if (null != _valSchedGroupIndex) {
            Codec.appendField(os, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

        if (null != _valHostId) {
            Codec.appendField(os, _valHostId, FIELD_ID_HOST_ID);
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg) throws CodecException {
        if (null == msg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Checked before the parent decodes anything, so a message of another type throws and this
        // object is left unchanged.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    MasSchedulerConfigResp
    generate(Message msg)
        throws CodecException
    {
        // A fresh object is filled, so the instance generate is called on is not modified.
        MasSchedulerConfigResp ret = new MasSchedulerConfigResp();

        ret.deserializeFromBase(msg);
        return ret;
    }

    /**
     * Ids handled in deserializeField are matched before the parent sees them, so a parent field
     * using the same id would be read into this class instead.
     */
    public static final int FIELD_ID_SCHEDULER           = 10;
    public static final int FIELD_ID_SCHED_GROUP_INDEX   = 11;
    public static final int FIELD_ID_HOST_ID            = 12;
    public static final Integer DEF_TYPE       = 262;

    private Scheduler _valScheduler = null;
    private Byte _valSchedGroupIndex = null;
    private Short _valHostId = null;

}
