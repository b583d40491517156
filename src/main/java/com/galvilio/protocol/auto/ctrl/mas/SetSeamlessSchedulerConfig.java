/*
 * Describes a request that switches a host's scheduler to Seamless and carries up to five optional
 * integer thresholds, each its own field with ids 30 to 34 on top of the fields of
 * SetSeamlessSchedulerBaseConfig. setupDefines pins the inherited Scheduler to Seamless, and
 * validate rejects any other value, so setupDefines must run before validate, as
 * SocketMessageManager.frame does. Decoding handles ids 30 to 34 here and hands every other id to
 * the base class. Encoding writes the base fields first, then each threshold that is not null.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sets a host's scheduler to Seamless, with optional thresholds.
 */
public class SetSeamlessSchedulerConfig extends SetSeamlessSchedulerBaseConfig {

    public static final int FIELD_ID_POOR_RTT_THRESHOLD = 30;
    public static final int FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL = 31;
    public static final int FIELD_ID_POOR_RSSI_THRESHOLD = 32;
    public static final int FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD = 33;
    public static final int FIELD_ID_PACKET_REPLICATION_LENGTH = 34;

    /** Fixed value for the Scheduler field */
    public static final Scheduler DEF_SCHEDULER = Scheduler.Seamless;

    /**
     * Each threshold stays null until it is set or decoded, and a null threshold is left out of
     * the encoding rather than sent as zero.
     */
    private Integer _valPoorRttThreshold = null;
    private Integer _valRetryHigherPriorityInterval = null;
    private Integer _valPoorRssiThreshold = null;
    private Integer _valHighPacketLossThreshold = null;
    private Integer _valPacketReplicationLength = null;

    public Integer getPoorRttThreshold() {
        return _valPoorRttThreshold;
    }

    public void setPoorRttThreshold(final Integer val) {
        _valPoorRttThreshold = val;
    }

    public void setRetryHigherPriorityInterval(final Integer val) {
        _valRetryHigherPriorityInterval = val;
    }

    public void setPoorRssiThreshold(final Integer val) {
        _valPoorRssiThreshold = val;
    }

    public void setHighPacketLossThreshold(final Integer val) {
        _valHighPacketLossThreshold = val;
    }

    public Integer getPacketReplicationLength() {
        return _valPacketReplicationLength;
    }

    public void setPacketReplicationLength(final Integer val) {
        _valPacketReplicationLength = val;
    }

    /**
     * Resets the base fields, then every threshold to null, so a reused instance encodes no stale
     * values.
     */
    @Override
    public void clear() {
        super.clear();
        _valPoorRttThreshold = null;
        _valRetryHigherPriorityInterval = null;
        _valPoorRssiThreshold = null;
        _valHighPacketLossThreshold = null;
        _valPacketReplicationLength = null;
    }

    /**
     * After the base checks, the scheduler must still be Seamless; a caller that changed it with
     * setScheduler after setupDefines gets DefinedValueMismatch.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!DEF_SCHEDULER.equals(getScheduler())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Forces the scheduler after the base defines have run, so Seamless is the value left in
     * place.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();
        setScheduler(DEF_SCHEDULER);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        // The buffer must start at the field's payload and end exactly where it ends: with offset
        // 4 and fieldSize 4, a size of 8 passes but a size of 12 throws InvalidParameter.
        if (rdBuffer == null || header.fieldSize < 0 || rdBuffer.getOffset() < 0 || rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
        case FIELD_ID_POOR_RTT_THRESHOLD:
            _valPoorRttThreshold = Codec.readInteger(header, rdBuffer);
            return true;
        case FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL:
            _valRetryHigherPriorityInterval = Codec.readInteger(header, rdBuffer);
            return true;
        case FIELD_ID_POOR_RSSI_THRESHOLD:
            _valPoorRssiThreshold = Codec.readInteger(header, rdBuffer);
            return true;
        case FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD:
            _valHighPacketLossThreshold = Codec.readInteger(header, rdBuffer);
            return true;
        case FIELD_ID_PACKET_REPLICATION_LENGTH:
            _valPacketReplicationLength = Codec.readInteger(header, rdBuffer);
            return true;
        }

        // Ids outside 30 to 34 go to the base class, and its result is returned as is.
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        // Base fields come first, then the thresholds in id order; a null threshold writes
        // nothing.
        super.serializeAllFields(outStream);

        if (_valPoorRttThreshold != null) {
            Codec.appendField(outStream, _valPoorRttThreshold, FIELD_ID_POOR_RTT_THRESHOLD);
        }
        if (_valRetryHigherPriorityInterval != null) {
            Codec.appendField(outStream, _valRetryHigherPriorityInterval, FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL);
        }
        if (_valPoorRssiThreshold != null) {
            Codec.appendField(outStream, _valPoorRssiThreshold, FIELD_ID_POOR_RSSI_THRESHOLD);
        }
        if (_valHighPacketLossThreshold != null) {
            Codec.appendField(outStream, _valHighPacketLossThreshold, FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD);
        }
        if (_valPacketReplicationLength != null) {
            Codec.appendField(outStream, _valPacketReplicationLength, FIELD_ID_PACKET_REPLICATION_LENGTH);
        }
    }
}
