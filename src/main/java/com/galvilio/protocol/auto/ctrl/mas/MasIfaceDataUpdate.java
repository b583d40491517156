package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Contains interface data.
 */
public class MasIfaceDataUpdate extends Update {

    /**
     * Contains the ID of the Host.
     */
    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * Only reports whether a value is stored; validate requires this field, so an object without
     * it cannot pass validation.
     */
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
     * Null means absent, and absent fields are left out by serializeAllFields rather than written
     * as a default.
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
     * A Byte is signed, so the index can only span -128 to 127.
     */
    private Byte _valIfaceIndex = null;

    /**
     * Contains the type of the Interface.
     */
    public static final int FIELD_ID_IFACE_TYPE = 12;

    public boolean hasIfaceType() {
        return (null != _valIfaceType);
    }

    /**
     * @return Returns the interface type.
     */
    public InterfaceType getIfaceType() {
        return _valIfaceType;
    }

    /**
     * Sets the interface type.
     * @param ifaceType The new value to set.
     */
    public void setIfaceType(final InterfaceType ifaceType) {
        this._valIfaceType = ifaceType;
    }

    /**
     * Removes the interface type field.
     */
    public void unsetIfaceType() {
        this._valIfaceType = null;
    }

    private InterfaceType _valIfaceType = null;

    /**
     * Contains the name of the interface.
     */
    public static final int FIELD_ID_IFACE_NAME = 13;

    public boolean hasIfaceName() {
        return (null != _valIfaceName);
    }

    /**
     * @return Returns the name of the interface.
     */
    public String getIfaceName() {
        return _valIfaceName;
    }

    /**
     * Sets the name of the interface.
     * @param ifaceName The new value to set.
     */
    public void setIfaceName(final String ifaceName) {
        this._valIfaceName = ifaceName;
    }

    /**
     * Removes the name of the interface.
     */
    public void unsetIfaceName() {
        this._valIfaceName = null;
    }

    private String _valIfaceName = null;

    /**
     * Contains the address of the proxy, if it is used.
     */
    public static final int FIELD_ID_PROXY_ADDR = 21;

    public boolean hasProxyAddr() {
        return (null != _valProxyAddr);
    }

    /**
     * @return Returns the address of the proxy, if it is used.
     */
    public InetAddress getProxyAddr() {
        return _valProxyAddr;
    }

    /**
     * Sets the address of the proxy, if it is used.
     * @param proxyAddr The new value to set.
     */
    public void setProxyAddr(final InetAddress proxyAddr) {
        this._valProxyAddr = proxyAddr;
    }

    /**
     * Removes the address of the proxy, if it is used.
     */
    public void unsetProxyAddr() {
        this._valProxyAddr = null;
    }

    private InetAddress _valProxyAddr = null;

    /**
     * Contains the port of the proxy, if it is used.
     */
    public static final int FIELD_ID_PROXY_PORT = 22;

    public boolean hasProxyPort() {
        return (null != _valProxyPort);
    }

    /**
     * @return Returns the port of the proxy, if it is used.
     */
    public Short getProxyPort() {
        return _valProxyPort;
    }

    /**
     * Sets the port of the proxy, if it is used.
     * @param proxyPort The new value to set.
     */
    public void setProxyPort(final Short proxyPort) {
        this._valProxyPort = proxyPort;
    }

    /**
     * Removes the port of the proxy, if it is used.
     */
    public void unsetProxyPort() {
        this._valProxyPort = null;
    }

    /**
     * A Java Short spans -32768 to 32767, so a port such as 50000 has to be carried as its 16-bit
     * pattern, which reads back as -15536.
     */
    private Short _valProxyPort = null;

    /**
     * Bit flag indicating whether a proxy is used.
     */
    public boolean hasUsesProxy() {
        // The flag shares the base-class bit storage, so this is true as soon as any bit is
        // stored, even if usesProxy itself was never set.
        return hasBitStorage();
    }

    /**
     * @return Returns Bit flag indicating whether a proxy is used.
     */
    public Boolean getUsesProxy() {
        // With no storage at all, the flag reads as false rather than null.
        if (!hasUsesProxy()) {
            return Boolean.FALSE;
        }

        // The flag is bit 8: storage 0x100 gives true, 0x0FF gives false.
        return ((0x1 & (getBitStorage() >> 8)) == 0x1);
    }

