/*
 * A request of fixed type 410 that lists the kinds of information wanted, each sent as its own
 * repeated field 10 string. getTypes() creates the list lazily. Decoding appends one entry per
 * field 10 in wire order, and encoding writes one field per entry after the Request fields. An
 * empty or absent list is valid and encodes no type fields.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the MAS client for information of the given types (for example "flow-counts"); it answers
 * with MasClientInfoResp.
 */
public class GetMasClientInfo extends Request {

    public static final int FIELD_ID_TYPES = 10;

    public static final Integer DEF_TYPE = 410;

    private List<String> _valTypes = null;

    public List<String> getTypes() {
        // Lazy creation lets callers add to the returned list directly; it is the object's own
        // list, not a copy.
        if (_valTypes == null) {
            _valTypes = new ArrayList<String>();
        }
        return _valTypes;
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing empties the existing list instead of dropping it, so a list reference taken
        // earlier from getTypes() is emptied too.
        if (_valTypes != null) {
            _valTypes.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
        if (buf == null || hdr.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + hdr.fieldSize != buf.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (hdr.fieldId == FIELD_ID_TYPES) {
            // Each occurrence appends, so decoding into an object that still holds types adds to
            // them; call clear() first for a fresh read.
            getTypes().add(Codec.readString(hdr, buf));
            return true;
        }
        return super.deserializeField(hdr, buf);
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        super.serializeAllFields(out);
        if (_valTypes != null) {
            for (String type : _valTypes) {
                Codec.appendField(out, type, FIELD_ID_TYPES);
            }
        }
    }
}
