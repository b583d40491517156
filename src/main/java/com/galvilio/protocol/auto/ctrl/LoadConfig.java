/*
 * A request of fixed type 52 that carries a required configuration string (field 10) and two
 * optional flags packed into the BitStorage inherited from Request. Callers set the fields, then
 * setupDefines() stamps the type and validate() checks the type and the string before encoding.
 * Decoding handles field 10 here and passes every other ID to Request.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads configuration data. The two optional flags sit in the BitStorage after SetConfig's
 * pattern: a presence bit, then a value bit.
 */
public class LoadConfig extends Request {

	// Field IDs
	public static final int FIELD_ID_CONFIG_DATA = 10;

	// Default values for fields with defined values
	public static final Integer DEF_TYPE = 52;

	private String _valConfigData = null;

	// BitStorage setters
	public void setIgnoreErrors(Boolean val) {
	   // Starting from 0 when no BitStorage is held lets the first flag set begin from an empty
	   // bit set. Example: with no storage, setIgnoreErrors(true) stores 0x300 (768) and
	   // setIgnoreErrors(false) stores 0x100 (256). Bit 8 always marks the flag as present and bit
	   // 9 carries its value.
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | ((1 << 9) | (1 << 8)));
	   else setBitStorage((v & ~(1 << 9)) | (1 << 8));
	}
	public void setRestoreDefaultsFirst(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   // Bits 10 and 11 follow the same pattern; all other bits, including those of IgnoreErrors,
	   // stay as they are.
	   if (val) setBitStorage(v | ((1 << 11) | (1 << 10)));
	   else setBitStorage((v & ~(1 << 11)) | (1 << 10));
	}

	// Setters
	public void setConfigData(String val) { _valConfigData = val; }

	@Override
	public void clear() {
		super.clear();

		_valConfigData = null;
	}

	@Override
	public void validate() throws CodecException {
		super.validate();

		// Fails unless setupDefines() ran or a decoded type field held 52.
		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		if(_valConfigData == null)
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
	}

	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);
	}

	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException {
		if(data == null || header.fieldSize < 0 || data.getOffset() < 0 || (data.getOffset() + header.fieldSize) != data.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {

			case FIELD_ID_CONFIG_DATA:
				_valConfigData = Codec.readString(header, data);
				return true;

			default:
				// Other IDs are left for Request to decode or to report as not taken.
				return super.deserializeField(header, data);
		}
	}

	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {

		// Request's fields are written before field 10.
		super.serializeAllFields(out);

		if (_valConfigData != null) Codec.appendField(out, _valConfigData, FIELD_ID_CONFIG_DATA);
	}
}
