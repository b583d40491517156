package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Allows setting the rate limit for a specific Interface. The Iface is identified by HostId and IfaceIndex
 */
public class SetMasIfaceRateLimit extends Request {
    /** Field ID for HostId field */
    public static final int FIELD_ID_HOST_ID = 10;

    /** Field ID for IfaceIndex field */
    public static final int FIELD_ID_IFACE_INDEX = 11;

    /** Field ID for DownLimit field */
    public static final int FIELD_ID_DOWN_LIMIT = 12;

    /** Field ID for UpLimit field */
    public static final int FIELD_ID_UP_LIMIT = 13;

    /** Fixed value for Type field */
    public static final Integer DEF_TYPE = 401;

    /**
     * Null means unset. HostId and IfaceIndex are required; the two limits are optional.
     */
    private Short _valHostId = null;
    private Byte _valIfaceIndex = null;
    private Integer _valDownLimit = null;
    private Integer _valUpLimit = null;

    /**
     * Used to check if the HostId field has been set. HostId field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasHostId() {
        return (_valHostId != null);
    }

    /**
     * Retrieves the value of the HostId field.
     * Check hasHostId() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the HostId field.
     * @param hostId New value for the field.
     */
    public void setHostId(final Short hostId) {
        _valHostId = hostId;
    }

    /**
     * Unsets the value of the HostId field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Used to check if the IfaceIndex field has been set. IfaceIndex field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasIfaceIndex() {
        return (_valIfaceIndex != null);
    }

    /**
     * Retrieves the value of the IfaceIndex field.
     * Check hasIfaceIndex() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    /**
     * Sets the IfaceIndex field.
     * @param ifaceIndex New value for the field.
     */
    public void setIfaceIndex(final Byte ifaceIndex) {
        _valIfaceIndex = ifaceIndex;
    }

    /**
     * Unsets the value of the IfaceIndex field.
     */
    public void unsetIfaceIndex() {
        _valIfaceIndex = null;
    }

    /**
     * Used to check if the DownLimit field has been set. DownLimit field is optional.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasDownLimit() {
        return (_valDownLimit != null);
    }

    /**
     * Retrieves the value of the DownLimit field.
     * Check hasDownLimit() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Integer getDownLimit() {
        return _valDownLimit;
    }

    /**
     * Sets the DownLimit field.
     * @param downLimit New value for the field.
     */
    public void setDownLimit(final Integer downLimit) {
        _valDownLimit = downLimit;
    }

    /**
     * Unsets the value of the DownLimit field.
     */
    public void unsetDownLimit() {
        _valDownLimit = null;
    }

    /**
     * Used to check if the UpLimit field has been set. UpLimit field is optional.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasUpLimit() {
        return (_valUpLimit != null);
    }

    /**
     * Retrieves the value of the UpLimit field.
     * Check hasUpLimit() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public Integer getUpLimit() {
        return _valUpLimit;
    }

    /**
     * Sets the UpLimit field.
     * @param upLimit New value for the field.
     */
    public void setUpLimit(final Integer upLimit) {
        _valUpLimit = upLimit;
    }

    /**
     * Unsets the value of the UpLimit field.
     */
    public void unsetUpLimit() {
        _valUpLimit = null;
    }

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;
        _valIfaceIndex = null;
        _valDownLimit = null;
        _valUpLimit = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // The Type must equal 401, which setupDefines sets.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Neither limit is checked, so a request with no DownLimit and no UpLimit still passes.
        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        // The buffer must span exactly this field: offset plus fieldSize must equal the buffer
        // size. For example, offset 2 with fieldSize 4 needs a size of 6.
        if (
            (rdBuffer == null) ||
            (header.fieldSize < 0) ||
            (rdBuffer.getOffset() < 0) ||
            (rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize())
        ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Each ID is read at its own width: HostId as a Short, IfaceIndex as a Byte, and both
        // limits as Integers. A repeated field ID overwrites the earlier value.
        switch (header.fieldId) {
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(header, rdBuffer);

            return true;

        case FIELD_ID_IFACE_INDEX:
            _valIfaceIndex = Codec.readByte(header, rdBuffer);

            return true;

        // Limits are stored as read, with no range check.
        case FIELD_ID_DOWN_LIMIT:
            _valDownLimit = Codec.readInteger(header, rdBuffer);

            return true;

        case FIELD_ID_UP_LIMIT:
            _valUpLimit = Codec.readInteger(header, rdBuffer);

            return true;
        }

        // Unknown IDs and base fields such as Type go to the base class.
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        // Base fields come first, then field IDs 10 to 13 in order, each written only when set.
        super.serializeAllFields(outStream);

        if (hasHostId()) {
            Codec.appendField(outStream, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex()) {
            Codec.appendField(outStream, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }

        // An unset limit is left out of the stream entirely, so the receiver sees it as unset
        // rather than as zero.
        if (hasDownLimit()) {
            Codec.appendField(outStream, _valDownLimit, FIELD_ID_DOWN_LIMIT);
        }

        if (hasUpLimit()) {
            Codec.appendField(outStream, _valUpLimit, FIELD_ID_UP_LIMIT);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Messages of another type are refused before any parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public SetMasIfaceRateLimit generate(final Message baseMsg) throws CodecException {
        // Errors surface only as exceptions from deserializeFromBase.
        final SetMasIfaceRateLimit res = new SetMasIfaceRateLimit();

        res.deserializeFromBase(baseMsg);

        return res;
    }
}
