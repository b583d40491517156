package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class SetConfig extends Request {

	// Default values for fields with defined values
	public static final Integer DEF_TYPE = 50;

	// BitStorage getters
	public boolean hasStopOnClose() { return hasBitStorage() && ((getBitStorage() >> 8) & 1) == 1; }
	public Boolean getStopOnClose() {
	   if (!hasStopOnClose()) return Boolean.FALSE;
	   return ((getBitStorage() >> 9) & 1) == 1;
	}
	public void setStopOnClose(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | ((1 << 9) | (1 << 8)));
	   else setBitStorage((v & ~(1 << 9)) | (1 << 8));
		}
	public void unsetStopOnClose() {
	   if (!hasBitStorage()) return;
	   setBitStorage(getBitStorage() & ~((1 << 9) | (1 << 8)));
		}
	public boolean hasResetOnClose() { return hasBitStorage() && ((getBitStorage() >> 10) & 1) == 1; }
	public Boolean getResetOnClose() {
	   if (!hasResetOnClose()) return Boolean.FALSE;
	   return ((getBitStorage() >> 11) & 1) == 1;
	}
	public void setResetOnClose(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | ((1 << 11) | (1 << 10)));
	   else setBitStorage((v & ~(1 << 11)) | (1 << 10));
		}
	public void unsetResetOnClose() {
	   if (!hasBitStorage()) return;
	   setBitStorage(getBitStorage() & ~((1 << 11) | (1 << 10)));
		}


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
	public SetConfig generate(Message base) throws CodecException {
		SetConfig msg = new SetConfig();
		msg.deserializeFromBase(base);
		return msg;
	}

}
