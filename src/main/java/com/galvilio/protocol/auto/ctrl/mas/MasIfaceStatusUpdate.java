package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.ConnectorState;
import com.galvilio.protocol.auto.mas.IfaceStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Contains basic, read-only data about an interface.
 *
 * This message contains information about the connection state of the individual interfaces.
 */
public class MasIfaceStatusUpdate extends Update {

    /**
     * Contains the ID of the Host.
     */
    public static final int FIELD_ID_HOST_ID = 10;

    public boolean hasHostId() {
        return (null != _valHostId);
    }

    /**
     * @return Returns the ID of the Host.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the ID of the Host.
     * @param hostId The new value to set.
     */
    public void setHostId(final Short hostId) {
        this._valHostId = hostId;
    }

    /**
     * Removes the ID of the Host.
     */
    public void unsetHostId() {
        this._valHostId = null;
    }

    /**
     * Null means absent; validate requires this field.
     */
    private Short _valHostId = null;

    /**
     * Contains the Index of the interface on the Host.
     */
    public static final int FIELD_ID_IFACE_INDEX = 11;

    public boolean hasIfaceIndex() {
        return (null != _valIfaceIndex);
    }

    /**
     * @return Returns the Index of the interface on the Host.
     */
    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    /**
     * Sets the Index of the interface on the Host.
     * @param ifaceIndex The new value to set.
     */
    public void setIfaceIndex(final Byte ifaceIndex) {
        this._valIfaceIndex = ifaceIndex;
    }

    /**
     * Removes the Index of the interface on the Host.
     */
    public void unsetIfaceIndex() {
        this._valIfaceIndex = null;
    }

    /**
     * A Byte is signed, so the index spans -128 to 127.
     */
    private Byte _valIfaceIndex = null;

    /**
     * Contains the status of the Interface.
     */
    public static final int FIELD_ID_IFACE_STATUS = 12;

    public boolean hasIfaceStatus() {
        return (null != _valIfaceStatus);
    }

    /**
     * @return Returns the status of the Interface.
     */
    public IfaceStatus getIfaceStatus() {
        return _valIfaceStatus;
    }

    /**
     * Sets the status of the Interface.
     * @param ifaceStatus The new value to set.
     */
    public void setIfaceStatus(final IfaceStatus ifaceStatus) {
        this._valIfaceStatus = ifaceStatus;
    }

    /**
     * Removes the status of the Interface.
     */
    public void unsetIfaceStatus() {
        this._valIfaceStatus = null;
    }

    private IfaceStatus _valIfaceStatus = null;

    /**
     * Contains the data on how the interface is connected.
     */
    public static final int FIELD_ID_CON_METHOD = 13;

    public boolean hasConMethod() {
        return (null != _valConMethod);
    }

    /**
     * @return Returns the data on how the interface is connected.
     */
    public ConnectionMethod getConMethod() {
        return _valConMethod;
    }

    /**
     * Sets the data on how the interface is connected.
     * @param conMethod The new value to set.
     */
    public void setConMethod(final ConnectionMethod conMethod) {
        this._valConMethod = conMethod;
    }

    /**
     * Removes the data on how the interface is connected.
     */
    public void unsetConMethod() {
        this._valConMethod = null;
    }

    private ConnectionMethod _valConMethod = null;

    /**
     * The state of the interface.
     */
    public static final int FIELD_ID_CON_STATE = 14;

    public boolean hasConState() {
        return (null != _valConState);
    }

    /**
     * @return Returns The state of the interface.
     */
    public ConnectorState getConState() {
        return _valConState;
    }

    /**
     * Sets The state of the interface.
     * @param conState The new value to set.
     */
    public void setConState(final ConnectorState conState) {
        this._valConState = conState;
    }

    /**
     * Removes The state of the interface.
     */
    public void unsetConState() {
        this._valConState = null;
    }

    private ConnectorState _valConState = null;

    /**
     * Number of connection attempts.
     */
    public static final int FIELD_ID_CON_ATTEMPTS = 15;

    public boolean hasConAttempts() {
        return (null != _valConAttempts);
    }

    /**
     * @return Returns Number of connection attempts.
     */
    public Integer getConAttempts() {
        return _valConAttempts;
    }

