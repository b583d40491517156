/*
 * Represents an update message of defined type 316 that carries two tri-state flags, a list of IP
 * addresses and a name, and converts it to and from a field-by-field encoding. The flags are kept
 * as bit pairs in the bit storage inherited from the base class, while the addresses and name are
 * held here. Decoding calls deserializeField once per incoming field, appending an address for
 * each field with id 11 and passing unknown ids up. Encoding writes inherited fields first, then
 * every address in list order, then the name. Call setupDefines before validate, which requires
 * the type, both flags and the name but no address.
 */
package com.galvilio.protocol.auto.ctrl.mas;

public class TunnelIfaceStateUpdate extends com.galvilio.protocol.auto.ctrl.Update {
	private java.util.List<java.net.InetAddress> _valAddresses = null;
	private String _valName = null;

	public static final Integer DEF_TYPE = 316;

	/**
	 * Bit 8 records whether IsInitialized was set and bit 9 holds its value; for example storage
	 * 0x300 reads as set and true, 0x100 as set and false, and 0x200 as not set.
	 */
	public boolean hasIsInitialized() {
		return ((hasBitStorage()) && (((getBitStorage() >> 8) & 1) == 1));
	}

	/**
	 * An unset flag reads as false, the same as a flag set to false, so callers must use
	 * hasIsInitialized to tell the two apart.
	 */
	public Boolean getIsInitialized() {
		if (!hasIsInitialized()) {
			return false;
		}

		return (((getBitStorage() >> 9) & 1) == 1);
	}

	/**
	 * Keeps any bits already stored and starts from zero when there are none. False clears bit 9
	 * but still sets bit 8 so the flag stays present; for example storage 0xF00 set to false
	 * becomes 0xD00. A null argument throws NullPointerException when unboxed.
	 */
	public void setIsInitialized(Boolean val) {
		int b = 0;

		if (hasBitStorage()) {
			b = getBitStorage();
		}

		if (val) {
			b |= (1 << 8) | (1 << 9);
		}
		else {
			b = ((b & ~(1 << 9)) | (1 << 8));
		}

		setBitStorage(b);
	}

	/**
	 * Clears both the presence and value bits and leaves all other bits as they were; with no
	 * storage there is nothing to clear.
	 */
	public void unsetIsInitialized() {
		if (!hasBitStorage()) {
			return;
		}

		setBitStorage(getBitStorage() & ~((1 << 8) | (1 << 9)));
	}

	/**
	 * Same scheme as IsInitialized with bit 10 for presence and bit 11 for value, so the two flags
	 * share one storage word without overlapping.
	 */
	public boolean hasIsEnabled() {
		return ((hasBitStorage()) && (((getBitStorage() >> 10) & 1) == 1));
	}

	public Boolean getIsEnabled() {
		if (!hasIsEnabled()) {
			return false;
		}

		return (((getBitStorage() >> 11) & 1) == 1);
	}

	/**
	 * For example storage 0x300 (IsInitialized set and true) set to true becomes 0xF00, with the
	 * first flag's bits preserved.
	 */
	public void setIsEnabled(Boolean val) {
		int b = 0;

		if (hasBitStorage()) {
			b = getBitStorage();
		}

		if (val) {
			b |= (1 << 10) | (1 << 11);
		}
		else {
			b = ((b & ~(1 << 11)) | (1 << 10));
		}

		setBitStorage(b);
	}

	public void unsetIsEnabled() {
		if (!hasBitStorage()) {
			return;
		}

		setBitStorage(getBitStorage() & ~((1 << 10) | (1 << 11)));
	}

	public static final int FIELD_ID_ADDRESSES = 11;

	/**
	 * Presence follows the count, so a list that exists but is empty reports false and writes no
	 * fields.
	 */
	public boolean hasAddresses() {
		return (countAddresses() > 0);
	}

