package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to create a new MAS host.
 */
public class CreateMasHost extends Request
{
  /**
   * Message type 230 identifies this request.
   */
  public static final Integer DEF_TYPE = 230;

  /**
   * Each single-valued optional field is unset while null.
   */
  private Scheduler _valDefaultScheduler = null;
  private Byte _valSchedGroupIndex = null;
  /**
   * Repeated field. A null list and an empty list both count as unset.
   */
  private List<IfaceExtConfig> _valIfaceConfig = null;
  private Short _valRequestedHostId = null;

  /**
   * Will be true if the optional 'default_scheduler' field is set.
   *
   * The field is set either when 'default_scheduler' field is added, or when
   * setDefaultScheduler is called.
   *
   * Indices used for this method:
   * @li hasDefaultScheduler
   * @li getDefaultScheduler
   * @li setDefaultScheduler
   * @li unsetDefaultScheduler
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasDefaultScheduler()
  {
    return (_valDefaultScheduler != null);
  }

  /**
   * Getter for the 'default_scheduler' field.
   *
   * @return The value of the optional field.
   */
  public Scheduler getDefaultScheduler()
  {
    return _valDefaultScheduler;
  }

  /**
   * Setter for the 'default_scheduler' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param defaultScheduler New value to be set.
   */
  public void setDefaultScheduler(Scheduler defaultScheduler)
  {
    _valDefaultScheduler = defaultScheduler;
  }

  /**
   * Will 'unset' the optional 'default_scheduler' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetDefaultScheduler()
  {
    _valDefaultScheduler = null;
  }

  /**
   * Will be true if the optional 'sched_group_index' field is set.
   *
   * The field is set either when 'sched_group_index' field is added, or when
   * setSchedGroupIndex is called.
   *
   * Indices used for this method:
   * @li hasSchedGroupIndex
   * @li getSchedGroupIndex
   * @li setSchedGroupIndex
   * @li unsetSchedGroupIndex
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasSchedGroupIndex()
  {
    return (_valSchedGroupIndex != null);
  }

  /**
   * Getter for the 'sched_group_index' field.
   *
   * @return The value of the optional field.
   *          If the field was unset, its default value
   *          will be returned instead.
   */
  public Byte getSchedGroupIndex()
  {
    // An unset value reads as 0, so only hasSchedGroupIndex can tell an explicit 0 from an unset
    // field.
    if (!hasSchedGroupIndex()) {
      return 0;
    }

    return _valSchedGroupIndex;
  }

  /**
   * Setter for the 'sched_group_index' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param schedGroupIndex New value to be set.
   */
  public void setSchedGroupIndex(Byte schedGroupIndex)
  {
    _valSchedGroupIndex = schedGroupIndex;
  }

  /**
   * Will 'unset' the optional 'sched_group_index' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetSchedGroupIndex()
  {
    _valSchedGroupIndex = null;
  }

  /**
   * Will be true if the optional 'iface_config' field is set.
   *
   * The field is set either when 'iface_config' field is added, or when
   * setIfaceConfig is called.
   *
   * Indices used for this method:
   * @li hasIfaceConfig
   * @li countIfaceConfig
   * @li getIfaceConfig
   * @li setIfaceConfig
   * @li unsetIfaceConfig
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasIfaceConfig()
  {
    return (countIfaceConfig() > 0);
  }

  /**
   * Getter for the whole list of values of the 'iface_config' field.
   *
   * @note: Using this method does NOT mark the field as set,
   * and you should NOT use it to add new elements to the vector.
   *
   * @return The reference to _valIfaceConfig data field.
   */
  public List<IfaceExtConfig> getIfaceConfig()
  {
    if (_valIfaceConfig == null) {
      // The new list is kept in the field, so the returned reference is shared with this object.
      _valIfaceConfig = new ArrayList<IfaceExtConfig>();
    }
    return _valIfaceConfig;
  }

  /**
   * Will return the number of elements of the 'iface_config' field.
   *
   * @note: You may want to see if the optional field is 'set' to make sure
   *        the data is meaningful (unless returned value is 0, of course).
   *
   * @return The number of elements in the _valIfaceConfig vector (0 if empty/unused).
   */
  public int countIfaceConfig()
  {
    if (_valIfaceConfig == null) {
      return 0;
    }
    return _valIfaceConfig.size();
  }

