/*
 * A request of fixed type 402 with a required host ID (field 10, a short), an optional network to
 * bind to (field 11, a long), and a required Behaviour (field 12) sent as an integer. Behaviour
 * maps each constant to a fixed wire value. Decoding turns the integer back into a constant, and
 * encoding writes that value rather than the ordinal. setupDefines() sets the type, and validate()
 * then checks the type, the host ID and the behaviour.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sets when a host's traffic may bypass the tunnel, and the network (interface ordinal, as in
 * EnableMasIface) it then binds to. HostId and Behaviour are required.
 */
public class SetNativeBypass extends Request {

    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_BIND_TO_NETWORK = 11;
    public static final int FIELD_ID_BEHAVIOUR = 12;

    public static final Integer DEF_TYPE = 402;

    /**
     * Each constant has a fixed wire value: Disabled 0, Fallback 1, Always 2. Reordering the
     * constants leaves these values unchanged, but a new constant also needs a case in
     * deserializeEnum.
     */
    public static enum Behaviour {
        Disabled(0),
        Fallback(1),
        Always(2);

        /**
         * An unknown raw value yields null; deserializeField turns it into InvalidData.
         */
        public static Behaviour deserializeEnum(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException {
            // Example: a field holding 1 yields Fallback, and one holding 3 yields null.
            switch (Codec.readInteger(hdr, data)) {
                case 0:
                    return Behaviour.Disabled;
                case 1:
                    return Behaviour.Fallback;
                case 2:
                    return Behaviour.Always;
                default:
                    return null;
            }
        }

        public final void serializeEnum(OutputStream out, int id) throws IOException, CodecException {
            // Writes the explicit wire value, so Always is sent as 2 under the given field ID.
            Codec.appendField(out, this.value, id);
        }

        private final Integer value;

        private Behaviour(int value) {
            this.value = value;
        }
    }

    private Short _valHostId = null;
    /**
     * Optional: if left null it is omitted on encoding and validate() accepts it.
     */
    private Long _valBindToNetwork = null;
    private Behaviour _valBehaviour = null;

    public void setHostId(Short val) {
        _valHostId = val;
    }

    public void setBindToNetwork(Long val) {
        _valBindToNetwork = val;
    }

    public void setBehaviour(Behaviour val) {
        _valBehaviour = val;
    }

    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        _valBindToNetwork = null;
        _valBehaviour = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // BindToNetwork is not checked and may stay unset.
        if (_valHostId == null || _valBehaviour == null) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID:
            // A repeated field overwrites the earlier value.
            _valHostId = Codec.readShort(hdr, buf);
            return true;
        case FIELD_ID_BIND_TO_NETWORK:
            _valBindToNetwork = Codec.readLong(hdr, buf);
            return true;
        case FIELD_ID_BEHAVIOUR:
            _valBehaviour = Behaviour.deserializeEnum(hdr, buf);
            // An unknown behaviour value fails the whole decode with InvalidData instead of being
            // reported as an untaken field.
            if (_valBehaviour == null) {
                throw new CodecException(ErrorCode.InvalidData);
            }
            return true;
        default:
            return super.deserializeField(hdr, buf);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        super.serializeAllFields(out);
        if (_valHostId != null) {
            Codec.appendField(out, _valHostId, FIELD_ID_HOST_ID);
        }
        if (_valBindToNetwork != null) {
            Codec.appendField(out, _valBindToNetwork, FIELD_ID_BIND_TO_NETWORK);
        }
        // Encoding goes through the enum, so the value written matches what deserializeEnum reads
        // back.
        if (_valBehaviour != null) {
            _valBehaviour.serializeEnum(out, FIELD_ID_BEHAVIOUR);
        }
    }
}
