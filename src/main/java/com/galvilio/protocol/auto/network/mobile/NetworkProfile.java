/*
 * Holds a mobile network profile: a name and an APN string, a list of NetworkId sub-messages and a
 * list of NetworkType modes. Reading calls deserializeField once per field; each ID or mode field
 * appends one element in arrival order, while a repeated string field replaces the earlier value.
 * Output writes the strings first, then each ID as its own nested field, then each mode as its
 * wire number. validate requires both strings and at least one element in each list, and checks
 * every nested ID in turn.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Mobile network profile information
 */
public class NetworkProfile extends Serializable {
    public static final int FIELD_ID_PROFILE = 1;
    public static final int FIELD_ID_APN = 2;
    public static final int FIELD_ID_ID = 3;
    public static final int FIELD_ID_MODES = 4;

    private String _valProfile = null;
    private String _valApn = null;
    /**
     * The lists start null and are created on the first getter call or the first deserialized
     * element; the count methods treat null as empty.
     */
    private List<NetworkId> _valId = null;
    private List<NetworkType> _valModes = null;

    /**
     * Profile name
     */
    public boolean hasProfile() {
        return (_valProfile != null);
    }

    public String getProfile() {
        return _valProfile;
    }

    public void setProfile(String value) {
        _valProfile = value;
    }

    public void unsetProfile() {
        _valProfile = null;
    }

    /**
     * APN to be used with this profile
     */
    public boolean hasApn() {
        return (_valApn != null);
    }

    public String getApn() {
        return _valApn;
    }

    public void setApn(String value) {
        _valApn = value;
    }

    public void unsetApn() {
        _valApn = null;
    }

    /**
     * Network ID
     */
    public boolean hasId() {
        return (countId() > 0);
    }

    /**
     * Creates the list on demand, so callers can add to the returned list directly.
     */
    public List<NetworkId> getId() {
        if (_valId == null) {
            _valId = new ArrayList<NetworkId>();
        }

        return _valId;
    }

    public int countId() {
        if (_valId == null) {
            return 0;
        }

        return _valId.size();
    }

    /**
     * Stores the given list itself, so the caller and this object share it afterwards; null makes
     * the list absent again.
     */
    public void setId(List<NetworkId> value) {
        _valId = value;
    }

    /**
     * Empties the list in place rather than dropping it, so a list passed to setId or returned by
     * getId is emptied too.
     */
    public void unsetId() {
        if (_valId != null) {
            _valId.clear();
        }
    }

    /**
     * List of mobile network modes
     */
    public boolean hasModes() {
        return (countModes() > 0);
    }

    public List<NetworkType> getModes() {
        if (_valModes == null) {
            _valModes = new ArrayList<NetworkType>();
        }

        return _valModes;
    }

    public int countModes() {
        if (_valModes == null) {
            return 0;
        }

        return _valModes.size();
    }

    public void setModes(List<NetworkType> value) {
        _valModes = value;
    }

    public void unsetModes() {
        if (_valModes != null) {
            _valModes.clear();
        }
    }

    public void clear() {
        _valProfile = null;
        _valApn = null;

        if (_valId != null) {
            _valId.clear();
        }

        if (_valModes != null) {
            _valModes.clear();
        }
    }

    public void validate() throws CodecException {
        if (!hasProfile()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasApn()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // A null or empty ID list fails here with ListSizeOutOfRange, before any element is
        // checked.
        if (!(countId() > 0)) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }

        for (int i = 0, count = countId(); i < count; i++) {
            // Each nested NetworkId must hold both codes, so one incomplete element fails the
            // whole profile.
            _valId.get(i).validate();
        }

        if (!(countModes() > 0)) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }
    }

    public void setupDefines() {
        for (int i = 0, count = countId(); i < count; i++) {
            if (_valId.get(i) != null) {
                _valId.get(i).setupDefines();
            }
        }

        // Nothing else to do
    }

    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
            case FIELD_ID_PROFILE:
                _valProfile = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_APN:
                _valApn = Codec.readString(header, buffer);
                return true;

            case FIELD_ID_ID: {
                // A NetworkId is read as a fixed-length nested message; a header marked variable
                // length is rejected.
                if (header.isVarLen()) {
                    // Sub-message should not have var len type!
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                NetworkId value = new NetworkId();

                // Per the check at the top, the buffer ends exactly where this field ends.
                boolean retVal = value.deserializeData(buffer);

                if (_valId == null) {
                    _valId = new ArrayList<NetworkId>();
                }

                // The element is added even when deserializeData returns false, and that result is
                // passed back to the caller.
                _valId.add(_valId.size(), value);
                return retVal;
            }

            case FIELD_ID_MODES: {
                NetworkType value = NetworkType.deserializeEnum(header, buffer);

                // A wire number with no NetworkType, for example 9, makes createFromRaw return
                // null, and the whole field is rejected.
                if (value == null) {
                    // Invalid data
                    throw new CodecException(ErrorCode.InvalidData);
                }

                if (_valModes == null) {
                    _valModes = new ArrayList<NetworkType>();
                }

                _valModes.add(_valModes.size(), value);
                return true;
            }
        }

        return false;
    }

    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Write mandatory field

        if (hasProfile()) {
            Codec.appendField(out, _valProfile, FIELD_ID_PROFILE);
        }

        if (hasApn()) {
            Codec.appendField(out, _valApn, FIELD_ID_APN);
        }

        // Write sub-message field

        for (int i = 0, count = countId(); i < count; i++) {
            NetworkId value = _valId.get(i);
            // Each NetworkId is serialized into a separate buffer, which is then appended as one
            // FIELD_ID_ID field, so two IDs give two fields with ID 3.
            ByteArrayOutputStream valueBuffer = new ByteArrayOutputStream();

            value.serializeData(valueBuffer);

            Codec.appendField(out, valueBuffer, FIELD_ID_ID);
        }

        // Write mandatory enum field

        for (int i = 0, count = countModes(); i < count; i++) {
            NetworkType value = _valModes.get(i);

            value.serializeEnum(out, FIELD_ID_MODES);
        }
    }
}
