/*
 * Extends the parent quality metrics with six optional integer count fields, ids 21 to 26. Each
 * field is a boxed Integer where null means unset, and the getters return that null directly, so
 * callers must check has* or handle null before unboxing. deserializeField takes ids 21 to 26 and
 * hands any other id to the parent. serializeAllFields writes the parent's fields first and then
 * these in id order. clear, validate and setupDefines each run the parent's version first; only
 * clear adds work of its own, by resetting the six counts.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * QualityMetrics that additionally carry the count of each metric.
 */
public class CountedQualityMetrics extends QualityMetrics {
    public CountedQualityMetrics() {
        super();
    }

    // Field: 21
    public static final int FIELD_ID_LATENCY_COUNT = 21;

    /**
     * Null means the count was never set or received, which is distinct from a count of zero.
     */
    private Integer _valLatencyCount;

    public boolean hasLatencyCount() {
        return (_valLatencyCount != null);
    }

    /**
     * Returns null when unset. Assigning the result to an int without first checking
     * hasLatencyCount therefore throws NullPointerException.
     */
    public Integer getLatencyCount() {
        return _valLatencyCount;
    }

    public void setLatencyCount(Integer val) {
        _valLatencyCount = val;
    }

    public void unsetLatencyCount() {
        _valLatencyCount = null;
    }

    // Field: 22
    public static final int FIELD_ID_JITTER_COUNT = 22;

    private Integer _valJitterCount;

    public boolean hasJitterCount() {
        return (_valJitterCount != null);
    }

    public Integer getJitterCount() {
        return _valJitterCount;
    }

    public void setJitterCount(Integer val) {
        _valJitterCount = val;
    }

    public void unsetJitterCount() {
        _valJitterCount = null;
    }

    // Field: 23
    public static final int FIELD_ID_ACTIVE_PKT_LOSS_COUNT = 23;

    private Integer _valActivePktLossCount;

    public boolean hasActivePktLossCount() {
        return (_valActivePktLossCount != null);
    }

    /**
     * The same null-when-unset rule applies to this getter and to every other count getter in this
     * class.
     */
    public Integer getActivePktLossCount() {
        return _valActivePktLossCount;
    }

    public void setActivePktLossCount(Integer val) {
        _valActivePktLossCount = val;
    }

    public void unsetActivePktLossCount() {
        _valActivePktLossCount = null;
    }

    // Field: 24
    public static final int FIELD_ID_WIFI_RSSI_COUNT = 24;

    private Integer _valWifiRssiCount;

    public boolean hasWifiRssiCount() {
        return (_valWifiRssiCount != null);
    }

    public Integer getWifiRssiCount() {
        return _valWifiRssiCount;
    }

    public void setWifiRssiCount(Integer val) {
        _valWifiRssiCount = val;
    }

    public void unsetWifiRssiCount() {
        _valWifiRssiCount = null;
    }

    // Field: 25
    public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT = 25;

    private Integer _valMobileSignalStrengthCount;

    public boolean hasMobileSignalStrengthCount() {
        return (_valMobileSignalStrengthCount != null);
    }

    public Integer getMobileSignalStrengthCount() {
        return _valMobileSignalStrengthCount;
    }

    public void setMobileSignalStrengthCount(Integer val) {
        _valMobileSignalStrengthCount = val;
    }

    public void unsetMobileSignalStrengthCount() {
        _valMobileSignalStrengthCount = null;
    }

    // Field: 26
    public static final int FIELD_ID_MOBILE_ERROR_RATE_COUNT = 26;

    private Integer _valMobileErrorRateCount;

    public boolean hasMobileErrorRateCount() {
        return (_valMobileErrorRateCount != null);
    }

    public Integer getMobileErrorRateCount() {
        return _valMobileErrorRateCount;
    }

    public void setMobileErrorRateCount(Integer val) {
        _valMobileErrorRateCount = val;
    }

    public void unsetMobileErrorRateCount() {
        _valMobileErrorRateCount = null;
    }

    /**
     * The parent is cleared first. The six counts then go back to unset, after which every has*
     * method in this class returns false.
     */
    public void clear() {
        super.clear();

        _valLatencyCount = null;
        _valJitterCount = null;
        _valActivePktLossCount = null;
        _valWifiRssiCount = null;
        _valMobileSignalStrengthCount = null;
        _valMobileErrorRateCount = null;

    }

    /**
     * None of the six counts is required, so only the parent's rules can make validation fail.
     */
    public void validate() throws CodecException {
        super.validate();

    }

    public void setupDefines() {
        super.setupDefines();

    }

    /**
     * Throws InvalidParameter unless the buffer's offset plus fieldSize equals its size; with
     * offset 8 and fieldSize 4, the size must be 12. The check runs before the switch, so it also
     * guards ids that are later handed to the parent.
     */
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // Check that buf is not null, fieldSize is not negative and matches with buffer size
        if (buf == null || header.fieldSize < 0 || buf.getOffset() < 0 ||
                (buf.getOffset() + header.fieldSize != buf.getSize())) {
            // Else we should throw invalid parameter exception
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Ids 21 to 26 are matched here before the parent sees them, so any parent field using one
        // of these ids would be read as a count instead.
        switch(header.fieldId) {
        case FIELD_ID_LATENCY_COUNT:
            _valLatencyCount = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_JITTER_COUNT:
            _valJitterCount = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_ACTIVE_PKT_LOSS_COUNT:
            _valActivePktLossCount = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_WIFI_RSSI_COUNT:
            _valWifiRssiCount = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT:
            _valMobileSignalStrengthCount = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_MOBILE_ERROR_RATE_COUNT:
            _valMobileErrorRateCount = Codec.readInteger(header, buf);
            return true;
        // Any other id falls through to the parent, and the parent's boolean result is returned
        // unchanged.
        default:
            // Control comes here when unknown field is detected
            return super.deserializeField(header, buf);
        }
    }

    /**
     * Output order is fixed: parent fields first, then ids 21 through 26. Any unset count is
     * skipped rather than written as zero.
     */
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);

        if (hasLatencyCount()) {
            Codec.appendField(stream, _valLatencyCount, FIELD_ID_LATENCY_COUNT);
        }

        if (hasJitterCount()) {
            Codec.appendField(stream, _valJitterCount, FIELD_ID_JITTER_COUNT);
        }

        if (hasActivePktLossCount()) {
            Codec.appendField(stream, _valActivePktLossCount, FIELD_ID_ACTIVE_PKT_LOSS_COUNT);
        }

        if (hasWifiRssiCount()) {
            Codec.appendField(stream, _valWifiRssiCount, FIELD_ID_WIFI_RSSI_COUNT);
        }

        if (hasMobileSignalStrengthCount()) {
            Codec.appendField(stream, _valMobileSignalStrengthCount, FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT);
        }

        if (hasMobileErrorRateCount()) {
            Codec.appendField(stream, _valMobileErrorRateCount, FIELD_ID_MOBILE_ERROR_RATE_COUNT);
        }
    }

}
