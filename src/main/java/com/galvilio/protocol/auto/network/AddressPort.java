/*
 * Holds an address and a port as two optional fields, ids 1 and 2, for the field codec. Both
 * getters return null when unset, and validate requires both fields. For any other id,
 * deserializeField returns false rather than passing the id on.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

public class AddressPort extends Serializable {
    public AddressPort() {
        super();
    }

    // Field: 1
    public static final int FIELD_ID_ADDR = 1;

    private InetAddress _valAddr;

    public boolean hasAddr() {
        return (_valAddr != null);
    }

    public InetAddress getAddr() {
        return _valAddr;
    }

    public void setAddr(InetAddress val) {
        _valAddr = val;
    }

    public void unsetAddr() {
        _valAddr = null;
    }

    // Field: 2
    public static final int FIELD_ID_PORT = 2;

    /**
     * Short is signed, so a port above 32767 can only be held in its two's-complement form:
     * (short) 50000 is -15536.
     */
    private Short _valPort;

    public boolean hasPort() {
        return (_valPort != null);
    }

    public Short getPort() {
        return _valPort;
    }

    public void setPort(Short val) {
        _valPort = val;
    }

    public void unsetPort() {
        _valPort = null;
    }

    public void clear() {

        _valAddr = null;
        _valPort = null;

    }

    /**
     * The address is checked before the port, and a missing field of either kind gives the same
     * RequiredFieldNotSet code.
     */
    public void validate() throws CodecException {
        if (!hasAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasPort()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    public void setupDefines() {
    }

    /**
     * Throws InvalidParameter unless the offset plus fieldSize equals the buffer size, for example
     * offset 0, fieldSize 2, size 2. The check runs before the switch, so it also applies to ids
     * that then return false.
     */
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        // Check that buf is not null, fieldSize is not negative and matches with buffer size
        if (buf == null || header.fieldSize < 0 || buf.getOffset() < 0 ||
                (buf.getOffset() + header.fieldSize != buf.getSize())) {
            // Else we should throw exception
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(header.fieldId) {
        case FIELD_ID_ADDR:
            _valAddr = Codec.readInetAddress(header, buf);
            return true;
        case FIELD_ID_PORT:
            _valPort = Codec.readShort(header, buf);
            return true;
        default:
            // Return false to indicate that header fieldId was not found
            return false;
        }
    }

    /**
     * Writes the address and then the port, each only if set. Nothing is validated here, so an
     * incomplete object can still be written.
     */
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        if (hasAddr()) {
            Codec.appendField(stream, _valAddr, FIELD_ID_ADDR);
        }

        if (hasPort()) {
            Codec.appendField(stream, _valPort, FIELD_ID_PORT);
        }
    }

}
