/*
 * Models a request of the type DEF_TYPE that names one host by a short id. The id is set directly
 * or decoded from field 10, is written back after the superclass fields only when present, and
 * must be set for validate to pass. Field ids other than 10 are handled by the superclass.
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

public class GetDefaultMasScheduler extends Request
{
	//Fields:
	public static final int FIELD_ID_HOST_ID = 10;

	// Definitions
	public static final Integer DEF_TYPE = 0x000000FB;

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
		// Passing null here leaves the request as if unsetHostId had been called, since presence
		// is only a null test.
		_valHostId = hostId;
	}

	public void unsetHostId()
	{
		_valHostId = null;
	}

	// Methods:
	@Override
	public void clear()
	{
		super.clear();

		_valHostId = null;
	}

	@Override
	public void validate() throws CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		// The host id is the sole required field of this request.
		if(!hasHostId())
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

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
				// The codec reads the short from the header and buffer; a later field with the
				// same id overwrites it.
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

		// The type check runs before the superclass reads the base, so a base of any other type
		// throws DefinedValueMismatch.
		if(!base.hasType() || !DEF_TYPE.equals(base.getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		return super.deserializeFromBase(base);
	}

	@Override
	public GetDefaultMasScheduler generate(Message message) throws CodecException
	{
		GetDefaultMasScheduler item = new GetDefaultMasScheduler();

		item.deserializeFromBase(message);

		return item;
	}
}
