/*
 * Holds one network interface configuration as a set of optional fields, each tagged with a
 * numeric field id, and converts it to and from the protocol's field encoding. Callers fill it
 * through set methods and check it with validate, which demands an interface type and checks every
 * nested connection method. serializeAllFields writes only the fields that are set, and
 * deserializeField decodes one field header at a time, with connection methods building up in a
 * list. Two boolean flags share one packed integer field instead of having wire fields of their
 * own.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface configuration.
 */
public class IfaceConfig extends Serializable {
    /**
     * Field ids on the wire; each trailing comment gives the Java type the value is read and
     * written as. Decoded data is matched to fields only by these numbers, so changing one breaks
     * reading of already encoded data.
     */
    public final static int FIELD_ID_BIT_STORAGE = 7; // Integer
    public final static int FIELD_ID_BIND_TO_IFACE = 8; // String
    public final static int FIELD_ID_BIND_TO_NETWORK = 9; // Long
    public final static int FIELD_ID_CON_METHODS = 2;  // List<ConnectionMethod>
    public final static int FIELD_ID_CON_TIMEOUT = 4;  // Short
    public final static int FIELD_ID_DEFAULT_ROUTE_IFACE_NAME = 6;  // String
    public final static int FIELD_ID_IFACE_TYPE = 1;  // Enum (InterfaceType)
    public final static int FIELD_ID_METHOD_LIST_RESTART_DELAY = 5;  // Short

    /**
     * A null field means not set: has methods test for null, unset methods restore null, and
     * serializeAllFields skips it.
     */
    private InterfaceType _valIfaceType = null;  // IfaceConfig
    /**
     * Unlike the other fields, an empty list counts as unset, so null and empty behave the same
     * for has, count and serialization.
     */
    private List<ConnectionMethod> _valConMethods = null; // IfaceConfig
    private Short _valConTimeout = null; // IfaceConfig
    private Short _valMethodListRestartDelay = null; // IfaceConfig
    private String _valDefaultRouteIfaceName = null; // IfaceConfig
    /**
     * Packed flags: bit 0 is IsProxy and bit 1 is NoRouteNeeded; other bits are kept as decoded.
     */
    private Integer _valBitStorage = null; // IfaceConfig
    private String _valBindToIface = null; // IfaceConfig
    private Long _valBindToNetwork = null; // IfaceConfig

    public boolean hasIfaceType() {
        return (_valIfaceType != null);
    }

    public InterfaceType getIfaceType() {
        return _valIfaceType;
    }

    public void setIfaceType(InterfaceType val) {
        _valIfaceType = val;
    }

    public void unsetIfaceType() {
        _valIfaceType = null;
    }

    public boolean hasConMethods() {
        return (countConMethods() > 0);
    }

    /**
     * Creates the list on first use, even after setConMethods(null), so it never returns null and
     * callers may add to it directly.
     */
    public List<ConnectionMethod> getConMethods() {
        if (_valConMethods == null) {
            _valConMethods = new ArrayList<>();
        }

        return _valConMethods;
    }

