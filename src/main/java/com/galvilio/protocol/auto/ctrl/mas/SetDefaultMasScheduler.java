/*
 * Request that names a host and a scheduler, plus an optional group index, under message type 250.
 * validate requires the host id and the scheduler, while the group index may be left unset.
 * serializeAllFields writes only the fields that are present, after the base fields and in id
 * order 10, 11, 12. deserializeField matches incoming fields by id and rejects an unrecognised
 * scheduler value as invalid data instead of storing it. deserializeFromBase checks the type, so
 * only a type-250 message reaches the base class.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The message sent by the SDK to the MAS server module to set
 * the default scheduler to be used for a host and
 * a specific (or all) group(s).
 *
 */
public class SetDefaultMasScheduler extends Request
{
    public static final int FIELD_ID_HOST_ID =  10;
    public static final int FIELD_ID_SCHEDULER =  11;
    /**
     * The group index is the only optional field of this message.
     */
    public static final int FIELD_ID_GROUP_INDEX =  12;

    public static final Integer DEF_TYPE = 250;

    private Short _valHostId = null;
    private Scheduler _valScheduler = null;
    /**
     * Null separates an absent group index from an explicit 0, even though the getter reports both
     * as 0.
     */
    private Byte _valGroupIndex = null;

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

    public boolean hasGroupIndex()
    {
        return _valGroupIndex != null;
    }

    /**
     * Returns 0 when unset, so a caller that must tell absence apart should check hasGroupIndex
     * first.
     */
    public Byte getGroupIndex()
    {
        if (!hasGroupIndex())
        {
            return (byte) 0;
        }
        return _valGroupIndex;
    }

    public void setGroupIndex(Byte groupIndex)
    {
        _valGroupIndex = groupIndex;
    }

    public void unsetGroupIndex()
    {
        _valGroupIndex = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        _valHostId = null;
        _valScheduler = null;
        _valGroupIndex = null;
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

        // Host id is checked before scheduler, and both failures raise the same
        // RequiredFieldNotSet code, so the error does not say which field is missing.
        if (!hasHostId())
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
        // Exactly fieldSize bytes must remain in the buffer: with offset 10, fieldSize 1 and size
        // 11 the field can be read, while a size of 12 fails.
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 ||
            (buffer.getOffset() + header.fieldSize) != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(header, buffer);
                return true;
            case FIELD_ID_SCHEDULER:
                _valScheduler = Scheduler.deserializeEnum(header, buffer);
                // A null from Scheduler.deserializeEnum means the raw value matched no scheduler,
                // and the field is rejected as invalid data.
                if (_valScheduler == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            case FIELD_ID_GROUP_INDEX:
                _valGroupIndex = Codec.readByte(header, buffer);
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
        if (hasScheduler())
        {
            _valScheduler.serializeEnum(stream, FIELD_ID_SCHEDULER);
        }
        // An unset group index is left off the wire entirely rather than sent as 0.
        if (hasGroupIndex())
        {
            Codec.appendField(stream, _valGroupIndex, FIELD_ID_GROUP_INDEX);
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
    public SetDefaultMasScheduler generate(Message msg)
        throws CodecException
    {
        // Each call builds a new instance from msg and leaves the receiver object unchanged.
        SetDefaultMasScheduler ret = new SetDefaultMasScheduler();
        ret.deserializeFromBase(msg);

        return ret;
    }
}
