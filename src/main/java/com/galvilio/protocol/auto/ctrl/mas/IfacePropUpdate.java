package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update message of type 249. It carries an optional host id and one or more IfaceProperties
 * entries. Each entry is written as its own nested field with id 11.
 */
public class IfacePropUpdate extends Update {
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IFACE_PROPS = 11;

    public static final Integer DEF_TYPE = 249;

    // [+] Fields.

    /**
     * @return True if the 'HostId' field is set.
     */
    public boolean hasHostId() {
        return this._valHostId != null;
    }

    /**
     * @return Client application identifying host id.
     */
    public Short getHostId() {
        return this._valHostId;
    }

    /**
     * Sets the new value for the 'HostId' field.
     *
     * @param val New value for the 'HostId' field. Can be null.
     */
    public void setHostId(Short val) {
        this._valHostId = val;
    }

    /**
     * Clears the 'HostId' field.
     */
    public void unsetHostId() {
        this._valHostId = null;
    }

    // [-] (IfacePropUpdate) Field.

    private Short _valHostId = null;

    // Interface properties, serialized as nested objects.


        // [+] IfaceProperties class:

        public static class IfaceProperties extends Serializable {
            /**
             * Nested object whose field ids 1 to 4 apply only inside one entry. Only IfaceIndex is
             * required; the GSM and Wi-Fi readings may be absent.
             */
            public static final int FIELD_ID_IFACE_INDEX = 1;
            public static final int FIELD_ID_GSM_SIGNAL_STRENGTH = 2;
            public static final int FIELD_ID_GSM_BIT_ERROR_RATE = 3;
            public static final int FIELD_ID_WIFI_RSSI = 4;

            // [+] Fields.

            /**
             * @return True if the 'IfaceIndex' field is set.
             */
            public boolean hasIfaceIndex() {
                return this._valIfaceIndex != null;
            }

            /**
             * @return Zero-based interface index.
             */
            public Byte getIfaceIndex() {
                return this._valIfaceIndex;
            }

            /**
             * Sets the new value for the 'IfaceIndex' field.
             *
             * @param val New value for the 'IfaceIndex' field. Can be null.
             */
            public void setIfaceIndex(Byte val) {
                this._valIfaceIndex = val;
            }

            /**
             * Clears the 'IfaceIndex' field.
             */
            public void unsetIfaceIndex() {
                this._valIfaceIndex = null;
            }

            // [-] (IfaceProperties) Field.

            private Byte _valIfaceIndex = null;

            // [+] Fields.

            /**
             * @return True if the 'GsmSignalStrength' field is set.
             */
            public boolean hasGsmSignalStrength() {
                return this._valGsmSignalStrength != null;
            }

            /**
             * @return Signal strength for GSM interfaces. Can be null.
             */
            public Byte getGsmSignalStrength() {
                return this._valGsmSignalStrength;
            }

            /**
             * Sets the new value for the 'GsmSignalStrength' field.
             *
             * @param val New value for the 'GsmSignalStrength' field. Can be null.
             */
            public void setGsmSignalStrength(Byte val) {
                this._valGsmSignalStrength = val;
            }

            /**
             * Clears the 'GsmSignalStrength' field.
             */
            public void unsetGsmSignalStrength() {
                this._valGsmSignalStrength = null;
            }

            // [-] (IfaceProperties) Field.

            private Byte _valGsmSignalStrength = null;

            // [+] Fields.

            /**
             * @return True if the 'GsmBitErrorRate' field is set.
             */
            public boolean hasGsmBitErrorRate() {
                return this._valGsmBitErrorRate != null;
            }

            /**
             * @return GSM bit error rate.
             *         Can be null.
             */
            public Byte getGsmBitErrorRate() {
                return this._valGsmBitErrorRate;
            }

            /**
             * Sets the new value for the 'GsmBitErrorRate' field.
             *
             * @param val New value for the 'GsmBitErrorRate' field. Can be null.
             */
            public void setGsmBitErrorRate(Byte val) {
                this._valGsmBitErrorRate = val;
            }