	/**
	 * Creates the list on first use and returns the stored list itself, so addresses added through
	 * the result are serialized.
	 */
	public java.util.List<java.net.InetAddress> getAddresses() {
		if (_valAddresses == null) {
			_valAddresses = new java.util.ArrayList<java.net.InetAddress>();
		}
		return _valAddresses;
	}

	public int countAddresses() {
		return (_valAddresses == null) ? 0 : _valAddresses.size();
	}

	/**
	 * Stores the given reference without copying; null is accepted and gives a count of zero.
	 */
	public void setAddresses(java.util.List<java.net.InetAddress> val) {
		_valAddresses = val;
	}

	/**
	 * Empties the list in place instead of dropping it, so a list handed to setAddresses is
	 * emptied as well.
	 */
	public void unsetAddresses() {
		if (_valAddresses != null) {
			_valAddresses.clear();
		}
	}

	public static final int FIELD_ID_NAME = 12;

	public boolean hasName() {
		return (_valName != null);
	}

	public String getName() {
		return _valName;
	}

	public void setName(String val) {
		_valName = val;
	}

	public void unsetName() {
		_valName = null;
	}

	/**
	 * Resets inherited state first, then empties the address list in place and drops the name.
	 */
	@Override
	public void clear() {
		super.clear();

		if (_valAddresses != null) {
			_valAddresses.clear();
		}
		_valName = null;
	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		super.validate();

		// The type check comes first, so a message never passed through setupDefines fails with
		// DefinedValueMismatch before any missing field is reported.
		if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		if (!hasIsInitialized()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (!hasIsEnabled()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (!hasName()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

	}

	/**
	 * Stamps type 316 after the superclass defines; without it, or another setType(316), validate
	 * throws DefinedValueMismatch.
	 */
	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);

	}

	@Override
	public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer buf) throws com.galvilio.protocol.CodecException {

		// The field must end exactly at the end of the buffer: with offset 20 and field size 8 the
		// buffer size must be 28, and anything else throws InvalidParameter.
		if ((buf == null) || (fieldHeader.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		switch (fieldHeader.fieldId) {
		// Each field with this id appends one address, so repeated fields build the list in
		// arrival order.
		case FIELD_ID_ADDRESSES:
			{
				java.net.InetAddress fieldVal = com.galvilio.protocol.Codec.readInetAddress(fieldHeader, buf);
				if (_valAddresses == null) {
					_valAddresses = new java.util.ArrayList<java.net.InetAddress>();
				}
				_valAddresses.add(_valAddresses.size(), fieldVal);
				return true;
			}

		// A repeated name field overwrites the earlier value.
		case FIELD_ID_NAME:
			{
				_valName = com.galvilio.protocol.Codec.readString(fieldHeader, buf);
				return true;
			}

		default:
			return super.deserializeField(fieldHeader, buf);
		}
	}

	@Override
	public void serializeAllFields(java.io.OutputStream out) throws java.io.IOException, com.galvilio.protocol.CodecException {
		super.serializeAllFields(out);

		// Addresses go out one field each in list order, matching how deserializeField appends
		// them, so a round trip keeps the order.
		int countAddresses = countAddresses();
		for (int i = 0; i < countAddresses; i++) {
			com.galvilio.protocol.Codec.appendField(out, _valAddresses.get(i), FIELD_ID_ADDRESSES);
		}

		if (hasName()) {
			com.galvilio.protocol.Codec.appendField(out, _valName, FIELD_ID_NAME);
		}
	}

	@Override
	public boolean deserializeFromBase(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {

		if (baseMsg == null) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		// A base message of any other type is rejected before the superclass copies from it.
		if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		return super.deserializeFromBase(baseMsg);
	}

	@Override
	public TunnelIfaceStateUpdate generate(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {
		TunnelIfaceStateUpdate newMsg = new TunnelIfaceStateUpdate();

		// Mismatches surface only as exceptions; the boolean from deserializeFromBase is not
		// checked.
		newMsg.deserializeFromBase(baseMsg);

		return newMsg;
	}
}
