/*
 * Models a control update that carries one host ID and a list of per-interface byte counters, and
 * converts it to and from the field-based wire format through Codec. Each list element is an
 * IndexTrafficStats, which adds an interface index to the sent and received counters of
 * TrafficStats and chains clear, validate, deserializeField and serializeAllFields to its parent.
 * On write, serializeAllFields emits the base message fields, then the host ID, then one nested
 * field per list element. On read, deserializeField is called once per field header and appends a
 * new element for each stats field. Calling setupDefines before sending sets the Type key to 306,
 * which validate and deserializeFromBase both require.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Report traffic/data used by each interface of a host
 */
public class MasIfaceTrafficStatsUpdate extends Update {
  /**
   * Holds the value of the 'Type' key from this message.
   */
  public static final Integer DEF_TYPE = 306;
  /**
   * Boxed so that null means the host ID is unset; hasHostId and validate test for that null.
   */
  private Short _valHostId = null;
  /**
   * Created lazily, either by getStats or when the first stats field is read; a null list and an
   * empty list both count as having no stats.
   */
  private List<IndexTrafficStats> _valStats = null;
  /**
   * Nested record with two required 64-bit counters, identified on the wire by field IDs 2 and 3.
   */
  static public class TrafficStats extends Serializable {
    private Long _valBytesSent = null;
    private Long _valBytesRcvd = null;

    /**
     * This class defines the ID of the "BytesSent" field.
     */
    public static final int FIELD_ID_BYTES_SENT = 2;

    /**
     * This class defines the ID of the "BytesRcvd" field.
     */
    public static final int FIELD_ID_BYTES_RCVD = 3;

    public boolean hasBytesSent() {
      return (_valBytesSent != null);
    }

    public Long getBytesSent() {
      return _valBytesSent;
    }

    public void setBytesSent(Long val) {
      _valBytesSent = val;
    }

    public void unsetBytesSent() {
      _valBytesSent = null;
    }

    public boolean hasBytesRcvd() {
      return (_valBytesRcvd != null);
    }

    public Long getBytesRcvd() {
      return _valBytesRcvd;
    }

    public void setBytesRcvd(Long val) {
      _valBytesRcvd = val;
    }

    public void unsetBytesRcvd() {
      _valBytesRcvd = null;
    }

    @Override
    public void clear() {
      _valBytesSent = null;
      _valBytesRcvd = null;
    }

    /**
     * Both counters are required, so a record with either one null fails with RequiredFieldNotSet;
     * the sent counter is checked first.
     */
    @Override
    public void validate() throws CodecException {
      if (!this.hasBytesSent()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

      if (!this.hasBytesRcvd()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
      // Precondition: the buffer must hold exactly this field from its current offset. For
      // example, offset 4 and fieldSize 8 require a buffer size of 12; anything else is rejected
      // as InvalidParameter.
      if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
        throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean ret = true;

      switch (hdr.fieldId) {
      case FIELD_ID_BYTES_SENT:
        _valBytesSent = Codec.readLong(hdr, buf);
        break;

      case FIELD_ID_BYTES_RCVD:
        _valBytesRcvd = Codec.readLong(hdr, buf);
        break;

      // Unknown field IDs are not consumed here; returning false tells the caller the field was
      // not recognised.
      default:
        ret = false;
      } // switch

      return ret;
    } // deserializeField

    @Override
    public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
      // Unset counters are skipped, so serialization does not enforce the required fields; only
      // validate does.
      if (this.hasBytesSent()) {
        Codec.appendField(ostream, this._valBytesSent, FIELD_ID_BYTES_SENT);
      }

      if (this.hasBytesRcvd()) {
        Codec.appendField(ostream, this._valBytesRcvd, FIELD_ID_BYTES_RCVD);
      }

    }


    @Override
    public void setupDefines() {
      // Do nothing
    }
  } // inner class

  /**
   * Adds the interface index, field ID 1, to the counters; each override handles the index and
   * defers to TrafficStats for the rest.
   */
  static public class IndexTrafficStats extends TrafficStats {
    private Byte _valIfaceIndex = null;

    /**
     * This class defines the ID of the "IfaceIndex" field.
     */
    public static final int FIELD_ID_IFACE_INDEX = 1;

    public boolean hasIfaceIndex() {
      return (_valIfaceIndex != null);
    }

    public Byte getIfaceIndex() {
      return _valIfaceIndex;
    }

    public void setIfaceIndex(Byte val) {
      _valIfaceIndex = val;
    }

    public void unsetIfaceIndex() {
      _valIfaceIndex = null;
    }

    @Override
    public void clear() {
      super.clear();
      _valIfaceIndex = null;
    }

    @Override
    public void validate() throws CodecException {
      super.validate();
      if (!this.hasIfaceIndex()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
      if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
        throw new CodecException(ErrorCode.InvalidParameter);
      }

      // The index is read here and returns true at once. Any other ID, including 2 and 3, falls
      // through to TrafficStats, which returns false for IDs it does not know.
      switch (hdr.fieldId) {
      case FIELD_ID_IFACE_INDEX:
        _valIfaceIndex = Codec.readByte(hdr, buf);
        return true;
      default:
      } // switch

      return super.deserializeField(hdr, buf);
    } // deserializeField

