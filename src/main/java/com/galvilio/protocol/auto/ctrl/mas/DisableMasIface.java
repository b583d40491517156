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
 * Request to disable a given host's interface.
 */
public class DisableMasIface extends Request
{
  /**
   * Message type 244 identifies this request.
   */
  public static final Integer DEF_TYPE = 244;

  /**
   * Both fields are unset while null, and validate requires both.
   */
  private Short _valHostId = null;
  private Byte _valIfaceIndex = null;

  /**
   * Will be true if the optional 'host_id' field is set.
   *
   * The field is set either when 'host_id' field is added, or when
   * setHostId is called.
   *
   * Indices used for this method:
   * @li hasHostId
   * @li getHostId
   * @li setHostId
   * @li unsetHostId
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasHostId()
  {
    return (_valHostId != null);
  }

  /**
   * Getter for the 'host_id' field.
   *
   * @return The value of the optional field.
   */
  public Short getHostId()
  {
    // Returns null when unset. There is no default value.
    return _valHostId;
  }

  /**
   * Setter for the 'host_id' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param hostId New value to be set.
   */
  public void setHostId(Short hostId)
  {
    _valHostId = hostId;
  }

  /**
   * Will 'unset' the optional 'host_id' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetHostId()
  {
    _valHostId = null;
  }

  /**
   * Will be true if the optional 'iface_index' field is set.
   *
   * The field is set either when 'iface_index' field is added, or when
   * setIfaceIndex is called.
   *
   * Indices used for this method:
   * @li hasIfaceIndex
   * @li getIfaceIndex
   * @li setIfaceIndex
   * @li unsetIfaceIndex
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasIfaceIndex()
  {
    return (_valIfaceIndex != null);
  }

  /**
   * Getter for the 'iface_index' field.
   *
   * @return The value of the optional field.
   */
  public Byte getIfaceIndex()
  {
    // Returns null when unset. There is no default value.
    return _valIfaceIndex;
  }

  /**
   * Setter for the 'iface_index' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param ifaceIndex New value to be set.
   */
  public void setIfaceIndex(Byte ifaceIndex)
  {
    _valIfaceIndex = ifaceIndex;
  }

  /**
   * Will 'unset' the optional 'iface_index' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetIfaceIndex()
  {
    _valIfaceIndex = null;
  }

  /**
   * Resets all object's data and 'unsets' all of the fields.
   *
   * @note This does NOT set any of the 'defined' fields.
   */
  public void clear()
  {
    super.clear();

    _valHostId = null;
    _valIfaceIndex = null;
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

    // The type must be exactly 244, or the message counts as a mismatch.
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // The request names one interface of one host, so both host_id and iface_index must be
    // present. Either one missing fails with RequiredFieldNotSet.
    if (!hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasIfaceIndex()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    // Runs after the base setup, so type 244 is the value left in place.
    setType(DEF_TYPE);


  }

  /**
   * Field IDs 10 and 11 are the tags written on the wire, so both sides must use the same numbers.
   */
  public static final int FIELD_ID_HOST_ID = 10; ///< Field ID: 'host_id'
  public static final int FIELD_ID_IFACE_INDEX = 11; ///< Field ID: 'iface_index'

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
    // The buffer must hold exactly this field's data from the current offset, with a non-negative
    // offset and size. Anything else is InvalidParameter.
    if (rdBuf == null || hdr.fieldSize < 0 ||
        rdBuf.getOffset() < 0 ||
        rdBuf.getOffset() + hdr.fieldSize != rdBuf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    case FIELD_ID_HOST_ID:
      // If a field occurs more than once, the last value read wins.
      _valHostId = Codec.readShort(hdr, rdBuf);
      return true;
    case FIELD_ID_IFACE_INDEX:
      _valIfaceIndex = Codec.readByte(hdr, rdBuf);
      return true;
    default:
      // Unknown field IDs are left to the base class.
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

    // Fields are written in ID order 10, then 11, and each one only when set. A missing field is
    // not caught here, only by validate.
    if (hasHostId()) {
      Codec.appendField(wrStream, _valHostId, FIELD_ID_HOST_ID);
    }

    if (hasIfaceIndex()) {
      Codec.appendField(wrStream, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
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

    // The base object must carry type 244 before the base class reads its data.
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
  public DisableMasIface generate(Message baseObj)
    throws CodecException
  {
    // A null or wrongly typed baseObj throws here, before any object is returned.
    DisableMasIface newObj = new DisableMasIface();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
