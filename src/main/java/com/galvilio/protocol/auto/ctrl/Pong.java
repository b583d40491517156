package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Pong extends Update {

	// Field IDs
	public static final int FIELD_ID_PAYLOAD = 10;

	// Default values for fields with defined values
	public static final Integer DEF_TYPE = 6;

	private String _valPayload = null;

	// Getters
	public boolean hasPayload() { return (_valPayload != null); }
	public String getPayload() { return _valPayload; }

	// Setters
	public void setPayload(String val) { _valPayload = val; }

	// Unsetters
	public void unsetPayload() { _valPayload = null; }

	// Clear method (set to default values)
	@Override
	public void clear() {
		super.clear();

		_valPayload = null;
	}

	// Validation method
	@Override
	public void validate() throws CodecException {
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

	}

	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);
	}

	// Decoding
	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException {

		// The assumption is that we are receiving 'data' starting at the beginning of the correct field,
		// and of exactly the correct size (based on header.fieldSize)
		if(data == null || header.fieldSize < 0 || data.getOffset() < 0 || (data.getOffset() + header.fieldSize) != data.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {

			case FIELD_ID_PAYLOAD:
				_valPayload = Codec.readString(header, data);
				return true;

			default:
				// This is not our field... Pass it to the base class
				return super.deserializeField(header, data);
		}
	}

	// Encoding (data serialization)
	// This method assumes that validation was performed first
	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {

		super.serializeAllFields(out);

		if (hasPayload()) Codec.appendField(out, _valPayload, FIELD_ID_PAYLOAD);
	}

	// Generating and parsing methods
	@Override
	public boolean deserializeFromBase(Message base) throws CodecException {
		if(base == null)
			throw new CodecException(ErrorCode.InvalidParameter);

		if(!base.hasType() || !DEF_TYPE.equals(base.getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		return super.deserializeFromBase(base);
	}

	@Override
	public Pong generate(Message base) throws CodecException {
		Pong msg = new Pong();
		msg.deserializeFromBase(base);
		return msg;
	}

}
