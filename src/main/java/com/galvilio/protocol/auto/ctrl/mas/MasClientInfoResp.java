/*
 * An Update of fixed type 411 whose payload is a list of StringPair entries. Each entry travels as
 * one field 10 whose bytes are the pair's own TLV fields. Encoding serializes each pair into a
 * temporary buffer and appends that as a single field, and decoding hands the field's bounded view
 * to a fresh StringPair. validate() checks the type and requires every pair to have both a key and
 * a value.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.StringPair;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer to GetMasClientInfo: one key/value pair per item of information.
 */
public class MasClientInfoResp extends Update {

    public static final int FIELD_ID_DATA = 10;

    public static final Integer DEF_TYPE = 411;

    private List<StringPair> _valData = null;

    public List<StringPair> getData() {
        if (_valData == null) {
            _valData = new ArrayList<StringPair>();
        }
        return _valData;
    }

    @Override
    public void clear() {
        super.clear();
        if (_valData != null) {
            _valData.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // getData() creates an empty list if none exists, so a message with no pairs passes this
        // loop.
        for (StringPair pair : getData()) {
            pair.validate();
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

        if (hdr.fieldId == FIELD_ID_DATA) {
            // A nested structure must arrive as a fixed-length field; a variable-length header is
            // a protocol error.
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            StringPair pair = new StringPair();
            boolean ret = pair.deserializeData(buf);
            // The pair is kept even when some of its subfields were not recognised, and that false
            // result goes back so deserializeData reports the message as not fully taken.
            getData().add(pair);
            return ret;
        }
        return super.deserializeField(hdr, buf);
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        super.serializeAllFields(out);
        if (_valData != null) {
            for (StringPair pair : _valData) {
                // The pair's length has to be known before its header is written, hence a separate
                // buffer for each pair.
                ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
                // serializeData writes the pair's fields without checking them; the pairs are
                // checked by this message's validate().
                pair.serializeData(bufStream);
                Codec.appendField(out, bufStream, FIELD_ID_DATA);
            }
        }
    }

    @Override
    public boolean deserializeFromBase(Message baseClass) throws CodecException {
        if (baseClass == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // Checked before delegating, so a base message of another type fails at once with
        // DefinedValueMismatch and is never replayed into this class.
        if (!baseClass.hasType() || !DEF_TYPE.equals(baseClass.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseClass);
    }
}
