/*
 * Handles a subscription request that adds no fields of its own. It only pins the message type to
 * DEF_TYPE: setupDefines stamps it, and validate and deserializeFromBase require it. All other
 * fields, and their encoding and decoding, are left to the parent class.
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

public
class RecentOutgoingPacketsSubRequest
extends SubscriptionRequest {
    @Override
    public void clear() {
        super.clear();

    }

    @Override
    public void validate()
    throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }


    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer payload) throws CodecException {
        // The bound check still runs here before the parent reads the field: with offset 2 and
        // fieldSize 3 the payload size must be 5, otherwise InvalidParameter is thrown.
        if ((null == payload) || (hdr.fieldSize < 0) ||
            (payload.getOffset() < 0) ||
            (payload.getOffset() + hdr.fieldSize != payload.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(hdr, payload);
    }

    @Override
    public void serializeAllFields(OutputStream os) throws IOException, CodecException {
        super.serializeAllFields(os);

    }

    @Override
    public boolean deserializeFromBase(Message msg) throws CodecException {
        if (null == msg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A base message of any other type throws DefinedValueMismatch and is never handed to the
        // parent.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    RecentOutgoingPacketsSubRequest
    generate(Message msg)
        throws CodecException
    {
        // The result is always a new object; the instance generate is called on is not changed.
        RecentOutgoingPacketsSubRequest ret = new RecentOutgoingPacketsSubRequest();

        ret.deserializeFromBase(msg);
        return ret;
    }

    public static final Integer DEF_TYPE       = 317;

}
