/*
 * Represents an update whose only value of its own is a tri-state flag packed into the parent's
 * bit storage. One bit says whether the flag is set and the next holds true or false. No field is
 * written or read here, so encoding and decoding are the parent's. validate requires the flag to
 * be set and the type to match DEF_TYPE.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

public
class RecentOutgoingPacketsUpdate
extends Update {
    /**
     * Bit 8 of the bit storage marks the field as set, bit 9 holds its value.
     */
    public boolean hasHasRecentOutgoingPackets() {
        return (hasBitStorage() && (1 == ((getBitStorage() >> 8) & 1)));
    }

    public Boolean getHasRecentOutgoingPackets() {
        // An unset flag reads as false, the same as a false value, so only
        // hasHasRecentOutgoingPackets tells them apart.
        if (!hasHasRecentOutgoingPackets()) {
            return false;
        }

        return (1 == ((getBitStorage() >> 9) & 1));
    }

    public void setHasRecentOutgoingPackets(Boolean value) {
        int bitDef = 0;

        // Existing bits are kept so other flags in the same storage survive; with no storage yet,
        // it starts from 0.
        if (hasBitStorage()) {
            bitDef = getBitStorage();
        }


        if (value) {
            // Sets both bits at once: storage 0x005 becomes 0x305, and the getter then reads
            // (0x305 >> 9) & 1 = 1.
            setBitStorage(bitDef | 0x300);
        }
        else {
            // Clears the value bit and sets the presence bit, so 0x305 becomes 0x105, meaning set
            // and false.
            bitDef = (bitDef & ~0x200) | 0x100;
            setBitStorage(bitDef);
        }


    }

    public void unsetHasRecentOutgoingPackets() {
        if (!hasBitStorage()) {
            return;
        }

        // Clears both bits and keeps the rest: 0x305 becomes 0x005. With no storage at all the
        // call changes nothing.
        setBitStorage(getBitStorage() & ~0x300);

    }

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

        // A flag never set, not even to false, fails here with RequiredFieldNotSet.
        if (!hasHasRecentOutgoingPackets()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }


    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer payload) throws CodecException {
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

        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    RecentOutgoingPacketsUpdate
    generate(Message msg)
        throws CodecException
    {
        RecentOutgoingPacketsUpdate ret = new RecentOutgoingPacketsUpdate();

        ret.deserializeFromBase(msg);
        return ret;
    }

    public static final Integer DEF_TYPE       = 318;

}
