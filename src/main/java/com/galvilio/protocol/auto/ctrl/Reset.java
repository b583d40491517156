package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Reset extends Request {

	// Default values for fields with defined values
	public static final Integer DEF_TYPE = 51;


	// Clear method (set to default values)
	@Override
	public void clear() {
		super.clear();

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
	public Reset generate(Message base) throws CodecException {
		Reset msg = new Reset();
		msg.deserializeFromBase(base);
		return msg;
	}

}
