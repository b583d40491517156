/*
 * Holds send and receive rates plus one byte that packs a packet-loss flag and a 7-bit packet-loss
 * value, all optional. The byte is stored and sent as a single field. Bit 0 is the flag, handled
 * by the WasPacketLoss methods, and bits 1 to 7 hold the value, read by getPacketLoss and written
 * by bsetPacketLoss. Each writer keeps the other part of the byte intact. Decoding and encoding go
 * field by field through deserializeField and serializeAllFields, keyed on the field ids.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

public class CoreLinkStats extends Serializable
{
    /**
     * Ids start at 5 here; they key both decoding and encoding.
     */
    public static final int FIELD_ID_SEND_RATE = 5;
    public static final int FIELD_ID_RCV_RATE = 6;
    public static final int FIELD_ID_PACKET_LOSS_STORAGE = 7;

    private Integer _valSendRate = null;
    private Integer _valRcvRate = null;
    private Byte _valPacketLossStorage = null;

    public boolean hasSendRate()
    {
        return _valSendRate != null;
    }

    public Integer getSendRate()
    {
        return _valSendRate;
    }

    public void setSendRate(
        Integer val)
    {
        this._valSendRate = val;
    }

    public void unsetSendRate()
    {
        this._valSendRate = null;
    }
    public boolean hasRcvRate()
    {
        return _valRcvRate != null;
    }

    public Integer getRcvRate()
    {
        return _valRcvRate;
    }

    public void setRcvRate(
        Integer val)
    {
        this._valRcvRate = val;
    }

    public void unsetRcvRate()
    {
        this._valRcvRate = null;
    }

    public boolean hasPacketLossStorage()
    {
        return _valPacketLossStorage != null;
    }

    public Byte getPacketLossStorage()
    {
        return _valPacketLossStorage;
    }

    /**
     * Protected so outside callers go through the bit accessors, which keep the flag and value
     * parts apart.
     */
    protected void setPacketLossStorage(
        Byte val)
    {
        this._valPacketLossStorage = val;
    }

    protected void unsetPacketLossStorage()
    {
        this._valPacketLossStorage = null;
    }

    public boolean hasWasPacketLoss()
    {
        return hasPacketLossStorage();
    }

    public Boolean getWasPacketLoss()
    {
        if(!hasWasPacketLoss())
            return false;

        // Isolates bit 0: a stored 7 reads as true, 6 as false.
        return ((getPacketLossStorage() & (1 << 0)) == 1);
    }

    public void setWasPacketLoss(Boolean b)
    {
        byte bs = 0;
        if(hasPacketLossStorage())
            bs = getPacketLossStorage();

        if(b)
            setPacketLossStorage((byte)(bs | (1 << 0)));
        else
            setPacketLossStorage((byte)(bs & ~(1 << 0)));
    }

    public boolean hasPacketLoss()
    {
        return hasPacketLossStorage();
    }

    /**
     * Shifts off the flag bit and masks to 7 bits; the mask also strips the sign bits that the
     * shift copies in from a negative byte. A stored 0x85 reads as 0x42 (66).
     */
    public Byte getPacketLoss()
    {
        if(!hasPacketLoss())
            return (byte)0;

        byte mask = (byte)0x7f;
        return (byte)((getPacketLossStorage() >> 1) & mask);
    }

    /**
     * Rejects anything outside 0 to 127, negatives included, by returning false without changing
     * storage. Otherwise clears bits 1 to 7, keeps bit 0 and stores val shifted left by one: with
     * the flag set and val 3, the byte becomes 7.
     */
    public boolean bsetPacketLoss(Byte val)
    {
        if((val & 0x7f) != val)
            return false;

        byte bs = 0;
        if(hasPacketLossStorage())
            bs = getPacketLossStorage();
        // (byte)(0x7f << 1) is -2, whose complement is 1, so only the flag bit survives.
        bs = (byte)(bs & ~((byte)(0x7f << 1)));
        setPacketLossStorage((byte)(bs | ((val & 0x7f) << 1)));
        return true;
    }

    @Override
    public void clear()
    {
        _valSendRate = null;
        _valRcvRate = null;
        _valPacketLossStorage = null;
    }

    @Override
    public void setupDefines()
    {
    }

    @Override
    public void validate()
        throws CodecException
    {
    }

    @Override
    public boolean deserializeField(
        Codec.FieldHeader fieldHeader,
        ReadBuffer buffer)
        throws CodecException
    {
        // Offset plus fieldSize must equal the buffer size, or InvalidParameter is thrown.
        if(buffer == null || fieldHeader.fieldSize < 0 || buffer.getOffset() < 0 ||
           (buffer.getOffset() + fieldHeader.fieldSize) != buffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(fieldHeader.fieldId)
        {
            case FIELD_ID_SEND_RATE:
            {
                _valSendRate = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_RCV_RATE:
            {
                _valRcvRate = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_PACKET_LOSS_STORAGE:
            {
                _valPacketLossStorage = Codec.readByte(fieldHeader, buffer);
                return true;
            }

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
        // Only set fields are written, in ascending id order.
        if(hasSendRate())
        {
            Codec.appendField(outStream, _valSendRate, FIELD_ID_SEND_RATE);
        }
        if(hasRcvRate())
        {
            Codec.appendField(outStream, _valRcvRate, FIELD_ID_RCV_RATE);
        }
        if(hasPacketLossStorage())
        {
            Codec.appendField(outStream, _valPacketLossStorage, FIELD_ID_PACKET_LOSS_STORAGE);
        }
    }
}
