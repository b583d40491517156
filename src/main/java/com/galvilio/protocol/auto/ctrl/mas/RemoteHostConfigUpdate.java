/*
 * An Update of fixed type 322 with a required host ID (field 10, a short), repeated address fields
 * (11), and repeated nested AddressPort structures for the DNS servers (12). Addresses and DNS
 * entries live in lazily created lists; decoding appends to them in wire order and encoding walks
 * them in order. setupDefines() and validate() reach into each AddressPort, so every DNS entry
 * gets its own defaults and checks along with the message. generate() builds a new instance from a
 * decoded base Message after its type is checked.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.AddressPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The tunnel addresses and DNS servers the remote host assigned to a host. The host id is
 * required; both lists may be empty.
 */
public class RemoteHostConfigUpdate extends Update {

    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IP_ADDRESSES = 11;
    public static final int FIELD_ID_DNS_ADDRESSES = 12;

    public static final Integer DEF_TYPE = 322;

    private Short _valHostId = null;
    private List<InetAddress> _valIpAddresses = null;
    private List<AddressPort> _valDnsAddresses = null;

    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(final Short hostId) {
        _valHostId = hostId;
    }

    public boolean hasIpAddresses() {
        // A null list and an empty list both count as absent.
        return (_valIpAddresses != null && _valIpAddresses.size() > 0);
    }

    /**
     * The returned list is the one that gets encoded, so adding to it adds address fields.
     */
    public List<InetAddress> getIpAddresses() {
        if (_valIpAddresses == null) {
            _valIpAddresses = new ArrayList<InetAddress>();
        }
        return _valIpAddresses;
    }

    public boolean hasDnsAddresses() {
        return (countDnsAddresses() > 0);
    }

    public List<AddressPort> getDnsAddresses() {
        if (_valDnsAddresses == null) {
            _valDnsAddresses = new ArrayList<AddressPort>();
        }
        return _valDnsAddresses;
    }

    /**
     * Counts without creating the list, unlike getDnsAddresses().
     */
    public int countDnsAddresses() {
        return (_valDnsAddresses == null) ? 0 : _valDnsAddresses.size();
    }

    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        // The lists are emptied, not dropped, so references from earlier getter calls see the
        // cleared state.
        if (_valIpAddresses != null) {
            _valIpAddresses.clear();
        }
        if (_valDnsAddresses != null) {
            _valDnsAddresses.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // Both address lists may be empty; only the host ID is required.
        if (_valHostId == null) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // Each DNS entry is validated as its own structure, so one bad entry fails the whole
        // message.
        for (AddressPort dns : getDnsAddresses()) {
            dns.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
        // The nested entries get their defines here because serializeData only writes fields and
        // does not call setupDefines().
        for (AddressPort dns : getDnsAddresses()) {
            dns.setupDefines();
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
        case FIELD_ID_IP_ADDRESSES:
            // Each field 11 adds one address, in wire order.
            getIpAddresses().add(Codec.readInetAddress(hdr, buf));
            return true;
        case FIELD_ID_DNS_ADDRESSES:
            // DNS entries are nested structures and must come as fixed-length fields.
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            AddressPort dns = new AddressPort();
            boolean ret = dns.deserializeData(buf);
            // The entry is kept even if some of its subfields were not taken, and that false is
            // returned to deserializeData.
            getDnsAddresses().add(dns);
            return ret;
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
        // The getters create empty lists when none exist, so encoding has that side effect but
        // writes no fields for them.
        for (InetAddress addr : getIpAddresses()) {
            Codec.appendField(out, addr, FIELD_ID_IP_ADDRESSES);
        }
        for (AddressPort dns : getDnsAddresses()) {
            // Each AddressPort is encoded into its own buffer first, so its total length is known
            // when the field 12 header is written.
            ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
            dns.serializeData(bufStream);
            Codec.appendField(out, bufStream, FIELD_ID_DNS_ADDRESSES);
        }
    }

    @Override
    public boolean deserializeFromBase(Message baseClass) throws CodecException {
        if (baseClass == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // A base of another type is rejected before any field is replayed.
        if (!baseClass.hasType() || !DEF_TYPE.equals(baseClass.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseClass);
    }

    @Override
    public RemoteHostConfigUpdate generate(Message baseClass) throws CodecException {
        // A fresh instance is filled and this object is left unchanged; a null or wrongly typed
        // base surfaces as the CodecException thrown by deserializeFromBase.
        RemoteHostConfigUpdate ret = new RemoteHostConfigUpdate();
        ret.deserializeFromBase(baseClass);
        return ret;
    }
}
