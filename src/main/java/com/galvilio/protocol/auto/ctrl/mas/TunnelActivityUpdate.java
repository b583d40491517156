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
 * Tunnel activity update message.
 */
@SuppressWarnings("unused")
public class TunnelActivityUpdate extends Update {
    /**
     * Type that will always be set in this instance.
     */
    public static final Integer DEF_TYPE = 308;

    /**
     * Checks if bit IsActive can be retrieved.
     *
     * Bit 8 of the bit storage marks IsActive as set.
     *
     * @return True if IsActive has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasIsActive() {
        // Bit 8 marks IsActive as present and bit 9 holds its value. For example, storage 0x300
        // (768) reads as set and true, and 0x100 (256) reads as set and false.
        return (hasBitStorage() && (1 == (0x1 & (getBitStorage() >> 8))));
    }

    /**
     * Retrieves IsActive.
     *
     * Bit 9 of the bit storage holds the value.
     *
     * @return The boolean value of IsActive, or false if not set.
     */
    @SuppressWarnings("unused")
    public Boolean getIsActive() {
        if(!hasIsActive()) {
            // An unset value reads as false, so only hasIsActive() can tell unset from false.
            return false;
        }

        return (1 == (0x1 & (getBitStorage() >> 9)));
    }

    /**
     * Sets IsActive.
     *
     * This method will cause IsActive to be set
     * for this object.
     *
     * @param v The new boolean value of IsActive to set.
     */
    @SuppressWarnings("unused")
    public void setIsActive(final Boolean v) {
        // Starting from the current storage keeps every other bit unchanged. Without storage, the
        // value starts from 0.
        int tmpVal = 0;
        if(hasBitStorage()) {
            tmpVal = getBitStorage();
        }

        if(v) {
            // 0x3 << 8 is 0x300, which sets both the presence bit and the value bit, so 0 becomes
            // 768.
            tmpVal |= (0x3 << 8);
        } else {
            // The value bit is cleared and the presence bit is set, so 0x300 becomes 0x100.
            tmpVal &= ~(0x1 << 9);
            tmpVal |= (0x1 << 8);
        }

        setBitStorage(tmpVal);
    }

    /**
     * Unsets IsActive.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasIsActive() will return false.
     */
    @SuppressWarnings("unused")
    public void unsetIsActive() {
        // Without bit storage there is nothing to clear, and no storage is created.
        if(!hasBitStorage()) {
            return;
        }

        // Bits 8 and 9 are cleared together. For example, 0x305 becomes 0x005.
        setBitStorage((getBitStorage() & (~(0x3 << 8))));
    }

    /**
     * Removes all field values from this object.
     */
    @Override
    public void clear() {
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

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // IsActive is required, so presence bit 8 must be set even when the value is false.
        if(!hasIsActive()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Sets up [overridable] defined values in this object.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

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
        // The buffer must hold exactly this field. For example, offset 4 with fieldSize 6 requires
        // size 10.
        if((buff == null) || (fHead.fieldSize < 0) || (buff.getOffset() < 0) || (buff.getOffset() + fHead.fieldSize != buff.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(fHead.fieldId)
        {
            // IsActive lives in the inherited bit storage, so no field ID of this type is handled
            // here.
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

        // Other types are rejected before base-class deserialization runs.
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
    public TunnelActivityUpdate generate(final Message mbObj) throws CodecException
    {
        // A fresh object is used, and a type mismatch is thrown as CodecException from
        // deserializeFromBase.
        TunnelActivityUpdate obj = new TunnelActivityUpdate();
        obj.deserializeFromBase(mbObj);
        return obj;
    }

}
