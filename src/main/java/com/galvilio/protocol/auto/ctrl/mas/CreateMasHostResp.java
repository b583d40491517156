package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostDesc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Response carrying the description of a created MAS host.
 */
public class CreateMasHostResp extends Update
{
  /**
   * Message type 231 identifies this response.
   */
  public static final Integer DEF_TYPE = 231;

  private HostDesc _valHostDesc = null;

  /**
   * Will be true if the optional 'host_desc' field is set.
   *
   * The field is set either when 'host_desc' field is added, or when
   * setHostDesc is called.
   *
   * Indices used for this method:
   * @li hasHostDesc
   * @li getHostDesc
   * @li setHostDesc
   * @li unsetHostDesc
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasHostDesc()
  {
    return (_valHostDesc != null);
  }

  /**
   * Getter for the 'host_desc' field.
   *
   * @return The value of the optional field.
   */
  public HostDesc getHostDesc()
  {
    return _valHostDesc;
  }

  /**
   * Setter for the 'host_desc' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param hostDesc New value to be set.
   */
  public void setHostDesc(HostDesc hostDesc)
  {
    _valHostDesc = hostDesc;
  }

  /**
   * Will 'unset' the optional 'host_desc' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetHostDesc()
  {
    _valHostDesc = null;
  }

  /**
   * Resets all object's data and 'unsets' all of the fields.
   *
   * @note This does NOT set any of the 'defined' fields.
   */
  public void clear()
  {
    super.clear();

    _valHostDesc = null;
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

    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // host_desc is required. A response without it fails with RequiredFieldNotSet before the
    // nested validation runs.
    if (!hasHostDesc()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (hasHostDesc()) {
      _valHostDesc.validate();
    }
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    setType(DEF_TYPE);

    // The nested description gets its defined values too, but only when one is present.
    if (_valHostDesc != null) {
      _valHostDesc.setupDefines();
    }
  }

  public static final int FIELD_ID_HOST_DESC = 10; ///< Field ID: 'host_desc'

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
    if (rdBuf == null || hdr.fieldSize < 0 ||
        rdBuf.getOffset() < 0 ||
        rdBuf.getOffset() + hdr.fieldSize != rdBuf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    case FIELD_ID_HOST_DESC:
      // A var-len header for host_desc is rejected as a protocol error.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }

      // The parsed description replaces any earlier one, even when deserializeData returns false.
      // That result is what this method returns.
      HostDesc thisHostDesc = new HostDesc();
      boolean deserializeResult = thisHostDesc.deserializeData(rdBuf);
      _valHostDesc = thisHostDesc;
      return deserializeResult;
    default:
      return super.deserializeField(hdr, rdBuf);
    }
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

    if (hasHostDesc()) {
      // The description is serialized into a separate buffer first, so it is written as one field
      // with ID 10.
      ByteArrayOutputStream dataStr = new ByteArrayOutputStream();
      _valHostDesc.serializeData(dataStr);
      Codec.appendField(wrStream, dataStr, FIELD_ID_HOST_DESC);
    }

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

    // The base object must carry type 231 before the base class reads its data.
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
  public CreateMasHostResp generate(Message baseObj)
    throws CodecException
  {
    // A null or wrongly typed baseObj throws here, before any object is returned.
    CreateMasHostResp newObj = new CreateMasHostResp();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
