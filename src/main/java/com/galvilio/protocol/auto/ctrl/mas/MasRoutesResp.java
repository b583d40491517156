/*
 * Models a control response carrying a list of HostRoute entries and converts it to and from the
 * field-based wire format through Codec. Each route is written as its own nested field with ID 11
 * after the base message fields, and when reading, each such field appends one HostRoute in
 * arrival order. setupDefines sets Type to 221 and cascades to the non-null routes; validate and
 * deserializeFromBase reject any other Type.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MasRoutesResp extends Update {
  /**
   * Holds the value of the 'Type' key from this message.
   */
  public static final Integer DEF_TYPE = 221;
  /**
   * Created lazily; null and empty both mean no routes, and an empty list passes validate.
   */
  private List<HostRoute> _valRoutes = null;

  /**
   * This class defines the ID of the "Routes" field.
   */
  public static final int FIELD_ID_ROUTES = 11;

  public boolean hasRoutes() {
    return (countRoutes() > 0);
  }

  /**
   * Never returns null; an empty list is created and stored on the first call.
   */
  public List<HostRoute> getRoutes() {
    if (_valRoutes == null) {
      _valRoutes = new ArrayList<HostRoute>();
    }
    return _valRoutes;
  }

  public int countRoutes() {
    if (_valRoutes == null) {
      return 0;
    }
    return _valRoutes.size();
  }

  public void setRoutes(List<HostRoute> val) {
    _valRoutes = val;
  }

  /**
   * Empties the list in place, so a list handed to setRoutes is emptied as well.
   */
  public void unsetRoutes() {
    if (_valRoutes != null) {
      _valRoutes.clear();
    }
  }

  @Override
  public void clear() {
    super.clear();
    if (_valRoutes != null) {
      _valRoutes.clear();
    }
  }

  @Override
  public void validate() throws CodecException {
    super.validate();
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // Every route present must pass its own validate, so one invalid route fails the response.
    for (int i = 0, size = countRoutes(); i < size; i++) {
      _valRoutes.get(i).validate();
    }
  }

  @Override
  public void setupDefines() {
    super.setupDefines();

    this.setType(DEF_TYPE);

    for (int i = 0, size = countRoutes(); i < size; i++) {
      if (_valRoutes.get(i) == null) {
        continue;
      }

      _valRoutes.get(i).setupDefines();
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
    case FIELD_ID_ROUTES:
      // Routes must arrive with fixed-length headers; a variable-length header is a ProtocolError.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }

      // The route is appended whether or not deserializeData reports success, and its result is
      // returned.
      HostRoute el_valRoutes = new HostRoute();
      boolean ret_valRoutes = el_valRoutes.deserializeData(buf);
      if (_valRoutes == null) {
        _valRoutes = new ArrayList<HostRoute>();
      }
      HostRoute tmp_valRoutes = el_valRoutes;
      _valRoutes.add(_valRoutes.size(), tmp_valRoutes);
      return ret_valRoutes;
    default:
    } // switch

    // IDs other than 11 are handed to Update.
    return super.deserializeField(hdr, buf);
  } // deserializeField

  @Override
  public void serializeAllFields(OutputStream ostream) throws IOException, CodecException {
    super.serializeAllFields(ostream);

    // Writes one field with ID 11 per route, each serialized into its own buffer first; two routes
    // yield two fields.
    for (int i = 0, size = countRoutes(); i < size; i++) {
      HostRoute listEl_valRoutes = _valRoutes.get(i);
      ByteArrayOutputStream bufStream_valRoutes = new ByteArrayOutputStream();
      listEl_valRoutes.serializeData(bufStream_valRoutes);
      Codec.appendField(ostream, bufStream_valRoutes, FIELD_ID_ROUTES);
    }

  }

  /**
   * Rejects a null message, or one whose Type is missing or not 221, before the base class copies
   * its content.
   */
  public boolean deserializeFromBase(Message baseClass) throws CodecException {
    if (baseClass == null)
      throw new CodecException(ErrorCode.InvalidParameter);

    if (!baseClass.hasType() || !DEF_TYPE.equals(baseClass.getType()))
      throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseClass);
  }

  public MasRoutesResp generate(Message baseClass) throws CodecException {
    MasRoutesResp ret = new MasRoutesResp();
    ret.deserializeFromBase(baseClass);
    return ret;
  }

  public MasRoutesResp() { }

}