            /**
             * Clears the 'GsmBitErrorRate' field.
             */
            public void unsetGsmBitErrorRate() {
                this._valGsmBitErrorRate = null;
            }

            // [-] (IfaceProperties) Field.

            private Byte _valGsmBitErrorRate = null;

            // [+] Fields.

            /**
             * @return True if the 'WifiRssi' field is set.
             */
            public boolean hasWifiRssi() {
                return this._valWifiRssi != null;
            }

            /**
             * @return Wifi signal strength.
             *         Can be null.
             */
            public Short getWifiRssi() {
                return this._valWifiRssi;
            }

            /**
             * Sets the new value for the 'WifiRssi' field.
             *
             * @param val New value for the 'WifiRssi' field. Can be null.
             */
            public void setWifiRssi(Short val) {
                this._valWifiRssi = val;
            }

            /**
             * Clears the 'WifiRssi' field.
             */
            public void unsetWifiRssi() {
                this._valWifiRssi = null;
            }

            // [-] (IfaceProperties) Field.

            private Short _valWifiRssi = null;


            // [+] Generic code:

            @Override
            public void clear() {
                // Only this object's own four fields are reset here; no base method is called.
                _valIfaceIndex = null;
                _valGsmSignalStrength = null;
                _valGsmBitErrorRate = null;
                _valWifiRssi = null;
            }

            @Override
            public void validate() throws CodecException {

                if(!hasIfaceIndex())
                    throw new CodecException(ErrorCode.RequiredFieldNotSet);

            }

            @Override
            public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
                // Same precondition as the outer message: offset plus fieldSize must equal the
                // buffer size.
                if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
                    throw new CodecException(ErrorCode.InvalidParameter);

                switch(hdr.fieldId) {
                    case FIELD_ID_IFACE_INDEX:
                        _valIfaceIndex = Codec.readByte(hdr, buf);
                        return true;
                    case FIELD_ID_GSM_SIGNAL_STRENGTH:
                        _valGsmSignalStrength = Codec.readByte(hdr, buf);
                        return true;
                    case FIELD_ID_GSM_BIT_ERROR_RATE:
                        _valGsmBitErrorRate = Codec.readByte(hdr, buf);
                        return true;
                    case FIELD_ID_WIFI_RSSI:
                        _valWifiRssi = Codec.readShort(hdr, buf);
                        return true;
                 }

                // An unknown id returns false instead of going to a base handler. The caller
                // decides what an unrecognized nested field means.
                return false;
            }

            @Override
            public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
                if(hasIfaceIndex())
                    Codec.appendField(strm, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

                if(hasGsmSignalStrength())
                    Codec.appendField(strm, _valGsmSignalStrength, FIELD_ID_GSM_SIGNAL_STRENGTH);

                if(hasGsmBitErrorRate())
                    Codec.appendField(strm, _valGsmBitErrorRate, FIELD_ID_GSM_BIT_ERROR_RATE);

                if(hasWifiRssi())
                    Codec.appendField(strm, _valWifiRssi, FIELD_ID_WIFI_RSSI);

            }

            /**
             * The nested object has no defined values, so there is nothing to set.
             */
            @Override
            public void setupDefines() {
            }

