/*
 * Builds and parses a request of the type DEF_TYPE that may name a host id and may ask for
 * configuration through an includeConfig flag. The host id is a nullable short read from and
 * written to field 10. The flag is not a field of its own but bit 8 of the superclass bit storage.
 * validate checks only the type, so the host id stays optional.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

public class GetMasIfaces extends Request
{
	//Fields:
	public static final int FIELD_ID_HOST_ID = 10;

	// Definitions
	public static final Integer DEF_TYPE = 0x000000F1;

	//Field storages:
	private Short _valHostId = null;

	// Accessors
	public boolean hasHostId()
	{
		return (_valHostId != null);
	}

	public Short getHostId()
	{
		return _valHostId;
	}

	public void setHostId(Short hostId)
	{
		_valHostId = hostId;
	}

	public void unsetHostId()
	{
		_valHostId = null;
	}

	/** includeConfig is stored in bit 8 of the bit storage */
	public boolean hasIncludeConfig()
	{
		// Reports only that bit storage exists at all; the flag itself can still be false.
		return hasBitStorage();
	}
	
	public Boolean getIncludeConfig()
	{
		// Unset storage reads as false. Storage 0x100 gives (0x100 >> 8) & 1 = 1, so true; storage
		// 0xFF gives 0, so false.
		if(!hasIncludeConfig())
			return false;
		else
			return ((getBitStorage() >> 8) & 0x01) == 1;
	}
	
	public void setIncludeConfig(Boolean includeConfig)
	{
		// Only bit 8 is touched: starting from 0x03, true yields 0x103 and false leaves 0x03.
		int bits = hasBitStorage() ? getBitStorage() : 0;
		if(includeConfig)
		{
			setBitStorage(bits | 0x00000100);
		}
		else
		{
			setBitStorage(bits & ~0x00000100);
		}
	}

	// Methods:
	@Override
	public void clear()
	{
		super.clear();

		// Only the host id is reset here; the includeConfig bit lives in the superclass bit
		// storage, outside this class's own state.
		_valHostId = null;
	}

	@Override
	public void validate() throws CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

	}

	@Override
	public void setupDefines()
	{
		super.setupDefines();
		setType(DEF_TYPE);
	}

	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
	{
		if(buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {
			case FIELD_ID_HOST_ID:
				_valHostId = Codec.readShort(header, buffer);
				return true;

			default:
				return super.deserializeField(header, buffer);
		}
	}

	@Override
	public void serializeAllFields(OutputStream stream) throws IOException, CodecException
	{
		super.serializeAllFields(stream);

		if(hasHostId())
			Codec.appendField(stream, _valHostId, FIELD_ID_HOST_ID);
	}

	@Override
	public boolean deserializeFromBase(Message base) throws CodecException
	{
		if(base == null)
			throw new CodecException(ErrorCode.InvalidParameter);

		if(!base.hasType() || !DEF_TYPE.equals(base.getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		return super.deserializeFromBase(base);
	}

	@Override
	public GetMasIfaces generate(Message message) throws CodecException
	{
		GetMasIfaces item = new GetMasIfaces();

		item.deserializeFromBase(message);

		return item;
	}
}
