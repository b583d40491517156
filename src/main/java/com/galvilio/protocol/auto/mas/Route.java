package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Holds an address and a prefix length. validate requires both, and serialization writes only
 * those that are set.
 */
public class Route extends Serializable {

	/** Field ID for field: address */
	public static final int FIELD_ID_ADDRESS = 1;
	/** Field ID for field: prefixLength */
	public static final int FIELD_ID_PREFIX_LENGTH = 2;

	private InetAddress _valAddress = null;
	private Byte _valPrefixLength = null;

	/** Check if address field is set */
	public boolean hasAddress() {
		return _valAddress != null;
	}

	/** Get the value of the address field */
	public InetAddress getAddress() {
		return _valAddress;
	}

	/** Set the value of the address field. */
	public void setAddress( InetAddress val ) {
		_valAddress = val;
	}

	/** Clear the address field. */
	public void unsetAddress() {
		_valAddress = null;
	}

	/** Check if prefixLength field is set */
	public boolean hasPrefixLength() {
		return _valPrefixLength != null;
	}

	/** Get the value of the prefixLength field */
	public Byte getPrefixLength() {
		return _valPrefixLength;
	}

	/** Set the value of the prefixLength field. */
	public void setPrefixLength( Byte val ) {
		_valPrefixLength = val;
	}

	/** Clear the prefixLength field. */
	public void unsetPrefixLength() {
		_valPrefixLength = null;
	}

	@Override
	public void clear() {
		_valAddress = null;
		_valPrefixLength = null;
	}

	@Override
	public void validate() throws CodecException {

		if (!hasAddress()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		if (!hasPrefixLength()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
	}

	@Override
	public void setupDefines() {
	}

	@Override
	public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
		// The buffer must end exactly at this field's end: offset plus fieldSize must equal
		// getSize, e.g. 20 + 4 = 24.
		if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		switch (fh.fieldId) {
			case FIELD_ID_ADDRESS:
				_valAddress = Codec.readInetAddress(fh, rb);
				return true;
			case FIELD_ID_PREFIX_LENGTH:
				// Byte is signed in Java, so the stored value lies in -128 to 127.
				_valPrefixLength = Codec.readByte(fh, rb);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
		// Does not call validate, so a Route missing a field is written without it.
		if (hasAddress()) {
			Codec.appendField(os, _valAddress, FIELD_ID_ADDRESS);
		}
		if (hasPrefixLength()) {
			Codec.appendField(os, _valPrefixLength, FIELD_ID_PREFIX_LENGTH);
		}
	}

}
