package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Request message of type 200. It carries any number of addresses, each sent as a separate field
 * 10, and an optional MTU.
 */
public class InitializeTunIface extends Request {
    public static final int FIELD_ID_ADDRESSES = 10;
    public static final int FIELD_ID_MTU = 11;

    public static final Integer DEF_TYPE = 200;

    // [+] Fields.

    /**
     * @return True if 'Addresses' field is set.
     */
    public boolean hasAddresses() {
        return countAddresses() > 0;
    }

    /**
     * @return The list of 'Addresses' field values.
     */
    public List<InetAddress> getAddresses() {
        if (_valAddresses == null) {
            _valAddresses = new ArrayList<InetAddress>();
        }

        return _valAddresses;
    }

    /**
     * @return The number of items on 'Addresses' list.
     */
    public int countAddresses() {
        if (_valAddresses == null) {
            return 0;
        }

        return _valAddresses.size();
    }

    /**
     * Sets the list of 'Addresses' field values.
     *
     * @param vals The new list of 'Addresses' field values.
     */
    public void setAddresses(final List<InetAddress> vals) {
        // The given list is stored as is, not copied. Null is allowed and counts as zero
        // addresses.
        _valAddresses = vals;
    }

    /**
     * Clears the list of 'Addresses' field values.
     */
    public void unsetAddresses() {
        if (_valAddresses != null) {
            _valAddresses.clear();
        }
    }

    // [-] (InitializeTunIface) Field.

    private List<InetAddress> _valAddresses = null;

    // [+] Fields.

    /**
     * @return True if the 'MTU' field is set.
     */
    public boolean hasMtu() {
        return this._valMtu != null;
    }

    /**
     * @return MTU requested for the interface, or -1 if not set.
     */
    public Integer getMtu() {
        // An unset MTU reads as -1, a value that could never pass validation, so it cannot be
        // confused with a real setting.
        if(!this.hasMtu())
            return -1;

        return this._valMtu;
    }

    /**
     * Sets the new value for the 'MTU' field.
     *
     * @param val New value for the 'MTU' field. Can be null.
     */
    public void setMtu(Integer val) {
        this._valMtu = val;
    }

    /**
     * Clears the 'MTU' field.
     */
    public void unsetMtu() {
        this._valMtu = null;
    }

    // [-] (InitializeTunIface) Field.

    private Integer _valMtu = null;


    // [+] Generic code:

    @Override
    public void clear() {
        super.clear();

        if (_valAddresses != null) {
            _valAddresses.clear();
        }

        _valMtu = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!this.hasType() || !InitializeTunIface.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // When set, the MTU must be at least 512; there is no upper bound. For example, 1400
        // passes and 500 fails with FieldValueOutOfRange. An empty address list is accepted.
        if(this.hasMtu() && !(512 <= _valMtu)) {
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(InitializeTunIface.DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
        if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId) {
            case FIELD_ID_ADDRESSES:
                // Each field carries one address; repeated fields build up the list in arrival
                // order.
                final InetAddress valueAddresses = Codec.readInetAddress(hdr, buf);

                if (_valAddresses == null) {
                    _valAddresses = new ArrayList<InetAddress>();
                }
        
                _valAddresses.add(_valAddresses.size(), valueAddresses);
                return true;
            case FIELD_ID_MTU:
                _valMtu = Codec.readInteger(hdr, buf);
                return true;
             default:

        return super.deserializeField(hdr, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
        super.serializeAllFields(strm);

        int n, nCount = countAddresses();

        for(n = 0; n < nCount; ++n) {
            // One field is written per address, in list order, matching how deserializeField
            // collects them.
            Codec.appendField(strm, _valAddresses.get(n), FIELD_ID_ADDRESSES);
        }

        if(hasMtu())
            Codec.appendField(strm, _valMtu, FIELD_ID_MTU);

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

        if(!msg.hasType() || !InitializeTunIface.DEF_TYPE.equals(msg.getType())) {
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
    public InitializeTunIface generate(final Message msg) throws CodecException {
        final InitializeTunIface retMsg = new InitializeTunIface();
        retMsg.deserializeFromBase(msg);
        return retMsg;
    }

    // [-] Generic code.

}