    /**
     * Sets Number of connection attempts.
     * @param conAttempts The new value to set.
     */
    public void setConAttempts(final Integer conAttempts) {
        this._valConAttempts = conAttempts;
    }

    /**
     * Removes Number of connection attempts.
     */
    public void unsetConAttempts() {
        this._valConAttempts = null;
    }

    /**
     * Null means absent, and validate requires it, so a count of zero must be set explicitly.
     */
    private Integer _valConAttempts = null;

    /**
     * Bit flag indicating if the interface is available for QoS.
     */
    public boolean hasQosActive() {
        // Both flags share the base-class bit storage, so this and hasSignalChannelAvailable are
        // true as soon as any bit is stored and cannot tell which flag was set.
        return hasBitStorage();
    }

    /**
     * @return Returns Bit flag indicating if the interface is available for QoS.
     */
    public Boolean getQosActive() {
        // With no storage at all, the flag reads as false rather than null.
        if (!hasQosActive()) {
            return Boolean.FALSE;
        }

        // QoS is bit 8: storage 0x100 gives true, 0x200 gives false.
        return ((0x1 & (getBitStorage() >> 8)) == 0x1);
    }

    /**
     * Sets Bit flag indicating if the interface is available for QoS.
     *
     * @param qosActive The new value to set.
     */
    public void setQosActive(final Boolean qosActive) {
        // Starts from the stored value so that the signal-channel bit survives. Example: 0x200 set
        // to true becomes 0x300.
        int tmpStorage = (hasBitStorage() ? getBitStorage() : 0);

        // Unboxing a null argument throws NullPointerException.
        if (qosActive) {
            tmpStorage |= (1 << 8);
        } else {
            tmpStorage &= ~(1 << 8);
        }

        setBitStorage(tmpStorage);
    }

    /**
     * Bit flag indicating whether a signal channel is available.
     */
    public boolean hasSignalChannelAvailable() {
        return hasBitStorage();
    }

    /**
     * @return Returns Bit flag indicating whether a signal channel is available.
     */
    public Boolean getSignalChannelAvailable() {
        if (!hasSignalChannelAvailable()) {
            return Boolean.FALSE;
        }

        // The signal channel is bit 9: storage 0x200 gives true, 0x100 gives false.
        return ((0x1 & (getBitStorage() >> 9)) == 0x1);
    }

    /**
     * Sets Bit flag indicating whether a signal channel is available.
     *
     * @param signalChannelAvailable The new value to set.
     */
    public void setSignalChannelAvailable(final Boolean signalChannelAvailable) {
        // Starts from the stored value so that the QoS bit survives. Example: 0x100 set to true
        // becomes 0x300, and setting it to false gives 0x100 again.
        int tmpStorage = (hasBitStorage() ? getBitStorage() : 0);

        if (signalChannelAvailable) {
            tmpStorage |= (1 << 9);
        } else {
            tmpStorage &= ~(1 << 9);
        }

        setBitStorage(tmpStorage);
    }

    /**
     * Resets only this class's value fields; the two flag bits live in base-class storage and are
     * not touched here.
     */
    @Override
    public void clear() {
        // Clear the base class:
        super.clear();

        // Clear this class:

        _valHostId = null;

        _valIfaceIndex = null;

        _valIfaceStatus = null;

        _valConMethod = null;

        _valConState = null;

        _valConAttempts = null;

    }