            // [-] Generic code.

        }
        // [-] IfaceProperties.

    // [+] Fields.

    /**
     * @return True if 'IfaceProps' field is set.
     */
    public boolean hasIfaceProps() {
        // An allocated but empty list counts as unset, the same as a null list.
        return countIfaceProps() > 0;
    }

    /**
     * @return The list of 'IfaceProps' field values.
     */
    public List<IfaceProperties> getIfaceProps() {
        // Allocates on first use and returns the internal list itself. Adding to or removing from
        // it changes this message.
        if (_valIfaceProps == null) {
            _valIfaceProps = new ArrayList<IfaceProperties>();
        }

        return _valIfaceProps;
    }

    /**
     * @return The number of items on 'IfaceProps' list.
     */
    public int countIfaceProps() {
        if (_valIfaceProps == null) {
            return 0;
        }

        return _valIfaceProps.size();
    }

    /**
     * Sets the list of 'IfaceProps' field values.
     *
     * @param vals The new list of 'IfaceProps' field values.
     */
    public void setIfaceProps(final List<IfaceProperties> vals) {
        // The given list is stored as is, not copied, so later changes by the caller show up here.
        // Null is allowed and counts as zero entries.
        _valIfaceProps = vals;
    }

    /**
     * Clears the list of 'IfaceProps' field values.
     */
    public void unsetIfaceProps() {
        // The list is emptied in place. A list handed in through setIfaceProps is therefore
        // emptied for its other holders too.
        if (_valIfaceProps != null) {
            _valIfaceProps.clear();
        }
    }

    // [-] (IfacePropUpdate) Field.

    private List<IfaceProperties> _valIfaceProps = null;


    // [+] Generic code:

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;

        // Same in-place emptying as unsetIfaceProps; the list object is kept for reuse.
        if (_valIfaceProps != null) {
            _valIfaceProps.clear();
        }

    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!this.hasType() || !IfacePropUpdate.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // At least one entry is required, while HostId is not. For example, a message with a host
        // id but no entries fails with ListSizeOutOfRange.
        if(countIfaceProps() <= 0) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }

        int n, nCount = countIfaceProps();
        for(n = 0; n < nCount; ++n) {
            // Every entry must pass its own validation, so a single entry without IfaceIndex fails
            // the whole message.
            _valIfaceProps.get(n).validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(IfacePropUpdate.DEF_TYPE);

        int n, nCount = countIfaceProps();
        for(n = 0; n < nCount; ++n) {
            final IfaceProperties valObj = _valIfaceProps.get(n);
            // Null entries are skipped when setting defines.
            if (valObj != null) {
                valObj.setupDefines();
            }
        }

    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
        if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId) {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, buf);
                return true;
            case FIELD_ID_IFACE_PROPS:
                // A nested entry must arrive as a fixed-length field; a variable-length header is
                // a ProtocolError.
                if(hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                IfaceProperties valObj = new IfaceProperties();
                // The entry is appended even when deserializeData returns false, and that result
                // is passed up to the caller.
                final boolean retVal = valObj.deserializeData(buf);

                if (_valIfaceProps == null) {
                    _valIfaceProps = new ArrayList<IfaceProperties>();
                }

                // Entries are appended in the order they arrive on the wire, so serializing them
                // again keeps that order.
                _valIfaceProps.add(_valIfaceProps.size(), valObj);
                return retVal;

             default:

        return super.deserializeField(hdr, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
        super.serializeAllFields(strm);

        if(hasHostId())
            Codec.appendField(strm, _valHostId, FIELD_ID_HOST_ID);

        int n, nCount = countIfaceProps();

        for(n = 0; n < nCount; ++n) {
            final IfaceProperties valObj = _valIfaceProps.get(n);

            // Each entry is serialized into its own buffer first, so its bytes can be written as
            // one field 11 in the outer message.
            ByteArrayOutputStream objStrm = new ByteArrayOutputStream();
            valObj.serializeData(objStrm);
            Codec.appendField(strm, objStrm, FIELD_ID_IFACE_PROPS);
        }

    }

    /**
     * Constructs the message based on the fields from the given message.
     *
     * @param msg The message to use as the message source.
     * @throws CodecException If the message is null or of a different type.
     * @return The result of deserializing the base message.
     */
    @Override
    public boolean deserializeFromBase(final Message msg) throws CodecException {
        if(msg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if(!msg.hasType() || !IfacePropUpdate.DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    /**
     * Returns a new message of this type generated
     * from the given message.
     *
     * @param msg The message to use as the message source.
     * @throws CodecException
     * @return The new message.
     */
    @Override
    public IfacePropUpdate generate(final Message msg) throws CodecException {
        final IfacePropUpdate retMsg = new IfacePropUpdate();
        retMsg.deserializeFromBase(msg);
        return retMsg;
    }

    // [-] Generic code.

}
