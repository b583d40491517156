/*
 * Models a control response that lists, for each host, its ID and a list of interface states, and
 * converts it to and from the field-based wire format through Codec. The top-level list holds
 * HostIfaces records, and each record is written as one nested field with ID 10. Inside each
 * record, the host ID uses field 1 and every IfaceState is written as its own nested field with ID
 * 2. Reading runs deserializeField once per field header and appends a new record or interface
 * state whenever a nested field arrives. setupDefines sets the Type key to 242 and cascades into
 * the records and their interface states; validate and deserializeFromBase require that value.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.IfaceState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Response listing the interfaces of each host
 */
public class MasIfacesResp extends Update {
  /**
   * Holds the value of the 'Type' key from this message.
   */
  public static final Integer DEF_TYPE = 242;
  /**
   * Created lazily; null and empty both mean no hosts, and validate does not require any host
   * entry.
   */
  private List<HostIfaces> _valHostsIfaces = null;
  /**
   * Per-host record: the host ID is required, while the interface list may be empty.
   */
  static public class HostIfaces extends Serializable {
    private Short _valHostId = null;
    private List<IfaceState> _valIfaces = null;

    /**
     * This class defines the ID of the "HostId" field.
     */
    public static final int FIELD_ID_HOST_ID = 1;

    /**
     * This class defines the ID of the "Ifaces" field.
     */
    public static final int FIELD_ID_IFACES = 2;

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

    public boolean hasIfaces() {
      return (countIfaces() > 0);
    }

    /**
     * Never returns null; an empty list is created and stored on the first call.
     */
    public List<IfaceState> getIfaces() {
      if (_valIfaces == null) {
        _valIfaces = new ArrayList<IfaceState>();
      }
      return _valIfaces;
    }

    public int countIfaces() {
      if (_valIfaces == null) {
        return 0;
      }
      return _valIfaces.size();
    }

    public void setIfaces(List<IfaceState> val) {
      _valIfaces = val;
    }

    /**
     * Clears the list in place, so a list passed to setIfaces is emptied too.
     */
    public void unsetIfaces() {
      if (_valIfaces != null) {
        _valIfaces.clear();
      }
    }

    @Override
    public void clear() {
      _valHostId = null;
      if (_valIfaces != null) {
        _valIfaces.clear();
      }
    }

    @Override
    public void validate() throws CodecException {
      if (!this.hasHostId()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

      // Every IfaceState present must validate; an empty list passes.
      for (int i = 0, size = countIfaces(); i < size; i++) {
        _valIfaces.get(i).validate();
      }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
      // Precondition: the bytes remaining from the current offset must equal fieldSize exactly,
      // otherwise the call fails with InvalidParameter.
      if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
        throw new CodecException(ErrorCode.InvalidParameter);
      }

      switch (hdr.fieldId) {
      case FIELD_ID_HOST_ID:
        _valHostId = Codec.readShort(hdr, buf);
        return true;
      case FIELD_ID_IFACES:
        // Interface states must arrive with fixed-length headers; a variable-length header is a
        // ProtocolError.
        if (hdr.isVarLen()) {
          throw new CodecException(ErrorCode.ProtocolError);
        }

        // One field holds one interface state. Each arrival appends it even when deserializeData
        // returns false, and that result is returned.
        IfaceState el_valIfaces = new IfaceState();
        boolean ret_valIfaces = el_valIfaces.deserializeData(buf);
        if (_valIfaces == null) {
          _valIfaces = new ArrayList<IfaceState>();
        }
        IfaceState tmp_valIfaces = el_valIfaces;
        _valIfaces.add(_valIfaces.size(), tmp_valIfaces);
        return ret_valIfaces;
      default:
      } // switch

      // Unknown IDs are not consumed: this record has no parent class to pass them to, so false is
      // returned.
      return false;
    } // deserializeField

    @Override
    public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
      if (this.hasHostId()) {
        Codec.appendField(ostream, this._valHostId, FIELD_ID_HOST_ID);
      }

      // Each interface state is serialized into a separate buffer and appended as one field with
      // ID 2, keeping list order.
      for (int i = 0, size = countIfaces(); i < size; i++) {
        IfaceState listEl_valIfaces = _valIfaces.get(i);
        ByteArrayOutputStream bufStream_valIfaces = new ByteArrayOutputStream();
        listEl_valIfaces.serializeData(bufStream_valIfaces);
        Codec.appendField(ostream, bufStream_valIfaces, FIELD_ID_IFACES);
      }

    }


