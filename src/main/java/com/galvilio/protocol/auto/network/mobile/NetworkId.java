/*
 * Holds a network identity message made of two Short codes and one packed Integer of flag bits.
 * Each value is tagged by a numeric field ID, which serializeAllFields writes and deserializeField
 * matches when reading. Every field stays null until it is set or read, and null means absent:
 * absent fields are skipped on output, and validate rejects a message that lacks either code. The
 * PCS digit has no field of its own; it lives in two bits of the bit storage, so its accessors
 * read and rewrite that Integer.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkId extends Serializable {
    public static final int FIELD_ID_MCC = 1;
    public static final int FIELD_ID_MNC = 2;
    public static final int FIELD_ID_BIT_STORAGE = 3;

    private Short _valMcc = null;
    private Short _valMnc = null;
    private Integer _valBitStorage = null;

    /**
     * Mobile Country Code
     */
    public boolean hasMcc() {
        return (_valMcc != null);
    }

    public Short getMcc() {
        return (_valMcc);
    }

    public void setMcc(Short value) {
        _valMcc = value;
    }

    public void unsetMcc() {
        _valMcc = null;
    }

    /**
     * Mobile Network Code
     */
    public boolean hasMnc() {
        return (_valMnc != null);
    }

    public Short getMnc() {
        return (_valMnc);
    }

    public void setMnc(Short value) {
        _valMnc = value;
    }

    public void unsetMnc() {
        _valMnc = null;
    }

    /**
     * Storage for bit flags
     */
    public boolean hasBitStorage() {
        return (_valBitStorage != null);
    }

    public Integer getBitStorage() {
        return (_valBitStorage);
    }

    /**
     * Private, so the packed storage changes only through the flag methods below or through
     * deserializeField.
     */
    private void setBitStorage(Integer value) {
        _valBitStorage = value;
    }

    /**
     * PCS digit
     *
     * Bit 0 of the storage marks the flag as set, bit 1 holds its value.
     */
    public boolean hasPcsDigit() {
        return (hasBitStorage() && ((getBitStorage().intValue() >> 0) & 1) == 1);
    }

    public Boolean getPcsDigit() {
        if (!hasPcsDigit()) {
            return Boolean.FALSE;
        }

        return ((getBitStorage().intValue() >> 1) & 1) == 1;
    }

    public void setPcsDigit(Boolean value) {
        // Absent storage counts as 0, so setting the flag creates the storage; bits other than 0
        // and 1 are kept.
        int storage = (hasBitStorage() ? getBitStorage().intValue() : 0);

        // value must not be null, since it is unboxed here. Example: with no storage, true gives 0
        // | 3 = 3, so the flag reads as set and true.
        if (value) {
            setBitStorage(storage | 3);
            return;
        }

        // & binds tighter than |, so this is (storage & ~2) | 1: bit 1 is cleared and bit 0 is
        // set, e.g. 3 becomes 1, a flag that is set with value false.
        setBitStorage(storage & ~2 | 1);
    }

    public void unsetPcsDigit() {
        if (!hasBitStorage()) {
            return;
        }

        // Clears both flag bits but leaves the storage non-null, e.g. 3 becomes 0, so
        // hasBitStorage stays true and the 0 is still serialized.
        setBitStorage(getBitStorage().intValue() & ~3);
    }

    public void clear() {
        _valMcc = null;
        _valMnc = null;
        _valBitStorage = null;
    }

    public void validate() throws CodecException {
        if (!hasMcc()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasMnc()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    public void setupDefines() {
    }

    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // The field must fill exactly what is left of the buffer: offset plus field size has to
        // equal the buffer size.
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
            case FIELD_ID_MCC:
                _valMcc = Codec.readShort(header, buffer);
                return true;

            case FIELD_ID_MNC:
                _valMnc = Codec.readShort(header, buffer);
                return true;

            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(header, buffer);
                return true;
        }

        // An unknown field ID is not an error here; false reports that this class did not take the
        // field.
        return false;
    }

    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        if (hasMcc()) {
            Codec.appendField(out, _valMcc, FIELD_ID_MCC);
        }

        if (hasMnc()) {
            Codec.appendField(out, _valMnc, FIELD_ID_MNC);
        }

        if (hasBitStorage()) {
            Codec.appendField(out, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }
    }
}
