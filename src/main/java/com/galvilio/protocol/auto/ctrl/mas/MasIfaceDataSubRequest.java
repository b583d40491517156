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
 * Class implementing MA-S's MasIfaceDataSubRequest message from ctrl layer.
 */
public class MasIfaceDataSubRequest extends SubscriptionRequest
{
    /**
     * The (fixed) type of the MasIfaceDataSubRequest message.
     * This value indicates the message type on the wire in the QMP protocol.
     */
    public static final Integer DEF_TYPE = 301;

    /**
     * Clears the contents of this MasIfaceDataSubRequest message (and any subclasses).
     * All fields marked as optional will be unset.
     */
    @Override
    public void clear()
    {
        super.clear();
    }

    /**
     * Indicates if this object is valid.
     * All required fields in this message must be set (and valid) before validate is called.
     * If any of them is mis-set, validate() will throw the CodecException.
     *
     * @throws CodecException
     *  If the object is invalid.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Validation fails unless the type is present and exactly 301. The base rules are checked
        // first. DEF_TYPE is a boxed Integer, so equals compares by value rather than by
        // reference.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Sets the values of all fields with known (fixed) values to their TLV values
     * in the QMP protocol.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        // The type is set after the base defines, so 301 is the value that remains.
        setType(DEF_TYPE);
    }

    /**
     * Deserializes the field with given header and readBuffer.
     *
     * @param header
     *  The header of the field we found.
     *
     * @param buffer
     *  The buffer with rest of the frame to read.
     *
     * @return
     *  True if the header was deserialized.
     *  False if the header was unused.
     *
     * @throws CodecException
     *  Whenever anything goes wrong.
     */
    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buffer) throws CodecException
    {
        // Precondition: the field must run exactly to the end of the buffer. For example, offset 3
        // and fieldSize 5 require a size of 8. The null check comes before any call on the buffer.
        if (
            buffer                 == null
            || header.fieldSize    < 0
            || buffer.getOffset()  < 0
            || buffer.getOffset() + header.fieldSize != buffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // This message defines no fields of its own, so every field id goes to the base class.
        return super.deserializeField(header, buffer);
    }

    /**
     * Writes the contents of all non-empty fields to the output buffer.
     *
     * @param outStream
     *  The output stream to write the fields to.
     *
     * @throws IOException
     *  Whenever anything goes wrong.
     */
    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException
    {
        super.serializeAllFields(outStream);
    }

    /**
     * Deserializes the object's data from an instance of the base class.
     *
     * @param baseInstance
     *  An instance of the base class.
     *
     * @return
     *  True on success.
     *  False if the base object contains no parsed data.
     *
     * @throws CodecException
     *  If the base instance is null or its type does not match.
     */
    @Override
    public boolean deserializeFromBase(final Message baseInstance) throws CodecException
    {
        if (baseInstance == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A base message of another type is rejected before anything is copied, instead of being
        // read as this one.
        if (!baseInstance.hasType() || !DEF_TYPE.equals(baseInstance.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseInstance);
    }

    @Override
    public MasIfaceDataSubRequest generate(final Message baseInstance) throws CodecException
    {
        final MasIfaceDataSubRequest msg = new MasIfaceDataSubRequest();

        msg.deserializeFromBase(baseInstance);

        return msg;
    }

}