  /**
   * Setter for entire list of values of the 'iface_config' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param newIfaceConfig New list of 'iface_config' values to set.
   */
  public void setIfaceConfig(List<IfaceExtConfig> newIfaceConfig)
  {
    // Keeps the caller's list itself, not a copy. Passing null makes the field unset.
    _valIfaceConfig = newIfaceConfig;
  }

  /**
   * Will 'unset' the optional 'iface_config' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetIfaceConfig()
  {
    if (_valIfaceConfig != null) {
      // Empties the list in place, which also empties it for any other holder of the same list.
      _valIfaceConfig.clear();
    }
  }

  /**
   * Will be true if the optional 'requested_host_id' field is set.
   *
   * The field is set either when 'requested_host_id' field is added, or when
   * setRequestedHostId is called.
   *
   * Indices used for this method:
   * @li hasRequestedHostId
   * @li getRequestedHostId
   * @li setRequestedHostId
   * @li unsetRequestedHostId
   *
   * @return True if the field value is set (it contains some data).
   */
  public boolean hasRequestedHostId()
  {
    return (_valRequestedHostId != null);
  }

  /**
   * Getter for the 'requested_host_id' field.
   *
   * @return The value of the optional field.
   */
  public Short getRequestedHostId()
  {
    return _valRequestedHostId;
  }

  /**
   * Setter for the 'requested_host_id' field.
   *
   * Note: using this method will reset the field (if it was set),
   * and 'set' it with the specified value.
   *
   * @param requestedHostId New value to be set.
   */
  public void setRequestedHostId(Short requestedHostId)
  {
    _valRequestedHostId = requestedHostId;
  }

  /**
   * Will 'unset' the optional 'requested_host_id' field.
   *
   * Note: the stored data will not necessarily be deleted!
   *
   */
  public void unsetRequestedHostId()
  {
    _valRequestedHostId = null;
  }

  /**
   * Will return true if the bit storage holding the 'enable_ifaces' bit is set.
   *
   * @see getEnableIfaces
   *
   * @return True if the bit storage is set, false otherwise.
   */
  public boolean hasEnableIfaces()
  {
    // enable_ifaces has no storage of its own and lives in the shared bit storage. It counts as
    // set whenever that storage is set, even if this bit was never written.
    return hasBitStorage();
  }

  /**
   * Will return the state of the 'enable_ifaces' bit (bit 8 of the bit storage).
   *
   * Before using this method you should check if the field
   * is set using hasEnableIfaces.
   *
   * @see hasEnableIfaces
   *
   * @return The state of the 'enable_ifaces' bit.
   */
  public Boolean getEnableIfaces()
  {
    if (!hasEnableIfaces()) {
      // Reads as false when there is no bit storage at all.
      return Boolean.FALSE;
    }

    // Tests bit 8. For example, a storage of 0x0100 (256) gives true, and 0x00FF (255) gives
    // false.
    return (((getBitStorage().intValue() >> 8) & 0x01) == 1);
  }

  /**
   * Will 'set' and change the state of the 'enable_ifaces' bit.
   *
   * @param newVal New state of the 'enable_ifaces' bit.
   *
   * @see getEnableIfaces
   * @see hasEnableIfaces
   */
  public void setEnableIfaces(Boolean newVal)
  {
    // Starts from the current storage so the other bits are kept. With no storage it starts from
    // 0, so even setting false leaves the storage set, with value 0.
    int bitStorage = 0;
    if (hasBitStorage()) {
      bitStorage = getBitStorage();
    }

    if (newVal) {
      // 1 << 8 is 0x100. Only that bit is turned on.
      bitStorage |= (1 << 8);
    }
    else {
      // Clears only bit 8 and leaves the other bits as they were.
      bitStorage &=  ~(1 << 8);
    }
    setBitStorage(bitStorage);
  }