    @Override
    public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
      // Parent fields are written first, so the wire order is BytesSent, BytesRcvd, then
      // IfaceIndex (IDs 2, 3, 1).
      super.serializeAllFields(ostream);

      if (this.hasIfaceIndex()) {
        Codec.appendField(ostream, this._valIfaceIndex, FIELD_ID_IFACE_INDEX);
      }

    }

    public IndexTrafficStats() {}

  } // inner class

  /**
   * This class defines the ID of the "HostId" field.
   */
  public static final int FIELD_ID_HOST_ID = 10;

  /**
   * This class defines the ID of the "Stats" field.
   */
  public static final int FIELD_ID_STATS = 11;

  public boolean hasHostId() {
    return (_valHostId != null);
  }

  public Short getHostId() {
    return _valHostId;
  }

  public void setHostId(Short val) {
    _valHostId = val;
  }

  public void unsetHostId() {
    _valHostId = null;
  }

  /**
   * True only when the list exists and has at least one element.
   */
  public boolean hasStats() {
    return (countStats() > 0);
  }

  /**
   * Never returns null: a missing list is created and stored, so callers can add elements to the
   * returned list directly.
   */
  public List<IndexTrafficStats> getStats() {
    if (_valStats == null) {
      _valStats = new ArrayList<IndexTrafficStats>();
    }
    return _valStats;
  }

  public int countStats() {
    if (_valStats == null) {
      return 0;
    }
    return _valStats.size();
  }

  public void setStats(List<IndexTrafficStats> val) {
    _valStats = val;
  }

  /**
   * Empties the list in place rather than dropping it, so a list handed in through setStats is
   * emptied as well.
   */
  public void unsetStats() {
    if (_valStats != null) {
      _valStats.clear();
    }
  }

  @Override
  public void clear() {
    super.clear();
    _valHostId = null;
    if (_valStats != null) {
      _valStats.clear();
    }
  }

  @Override
  public void validate() throws CodecException {
    // Base checks run first; then Type must be present and equal to 306, otherwise the call fails
    // with DefinedValueMismatch.
    super.validate();
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    if (!this.hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    // The stats list may be empty, but every element present must pass its own validate, so one
    // incomplete record fails the whole message.
    for (int i = 0, size = countStats(); i < size; i++) {
      _valStats.get(i).validate();
    }
  }

  @Override
  public void setupDefines() {
    super.setupDefines();

    // Set after the base class has run, so Type is 306 when setupDefines returns; validate depends
    // on this.
    this.setType(DEF_TYPE);

    for (int i = 0, size = countStats(); i < size; i++) {
      // Null entries in the list are skipped.
      if (_valStats.get(i) == null) {
        continue;
      }

      _valStats.get(i).setupDefines();
    }
  }

  @Override
  public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
    if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    case FIELD_ID_HOST_ID:
      _valHostId = Codec.readShort(hdr, buf);
      return true;
    case FIELD_ID_STATS:
      // A nested record must arrive with a fixed-length header; a header flagged variable-length
      // is a ProtocolError.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }

      // Each stats field carries one record, so repeated fields build the list in arrival order.
      // The element is appended even when deserializeData returns false, and that result is passed
      // back to the caller.
      IndexTrafficStats el_valStats = new IndexTrafficStats();
      boolean ret_valStats = el_valStats.deserializeData(buf);
      if (_valStats == null) {
        _valStats = new ArrayList<IndexTrafficStats>();
      }
      IndexTrafficStats tmp_valStats = el_valStats;
      _valStats.add(_valStats.size(), tmp_valStats);
      return ret_valStats;
    default:
    } // switch

    // IDs other than 10 and 11 are handed to the base Update class.
    return super.deserializeField(hdr, buf);
  } // deserializeField

  @Override
  public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
    super.serializeAllFields(ostream);

    if (this.hasHostId()) {
      Codec.appendField(ostream, this._valHostId, FIELD_ID_HOST_ID);
    }

    // Each element is serialized into its own byte buffer and then written as one field with ID
    // 11, so three elements produce three such fields.
    for (int i = 0, size = countStats(); i < size; i++) {
      IndexTrafficStats listEl_valStats = _valStats.get(i);
      ByteArrayOutputStream bufStream_valStats = new ByteArrayOutputStream();
      listEl_valStats.serializeData(bufStream_valStats);
      Codec.appendField(ostream, bufStream_valStats, FIELD_ID_STATS);
    }

  }

  /**
   * Rejects a null message with InvalidParameter, and any message whose Type is missing or not 306
   * with DefinedValueMismatch, before the base class copies its content.
   */
  public boolean deserializeFromBase(Message baseClass) throws CodecException {
    if (baseClass == null)
      throw new CodecException(ErrorCode.InvalidParameter);

    if (!baseClass.hasType() || !DEF_TYPE.equals(baseClass.getType()))
      throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseClass);
  }

  /**
   * Builds and returns a fresh instance filled from the given message through deserializeFromBase;
   * the receiver itself is left unchanged.
   */
  public MasIfaceTrafficStatsUpdate generate(Message baseClass) throws CodecException {
    MasIfaceTrafficStatsUpdate ret = new MasIfaceTrafficStatsUpdate();
    ret.deserializeFromBase(baseClass);
    return ret;
  }

  public MasIfaceTrafficStatsUpdate() { }

}
