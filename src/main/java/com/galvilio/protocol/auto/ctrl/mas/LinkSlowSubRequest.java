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
 * Subscription request of type 319. It adds no fields of its own; everything except the type check
 * is handled by SubscriptionRequest.
 */
public class LinkSlowSubRequest extends SubscriptionRequest {
    public static final Integer DEF_TYPE = 319;

    // [+] Generic code:

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE, which setupDefines assigns.
        if(!this.hasType() || !LinkSlowSubRequest.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(LinkSlowSubRequest.DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
        // The buffer bounds are checked here before delegating, so a bad header fails at this
        // level.
        if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        return super.deserializeField(hdr, buf);
    }

    @Override
    public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
        super.serializeAllFields(strm);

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

        // The type is checked before the base copy, so only a message of type 319 is accepted.
        if(!msg.hasType() || !LinkSlowSubRequest.DEF_TYPE.equals(msg.getType())) {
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
    public LinkSlowSubRequest generate(final Message msg) throws CodecException {
        // The boolean result of deserializeFromBase is dropped; failures surface only as a
        // CodecException.
        final LinkSlowSubRequest retMsg = new LinkSlowSubRequest();
        retMsg.deserializeFromBase(msg);
        return retMsg;
    }

    // [-] Generic code.

}
