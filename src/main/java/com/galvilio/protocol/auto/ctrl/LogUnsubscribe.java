package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class LogUnsubscribe extends Request {

	// Field IDs
	public static final int FIELD_ID_NAME_PATTERN = 10;

	// Default values for fields with defined values
	public static final Integer DEF_TYPE = 74;

	private String _valNamePattern = null;

	// Getters
	public boolean hasNamePattern() { return (_valNamePattern != null); }
	public String getNamePattern() { return _valNamePattern; }

	// Setters
	public void setNamePattern(String val) { _valNamePattern = val; }

	// Unsetters
	public void unsetNamePattern() { _valNamePattern = null; }

	// Clear method (set to default values)
	@Override
	public void clear() {
		super.clear();

		_valNamePattern = null;
	}

	// Validation method
	@Override
	public void validate() throws CodecException {
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		if(!hasNamePattern()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

			case FIELD_ID_NAME_PATTERN:
				_valNamePattern = Codec.readString(header, data);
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

		if (hasNamePattern()) Codec.appendField(out, _valNamePattern, FIELD_ID_NAME_PATTERN);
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
	public LogUnsubscribe generate(Message base) throws CodecException {
		LogUnsubscribe msg = new LogUnsubscribe();
		msg.deserializeFromBase(base);
		return msg;
	}

}
