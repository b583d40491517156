package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update sent for Seamless Events.
 *
 */
public class SeamlessEventUpdate extends Update
{
    /**
     * Wire ids for this message's own fields. The peer must use the same ids to decode them.
     */
    public static final int FIELD_ID_HOST_ID =  10;
    public static final int FIELD_ID_EVENT_TYPE =  11;
    public static final int FIELD_ID_SELECTED_IFACE =  12;
    public static final int FIELD_ID_SCHEDULER =  13;

    public static final Integer DEF_TYPE = 314;

    private Short _valHostId = null;
    private EventType _valEventType = null;
    /**
     * The selected interface is optional: validate does not require it, and it is written only
     * when set.
     */
    private Byte _valSelectedIface = null;
    private Scheduler _valScheduler = null;

    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short hostId)
    {
        _valHostId = hostId;
    }

    public void unsetHostId()
    {
        _valHostId = null;
    }

    public boolean hasEventType()
    {
        return _valEventType != null;
    }

    public EventType getEventType()
    {
        return _valEventType;
    }

    public void setEventType(EventType eventType)
    {
        _valEventType = eventType;
    }

    public void unsetEventType()
    {
        _valEventType = null;
    }

    public boolean hasSelectedIface()
    {
        return _valSelectedIface != null;
    }

    public Byte getSelectedIface()
    {
        return _valSelectedIface;
    }

    public void setSelectedIface(Byte selectedIface)
    {
        _valSelectedIface = selectedIface;
    }

    public void unsetSelectedIface()
    {
        _valSelectedIface = null;
    }

    /**
     * Is-replicating is not a field of its own but two bits in the base class's bit storage: bit 8
     * says the flag is set and bit 9 holds its value. Other bits belong to other flags and are
     * never touched here.
     */
    public boolean hasIsReplicating()
    {
        return hasBitStorage() && ((((int) getBitStorage()) >> 8) & 1) == 1;
    }

    /**
     * Indicates that MAS module started replicating traffic.
     * Bit 8 of the bit storage marks the field as set, bit 9 holds the value.
     */
    public Boolean getIsReplicating()
    {
        // An unset flag reads as false. Use hasIsReplicating to tell an unset flag from an
        // explicit false.
        if (!hasIsReplicating())
        {
            return Boolean.FALSE;
        }

        return (((((int) getBitStorage()) >> 9) & 1) == 1);
    }

    public void setIsReplicating(Boolean isReplicating)
    {
        // With no storage yet, start from zero so only the two flag bits end up set.
        int tmpVal = hasBitStorage() ? ((int) getBitStorage()) : 0;

        if (isReplicating)
        {
            // 3 << 8 is 0x300, which sets both the presence bit and the value bit; for example,
            // storage 0x001 becomes 0x301.
            setBitStorage(tmpVal | (3 << 8));
        }
        else
        {
            // Clear the value bit but keep the presence bit, so false is stored as an explicit
            // value; for example, 0x301 becomes 0x101.
            tmpVal &= ~(1 << 9);
            tmpVal |= (1 << 8);

            setBitStorage(tmpVal);
        }
    }

    public void unsetIsReplicating()
    {
        // With no bit storage the flag is already unset, and returning here avoids creating
        // storage.
        if (!hasBitStorage())
        {
            return;
        }

        // The mask ~0x300 clears bits 8 and 9 and leaves other flags as they were; for example,
        // 0x301 becomes 0x001.
        setBitStorage(((int) getBitStorage()) & ~(3 << 8));
    }

    public boolean hasScheduler()
    {
        return _valScheduler != null;
    }

    public Scheduler getScheduler()
    {
        return _valScheduler;
    }

    public void setScheduler(Scheduler scheduler)
    {
        _valScheduler = scheduler;
    }

    public void unsetScheduler()
    {
        _valScheduler = null;
    }

    @Override
    public void clear()
    {
        // The replicating flag lives in the base bit storage, so the lines below do not reset it.
        super.clear();
        _valHostId = null;
        _valEventType = null;
        _valSelectedIface = null;
        _valScheduler = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Host id, event type and scheduler are required; the selected interface and the
        // replicating flag are not.
        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasEventType())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasScheduler())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer)
        throws CodecException
    {
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 ||
            (buffer.getOffset() + header.fieldSize) != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(header, buffer);
                return true;
            case FIELD_ID_EVENT_TYPE:
                // An unrecognised raw event type comes back as null and is rejected as invalid
                // data rather than stored as Unknown.
                _valEventType = EventType.deserializeEnum(header, buffer);
                if (_valEventType == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            case FIELD_ID_SELECTED_IFACE:
                _valSelectedIface = Codec.readByte(header, buffer);
                return true;
            case FIELD_ID_SCHEDULER:
                // The same rule applies to the scheduler: an unrecognised raw value fails
                // decoding.
                _valScheduler = Scheduler.deserializeEnum(header, buffer);
                if (_valScheduler == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            default:
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream)
        throws IOException, CodecException
    {
        super.serializeAllFields(stream);

        if (hasHostId())
        {
            Codec.appendField(stream, _valHostId, FIELD_ID_HOST_ID);
        }
        if (hasEventType())
        {
            _valEventType.serializeEnum(stream, FIELD_ID_EVENT_TYPE);
        }
        if (hasSelectedIface())
        {
            Codec.appendField(stream, _valSelectedIface, FIELD_ID_SELECTED_IFACE);
        }
        if (hasScheduler())
        {
            _valScheduler.serializeEnum(stream, FIELD_ID_SCHEDULER);
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg)
        throws CodecException
    {
        if (msg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public SeamlessEventUpdate generate(Message msg)
        throws CodecException
    {
        SeamlessEventUpdate ret = new SeamlessEventUpdate();
        ret.deserializeFromBase(msg);

        return ret;
    }

    public enum EventType
    {
        /**
         * Unknown is a real wire value, 0, and the protocol default. It differs from an
         * unrecognised raw value, which createFromRaw maps to null.
         */
        Unknown(0),

        /**
         * Indicates there seems to be a problem with current network, after which traffic may get replicated.
         */
        BadQuality(1),

        /**
         * Traffic on the current link is replicated, but the link quality keeps getting worse.
         */
        BadQualityTrend(2),

        /**
         * Traffic on the current link is replicated, and the link quality is no longer deteriorating.
         */
        GoodQualityTrend(3),

        /**
         * Network degradation got so bad the network is no longer sending status replies at all.
         */
        NetworkLoss(4),

        /**
         * A new network was found to be good enough for traffic replication.
         */
        NewNetwork(5),

        /**
         * New networks that might be considered for replicating traffic are being tested.
         */
        NetworkTest(6),

        /**
         * Indicates there aren't any networks that would be able to replicate primary traffic.
         */
        NoGoodNetwork(7),

        /**
         * Indicates traffic replication has been stopped.
         */
        ReplicationEnded(8),

        /**
         * Indicates that traffic may potentially need replication, as the underlying link is slow
         * but still workable.
         */
        NetworkSlow(9);

        private final Integer value;

        /**
         * Returns the default value defined by the protocol definition.
         */
        public static EventType getDefault()
        {
            return Unknown;
        }

        /**
         * Reads the current field (as reported by the header) from provided buffer.
         * This should be called by the deserializeField method.
         *
         * @param  header  The header of the field to read.
         * @param  buffer  The buffer to read the data from.
         *
         * @return  The EventType read, or `null` if the raw value is not a known EventType.
         *
         * @throws CodecException If the data could not be read.
         */
        public static EventType deserializeEnum(Codec.FieldHeader header, ReadBuffer buffer)
            throws CodecException
        {
            return createFromRaw(Codec.readInteger(header, buffer));
        }

        /**
         * Tries to obtain the proper EventType type from the raw integer value.
         *
         * @param  raw  Raw value to convert back to enum.
         *
         * @return  On success it returns the correct candidate for EventType.
         *          If it could not find the object it returns `null`.
         */
        public static EventType createFromRaw(Integer raw)
        {
            // Each case must match the value given to that constant's constructor. A new constant
            // needs a case here, or it can never be decoded. Switching on a null Integer throws
            // NullPointerException through unboxing.
            switch (raw)
            {
                case 0:
                    return Unknown;
                case 1:
                    return BadQuality;
                case 2:
                    return BadQualityTrend;
                case 3:
                    return GoodQualityTrend;
                case 4:
                    return NetworkLoss;
                case 5:
                    return NewNetwork;
                case 6:
                    return NetworkTest;
                case 7:
                    return NoGoodNetwork;
                case 8:
                    return ReplicationEnded;
                case 9:
                    return NetworkSlow;
                default:
                    return null;
            }
        }

        EventType(int value)
        {
            this.value = value;
        }

        /**
         * Serializes the data into the stream using the field header with the field id of `fieldId`
         * (and appropriate field type).
         *
         * @param stream The stream to append the data to.
         * @param fieldId The field id to use.
         *
         * @throws IOException If there was an unrecoverable error while writing to the stream.
         * @throws CodecException If the codec could not serialize the data.
         */
        public final void serializeEnum(OutputStream stream, int fieldId)
                throws IOException, CodecException
        {
            // The numeric value, not the ordinal, goes on the wire. Constants can be reordered,
            // but their values must not change.
            Codec.appendField(stream, value, fieldId);
        }

        @Override
        public final String toString()
        {
            switch (this)
            {
                case Unknown:
                    return "Unknown";
                case BadQuality:
                    return "BadQuality";
                case BadQualityTrend:
                    return "BadQualityTrend";
                case GoodQualityTrend:
                    return "GoodQualityTrend";
                case NetworkLoss:
                    return "NetworkLoss";
                case NewNetwork:
                    return "NewNetwork";
                case NetworkTest:
                    return "NetworkTest";
                case NoGoodNetwork:
                    return "NoGoodNetwork";
                case ReplicationEnded:
                    return "ReplicationEnded";
                case NetworkSlow:
                    return "NetworkSlow";
            }

            // Reached only if a constant lacks a case above. Java requires a return after a switch
            // over an enum that has no default.
            return "Unknown";
        }
    }
}