    public int countConMethods() {
        if (_valConMethods == null) {
            return 0;
        }

        return _valConMethods.size();
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes show up here; null
     * is accepted and reads as empty.
     */
    public void setConMethods(List<ConnectionMethod> val) {
        _valConMethods = val;
    }

    /**
     * Empties the list in place rather than dropping it, so a list previously returned by
     * getConMethods or passed to setConMethods is emptied too.
     */
    public void unsetConMethods() {
        if (_valConMethods != null) {
            _valConMethods.clear();
        }
    }

    public boolean hasConTimeout() {
        return (_valConTimeout != null);
    }

    public Short getConTimeout() {
        return _valConTimeout;
    }

    public void setConTimeout(Short val) {
        _valConTimeout = val;
    }

    public void unsetConTimeout() {
        _valConTimeout = null;
    }

    public boolean hasMethodListRestartDelay() {
        return (_valMethodListRestartDelay != null);
    }

    public Short getMethodListRestartDelay() {
        return _valMethodListRestartDelay;
    }

    public void setMethodListRestartDelay(Short val) {
        _valMethodListRestartDelay = val;
    }

    public void unsetMethodListRestartDelay() {
        _valMethodListRestartDelay = null;
    }

    public boolean hasDefaultRouteIfaceName() {
        return (_valDefaultRouteIfaceName != null);
    }

    public String getDefaultRouteIfaceName() {
        return _valDefaultRouteIfaceName;
    }

    public void setDefaultRouteIfaceName(String val) {
        _valDefaultRouteIfaceName = val;
    }

    public void unsetDefaultRouteIfaceName() {
        _valDefaultRouteIfaceName = null;
    }

    public boolean hasBitStorage() {
        return (_valBitStorage != null);
    }

    public Integer getBitStorage() {
        return _valBitStorage;
    }

    protected void setBitStorage(Integer val) {
        _valBitStorage = val;
    }

    protected void unsetBitStorage() {
        _valBitStorage = null;
    }

    public boolean hasBindToIface() {
        return (_valBindToIface != null);
    }

    public String getBindToIface() {
        return _valBindToIface;
    }

    public void setBindToIface(String val) {
        _valBindToIface = val;
    }

    public void unsetBindToIface() {
        _valBindToIface = null;
    }

    public boolean hasBindToNetwork() {
        return (_valBindToNetwork != null);
    }

    public Long getBindToNetwork() {
        return _valBindToNetwork;
    }

    public void setBindToNetwork(Long val) {
        _valBindToNetwork = val;
    }

    public void unsetBindToNetwork() {
        _valBindToNetwork = null;
    }

    /**
     * Reports whether the shared storage field exists, not whether this bit was ever set, so
     * setting NoRouteNeeded alone also makes this true.
     */
    public boolean hasIsProxy() {
        return (hasBitStorage());
    }

    /**
     * Returns false both when storage is unset and when bit 0 is clear; hasIsProxy tells the two
     * apart.
     */
    public Boolean getIsProxy() {
        if (!hasIsProxy()) {
            return false;
        }

        return (((getBitStorage() >> 0) & 1) == 1);
    }

    /**
     * Starts from the existing storage, or 0 if unset, and changes only bit 0. Example: storage 2
     * and val true gives 2 | 1 = 3; storage 3 and val false gives 3 & ~1 = 2. Even false creates
     * the storage field, which is then serialized. val must not be null, since it is unboxed.
     */
    public void setIsProxy(Boolean val) {
        int tmpVal = 0;

        if (hasBitStorage()) {
            tmpVal = getBitStorage();
        }

        if (val) {
            setBitStorage(tmpVal | (1 << 0));
        } else {
            setBitStorage(tmpVal & ~(1 << 0));
        }
    }

    public boolean hasNoRouteNeeded() {
        return (hasBitStorage());
    }

    public Boolean getNoRouteNeeded() {
        if (!hasNoRouteNeeded()) {
            return false;
        }

        return (((getBitStorage() >> 1) & 1) == 1);
    }

    /**
     * Same scheme on bit 1. Example: storage unset and val true gives 0 | 2 = 2; a later
     * setIsProxy(true) then gives 3.
     */
    public void setNoRouteNeeded(Boolean val) {
        int tmpVal = 0;

        if (hasBitStorage()) {
            tmpVal = getBitStorage();
        }

        if (val) {
            setBitStorage(tmpVal | (1 << 1));
        } else {
            setBitStorage(tmpVal & ~(1 << 1));
        }
    }

    @Override
    public void clear() {
        _valIfaceType = null;

        if (_valConMethods != null) {
            _valConMethods.clear();
        }

        _valConTimeout = null;
        _valMethodListRestartDelay = null;
        _valDefaultRouteIfaceName = null;
        _valBitStorage = null;
        _valBindToIface = null;
        _valBindToNetwork = null;
    }

    @Override
    public void validate() throws CodecException {
        // Interface type is the only field this class requires; every other field may be absent.
        if (!hasIfaceType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        int conMethodsSz = countConMethods();

        // Each nested connection method runs its own validate, and any exception it throws stops
        // the loop and propagates.
        for (int i = 0; i < conMethodsSz; i++) {
            _valConMethods.get(i).validate();
        }
    }

    @Override
    public void setupDefines() {
        for (int i = 0; i < countConMethods(); i++) {
            if (_valConMethods.get(i) != null) {
                _valConMethods.get(i).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader fieldHeader, ReadBuffer buf) throws CodecException {
        // Precondition: buf must end exactly where this field ends. Example: offset 4 and field
        // size 6 pass with size 10, while size 12 throws InvalidParameter.
        if ((buf == null) || (fieldHeader.fieldSize < 0) ||
                (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(fieldHeader, buf);
                return true;

            case FIELD_ID_BIND_TO_IFACE:
                _valBindToIface = Codec.readString(fieldHeader, buf);
                return true;

            case FIELD_ID_BIND_TO_NETWORK:
                _valBindToNetwork = Codec.readLong(fieldHeader, buf);
                return true;

            case FIELD_ID_CON_METHODS:
                if (fieldHeader.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                ConnectionMethod tmpConnectionMethod_valConMethods = new ConnectionMethod();
                // Each occurrence of field id 2 decodes one more connection method into a fresh
                // instance, so repeated fields build the list in wire order.
                boolean hasConnectionMethod_valConMethods = tmpConnectionMethod_valConMethods.deserializeData(buf);

                if (_valConMethods == null) {
                    _valConMethods = new ArrayList<>();
                }

                // The element is appended even when deserializeData returns false; that result is
                // passed back to the caller.
                _valConMethods.add(_valConMethods.size(), tmpConnectionMethod_valConMethods);

                return hasConnectionMethod_valConMethods;
            case FIELD_ID_CON_TIMEOUT:
                _valConTimeout = Codec.readShort(fieldHeader, buf);
                return true;

            case FIELD_ID_DEFAULT_ROUTE_IFACE_NAME:
                _valDefaultRouteIfaceName = Codec.readString(fieldHeader, buf);
                return true;

            case FIELD_ID_IFACE_TYPE:
                _valIfaceType = InterfaceType.deserializeEnum(fieldHeader, buf);
                // An integer that names no InterfaceType is reported as InvalidData rather than
                // leaving the field unset.
                if (_valIfaceType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;

            case FIELD_ID_METHOD_LIST_RESTART_DELAY:
                _valMethodListRestartDelay = Codec.readShort(fieldHeader, buf);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        // Fields are written in this fixed order, not in id order.
        if (hasIfaceType()) {
            _valIfaceType.serializeEnum(out, FIELD_ID_IFACE_TYPE);

        }

        // Each connection method becomes its own field with id 2, matching how deserializeField
        // appends one per occurrence; it is serialized into a temporary buffer whose bytes then
        // form the field's value.
        for (int i = 0, ie = countConMethods(); i < ie; i++) {
            ConnectionMethod tmpVal = _valConMethods.get(i);

            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            tmpVal.serializeData(tmpOut);

            Codec.appendField(out, tmpOut, FIELD_ID_CON_METHODS);

        }

        if (hasConTimeout()) {
            Codec.appendField(out, _valConTimeout, FIELD_ID_CON_TIMEOUT);

        }

        if (hasMethodListRestartDelay()) {
            Codec.appendField(out, _valMethodListRestartDelay, FIELD_ID_METHOD_LIST_RESTART_DELAY);

        }

        if (hasDefaultRouteIfaceName()) {
            Codec.appendField(out, _valDefaultRouteIfaceName, FIELD_ID_DEFAULT_ROUTE_IFACE_NAME);

        }

        if (hasBitStorage()) {
            Codec.appendField(out, _valBitStorage, FIELD_ID_BIT_STORAGE);

        }

        if (hasBindToIface()) {
            Codec.appendField(out, _valBindToIface, FIELD_ID_BIND_TO_IFACE);

        }

        if (hasBindToNetwork()) {
            Codec.appendField(out, _valBindToNetwork, FIELD_ID_BIND_TO_NETWORK);

        }
    }
}
