/*
 * Specialises UpdateMessage for the server direction, fixing its type to Type.ServerUpdate and
 * adding a repeated list of ClientPacket records under field id 10. Each packet carries a sequence
 * number, the client's generated timestamp and the server's received timestamp. On decoding, each
 * id-10 field becomes one new ClientPacket appended in arrival order, while other ids fall through
 * to UpdateMessage. On encoding, the base fields go first, then each packet as its own nested
 * field. validate and setupDefines cascade from the message to each packet.
 */
package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ServerUpdate extends UpdateMessage {
    /**
     * One field with this id is written per packet, so the id repeats in the output.
     */
    public static final int FIELD_ID_CLIENT_PACKETS = 10;

    public ServerUpdate() {
    }

    public static final Type DEF_TYPE = Type.ServerUpdate;

    @Override
    public void validate() throws CodecException {
        super.validate();

        // An unset type fails the same way as a wrong one.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        final int count = countClientPackets();

        // Every packet must carry all three of its fields, or the whole message fails validation.
        for (int i = 0; i < count; ++i) {
            _valClientPackets.get(i).validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        // Null entries are skipped here; ClientPacket.setupDefines itself sets nothing.
        for (int i = 0, size = countClientPackets(); i < size; i++) {
            if (_valClientPackets.get(i) != null) {
                _valClientPackets.get(i).setupDefines();
            }
        }
    }

    /**
     * An empty list counts as absent, so after unsetClientPackets or clear this returns false.
     */
    public boolean hasClientPackets() {
        return countClientPackets() > 0;
    }

    /**
     * Creates and keeps an empty list on first access, so callers can add packets straight to the
     * returned list.
     */
    public List<ClientPacket> getClientPackets() {
        if (_valClientPackets == null) {
            _valClientPackets = new ArrayList<>();
        }

        return _valClientPackets;
    }

    public int countClientPackets() {
        if (_valClientPackets == null) {
            return 0;
        }

        return _valClientPackets.size();
    }

    /**
     * Stores the given list itself, so later changes through the caller's reference show up here;
     * null makes the count 0.
     */
    public void setClientPackets(List<ClientPacket> val) {
        _valClientPackets = val;
    }

    /**
     * Empties the list in place rather than dropping it, so a list obtained earlier from
     * getClientPackets is emptied too.
     */
    public void unsetClientPackets() {
        if (_valClientPackets != null) {
            _valClientPackets.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (_valClientPackets != null) {
            _valClientPackets.clear();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + header
                .fieldSize) != buf.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
            case 10: {
                // A nested packet sent as a variable-length field is refused with ProtocolError.
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                final ClientPacket newObj = new ClientPacket();
                // The packet reads from the same buffer, which the check above has sized to
                // exactly this field.
                boolean result = newObj.deserializeData(buf);

                if (_valClientPackets == null) {
                    _valClientPackets = new ArrayList<>();
                }

                // Appending keeps packets in the order their fields arrived; the packet is added
                // whatever deserializeData returned, and that result is passed back.
                _valClientPackets.add(_valClientPackets.size(), newObj);

                return result;
            }
        }

        // Ids other than 10 are passed on to UpdateMessage.deserializeField.
        return super.deserializeField(header, buf);
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException {
        super.serializeAllFields(out);

        final int size = countClientPackets();

        for (int i = 0; i < size; i++) {
            final ClientPacket obj = _valClientPackets.get(i);
            // Each packet is encoded into its own buffer first, which Codec then writes as the
            // body of one id-10 field.
            ByteArrayOutputStream bufStream;
            bufStream = new ByteArrayOutputStream();

            obj.serializeData(bufStream);
            Codec.appendField(out, bufStream, FIELD_ID_CLIENT_PACKETS);
        }
    }

    @Override
    public boolean deserializeFromBase(final UpdateMessage base) throws CodecException {
        if (base == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Only a base whose type is ServerUpdate is accepted, and the copy itself is left to
        // UpdateMessage.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public ServerUpdate generate(final UpdateMessage base) throws CodecException {
        final ServerUpdate msg = new ServerUpdate();

        msg.deserializeFromBase(base);

        return msg;
    }

    /**
     * Nested record for one client packet; validate requires all three fields, with the sequence
     * held as Integer and both timestamps as Long.
     */
    public static class ClientPacket extends Serializable {
        public static final int FIELD_ID_SEQUENCE = 1;
        public static final int FIELD_ID_CLIENT_GENERATED_TIMESTAMP = 2;
        public static final int FIELD_ID_SERVER_RECEIVED_TIMESTAMP = 3;

        public ClientPacket() {
        }

        @Override
        public void validate() throws CodecException {
            if (!hasSequence()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (!hasClientGeneratedTimestamp()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (!hasServerReceivedTimestamp()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }
        }

        @Override
        public void setupDefines() {
        }

        public boolean hasSequence() {
            return _valSequence != null;
        }

        public Integer getSequence() {
            return _valSequence;
        }

        public void setSequence(Integer val) {
            _valSequence = val;
        }

        public void unsetSequence() {
            _valSequence = null;
        }

        public boolean hasClientGeneratedTimestamp() {
            return _valClientGeneratedTimestamp != null;
        }

        public Long getClientGeneratedTimestamp() {
            return _valClientGeneratedTimestamp;
        }

        public void setClientGeneratedTimestamp(Long val) {
            _valClientGeneratedTimestamp = val;
        }

        public void unsetClientGeneratedTimestamp() {
            _valClientGeneratedTimestamp = null;
        }

        public boolean hasServerReceivedTimestamp() {
            return _valServerReceivedTimestamp != null;
        }

        public Long getServerReceivedTimestamp() {
            return _valServerReceivedTimestamp;
        }

        public void setServerReceivedTimestamp(Long val) {
            _valServerReceivedTimestamp = val;
        }

        public void unsetServerReceivedTimestamp() {
            _valServerReceivedTimestamp = null;
        }

        @Override
        public void clear() {
            _valSequence = null;
            _valClientGeneratedTimestamp = null;
            _valServerReceivedTimestamp = null;
        }

        @Override
        public boolean deserializeField(final Codec.FieldHeader header, ReadBuffer buf) throws CodecException {
            // The same exact-size buffer check as the outer message, applied to each field inside
            // a packet.
            if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + header
                    .fieldSize) != buf.getSize())) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (header.fieldId) {
                case 1: {
                    _valSequence = Codec.readInteger(header, buf);
                    return true;
                }
                case 2: {
                    _valClientGeneratedTimestamp = Codec.readLong(header, buf);
                    return true;
                }
                case 3: {
                    _valServerReceivedTimestamp = Codec.readLong(header, buf);
                    return true;
                }
            }

            // Unknown ids inside a packet return false and leave it unchanged.
            return false;
        }

        @Override
        public void serializeAllFields(OutputStream out) throws IOException, CodecException {
            // Fields go out in id order 1, 2, 3, skipping any that are null.
            if (hasSequence()) {
                Codec.appendField(out, _valSequence, FIELD_ID_SEQUENCE);
            }

            if (hasClientGeneratedTimestamp()) {
                Codec.appendField(out, _valClientGeneratedTimestamp, FIELD_ID_CLIENT_GENERATED_TIMESTAMP);
            }

            if (hasServerReceivedTimestamp()) {
                Codec.appendField(out, _valServerReceivedTimestamp, FIELD_ID_SERVER_RECEIVED_TIMESTAMP);
            }
        }

        private Integer _valSequence = null;
        private Long _valClientGeneratedTimestamp = null;
        private Long _valServerReceivedTimestamp = null;
    }

    /**
     * Stays null until a packet is decoded, getClientPackets is called or a list is set, and every
     * reader in this class checks for null first.
     */
    private List<ClientPacket> _valClientPackets = null;
}
