/*
 * A base for seamless scheduler configuration requests. On top of SetMasSchedulerConfig it carries
 * an ordered list of link priorities, each a byte in its own field 20, and an optional nested
 * ReplicationTriggers structure in field 21. It overrides neither validate() nor setupDefines(),
 * so the inherited checks and defines apply. Decoding appends priorities in wire order and builds
 * the triggers from the field's bounded view. Encoding writes the base fields, then the priorities
 * in list order, then the buffered triggers.
 */
package com.galvilio.protocol.auto.ctrl.mas;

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

/**
 * Fields shared by the seamless scheduler configurations: the link priority list and the
 * replication triggers. Subclasses fix the Scheduler.
 */
public class SetSeamlessSchedulerBaseConfig extends SetMasSchedulerConfig {

    public static final int FIELD_ID_LINK_PRIORITY = 20;
    public static final int FIELD_ID_REPLICATION_TRIGGERS = 21;

    /**
     * Which events start packet replication. Each trigger is optional and takes two bits of
     * bitStorage: a presence bit 2k and a value bit 2k+1.
     */
    public static class ReplicationTriggers extends Serializable {

        /**
         * The whole set of triggers travels as one integer field.
         */
        public static final int FIELD_ID_BIT_STORAGE = 1;

        /**
         * Null means no trigger was ever set, and then nothing is encoded.
         */
        private Integer _valBitStorage = null;

        /**
         * Example: setUsePoorRssiTrigger(true) uses k = 3, setting presence bit 6 and value bit 7
         * (adds 192). Passing false sets bit 6 and clears bit 7. Other triggers' bits are kept,
         * and with k at most 8 the highest bit used is 17.
         */
        private void setTrigger(final int k, final Boolean val) {
            final int v = ((_valBitStorage != null) ? _valBitStorage : 0) | (1 << (2 * k));
            _valBitStorage = val ? (v | (1 << (2 * k + 1))) : (v & ~(1 << (2 * k + 1)));
        }

        public void setUseLinkSlowTrigger(final Boolean val) { setTrigger(0, val); }
        public void setUseGsmBitErrorRateTrigger(final Boolean val) { setTrigger(1, val); }
        public void setUseGsmSignalStrengthTrigger(final Boolean val) { setTrigger(2, val); }
        public void setUsePoorRssiTrigger(final Boolean val) { setTrigger(3, val); }
        public void setUsePoorRttTrigger(final Boolean val) { setTrigger(4, val); }
        public void setUseHighPacketLossTrigger(final Boolean val) { setTrigger(5, val); }
        public void setUseImprovedGsmBitErrorRateTrigger(final Boolean val) { setTrigger(6, val); }
        public void setUseImprovedGsmSignalStrengthTrigger(final Boolean val) { setTrigger(7, val); }
        public void setUseImprovedRssiTrigger(final Boolean val) { setTrigger(8, val); }

        @Override
        public void clear() {
            _valBitStorage = null;
        }

        /**
         * Nothing to check: every trigger is optional and any bit pattern is accepted.
         */
        @Override
        public void validate() throws CodecException {
        }

        @Override
        public void setupDefines() {
        }

        @Override
        public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
            if (rdBuffer == null || header.fieldSize < 0 || rdBuffer.getOffset() < 0 || rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize()) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }
            if (header.fieldId == FIELD_ID_BIT_STORAGE) {
                _valBitStorage = Codec.readInteger(header, rdBuffer);
                return true;
            }
            // Unknown IDs are reported as not taken, since there is no parent structure to hand
            // them to.
            return false;
        }

        @Override
        public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
            if (_valBitStorage != null) {
                Codec.appendField(outStream, _valBitStorage, FIELD_ID_BIT_STORAGE);
            }
        }
    }

    private List<Byte> _valLinkPriority = null;
    private ReplicationTriggers _valReplicationTriggers = null;

    /**
     * Keeps the given list, not a copy; null means no priorities.
     */
    public void setLinkPriority(final List<Byte> linkPriority) {
        _valLinkPriority = linkPriority;
    }

    public void setReplicationTriggers(final ReplicationTriggers replicationTriggers) {
        _valReplicationTriggers = replicationTriggers;
    }

    @Override
    public void clear() {
        super.clear();
        _valLinkPriority = null;
        _valReplicationTriggers = null;
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        if (rdBuffer == null || header.fieldSize < 0 || rdBuffer.getOffset() < 0 || rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
        case FIELD_ID_LINK_PRIORITY:
            // The list is created on first use. Decoded bytes are appended to whatever list is
            // held, including one given to setLinkPriority.
            if (_valLinkPriority == null) {
                _valLinkPriority = new ArrayList<Byte>();
            }
            // Each field 20 carries one priority and the list follows wire order, so the priority
            // order is kept.
            _valLinkPriority.add(Codec.readByte(header, rdBuffer));
            return true;

        case FIELD_ID_REPLICATION_TRIGGERS:
            // The triggers are a nested structure and must be a fixed-length field.
            if (header.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            // A repeated field 21 replaces the earlier triggers. The nested result is returned, so
            // unknown trigger fields mark the message as not fully taken.
            _valReplicationTriggers = new ReplicationTriggers();
            return _valReplicationTriggers.deserializeData(rdBuffer);
        }

        // Any other ID falls through to SetMasSchedulerConfig.
        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        super.serializeAllFields(outStream);

        if (_valLinkPriority != null) {
            // One field per entry, in list order; an empty list writes nothing.
            for (Byte priority : _valLinkPriority) {
                Codec.appendField(outStream, priority, FIELD_ID_LINK_PRIORITY);
            }
        }

        if (_valReplicationTriggers != null) {
            // The triggers are buffered so their length is known for the field 21 header.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            _valReplicationTriggers.serializeData(bos);
            Codec.appendField(outStream, bos, FIELD_ID_REPLICATION_TRIGGERS);
        }
    }
}
