/*
 * Subscription request with no fields of its own, told apart from other subscriptions only by
 * message type 313. Its overrides stamp and check that type and otherwise defer to
 * SubscriptionRequest, so any fields it carries come from the base class.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a request for Seamless Events of the MAS module.
 *
 */
public class SeamlessEventSubRequest extends SubscriptionRequest
{
    /**
     * Compared with equals rather than ==, because 313 is a boxed Integer outside the range of
     * cached instances.
     */
    public static final Integer DEF_TYPE = 313;

    @Override
    public void clear()
    {
        super.clear();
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
        // Only the buffer bounds are checked here; every field id, known or not, goes on to the
        // base class.
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 ||
            (buffer.getOffset() + header.fieldSize) != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(header, buffer);
    }

    @Override
    public void serializeAllFields(OutputStream stream)
        throws IOException, CodecException
    {
        super.serializeAllFields(stream);
    }

    @Override
    public boolean deserializeFromBase(Message msg)
        throws CodecException
    {
        if (msg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A message of any other type, or one with no type at all, is refused before the base
        // class parses it.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public SeamlessEventSubRequest generate(Message msg)
        throws CodecException
    {
        // Failures in deserializeFromBase propagate, so a caller never receives an instance built
        // from a message of the wrong type.
        SeamlessEventSubRequest ret = new SeamlessEventSubRequest();
        ret.deserializeFromBase(msg);

        return ret;
    }
}
