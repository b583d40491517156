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
 * Request to close the tun interface.
 */
public class CloseTunIface extends Request
{
  /**
   * Message type 203. This request has no fields of its own, so only the type tells it apart.
   */
  public static final Integer DEF_TYPE = 203;

  /**
   * Resets all object's data and 'unsets' all of the fields.
   *
   * @note This does NOT set any of the 'defined' fields.
   */
  public void clear()
  {
    super.clear();
  }

  /**
   * Verifies whether the object contains correct, valid data
   *
   * @throws CodecException Invalid field/combination was found
   */
  public void validate()
    throws CodecException
  {
    super.validate();

    // The type must be exactly 203, or the message counts as a mismatch.
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    // Runs after the base setup, so type 203 is the value left in place.
    setType(DEF_TYPE);
  }


  /**
   * Deserializes the data of a given field.
   *
   * @param hdr Field's header to deserialize.
   * @param rdBuf Buffer with the field's data to deserialize.
   *
   * @return True if the field was known and successfully deserialized.
   *
   * @exception CodecException Field is known, but deserialization failed.
   */
  @Override
  public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer rdBuf)
    throws CodecException
  {
    // The same exact-size check applies here even though every field goes to the base class.
    if (rdBuf == null || hdr.fieldSize < 0 ||
        rdBuf.getOffset() < 0 ||
        rdBuf.getOffset() + hdr.fieldSize != rdBuf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    return super.deserializeField(hdr, rdBuf);
  }

  /**
   * Serializes all set fields on the list
   *
   * @param wrStream Stream to which serialized data will be written.
   *
   * @exception IOException Write error occurred.
   * @exception CodecException Serialization failed because of some data format error.
   */
  @Override
  public void serializeAllFields(OutputStream wrStream)
    throws IOException, CodecException
  {
    super.serializeAllFields(wrStream);

  }

  /**
   * Deserializes this object's data from the supplied base object.
   *
   * @param baseObj Object holding data of this type.
   *
   * @exception CodecException Invalid object was supplied.
   *
   * @return The result of the base class deserialization.
   */
  @Override
  public boolean deserializeFromBase(Message baseObj)
    throws CodecException
  {
    if (baseObj == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // The base object must carry type 203 before the base class reads its data.
    if (!baseObj.hasType() || !DEF_TYPE.equals(baseObj.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseObj);
  }

  /**
   * Will generate a new object of this type, from a base object.
   *
   * @param baseObj Object holding data of this type.
   *
   * @exception CodecException Invalid object was supplied.
   *
   * @return A new Message object of this type.
   */
  public CloseTunIface generate(Message baseObj)
    throws CodecException
  {
    // A null or wrongly typed baseObj throws here, before any object is returned.
    CloseTunIface newObj = new CloseTunIface();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
