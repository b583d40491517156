/*
 * Holds link measurements (round-trip time, jitter, Wi-Fi RSSI, GSM signal strength and bit error
 * rate, and packet counts) as optional fields, each either set or null. Every field has a numeric
 * wire id. deserializeField fills one field by that id from a buffer positioned at its payload.
 * serializeAllFields writes each set field back out under the same id, and unset fields are simply
 * omitted. clear returns the object to the all-unset state, and validate accepts any combination
 * because no field is required.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

public class ClientLinkStats extends Serializable
{
    /**
     * Wire ids for each field; deserializeField and serializeAllFields both key on these, so
     * changing a value changes the encoded format. The ids jump from 2 to 10, leaving 3 through 9
     * unassigned here.
     */
    public static final int FIELD_ID_LINK_RTT = 1;
    public static final int FIELD_ID_LINK_JITTER = 2;
    public static final int FIELD_ID_WIFI_RSSI = 10;
    public static final int FIELD_ID_GSM_SIGNAL_STRENGTH = 11;
    public static final int FIELD_ID_GSM_BIT_ERROR_RATE = 12;
    public static final int FIELD_ID_PACKETS_RECEIVED = 13;
    public static final int FIELD_ID_PACKETS_LOST = 14;

    /**
     * Boxed types let null mean not set; the has methods test for null and serializeAllFields
     * skips null values.
     */
    private Integer _valLinkRtt = null;
    private Integer _valLinkJitter = null;
    private Short _valWifiRssi = null;
    private Byte _valGsmSignalStrength = null;
    private Byte _valGsmBitErrorRate = null;
    private Integer _valPacketsReceived = null;
    private Integer _valPacketsLost = null;

    public boolean hasLinkRtt()
    {
        return _valLinkRtt != null;
    }

    /**
     * Returns null when unset, unlike the Wi-Fi and GSM getters, which substitute a value.
     */
    public Integer getLinkRtt()
    {
        return _valLinkRtt;
    }

    public void setLinkRtt(
        Integer val)
    {
        this._valLinkRtt = val;
    }

    public void unsetLinkRtt()
    {
        this._valLinkRtt = null;
    }
    public boolean hasLinkJitter()
    {
        return _valLinkJitter != null;
    }

    public Integer getLinkJitter()
    {
        return _valLinkJitter;
    }

    public void setLinkJitter(
        Integer val)
    {
        this._valLinkJitter = val;
    }

    public void unsetLinkJitter()
    {
        this._valLinkJitter = null;
    }
    public boolean hasWifiRssi()
    {
        return _valWifiRssi != null;
    }

    /**
     * When unset, returns 0 rather than null, so a caller that must tell an unset value from a
     * real 0 has to call hasWifiRssi first.
     */
    public Short getWifiRssi()
    {
        if(!hasWifiRssi())
            return (short)0;

        return _valWifiRssi;
    }

    public void setWifiRssi(
        Short val)
    {
        this._valWifiRssi = val;
    }

    public void unsetWifiRssi()
    {
        this._valWifiRssi = null;
    }
    public boolean hasGsmSignalStrength()
    {
        return _valGsmSignalStrength != null;
    }

    /**
     * When unset, returns 99 instead of null; hasGsmSignalStrength is the only way to tell that
     * apart from a received 99.
     */
    public Byte getGsmSignalStrength()
    {
        if(!hasGsmSignalStrength())
            return (byte)99;

        return _valGsmSignalStrength;
    }

    public void setGsmSignalStrength(
        Byte val)
    {
        this._valGsmSignalStrength = val;
    }

    public void unsetGsmSignalStrength()
    {
        this._valGsmSignalStrength = null;
    }
    public boolean hasGsmBitErrorRate()
    {
        return _valGsmBitErrorRate != null;
    }

    /**
     * Same rule as getGsmSignalStrength: unset yields 99, not null.
     */
    public Byte getGsmBitErrorRate()
    {
        if(!hasGsmBitErrorRate())
            return (byte)99;

        return _valGsmBitErrorRate;
    }

    public void setGsmBitErrorRate(
        Byte val)
    {
        this._valGsmBitErrorRate = val;
    }

    public void unsetGsmBitErrorRate()
    {
        this._valGsmBitErrorRate = null;
    }
    public boolean hasPacketsReceived()
    {
        return _valPacketsReceived != null;
    }

    public Integer getPacketsReceived()
    {
        return _valPacketsReceived;
    }

    public void setPacketsReceived(
        Integer val)
    {
        this._valPacketsReceived = val;
    }

    public void unsetPacketsReceived()
    {
        this._valPacketsReceived = null;
    }
    public boolean hasPacketsLost()
    {
        return _valPacketsLost != null;
    }

    public Integer getPacketsLost()
    {
        return _valPacketsLost;
    }

    public void setPacketsLost(
        Integer val)
    {
        this._valPacketsLost = val;
    }

    public void unsetPacketsLost()
    {
        this._valPacketsLost = null;
    }

    /**
     * Returns every field to unset, so a following serializeAllFields writes nothing.
     */
    @Override
    public void clear()
    {
        _valLinkRtt = null;
        _valLinkJitter = null;
        _valWifiRssi = null;
        _valGsmSignalStrength = null;
        _valGsmBitErrorRate = null;
        _valPacketsReceived = null;
        _valPacketsLost = null;
    }

    @Override
    public void setupDefines()
    {
    }

    /**
     * No field is required, so there is nothing to check.
     */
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
        // The buffer must be positioned at this field's payload and end exactly where the field
        // ends: with an offset of 4 and a fieldSize of 2, getSize must be 6. Otherwise
        // InvalidParameter is thrown before any field is touched.
        if(buffer == null || fieldHeader.fieldSize < 0 || buffer.getOffset() < 0 ||
           (buffer.getOffset() + fieldHeader.fieldSize) != buffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        // Each known id overwrites the current value, so a repeated id leaves the last value read.
        switch(fieldHeader.fieldId)
        {
            case FIELD_ID_LINK_RTT:
            {
                _valLinkRtt = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_LINK_JITTER:
            {
                _valLinkJitter = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_WIFI_RSSI:
            {
                _valWifiRssi = Codec.readShort(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_GSM_SIGNAL_STRENGTH:
            {
                _valGsmSignalStrength = Codec.readByte(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_GSM_BIT_ERROR_RATE:
            {
                _valGsmBitErrorRate = Codec.readByte(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_PACKETS_RECEIVED:
            {
                _valPacketsReceived = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            case FIELD_ID_PACKETS_LOST:
            {
                _valPacketsLost = Codec.readInteger(fieldHeader, buffer);
                return true;
            }

            // Unknown ids return false and leave every field unchanged.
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
        // Fields are written in ascending id order and only when set, so an object with nothing
        // set produces no output.
        if(hasLinkRtt())
        {
            Codec.appendField(outStream, _valLinkRtt, FIELD_ID_LINK_RTT);
        }
        if(hasLinkJitter())
        {
            Codec.appendField(outStream, _valLinkJitter, FIELD_ID_LINK_JITTER);
        }
        if(hasWifiRssi())
        {
            Codec.appendField(outStream, _valWifiRssi, FIELD_ID_WIFI_RSSI);
        }
        if(hasGsmSignalStrength())
        {
            Codec.appendField(outStream, _valGsmSignalStrength, FIELD_ID_GSM_SIGNAL_STRENGTH);
        }
        if(hasGsmBitErrorRate())
        {
            Codec.appendField(outStream, _valGsmBitErrorRate, FIELD_ID_GSM_BIT_ERROR_RATE);
        }
        if(hasPacketsReceived())
        {
            Codec.appendField(outStream, _valPacketsReceived, FIELD_ID_PACKETS_RECEIVED);
        }
        if(hasPacketsLost())
        {
            Codec.appendField(outStream, _valPacketsLost, FIELD_ID_PACKETS_LOST);
        }
    }
}