    @Override
    public void setupDefines() {
      // Only cascades into the interface states, skipping null entries; the record sets no defined
      // value of its own.
      for (int i = 0, size = countIfaces(); i < size; i++) {
        if (_valIfaces.get(i) == null) {
          continue;
        }

        _valIfaces.get(i).setupDefines();
      }
    }
  } // inner class

  /**
   * This class defines the ID of the "HostsIfaces" field.
   */
  public static final int FIELD_ID_HOSTS_IFACES = 10;

  public boolean hasHostsIfaces() {
    return (countHostsIfaces() > 0);
  }

  public List<HostIfaces> getHostsIfaces() {
    if (_valHostsIfaces == null) {
      _valHostsIfaces = new ArrayList<HostIfaces>();
    }
    return _valHostsIfaces;
  }

  public int countHostsIfaces() {
    if (_valHostsIfaces == null) {
      return 0;
    }
    return _valHostsIfaces.size();
  }

  public void setHostsIfaces(List<HostIfaces> val) {
    _valHostsIfaces = val;
  }

  public void unsetHostsIfaces() {
    if (_valHostsIfaces != null) {
      _valHostsIfaces.clear();
    }
  }

  @Override
  public void clear() {
    super.clear();
    if (_valHostsIfaces != null) {
      _valHostsIfaces.clear();
    }
  }

  @Override
  public void validate() throws CodecException {
    super.validate();
    // After the base checks, Type must be present and equal 242.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // Each host record checks its own host ID and interfaces, so a single record without a host ID
    // fails the whole response.
    for (int i = 0, size = countHostsIfaces(); i < size; i++) {
      _valHostsIfaces.get(i).validate();
    }
  }

  @Override
  public void setupDefines() {
    super.setupDefines();

    // Set after super.setupDefines so Type is 242 on return; the call then cascades to each
    // non-null record.
    this.setType(DEF_TYPE);

    for (int i = 0, size = countHostsIfaces(); i < size; i++) {
      if (_valHostsIfaces.get(i) == null) {
        continue;
      }

      _valHostsIfaces.get(i).setupDefines();
    }
  }

  @Override
  public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
    if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    case FIELD_ID_HOSTS_IFACES:
      // Host records must use fixed-length headers; a variable-length header is a ProtocolError.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }

      // Each field with ID 10 adds one HostIfaces record in arrival order. The record is appended
      // even when deserializeData returns false, and that result is returned.
      HostIfaces el_valHostsIfaces = new HostIfaces();
      boolean ret_valHostsIfaces = el_valHostsIfaces.deserializeData(buf);
      if (_valHostsIfaces == null) {
        _valHostsIfaces = new ArrayList<HostIfaces>();
      }
      HostIfaces tmp_valHostsIfaces = el_valHostsIfaces;
      _valHostsIfaces.add(_valHostsIfaces.size(), tmp_valHostsIfaces);
      return ret_valHostsIfaces;
    default:
    } // switch

    // IDs other than 10 are handed to Update.
    return super.deserializeField(hdr, buf);
  } // deserializeField

  @Override
  public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
    super.serializeAllFields(ostream);

    // Writes one nested field with ID 10 per host in list order; an empty list writes nothing
    // beyond the base fields.
    for (int i = 0, size = countHostsIfaces(); i < size; i++) {
      HostIfaces listEl_valHostsIfaces = _valHostsIfaces.get(i);
      ByteArrayOutputStream bufStream_valHostsIfaces = new ByteArrayOutputStream();
      listEl_valHostsIfaces.serializeData(bufStream_valHostsIfaces);
      Codec.appendField(ostream, bufStream_valHostsIfaces, FIELD_ID_HOSTS_IFACES);
    }

  }

  /**
   * Checks for null and for Type 242 before the base class copies the message.
   */
  public boolean deserializeFromBase(Message baseClass) throws CodecException {
    if (baseClass == null)
      throw new CodecException(ErrorCode.InvalidParameter);

    if (!baseClass.hasType() || !DEF_TYPE.equals(baseClass.getType()))
      throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseClass);
  }

  /**
   * Returns a new instance filled from the message; the receiver is not modified.
   */
  public MasIfacesResp generate(Message baseClass) throws CodecException {
    MasIfacesResp ret = new MasIfacesResp();
    ret.deserializeFromBase(baseClass);
    return ret;
  }

  public MasIfacesResp() { }

}
