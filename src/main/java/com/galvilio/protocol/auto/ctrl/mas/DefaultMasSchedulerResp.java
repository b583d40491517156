package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Response with the default MAS scheduler of a host.
 */
public class DefaultMasSchedulerResp extends Update
{
  /**
   * Message type 252 identifies this response.
   */
  public static final Integer DEF_TYPE = 252;

  /**
   * All three fields are unset while null. host_id and scheduler are required by validate, while
   * group_index is optional.
   */
  private Short _valHostId = null;
  private Scheduler _valScheduler = null;
  private Byte _valGroupIndex = null;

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
   * Will be true if the optional 'scheduler' field is set.
   *
   * The field is set either when 'scheduler' field is added, or when
   * setScheduler is called.
   *
   * Indices used for this method:
   * @li hasScheduler
   * @li getScheduler
   * @li setScheduler
   * @li unsetScheduler
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasScheduler()
  {
    return (_valScheduler != null);
  }

  /**
   * Getter for the 'scheduler' field.
   *
   * @return The value of the optional field.
   */
  public Scheduler getScheduler()
  {
    return _valScheduler;
  }

  /**
   * Setter for the 'scheduler' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param scheduler New value to be set.
   */
  public void setScheduler(Scheduler scheduler)
  {
    _valScheduler = scheduler;
  }

  /**
   * Will 'unset' the optional 'scheduler' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetScheduler()
  {
    _valScheduler = null;
  }

  /**
   * Will be true if the optional 'group_index' field is set.
   *
   * The field is set either when 'group_index' field is added, or when
   * setGroupIndex is called.
   *
   * Indices used for this method:
   * @li hasGroupIndex
   * @li getGroupIndex
   * @li setGroupIndex
   * @li unsetGroupIndex
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasGroupIndex()
  {
    return (_valGroupIndex != null);
  }

  /**
   * Getter for the 'group_index' field.
   *
   * @return The value of the optional field.
   */
  public Byte getGroupIndex()
  {
    // No default applies here: an unset group_index returns null, so callers must check
    // hasGroupIndex before unboxing.
    return _valGroupIndex;
  }

  /**
   * Setter for the 'group_index' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param groupIndex New value to be set.
   */
  public void setGroupIndex(Byte groupIndex)
  {
    _valGroupIndex = groupIndex;
  }

  /**
   * Will 'unset' the optional 'group_index' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetGroupIndex()
  {
    _valGroupIndex = null;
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
    _valScheduler = null;
    _valGroupIndex = null;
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

    // A response missing host_id or scheduler fails with RequiredFieldNotSet. group_index is not
    // checked.
    if (!hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasScheduler()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    setType(DEF_TYPE);


  }

  /**
   * Field IDs 10 to 12 are the tags written on the wire, so both sides must use the same numbers.
   */
  public static final int FIELD_ID_HOST_ID = 10; ///< Field ID: 'host_id'
  public static final int FIELD_ID_SCHEDULER = 11; ///< Field ID: 'scheduler'
  public static final int FIELD_ID_GROUP_INDEX = 12; ///< Field ID: 'group_index'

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
    case FIELD_ID_HOST_ID:
      // If host_id occurs more than once, the last value read wins.
      _valHostId = Codec.readShort(hdr, rdBuf);
      return true;
    case FIELD_ID_SCHEDULER:
      // A scheduler value that maps to no known constant comes back as null and is rejected as
      // InvalidData.
      _valScheduler = Scheduler.deserializeEnum(hdr, rdBuf);
      if (_valScheduler == null) {
        throw new CodecException(ErrorCode.InvalidData);
      }
      return true;
    case FIELD_ID_GROUP_INDEX:
      // If group_index occurs more than once, the last value read wins.
      _valGroupIndex = Codec.readByte(hdr, rdBuf);
      return true;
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

    // Fields are written in ID order 10, 11, 12, and each one only when set. A missing required
    // field is not caught here, only by validate.
    if (hasHostId()) {
      Codec.appendField(wrStream, _valHostId, FIELD_ID_HOST_ID);
    }

    if (hasScheduler()) {
      _valScheduler.serializeEnum(wrStream, FIELD_ID_SCHEDULER);
    }

    if (hasGroupIndex()) {
      Codec.appendField(wrStream, _valGroupIndex, FIELD_ID_GROUP_INDEX);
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

    // The base object must carry type 252 before the base class reads its data.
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
  public DefaultMasSchedulerResp generate(Message baseObj)
    throws CodecException
  {
    // A null or wrongly typed baseObj throws here, before any object is returned.
    DefaultMasSchedulerResp newObj = new DefaultMasSchedulerResp();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
