package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update message of type 320 with one required byte field, SlowIfaceIndex.
 */
public class LinkSlowUpdate extends Update {
    public static final int FIELD_ID_SLOW_IFACE_INDEX = 10;

    public static final Integer DEF_TYPE = 320;

    // [+] Fields.

    /**
     * @return True if the 'SlowIfaceIndex' field is set.
     */
    public boolean hasSlowIfaceIndex() {
        return this._valSlowIfaceIndex != null;
    }

    /**
     * @return The 'SlowIfaceIndex' value. Can be null.
     */
    public Byte getSlowIfaceIndex() {
        // Returns null when unset; unlike some other index getters in this package, no default is
        // substituted.
        return this._valSlowIfaceIndex;
    }

    /**
     * Sets the new value for the 'SlowIfaceIndex' field.
     *
     * @param val New value for the 'SlowIfaceIndex' field. Can be null.
     */
    public void setSlowIfaceIndex(Byte val) {
        this._valSlowIfaceIndex = val;
    }

    /**
     * Clears the 'SlowIfaceIndex' field.
     */
    public void unsetSlowIfaceIndex() {
        this._valSlowIfaceIndex = null;
    }

    // [-] (LinkSlowUpdate) Field.

    private Byte _valSlowIfaceIndex = null;


    // [+] Generic code:

    @Override
    public void clear() {
        super.clear();

        _valSlowIfaceIndex = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!this.hasType() || !LinkSlowUpdate.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // SlowIfaceIndex is required, so an update without it fails with RequiredFieldNotSet.
        if(!hasSlowIfaceIndex())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(LinkSlowUpdate.DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer buf) throws CodecException {
        // The buffer must hold exactly the field's bytes: offset plus fieldSize must equal the
        // buffer size.
        if(buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || (buf.getOffset() + hdr.fieldSize != buf.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId) {
            case FIELD_ID_SLOW_IFACE_INDEX:
                _valSlowIfaceIndex = Codec.readByte(hdr, buf);
                return true;
             default:

        return super.deserializeField(hdr, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream strm) throws IOException, CodecException {
        super.serializeAllFields(strm);

        // The field is written only when set. validate is not called here, so a missing index
        // still serializes.
        if(hasSlowIfaceIndex())
            Codec.appendField(strm, _valSlowIfaceIndex, FIELD_ID_SLOW_IFACE_INDEX);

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

        // The type is checked before the base copy, so only a message of type 320 is accepted.
        if(!msg.hasType() || !LinkSlowUpdate.DEF_TYPE.equals(msg.getType())) {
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
    public LinkSlowUpdate generate(final Message msg) throws CodecException {
        final LinkSlowUpdate retMsg = new LinkSlowUpdate();
        retMsg.deserializeFromBase(msg);
        return retMsg;
    }

    // [-] Generic code.

}
