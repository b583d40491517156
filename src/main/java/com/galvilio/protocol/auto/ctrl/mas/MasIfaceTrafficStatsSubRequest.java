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
 * Subscribes for interface traffic statistics updates.
 */
public class MasIfaceTrafficStatsSubRequest extends SubscriptionRequest {

    /**
     * [Internal] The type defined by the custom deserializer.
     */
    public static final Integer DEF_TYPE = 305;

    @Override
    public void clear() {
        // Clear the base class:
        super.clear();
    }

    /**
     * This request has no fields of its own, so only the type is checked: a missing or different
     * type fails with DefinedValueMismatch.
     */
    @Override
    public void validate() throws CodecException {
        // Validate the base class:
        super.validate();

        // Validate this class:
        if (!hasType() || !DEF_TYPE.equals(getType())) {
           throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Stamps DEF_TYPE so that a newly built request passes validate.
     */
    @Override
    public void setupDefines() {
        // Setup base class:
        super.setupDefines();

        // Setup this class:
        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer data) throws CodecException {
        // Uses the same bounds rule as the other messages: offset 4 with fieldSize 2 needs a
        // buffer size of 6. Every field that passes is then handed to the base class.
        if ((null == data) || (header.fieldSize < 0) || (data.getOffset() < 0)
             || ((data.getOffset() + header.fieldSize) != data.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        return super.deserializeField(header, data);
    }

    @Override
    public void serializeAllFields(final OutputStream os) throws IOException, CodecException {
        // Serialize the base class:
        super.serializeAllFields(os);
    }

    /**
     * Deserializes all fields from the base class.
     * This will throw a CodecException if 'base' is null.
     * @return Returns true if all 'base' fields have been successfully deserialized.
     * @throws  CodecException Thrown if packet is incorrect, or there was an error reading any of the fields.
     */
    @Override
    public boolean deserializeFromBase(final Message base) throws CodecException {
        if (base == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before the base class parses anything.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

   /**
     * [Internal] Calls 'deserializeFromBase' to generate a new MasIfaceTrafficStatsSubRequest object.
     * This will throw a CodecException if 'base' is null.
     *
     * @param   base The Message object that should be used to generate the new object
     * @return  Returns a new MasIfaceTrafficStatsSubRequest object that contains data deserialized from 'base'
     * @throws  CodecException Thrown if 'base' is incorrect, or there was an error reading any of the fields.
     */
    @Override
    public MasIfaceTrafficStatsSubRequest generate(final Message base) throws CodecException {
        // A new object is filled, so this instance stays unchanged.
        final MasIfaceTrafficStatsSubRequest obj = new MasIfaceTrafficStatsSubRequest();
        obj.deserializeFromBase(base);
        return obj;
    }

}
