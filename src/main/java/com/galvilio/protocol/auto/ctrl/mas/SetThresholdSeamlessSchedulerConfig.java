/*
 * Describes a request that switches a host's scheduler to ThresholdSeamless and carries one
 * required QualityCriteria, encoded as a nested field with id 30 next to the fields of
 * SetSeamlessSchedulerBaseConfig. setupDefines pins the scheduler and passes on to the criteria,
 * then validate demands both. Decoding and encoding handle field 30 here and leave every other
 * field to the base class.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sets a host's scheduler to ThresholdSeamless with the given quality threshold (required).
 */
public class SetThresholdSeamlessSchedulerConfig extends SetSeamlessSchedulerBaseConfig {

    public static final int FIELD_ID_QUALITY_THRESHOLD = 30;

    /** Fixed value for the Scheduler field */
    public static final Scheduler DEF_SCHEDULER = Scheduler.ThresholdSeamless;

    private QualityCriteria _valQualityThreshold = null;

    public QualityCriteria getQualityThreshold() {
        return _valQualityThreshold;
    }

    public void setQualityThreshold(final QualityCriteria val) {
        _valQualityThreshold = val;
    }

    @Override
    public void clear() {
        super.clear();
        _valQualityThreshold = null;
    }

    /**
     * Fails with DefinedValueMismatch if the scheduler is no longer ThresholdSeamless, and with
     * RequiredFieldNotSet if no criteria were set; otherwise it runs the criteria's own check.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!DEF_SCHEDULER.equals(getScheduler())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (_valQualityThreshold == null) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        _valQualityThreshold.validate();
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setScheduler(DEF_SCHEDULER);
        // The criteria may still be missing at this point, so null is skipped here and only
        // rejected later by validate.
        if (_valQualityThreshold != null) {
            _valQualityThreshold.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        if (rdBuffer == null || header.fieldSize < 0 || rdBuffer.getOffset() < 0 || rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (header.fieldId == FIELD_ID_QUALITY_THRESHOLD) {
            // Field 30 holds a nested structure, so a variable-length header is a ProtocolError;
            // the payload is decoded into a fresh object, which replaces any earlier one.
            if (header.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            _valQualityThreshold = new QualityCriteria();
            return _valQualityThreshold.deserializeData(rdBuffer);
        }
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        super.serializeAllFields(outStream);
        if (_valQualityThreshold != null) {
            // The criteria are encoded into a buffer first, so the finished bytes can be appended
            // as one field with id 30.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            _valQualityThreshold.serializeData(bos);
            Codec.appendField(outStream, bos, FIELD_ID_QUALITY_THRESHOLD);
        }
    }
}
