/*
 * A scheduler configuration request that pins the Scheduler value inherited from
 * SetMasSchedulerConfig to MultiPath and adds a required nested MultiPathSchedulerConfig as field
 * 20. setupDefines() stamps the scheduler and then the nested config's own defines. validate()
 * runs the base checks, then checks the scheduler, then requires and validates the config. The
 * config is encoded into a buffer and sent as one field, and it is decoded from that field's
 * bounded view.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.mas.MultiPathSchedulerConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sets a host's scheduler to MultiPath with the given configuration (required).
 */
public class SetMultiPathSchedulerConfig extends SetMasSchedulerConfig {

    public static final int FIELD_ID_CONFIG = 20;

    /** Fixed value for the Scheduler field */
    public static final Scheduler DEF_SCHEDULER = Scheduler.MultiPath;

    private MultiPathSchedulerConfig _valConfig = null;

    public void setConfig(final MultiPathSchedulerConfig config) {
        _valConfig = config;
    }

    @Override
    public void clear() {
        super.clear();
        _valConfig = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        // Fails unless setupDefines() ran or a decoded scheduler field held MultiPath.
        if (!DEF_SCHEDULER.equals(getScheduler())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (_valConfig == null) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        _valConfig.validate();
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setScheduler(DEF_SCHEDULER);
        // A missing config is left for validate() to report rather than failing here.
        if (_valConfig != null) {
            _valConfig.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        if (rdBuffer == null || header.fieldSize < 0 || rdBuffer.getOffset() < 0 || rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (header.fieldId == FIELD_ID_CONFIG) {
            // The nested config must be a fixed-length field.
            if (header.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            // A repeated field 20 replaces the earlier config, so the last one wins. Its result is
            // returned, so unknown subfields mark the message as not fully taken.
            _valConfig = new MultiPathSchedulerConfig();
            return _valConfig.deserializeData(rdBuffer);
        }
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        super.serializeAllFields(outStream);
        if (_valConfig != null) {
            // Buffering first gives the config's total length for the field header.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            _valConfig.serializeData(bos);
            Codec.appendField(outStream, bos, FIELD_ID_CONFIG);
        }
    }
}
