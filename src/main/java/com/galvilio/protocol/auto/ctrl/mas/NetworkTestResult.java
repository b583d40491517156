/*
 * Holds an update with a required host id plus an optional quality score and optional quality
 * metrics. The last two are nested objects with their own encoding, decoding, defaults and
 * validation. Each nested object is encoded into its own byte buffer and appended as one field. On
 * decode, the field's payload is handed to a fresh instance. setupDefines and validate both reach
 * into the nested objects when they are set, so calling them on this message covers the whole
 * tree. generate builds a new instance from a base message whose type matches DEF_TYPE.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public
class NetworkTestResult
extends Update {
    public boolean hasHostId() {
        return (null != _valHostId);
    }

    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(Short value) {
        _valHostId = value;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    public boolean hasQualityScore() {
        return (null != _valQualityScore);
    }

    public QualityScore getQualityScore() {
        return _valQualityScore;
    }

    public void setQualityScore(QualityScore value) {
        _valQualityScore = value;
    }

    public void unsetQualityScore() {
        _valQualityScore = null;
    }

    public boolean hasQualityMetrics() {
        return (null != _valQualityMetrics);
    }

    public QualityMetrics getQualityMetrics() {
        return _valQualityMetrics;
    }

    public void setQualityMetrics(QualityMetrics value) {
        _valQualityMetrics = value;
    }

    public void unsetQualityMetrics() {
        _valQualityMetrics = null;
    }

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;
        _valQualityScore = null;
        _valQualityMetrics = null;
    }

    @Override
    public void validate()
    throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The host id is the only required field; nested objects are checked only when present.
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasQualityScore()) {
            // A nested object that fails its own checks makes the whole message fail validation.
            _valQualityScore.validate();
        }

        if (hasQualityMetrics()) {
            _valQualityMetrics.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        {
            // Each nested object gets its own defaults too; an unset one is skipped, not created.
            QualityScore topObj = _valQualityScore;
            if (null != topObj) {
                topObj.setupDefines();
            }

        }

        {
            QualityMetrics topObj = _valQualityMetrics;
            if (null != topObj) {
                topObj.setupDefines();
            }

        }
    }


    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer payload) throws CodecException {
        // The field's bytes must run exactly to the payload's end: with offset 0 and fieldSize 8
        // the size must be 8, or the call throws.
        if ((null == payload) || (hdr.fieldSize < 0) ||
            (payload.getOffset() < 0) ||
            (payload.getOffset() + hdr.fieldSize != payload.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, payload);
                return true;

            case FIELD_ID_QUALITY_SCORE:
                // A nested object must arrive under a fixed-length header; a variable-length one
                // is rejected as a protocol error before any bytes are read.
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                QualityScore obj1 = new QualityScore();

                boolean result2 = obj1.deserializeData(payload);
                // The new object is stored even when deserializeData returns false, and that
                // result is passed back to the caller unchanged.
                _valQualityScore = obj1;

                return result2;

            case FIELD_ID_QUALITY_METRICS:
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                QualityMetrics obj2 = new QualityMetrics();

                boolean result3 = obj2.deserializeData(payload);
                _valQualityMetrics = obj2;

                return result3;
        }

        // Ids not handled above, including the parent's own fields, are decoded by the parent.
        return super.deserializeField(hdr, payload);
    }

    @Override
    public void serializeAllFields(OutputStream os) throws IOException, CodecException {
        super.serializeAllFields(os);

        if (null != _valHostId) {
            Codec.appendField(os, _valHostId, FIELD_ID_HOST_ID);
        }

        if (null != _valQualityScore) {
            // The nested object is serialized into a separate buffer first so its complete
            // encoding can be appended as a single field value.
            ByteArrayOutputStream subOs4 = new ByteArrayOutputStream();

            _valQualityScore.serializeData(subOs4);
            Codec.appendField(os, subOs4, FIELD_ID_QUALITY_SCORE);
        }

        if (null != _valQualityMetrics) {
            ByteArrayOutputStream subOs5 = new ByteArrayOutputStream();

            _valQualityMetrics.serializeData(subOs5);
            Codec.appendField(os, subOs5, FIELD_ID_QUALITY_METRICS);
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg) throws CodecException {
        if (null == msg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A message of any other type is refused before the parent decodes it.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    NetworkTestResult
    generate(Message msg)
        throws CodecException
    {
        // A new object is filled, leaving the instance generate is called on untouched.
        NetworkTestResult ret = new NetworkTestResult();

        ret.deserializeFromBase(msg);
        return ret;
    }

    /**
     * Ids 10 to 12 are matched here before the parent sees a field, so they take precedence over
     * any parent field with the same id.
     */
    public static final int FIELD_ID_HOST_ID           = 10;
    public static final int FIELD_ID_QUALITY_SCORE     = 11;
    public static final int FIELD_ID_QUALITY_METRICS   = 12;
    public static final Integer DEF_TYPE       = 292;

    private Short _valHostId = null;
    private QualityScore _valQualityScore = null;
    private QualityMetrics _valQualityMetrics = null;

}
