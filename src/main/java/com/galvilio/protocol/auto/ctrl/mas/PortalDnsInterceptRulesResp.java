/*
 * Carries an update that lists hostnames in a repeated string field. On decode, every field with
 * the hostname id appends one entry. On encode, one field is written per entry, in list order. The
 * list is created lazily, and unset and clear empty it rather than dropping it. validate requires
 * at least one hostname, plus the type value stamped by setupDefines.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public
class PortalDnsInterceptRulesResp
extends Update {
    public boolean hasAddedHostnames() {
        return (0 < countAddedHostnames());
    }

    /**
     * Creates and keeps an empty list on first call, so callers can add to the returned list
     * directly and the additions are part of the message.
     */
    public List<String> getAddedHostnames() {
        if (null == _valAddedHostnames) {
            _valAddedHostnames = new ArrayList<>();
        }

        return _valAddedHostnames;
    }

    public int countAddedHostnames() {
        if (null == _valAddedHostnames) {
            return 0;
        }

        return _valAddedHostnames.size();
    }

    /**
     * Stores the caller's list itself, so later changes to it show here; null is accepted and
     * counts as empty.
     */
    public void setAddedHostnames(List<String> value) {
        _valAddedHostnames = value;
    }

    /**
     * Empties the list in place, so a list passed to setAddedHostnames earlier is emptied too.
     */
    public void unsetAddedHostnames() {
        if (null != _valAddedHostnames) {
            _valAddedHostnames.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (null != _valAddedHostnames) {
            _valAddedHostnames.clear();
        }
    }

    @Override
    public void validate()
    throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        {
            int lstSize = countAddedHostnames();

            // An empty or absent list fails with ListSizeOutOfRange, so at least one hostname must
            // be present before encoding.
            if (0 >= lstSize) {
                throw new CodecException(ErrorCode.ListSizeOutOfRange);
            }
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }


    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer payload) throws CodecException {
        if ((null == payload) || (hdr.fieldSize < 0) ||
            (payload.getOffset() < 0) ||
            (payload.getOffset() + hdr.fieldSize != payload.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
            case FIELD_ID_ADDED_HOSTNAMES:
                String resObj0 = Codec.readString(hdr, payload);
                if (null == _valAddedHostnames) {
                    _valAddedHostnames = new ArrayList<>();
                }

                // Adding at size() is a plain append, so entries keep the order their fields
                // arrived in, and duplicates are kept.
                _valAddedHostnames.add(_valAddedHostnames.size(), resObj0);

                return true;
        }

        return super.deserializeField(hdr, payload);
    }

    @Override
    public void serializeAllFields(OutputStream os) throws IOException, CodecException {
        super.serializeAllFields(os);

        {
            int lstSize = countAddedHostnames();

            for (int i = 0; i < lstSize; ++i) {
                // Each entry gets its own field with the same id, which is how the decoder
                // rebuilds the list one entry at a time.
                Codec.appendField(os, _valAddedHostnames.get(i), FIELD_ID_ADDED_HOSTNAMES);
            }
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg) throws CodecException {
        if (null == msg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Any other message type is refused before the parent decodes it.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    PortalDnsInterceptRulesResp
    generate(Message msg)
        throws CodecException
    {
        PortalDnsInterceptRulesResp ret = new PortalDnsInterceptRulesResp();

        ret.deserializeFromBase(msg);
        return ret;
    }

    public static final int FIELD_ID_ADDED_HOSTNAMES   = 10;
    public static final Integer DEF_TYPE       = 282;

    private List<String> _valAddedHostnames = null;

}
