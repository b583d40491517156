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
 * Subscription request for informing about activity on the tunnel.
 */
@SuppressWarnings("unused")
public class TunnelActivitySubRequest extends SubscriptionRequest {
    /**
     * Type that will always be set in this instance.
     */
    public static final Integer DEF_TYPE = 307;

    /**
     * Removes all field values from this object.
     */
    @Override
    public void clear() {
        // This type adds no fields, so only base-class state is cleared.
        super.clear();

    }

    /**
     * Checks if values in the object are valid and throws an exception otherwise.
     *
     * @throws CodecException If values cannot be encoded for some reason (usually
     *                        due to a required field not being set, or a value
     *                        being outside of allowed range).
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // The type must equal DEF_TYPE (307), normally through setupDefines(). equals() compares
        // the boxed Integer values. There are no fields of this type to check.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

    }

    /**
     * Sets up [overridable] defined values in this object.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        // The type is set after the base defines, so 307 overrides any type the base class set.
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a field given by its field header and a buffer that points at the field content.
     * This type defines no fields of its own, so all fields are handled by the base type.
     *
     * The input buffer MUST contain only one field, the one we're deserializing right now.
     * In other words, the data remaining after its offset must equal the fieldSize in the header.
     *
     * @param fHead  An object that contains the field header (like field ID and size, etc)
     * @param buff   A buffer that contains this field
     *
     * @return It returns true if deserialized correctly (including the case when the field was unknown).
     *         It returns false if it failed to read/deserialize the field.
     *
     * @throws CodecException If the buffer is not set-up correctly.
     *         It will also be thrown by readXXX methods in Codec if the data in the buffer is invalid or incomplete.
     */
    @Override
    public boolean deserializeField(final Codec.FieldHeader fHead, final ReadBuffer buff) throws CodecException
    {
        // The size rule is enforced here even though there are no own fields. For example, offset
        // 3 with fieldSize 5 requires size 8, and a mismatch is rejected before delegating.
        if((buff == null) || (fHead.fieldSize < 0) || (buff.getOffset() < 0)
           || (buff.getOffset() + fHead.fieldSize != buff.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(fHead.fieldId)
        {
            // Every field ID, known or not, is handled by the base class.
            default:
                return super.deserializeField(fHead, buff);
        }
    }

    /**
     * Serializes all fields into a supplied output stream.
     * This type defines no fields of its own, so only base type fields are written.
     *
     * @param outputStream The OutputStream that should be used for writing serialized fields.
     *
     * @throws IOException In case of any I/O errors when writing.
     * @throws CodecException In case of any encoding problems (usually invalid object state).
     */
    @Override
    public void serializeAllFields(final OutputStream outputStream) throws IOException, CodecException
    {
        super.serializeAllFields(outputStream);

    }

    /**
     * Takes the Message base object that was previously deserialized
     * (or generated) and deserializes the fields from this new type
     * (and its new fields) from that message.
     * The message must carry this type's DEF_TYPE.
     *
     * @param mbObj The Message object to process
     *
     * @return true if deserialized fields successfully,
     *         false otherwise
     *
     * @throws CodecException On deserialization failure
     */
    @Override
    public boolean deserializeFromBase(final Message mbObj) throws CodecException
    {
        if(mbObj == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Messages of other types are rejected before base-class deserialization runs, so none of
        // their fields are read into this object.
        if(!mbObj.hasType() || !DEF_TYPE.equals(mbObj.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(mbObj);
    }

    /**
     * Generates an object of this type by deserializing it from a Message object of a base type.
     *
     * @param mbObj The Message object to deserialize
     *
     * @return Deserialized object of the specified type.
     *
     * @throws CodecException on serialization or parsing errors
     */
    @Override
    public TunnelActivitySubRequest generate(final Message mbObj) throws CodecException
    {
        // A fresh object is used, and a type mismatch is thrown as CodecException from
        // deserializeFromBase.
        TunnelActivitySubRequest obj = new TunnelActivitySubRequest();
        obj.deserializeFromBase(mbObj);
        return obj;
    }

}