    /**
     * Sets Bit flag indicating whether a proxy is used.
     *
     * @param usesProxy The new value to set.
     */
    public void setUsesProxy(final Boolean usesProxy) {
        // Starts from the stored value so that other bits survive. Example: storage 0x3 set to
        // true becomes 0x103, and setting it to false gives 0x3 again.
        int tmpStorage = (hasBitStorage() ? getBitStorage() : 0);

        // Unboxing a null argument throws NullPointerException.
        if (usesProxy) {
            tmpStorage |= (1 << 8);
        } else {
            tmpStorage &= ~(1 << 8);
        }

        setBitStorage(tmpStorage);
    }

    /**
     * Resets only this class's value fields; the usesProxy bit lives in base-class storage and is
     * not touched here.
     */
    @Override
    public void clear() {
        // Clear the base class:
        super.clear();

        // Clear this class:

        _valHostId = null;

        _valIfaceIndex = null;

        _valIfaceType = null;

        _valIfaceName = null;

        _valProxyAddr = null;

        _valProxyPort = null;

    }

    /**
     * Requires type DEF_TYPE, a host ID and an interface index; every other field is optional. The
     * base class is validated first, so its failures are reported before these.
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
    }

    /**
     * Stamps DEF_TYPE so that a newly built message passes validate; call this before validating
     * or sending.
     */
    @Override
    public void setupDefines() {
        // Setup base class:
        super.setupDefines();

        // Setup this class:
        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer data) throws CodecException {
        // The field must end exactly at the buffer end: offset 4 with fieldSize 2 passes only when
        // size is 6. Null data or any other layout throws InvalidParameter before anything is
        // read.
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

            case FIELD_ID_IFACE_TYPE:
                _valIfaceType = InterfaceType.deserializeEnum(header, data);

                // An unrecognised enum value comes back as null and is rejected as InvalidData
                // instead of being stored.
                if (null == _valIfaceType) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true; // Field deserialization succeeded!

            case FIELD_ID_IFACE_NAME:
                _valIfaceName = Codec.readString(header, data);
                return true; // Field deserialization succeeded!

            case FIELD_ID_PROXY_ADDR:
                _valProxyAddr = Codec.readInetAddress(header, data);
                return true; // Field deserialization succeeded!

            case FIELD_ID_PROXY_PORT:
                _valProxyPort = Codec.readShort(header, data);
                return true; // Field deserialization succeeded!

            default:
                break;
        }

        // IDs not handled here, including the base-class fields, are passed to the base class.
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

        if (hasIfaceType()) {
            _valIfaceType.serializeEnum(os, FIELD_ID_IFACE_TYPE);
        }

        if (hasIfaceName()) {
            Codec.appendField(os, _valIfaceName, FIELD_ID_IFACE_NAME);
        }

        if (hasProxyAddr()) {
            Codec.appendField(os, _valProxyAddr, FIELD_ID_PROXY_ADDR);
        }

        if (hasProxyPort()) {
            Codec.appendField(os, _valProxyPort, FIELD_ID_PROXY_PORT);
        }

    }

    /**
     * [Internal] The type defined by the custom deserializer.
     */
    public static final Integer DEF_TYPE = 302;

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
     * [Internal] Calls 'deserializeFromBase' to generate a new MasIfaceDataUpdate object.
     * This will throw a CodecException if 'base' is null.
     *
     * @param   base The Message object that should be used to generate the new object
     * @return  Returns a new MasIfaceDataUpdate object that contains data deserialized from 'base'
     * @throws  CodecException Thrown if 'base' is incorrect, or there was an error reading any of the fields.
     */
    @Override
    public MasIfaceDataUpdate generate(final Message base) throws CodecException {
        // A fresh object is filled, so this instance is never modified. Failures reach the caller
        // only as CodecException, because the boolean result is dropped.
        final MasIfaceDataUpdate obj = new MasIfaceDataUpdate();
        obj.deserializeFromBase(base);
        return obj;
    }

}
