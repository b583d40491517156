package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Request extends Message {

	// Field IDs
	public static final int FIELD_ID_REQUEST_ID = 5;

	// Default values for fields with defined values
	public static final Boolean DEF_IS_REQUEST = Boolean.TRUE;
	private Integer _valRequestId = null;

	// BitStorage getters
	public boolean hasRequestResponse() { return hasBitStorage(); }
	public Boolean getRequestResponse() {
	   if (!hasRequestResponse()) return Boolean.FALSE;
	   return ((getBitStorage() >> 2) & 1) == 1;
	}
	public void setRequestResponse(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | (1 << 2));
	   else setBitStorage(v & ~(1 << 2));
		}

	// Getters
	public boolean hasRequestId() { return (_valRequestId != null); }
	public Integer getRequestId() { return _valRequestId; }
	
	// Setters
	public void setRequestId(Integer val) { _valRequestId = val; }

	// Unsetters
	public void unsetRequestId() { _valRequestId = null; }

	// Clear method (set to default values)
	@Override
	public void clear() {
		super.clear();
		
		_valRequestId = null;
	}

	// Validation method
	@Override
	public void validate() throws CodecException {
		super.validate();

		if(!hasIsRequest() || !DEF_IS_REQUEST.equals(getIsRequest()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

	}

	@Override
	public void setupDefines() {
		super.setupDefines();
		
		setIsRequest(DEF_IS_REQUEST);
	}

	// Decoding
	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException {

		// The assumption is that we are receiving 'data' starting at the beginning of the correct field,
		// and of exactly the correct size (based on header.fieldSize)
		if(data == null || header.fieldSize < 0 || data.getOffset() < 0 || (data.getOffset() + header.fieldSize) != data.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {

			case FIELD_ID_REQUEST_ID:
				_valRequestId = Codec.readInteger(header, data);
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
		
		if (hasRequestId()) Codec.appendField(out, _valRequestId, FIELD_ID_REQUEST_ID);
	}

	// Generating and parsing methods
	@Override
	public boolean deserializeFromBase(Message base) throws CodecException {
		if(base == null)
			throw new CodecException(ErrorCode.InvalidParameter);

		if(!base.hasIsRequest() || !DEF_IS_REQUEST.equals(base.getIsRequest()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		return super.deserializeFromBase(base);
	}

	@Override
	public Request generate(Message base) throws CodecException {
		Request msg = new Request();
		msg.deserializeFromBase(base);
		return msg;
	}

}
