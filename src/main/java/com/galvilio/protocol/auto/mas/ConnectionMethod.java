/*
 * Describes one way to reach a peer: an IP address, a port, a transport protocol and a packed
 * integer of flags, of which only bit 0 (unencrypted) has accessors. validate requires address and
 * port; protocol and the flag word are optional. deserializeField decodes one field by id from a
 * positioned buffer, and serializeAllFields writes the set fields in id order. The protocol goes
 * through TransportProtocol's own enum encoding rather than Codec.appendField.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.TransportProtocol;

import java.net.InetAddress;

public class ConnectionMethod extends Serializable
{
    public static final int FIELD_ID_ADDRESS = 1;
    public static final int FIELD_ID_PORT = 2;
    public static final int FIELD_ID_PROTOCOL = 3;
    public static final int FIELD_ID_BIT_STORAGE = 4;

    private InetAddress _valAddress = null;
    private Short _valPort = null;
    private TransportProtocol _valProtocol = null;
    private Integer _valBitStorage = null;

    public boolean hasAddress()
    {
        return _valAddress != null;
    }

    public InetAddress getAddress()
    {
        return _valAddress;
    }

    public void setAddress(
        InetAddress val)
    {
        this._valAddress = val;
    }

    public void unsetAddress()
    {
        this._valAddress = null;
    }
    public boolean hasPort()
    {
        return _valPort != null;
    }

    public Short getPort()
    {
        return _valPort;
    }

    public void setPort(
        Short val)
    {
        this._valPort = val;
    }

    public void unsetPort()
    {
        this._valPort = null;
    }
    public boolean hasProtocol()
    {
        return _valProtocol != null;
    }

    /**
     * An unset protocol reads as UDP, but serializeAllFields still omits it, so this value applies
     * only on the reading side.
     */
    public TransportProtocol getProtocol()
    {
        if(!hasProtocol())
            return TransportProtocol.UDP;

        return _valProtocol;
    }

    public void setProtocol(
        TransportProtocol val)
    {
        this._valProtocol = val;
    }

    public void unsetProtocol()
    {
        this._valProtocol = null;
    }

    public boolean hasBitStorage()
    {
        return _valBitStorage != null;
    }

    public Integer getBitStorage()
    {
        return _valBitStorage;
    }

    /**
     * Private so the flag word changes only through the flag setters, which preserve the other
     * bits.
     */
    private void setBitStorage(
        Integer val)
    {
        this._valBitStorage = val;
    }

    public boolean hasUnencrypted()
    {
        return hasBitStorage();
    }

    /**
     * Reads bit 0, and an unset word reads as false. The mask leaves only bit 0, so comparing with
     * 1 is exact: a stored 5 (binary 101) gives true, 4 gives false.
     */
    public Boolean getUnencrypted()
    {
        if(!hasUnencrypted())
            return false;

        return ((getBitStorage() & (1 << 0)) == 1);
    }

    /**
     * Starts from 0 when the word is unset, so on a fresh object setting stores 1 and clearing
     * stores 0, and either call makes hasUnencrypted true. Other bits are kept: a stored 6 with b
     * true becomes 7.
     */
    public void setUnencrypted(Boolean b)
    {
        int bs = 0;
        if(hasBitStorage())
            bs = getBitStorage();

        if(b)
            setBitStorage(bs | (1 << 0));
        else
            setBitStorage(bs & ~(1 << 0));
    }

    @Override
    public void clear()
    {
        _valAddress = null;
        _valPort = null;
        _valProtocol = null;
        _valBitStorage = null;
    }

    @Override
    public void setupDefines()
    {
    }

    /**
     * Both checks throw the same RequiredFieldNotSet code, so the error does not say which field
     * was missing.
     */
    @Override
    public void validate()
        throws CodecException
    {
        if (!hasAddress())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasPort())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public boolean deserializeField(
        Codec.FieldHeader fieldHeader,
        ReadBuffer buffer)
        throws CodecException
    {
        // Offset plus fieldSize must equal the buffer size, or InvalidParameter is thrown before
        // any field changes.
        if(buffer == null || fieldHeader.fieldSize < 0 || buffer.getOffset() < 0 ||
           (buffer.getOffset() + fieldHeader.fieldSize) != buffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(fieldHeader.fieldId)
        {
            case FIELD_ID_ADDRESS:
            {
                _valAddress = Codec.readInetAddress(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_PORT:
            {
                _valPort = Codec.readShort(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_PROTOCOL:
            {
                // A null result is rejected with InvalidData, so reading this field never leaves
                // the protocol unset.
                _valProtocol = TransportProtocol.deserializeEnum(fieldHeader, buffer);
                if(_valProtocol == null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            }

            case FIELD_ID_BIT_STORAGE:
            {
                _valBitStorage = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            // Unknown ids return false without changing any field.
            default:
            {
                return false;
            }
        }
    }

    @Override
    public void serializeAllFields(
        java.io.OutputStream outStream)
        throws java.io.IOException, CodecException
    {
        if(hasAddress())
        {
            Codec.appendField(outStream, _valAddress, FIELD_ID_ADDRESS);
        }
        if(hasPort())
        {
            Codec.appendField(outStream, _valPort, FIELD_ID_PORT);
        }
        if(hasProtocol())
        {
            _valProtocol.serializeEnum(outStream, FIELD_ID_PROTOCOL);
        }
        if(hasBitStorage())
        {
            Codec.appendField(outStream, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }
    }
}
