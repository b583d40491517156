/*
 * Holds one Wi-Fi network entry as a set of optional fields, each null when absent, and moves it
 * to and from Codec fields. deserializeField fills one field per call according to its id.
 * serializeAllFields writes only the present fields, in id order 1, 2, 3, 7, 8. validate requires
 * an SSID and a security type. The hidden flag has no field of its own but is two bits packed into
 * the bit storage integer under id 1.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkData extends Serializable {
    public static final int FIELD_ID_BIT_STORAGE = 1;
    public static final int FIELD_ID_SSID = 2;
    public static final int FIELD_ID_SECURITY_TYPE = 3;
    public static final int FIELD_ID_CIPHER = 7;
    public static final int FIELD_ID_CREDENTIAL = 8;

    public NetworkData() {
    }

    @Override
    public void validate() throws CodecException {
        // Only SSID and security type are required; cipher, credential and bit storage may be
        // absent and still pass.
        if (!hasSsid()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasSecurityType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
    }

    public boolean hasBitStorage() {
        return _valBitStorage != null;
    }

    public Integer getBitStorage() {
        return _valBitStorage;
    }

    /**
     * Private, so the packed bits change only through setIsHidden, unsetIsHidden or by decoding
     * field id 1.
     */
    private void setBitStorage(final Integer val) {
        _valBitStorage = val;
    }

    public boolean hasSsid() {
        return _valSsid != null;
    }

    public String getSsid() {
        return _valSsid;
    }

    public void setSsid(String val) {
        _valSsid = val;
    }

    public void unsetSsid() {
        _valSsid = null;
    }

    public boolean hasSecurityType() {
        return _valSecurityType != null;
    }

    public SecurityType getSecurityType() {
        return _valSecurityType;
    }

    public void setSecurityType(SecurityType val) {
        _valSecurityType = val;
    }

    public void unsetSecurityType() {
        _valSecurityType = null;
    }

    public boolean hasCipher() {
        return _valCipher != null;
    }

    public Cipher getCipher() {
        return _valCipher;
    }

    public void setCipher(Cipher val) {
        _valCipher = val;
    }

    public void unsetCipher() {
        _valCipher = null;
    }

    public boolean hasCredential() {
        return _valCredential != null;
    }

    public String getCredential() {
        return _valCredential;
    }

    public void setCredential(String val) {
        _valCredential = val;
    }

    public void unsetCredential() {
        _valCredential = null;
    }

    /**
     * Bit 0 of the storage records whether the hidden flag was set at all, separately from its
     * value in bit 1.
     */
    public boolean hasIsHidden() {
        return hasBitStorage() && ((getBitStorage() >> 0) & 1) == 1;
    }

    /**
     * An absent flag reads as false, so false here does not distinguish unset from explicitly
     * false; hasIsHidden does.
     */
    public Boolean getIsHidden() {
        if (!hasIsHidden()) {
            return false;
        }

        return ((getBitStorage() >> 1) & 1) == 1;
    }

    /**
     * True ORs in 3, setting both the presence and value bits; false clears bit 1 and sets bit 0.
     * From storage 0, true gives 3 and false gives 1; from 3, false gives 1. Higher bits of the
     * storage are kept.
     */
    public void setIsHidden(Boolean val) {
        int storage = hasBitStorage() ? getBitStorage() : 0;

        if (val) {
            setBitStorage(storage | 3);
        } else {
            setBitStorage((storage & ~2) | 1);
        }
    }

    /**
     * Clears bits 0 and 1 but keeps the storage integer, so hasBitStorage stays true; storage 3
     * becomes 0.
     */
    public void unsetIsHidden() {
        if (!hasBitStorage()) {
            return;
        }

        setBitStorage(getBitStorage() & ~3);
    }

    @Override
    public void clear() {
        // Nulling the storage also makes hasIsHidden false, since the flag lives inside it.
        _valBitStorage = null;
        _valSsid = null;
        _valSecurityType = null;
        _valCipher = null;
        _valCredential = null;
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // Rejects the call unless the bytes from the buffer's offset to its end are exactly this
        // field's size; for example offset 4 with fieldSize 6 needs a buffer size of 10.
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + header
                .fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
            case 1: {
                _valBitStorage = Codec.readInteger(header, buf);
                return true;
            }
            case 2: {
                _valSsid = Codec.readString(header, buf);
                return true;
            }
            case 3: {
                // An out-of-range enum number comes back as null and is reported as InvalidData
                // rather than left as an absent field.
                _valSecurityType = SecurityType.deserializeEnum(header, buf);

                if (_valSecurityType == null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            }
            case 7: {
                _valCipher = Cipher.deserializeEnum(header, buf);

                if (_valCipher == null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            }
            case 8: {
                _valCredential = Codec.readString(header, buf);
                return true;
            }
        }

        // Unrecognised ids, including 4 to 6, return false and leave every field unchanged.
        return false;
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // The hidden flag travels inside this integer, so it is written only when the storage
        // exists.
        if (hasBitStorage()) {
            Codec.appendField(out, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }

        if (hasSsid()) {
            Codec.appendField(out, _valSsid, FIELD_ID_SSID);
        }

        if (hasSecurityType()) {
            _valSecurityType.serializeEnum(out, FIELD_ID_SECURITY_TYPE);
        }

        if (hasCipher()) {
            _valCipher.serializeEnum(out, FIELD_ID_CIPHER);
        }

        if (hasCredential()) {
            Codec.appendField(out, _valCredential, FIELD_ID_CREDENTIAL);
        }
    }

    private Integer _valBitStorage = null;
    private String _valSsid = null;
    private SecurityType _valSecurityType = null;
    private Cipher _valCipher = null;
    private String _valCredential = null;
}