  /**
   * Resets all object's data and 'unsets' all of the fields.
   *
   * @note This does NOT set any of the 'defined' fields.
   */
  public void clear()
  {
    super.clear();

    _valDefaultScheduler = null;
    _valSchedGroupIndex = null;
    if (_valIfaceConfig != null) {
      _valIfaceConfig.clear();
    }
    _valRequestedHostId = null;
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

    if (true) {
      // Each interface config is validated in turn. The first invalid element fails the whole
      // message.
      int elemCount = countIfaceConfig();
      for (int iIter = 0; iIter < elemCount; ++iIter) {
        _valIfaceConfig.get(iIter).validate();
      }
    }
  }

  /**
   * Sets up all fields with 'defined' values
   */
  public void setupDefines()
  {
    super.setupDefines();
    setType(DEF_TYPE);


    if (true) {
      int elemCount = countIfaceConfig();
      for (int iIter = 0; iIter < elemCount; ++iIter) {
        // Null elements are skipped here. Every other element gets its own defined values set.
        if (_valIfaceConfig.get(iIter) != null) {
          _valIfaceConfig.get(iIter).setupDefines();
        }
      }
    }
  }

  /**
   * Field IDs 11 to 14 are the tags written on the wire, so both sides must use the same numbers.
   */
  public static final int FIELD_ID_DEFAULT_SCHEDULER = 11; ///< Field ID: 'default_scheduler'
  public static final int FIELD_ID_SCHED_GROUP_INDEX = 12; ///< Field ID: 'sched_group_index'
  public static final int FIELD_ID_IFACE_CONFIG = 13; ///< Field ID: 'iface_config'
  public static final int FIELD_ID_REQUESTED_HOST_ID = 14; ///< Field ID: 'requested_host_id'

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
    case FIELD_ID_DEFAULT_SCHEDULER:
      // A scheduler value that maps to no known constant comes back as null and is rejected as
      // InvalidData.
      _valDefaultScheduler = Scheduler.deserializeEnum(hdr, rdBuf);
      if (_valDefaultScheduler == null) {
        throw new CodecException(ErrorCode.InvalidData);
      }
      return true;
    case FIELD_ID_SCHED_GROUP_INDEX:
      _valSchedGroupIndex = Codec.readByte(hdr, rdBuf);
      return true;
    case FIELD_ID_IFACE_CONFIG:
      // A var-len header for this field is rejected as a protocol error.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }
      IfaceExtConfig valIfaceConfigVal = new IfaceExtConfig();
      // The element is appended even when deserializeData returns false. That result becomes this
      // method's return value.
      boolean deserializeResult = valIfaceConfigVal.deserializeData(rdBuf);
      if (_valIfaceConfig == null) {
        _valIfaceConfig = new ArrayList<IfaceExtConfig>();
      }
      _valIfaceConfig.add(_valIfaceConfig.size(), valIfaceConfigVal);
      return deserializeResult;
    case FIELD_ID_REQUESTED_HOST_ID:
      _valRequestedHostId = Codec.readShort(hdr, rdBuf);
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

    if (hasDefaultScheduler()) {
      // Fields are written in ID order 11, 12, 13, 14, and each one only when set.
      _valDefaultScheduler.serializeEnum(wrStream, FIELD_ID_DEFAULT_SCHEDULER);
    }

    if (hasSchedGroupIndex()) {
      Codec.appendField(wrStream, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
    }

    if (true) {
      int elemCount = countIfaceConfig();

      for (int iIter = 0; iIter < elemCount; ++iIter) {
        IfaceExtConfig thisObj = _valIfaceConfig.get(iIter);
        // Each element is first serialized into its own buffer, so appendField can write it as a
        // single field with ID 13.
        ByteArrayOutputStream dataStr = new ByteArrayOutputStream();
        thisObj.serializeData(dataStr);
        Codec.appendField(wrStream, dataStr, FIELD_ID_IFACE_CONFIG);
      }
    }

    if (hasRequestedHostId()) {
      Codec.appendField(wrStream, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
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

    // The base object must carry type 230 before the base class reads its data.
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
  public CreateMasHost generate(Message baseObj)
    throws CodecException
  {
    // A null or wrongly typed baseObj throws here, before any object is returned.
    CreateMasHost newObj = new CreateMasHost();
    newObj.deserializeFromBase(baseObj);
    return newObj;
  }
}
