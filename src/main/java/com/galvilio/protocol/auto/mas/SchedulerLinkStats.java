/*
 * Extends the parent link statistics with three optional values: two integer packet counts with
 * ids 20 and 21, and a short weight with id 40. Each is a boxed field where null means unset. The
 * getters return zero when a value is unset, so has* is the only way to tell an absent field from
 * a real zero. deserializeField takes these three ids and passes any other id to the parent.
 * clear, validate, setupDefines and serializeAllFields each run the parent's version first.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class SchedulerLinkStats extends CoreLinkStats {
    public SchedulerLinkStats() {
        super();
    }

    // Field: 20
    public static final int FIELD_ID_SEAMLESS_GOOD_PACKETS = 20;

    private Integer _valSeamlessGoodPackets;

    public boolean hasSeamlessGoodPackets() {
        return (_valSeamlessGoodPackets != null);
    }

    /**
     * Returns 0 rather than null when unset, so "not received" and a real zero look the same
     * unless hasSeamlessGoodPackets is checked.
     */
    public Integer getSeamlessGoodPackets() {
        if (!hasSeamlessGoodPackets()) {
            return 0;
        }
        return _valSeamlessGoodPackets;
    }

    public void setSeamlessGoodPackets(Integer val) {
        _valSeamlessGoodPackets = val;
    }

    public void unsetSeamlessGoodPackets() {
        _valSeamlessGoodPackets = null;
    }

    // Field: 21
    public static final int FIELD_ID_SEAMLESS_DUPL_PACKETS = 21;

    private Integer _valSeamlessDuplPackets;

    public boolean hasSeamlessDuplPackets() {
        return (_valSeamlessDuplPackets != null);
    }

    public Integer getSeamlessDuplPackets() {
        if (!hasSeamlessDuplPackets()) {
            return 0;
        }
        return _valSeamlessDuplPackets;
    }

    public void setSeamlessDuplPackets(Integer val) {
        _valSeamlessDuplPackets = val;
    }

    public void unsetSeamlessDuplPackets() {
        _valSeamlessDuplPackets = null;
    }

    // Field: 40
    public static final int FIELD_ID_HASH_ADJ_WEIGHT = 40;

    private Short _valHashAdjWeight;

    public boolean hasHashAdjWeight() {
        return (_valHashAdjWeight != null);
    }

    public Short getHashAdjWeight() {
        if (!hasHashAdjWeight()) {
            return (short) 0;
        }
        return _valHashAdjWeight;
    }

    public void setHashAdjWeight(Short val) {
        _valHashAdjWeight = val;
    }

    public void unsetHashAdjWeight() {
        _valHashAdjWeight = null;
    }

    /**
     * Parent state is cleared first, and then the three fields here go back to unset.
     */
    public void clear() {
        super.clear();

        _valSeamlessGoodPackets = null;
        _valSeamlessDuplPackets = null;
        _valHashAdjWeight = null;

    }

    /**
     * Adds no checks of its own: none of the three fields is required, so only the parent's rules
     * can fail.
     */
    public void validate() throws CodecException {
        super.validate();

    }

    public void setupDefines() {
        super.setupDefines();

    }

    /**
     * The guard requires the buffer to end exactly where this field ends. With offset 4 and
     * fieldSize 6 it passes only when size is 10. A mismatch, a negative size or offset, or a null
     * buffer throws InvalidParameter before the id is examined.
     */
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // Check that buf is not null, fieldSize is not negative and matches with buffer size
        if (buf == null || header.fieldSize < 0 || buf.getOffset() < 0 ||
                (buf.getOffset() + header.fieldSize != buf.getSize())) {
            // Else we should throw invalid parameter exception
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(header.fieldId) {
        case FIELD_ID_SEAMLESS_GOOD_PACKETS:
            _valSeamlessGoodPackets = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_SEAMLESS_DUPL_PACKETS:
            _valSeamlessDuplPackets = Codec.readInteger(header, buf);
            return true;
        case FIELD_ID_HASH_ADJ_WEIGHT:
            _valHashAdjWeight = Codec.readShort(header, buf);
            return true;
        // The parent's boolean is returned unchanged, so the parent decides whether an unknown id
        // counts as handled.
        default:
            // Control comes here when unknown field is detected
            return super.deserializeField(header, buf);
        }
    }

    /**
     * The parent's fields are written first, then ids 20, 21 and 40 in that order. An unset field
     * is left out entirely rather than written as zero.
     */
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);

        if (hasSeamlessGoodPackets()) {
            Codec.appendField(stream, _valSeamlessGoodPackets, FIELD_ID_SEAMLESS_GOOD_PACKETS);
        }

        if (hasSeamlessDuplPackets()) {
            Codec.appendField(stream, _valSeamlessDuplPackets, FIELD_ID_SEAMLESS_DUPL_PACKETS);
        }

        if (hasHashAdjWeight()) {
            Codec.appendField(stream, _valHashAdjWeight, FIELD_ID_HASH_ADJ_WEIGHT);
        }
    }

}
