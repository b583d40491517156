/*
 * Carries one boolean packed into the inherited BitStorage field, so the class reads and writes no
 * field of its own: deserializeField checks the buffer bounds and then passes to the parent, and
 * serializeAllFields writes only the parent's fields. Call setupDefines before validate, because
 * validate rejects any Type other than DEF_TYPE and also requires the flag to be marked as set.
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
 * Allows enabling or disabling a tunnel interface.
 */
public class SetTunIfaceEnabled extends Request {
    /** Fixed value for Type field */
    public static final Integer DEF_TYPE = 204;

    // The 'Enabled' flag lives in the BitStorage field: bit 8 marks it as set, bit 9 holds its value.
    public boolean hasEnabled() {
        // Example: BitStorage 0x300 gives (0x300 >> 8) & 1 = 1, so true; 0x200 gives 0, so false.
        return (hasBitStorage() && (((getBitStorage().intValue() >> 8) & 0x01) == 1));
    }

    public Boolean getEnabled() {
        if (!hasEnabled()) {
            // An unset flag reads as false, so only hasEnabled tells unset apart from disabled.
            return Boolean.FALSE;
        }

        return ((getBitStorage().intValue() >> 9) & 0x01) == 1;
    }

    public void setEnabled(final Boolean enabled) {
        // Bits outside 8 and 9 are kept. Example: current 0x5 becomes 0x305 when enabling and
        // 0x105 when disabling.
        final int curBitStorage = (hasBitStorage()) ? getBitStorage().intValue() : 0;

        if (enabled.booleanValue()) {
            setBitStorage(curBitStorage | 0x300);
        } else {
            // Bit 8 stays set here, so hasEnabled remains true while the value reads false.
            setBitStorage((curBitStorage & ~0x200) | 0x100);
        }
    }

    public void unsetEnabled() {
        if (!hasBitStorage()) {
            return;
        }

        // Clears both the marker bit and the value bit and leaves all other bits as they were.
        setBitStorage(getBitStorage().intValue() & ~0x300);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasEnabled()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        // The field must end exactly at the buffer's end, so the buffer has to be bounded to this
        // one field.
        if (
            (rdBuffer == null) ||
            (header.fieldSize < 0) ||
            (rdBuffer.getOffset() < 0) ||
            (rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize())
        ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        super.serializeAllFields(outStream);
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public SetTunIfaceEnabled generate(final Message baseMsg) throws CodecException {
        final SetTunIfaceEnabled res = new SetTunIfaceEnabled();

        res.deserializeFromBase(baseMsg);

        return res;
    }
}
