/*
 * Builds, checks and encodes a request that carries one required 16-bit host id under message type
 * 234. A sender calls setupDefines to stamp the type, sets the host id, then calls validate, which
 * fails unless both the type and the host id are present; serializeAllFields writes the base
 * fields before the host id. On receipt, deserializeFromBase refuses any message whose type is not
 * 234 before handing it to the base class, and deserializeField claims only field 10, passing
 * every other id up the chain.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The message sent by the SDK to the MAS server module to remove
 * a host from the configuration.
 *
 */
public class RemoveMasHost extends Request
{
    /**
     * Wire id of the host id field, used both when writing it and when matching incoming headers.
     */
    public static final int FIELD_ID_HOST_ID =  10;

    /**
     * Kept as a boxed Integer and compared with equals, since 234 lies outside the range of cached
     * Integer instances and a == test could compare two distinct objects.
     */
    public static final Integer DEF_TYPE = 234;

    /**
     * Null means the host id was never set or was cleared, and validate rejects that state.
     */
    private Short _valHostId = null;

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

    @Override
    public void clear()
    {
        super.clear();
        _valHostId = null;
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

        if (!hasHostId())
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
        // Exactly fieldSize bytes must remain between the buffer offset and its end: offset 4 with
        // fieldSize 2 passes only when size is 6, and a size of 8 is refused.
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 ||
            (buffer.getOffset() + header.fieldSize) != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(header, buffer);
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
    public RemoveMasHost generate(Message msg)
        throws CodecException
    {
        // A fresh instance is filled from msg, and a type mismatch throws instead of returning a
        // partly built object.
        RemoveMasHost ret = new RemoveMasHost();
        ret.deserializeFromBase(msg);

        return ret;
    }
}
