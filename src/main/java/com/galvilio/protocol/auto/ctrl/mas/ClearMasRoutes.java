package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to clear MAS routes (for the given hosts).
 */
public class ClearMasRoutes extends Request
{
  /**
   * Message type 222 identifies this request. validate and deserializeFromBase reject an object
   * carrying any other type value.
   */
  public static final Integer DEF_TYPE = 222;

  /**
   * Stays null until a list is needed. A null list and an empty list both count as unset, because
   * hasHostId only checks the element count.
   */
  private List<Short> _valHostId = null;

  /**
   * Will be true if the optional 'host_id' field is set.
   *
   * The field is set either when 'host_id' field is added, or when
   * setHostId is called.
   *
   * Indices used for this method:
   * @li hasHostId
   * @li countHostId
   * @li getHostId
   * @li setHostId
   * @li unsetHostId
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasHostId()
  {
    return (countHostId() > 0);
  }

  /**
   * Getter for the whole list of values of the 'host_id' field.
   *
   * @note: Using this method does NOT mark the field as set,
   * and you should NOT use it to add new elements to the vector.
   *
   * @return The reference to _valHostId data field.
   */
  public List<Short> getHostId()
  {
    // The new list is stored in the field, so the caller and this object share the same list from
    // here on.
    if (_valHostId == null) {
      _valHostId = new ArrayList<Short>();
    }
    return _valHostId;
  }

  /**
   * Will return the number of elements of the 'host_id' field.
   *
   * @note: You may want to see if the optional field is 'set' to make sure
   *        the data is meaningful (unless returned value is 0, of course).
   *
   * @return The number of elements in the _valHostId vector (0 if empty/unused).
   */
  public int countHostId()
  {
    if (_valHostId == null) {
      return 0;
    }
    return _valHostId.size();
  }

  /**
   * Setter for entire list of values of the 'host_id' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param newHostId New list of 'host_id' values to set.
   */
  public void setHostId(List<Short> newHostId)
  {
    // Keeps the caller's list itself, not a copy, so later changes to that list show up here.
    // Passing null makes the field unset.
    _valHostId = newHostId;
  }

  /**
   * Will 'unset' the optional 'host_id' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetHostId()
  {
    // Empties the list in place instead of dropping it. A list given to setHostId or returned by
    // getHostId is therefore emptied for its other holders too.
    if (_valHostId != null) {
      _valHostId.clear();
    }
  }

  /**
   * Resets all object's data and 'unsets' all of the fields.
   *
   * @note This does NOT set any of the 'defined' fields.
   */
  public void clear()
  {
    super.clear();

    if (_valHostId != null) {
      _valHostId.clear();
    }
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
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    // Runs after the base setup, so type 222 is the value left in place.
    setType(DEF_TYPE);
  }

  public static final int FIELD_ID_HOST_ID = 11; ///< Field ID: 'host_id'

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
    // The buffer must hold exactly this field's data from the current offset: offset plus
    // fieldSize must equal the buffer size. For example, offset 4 with fieldSize 2 needs a size of
    // 6. A negative offset or size is rejected.
    if (rdBuf == null || hdr.fieldSize < 0 ||
        rdBuf.getOffset() < 0 ||
        rdBuf.getOffset() + hdr.fieldSize != rdBuf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    case FIELD_ID_HOST_ID:
      Short valHostIdVal = null;
      // host_id is a repeated field. Each occurrence on the wire appends one more value, keeping
      // wire order.
      valHostIdVal = Codec.readShort(hdr, rdBuf);
      if (_valHostId == null) {
        _valHostId = new ArrayList<Short>();
      }
      _valHostId.add(_valHostId.size(), valHostIdVal);
      return true;
    default:
      // Unknown field IDs are left to the base class, which decides whether it knows them.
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

    if (true) {
      // Writes one field per element, each with ID 11, in list order. A null or empty list writes
      // nothing.
      int elemCount = countHostId();

      for (int iIter = 0; iIter < elemCount; ++iIter) {
        Codec.appendField(wrStream, _valHostId.get(iIter), FIELD_ID_HOST_ID);
      }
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

    // The base object must already carry type 222 before the base class reads its data.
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
  public ClearMasRoutes generate(Message baseObj)
    throws CodecException
  {
    // If baseObj is null or not type 222, deserializeFromBase throws and no object is returned.
    ClearMasRoutes newObj = new ClearMasRoutes();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