    /**
     * Requires type DEF_TYPE, host ID, interface index, status, state and attempts, checked in
     * that order, so the first missing one throws. The connection method is optional but is
     * validated when present.
     */
    @Override
    public void validate() throws CodecException {
        // Validate the base class:
        super.validate();

        // Validate this class:
        if (!hasType() || !DEF_TYPE.equals(getType())) {
           throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId()) {
           throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasIfaceIndex()) {
           throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasIfaceStatus()) {
           throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasConMethod()) {
            _valConMethod.validate();
        }

        if (!hasConState()) {
           throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasConAttempts()) {
           throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        // Setup base class:
        super.setupDefines();

        // Setup this class:
        setType(DEF_TYPE);

        // Propagates the defines into the nested connection method so that it also passes its own
        // validation.
        if (null != _valConMethod) {
            _valConMethod.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer data) throws CodecException {
        // The field must end exactly at the buffer end: offset 4 with fieldSize 2 passes only when
        // size is 6. Anything else throws InvalidParameter.
        if ((null == data) || (header.fieldSize < 0) || (data.getOffset() < 0)
             || ((data.getOffset() + header.fieldSize) != data.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Deserialize this class:
        switch (header.fieldId) {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(header, data);
                return true; // Field deserialization succeeded!

            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(header, data);
                return true; // Field deserialization succeeded!

            case FIELD_ID_IFACE_STATUS:
                _valIfaceStatus = IfaceStatus.deserializeEnum(header, data);

                // An unrecognised enum value comes back as null and is rejected as InvalidData.
                if (null == _valIfaceStatus) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true; // Field deserialization succeeded!

            case FIELD_ID_CON_METHOD:
                // A variable-length header for this field is rejected as ProtocolError before any
                // parsing.
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                // The nested object is stored even when deserializeData returns false, and that
                // result becomes the result of this call.
                final ConnectionMethod tmpConMethod = new ConnectionMethod();
                final boolean conMethodRetVal = tmpConMethod.deserializeData(data);
                _valConMethod = tmpConMethod;
                return conMethodRetVal;

            case FIELD_ID_CON_STATE:
                _valConState = ConnectorState.deserializeEnum(header, data);

                if (null == _valConState) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true; // Field deserialization succeeded!

            case FIELD_ID_CON_ATTEMPTS:
                _valConAttempts = Codec.readInteger(header, data);
                return true; // Field deserialization succeeded!

            default:
                break;
        }

        return super.deserializeField(header, data);
    }

    /**
     * Writes the base fields first, then this class's fields in ascending ID order. Unset fields
     * are skipped, and nothing is validated here.
     */
    @Override
    public void serializeAllFields(final OutputStream os) throws IOException, CodecException {
        // Serialize the base class:
        super.serializeAllFields(os);

        // Serialize this class:
        if (hasHostId()) {
            Codec.appendField(os, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex()) {
            Codec.appendField(os, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }

        if (hasIfaceStatus()) {
            _valIfaceStatus.serializeEnum(os, FIELD_ID_IFACE_STATUS);
        }

        if (hasConMethod()) {
            // The nested message is serialized into a buffer first, so it is appended as a single
            // field with FIELD_ID_CON_METHOD.
            final ByteArrayOutputStream conMethodData = new ByteArrayOutputStream();
            _valConMethod.serializeData(conMethodData);
            Codec.appendField(os, conMethodData, FIELD_ID_CON_METHOD);
        }

        if (hasConState()) {
            _valConState.serializeEnum(os, FIELD_ID_CON_STATE);
        }

        if (hasConAttempts()) {
            Codec.appendField(os, _valConAttempts, FIELD_ID_CON_ATTEMPTS);
        }

    }

    /**
     * [Internal] The type defined by the custom deserializer.
     */
    public static final Integer DEF_TYPE = 304;

    /**
     * Deserializes all fields from the base class.
     * This will throw a CodecException if 'base' is null.
     * @return Returns true if all 'base' fields have been successfully deserialized.
     * @throws  CodecException Thrown if packet is incorrect, or there was an error reading any of the fields.
     */
    @Override
    public boolean deserializeFromBase(final Message base) throws CodecException {
        if (base == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Rejects a message of another type before any field is parsed.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

   /**
     * [Internal] Calls 'deserializeFromBase' to generate a new MasIfaceStatusUpdate object.
     * This will throw a CodecException if 'base' is null.
     *
     * @param   base The Message object that should be used to generate the new object
     * @return  Returns a new MasIfaceStatusUpdate object that contains data deserialized from 'base'
     * @throws  CodecException Thrown if 'base' is incorrect, or there was an error reading any of the fields.
     */
    @Override
    public MasIfaceStatusUpdate generate(final Message base) throws CodecException {
        // A fresh object is filled, so this instance is never modified; the boolean result of
        // deserializeFromBase is dropped.
        final MasIfaceStatusUpdate obj = new MasIfaceStatusUpdate();
        obj.deserializeFromBase(base);
        return obj;
    }

}
