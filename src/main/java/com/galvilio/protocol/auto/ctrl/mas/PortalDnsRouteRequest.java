/*
 * Builds a request carrying one or more internet addresses as a repeated field. Each decoded field
 * with the targets id appends one address. Encoding writes one field per address, in list order,
 * after the parent's fields. The list is made on demand, and unset and clear empty it in place.
 * validate rejects the request unless the type equals DEF_TYPE and at least one address is
 * present.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public
class PortalDnsRouteRequest
extends Request {
    public boolean hasTargets() {
        return (0 < countTargets());
    }

    /**
     * The first call creates and keeps an empty list, so addresses added to the returned list
     * become part of the request.
     */
    public List<InetAddress> getTargets() {
        if (null == _valTargets) {
            _valTargets = new ArrayList<>();
        }

        return _valTargets;
    }

    public int countTargets() {
        if (null == _valTargets) {
            return 0;
        }

        return _valTargets.size();
    }

    /**
     * Keeps a reference to the given list, not a copy; null is accepted and counts as zero
     * targets.
     */
    public void setTargets(List<InetAddress> value) {
        _valTargets = value;
    }

    /**
     * Clears in place, so any list handed to setTargets is emptied as well.
     */
    public void unsetTargets() {
        if (null != _valTargets) {
            _valTargets.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (null != _valTargets) {
            _valTargets.clear();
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
            int lstSize = countTargets();

            // Zero targets, whether the list is empty or absent, fails with ListSizeOutOfRange.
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
            case FIELD_ID_TARGETS:
                InetAddress resObj0 = Codec.readInetAddress(hdr, payload);
                if (null == _valTargets) {
                    _valTargets = new ArrayList<>();
                }

                // Appends at the end, so targets keep their arrival order; repeated addresses are
                // not merged.
                _valTargets.add(_valTargets.size(), resObj0);

                return true;
        }

        return super.deserializeField(hdr, payload);
    }

    @Override
    public void serializeAllFields(OutputStream os) throws IOException, CodecException {
        super.serializeAllFields(os);

        {
            int lstSize = countTargets();

            for (int i = 0; i < lstSize; ++i) {
                // One field per address under the same id, matching how deserializeField appends
                // them back.
                Codec.appendField(os, _valTargets.get(i), FIELD_ID_TARGETS);
            }
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg) throws CodecException {
        if (null == msg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Type mismatch is rejected before the parent reads the message.
        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public
    PortalDnsRouteRequest
    generate(Message msg)
        throws CodecException
    {
        PortalDnsRouteRequest ret = new PortalDnsRouteRequest();

        ret.deserializeFromBase(msg);
        return ret;
    }

    public static final int FIELD_ID_TARGETS           = 10;
    public static final Integer DEF_TYPE       = 283;

    private List<InetAddress> _valTargets = null;

}
