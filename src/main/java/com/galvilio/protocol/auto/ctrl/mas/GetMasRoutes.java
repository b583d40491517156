/*
 * Handles a request of the type DEF_TYPE that carries a list of host ids, each sent as its own
 * repeat of field 11. Decoding appends one short per field occurrence in arrival order. Encoding
 * writes one field per list element after the superclass fields, so an empty or absent list puts
 * no host field on the wire.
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
import java.util.ArrayList;
import java.util.List;

public class GetMasRoutes extends Request
{
	// Fields:
	public static final int FIELD_ID_HOST_ID = 11;

	// Definitions
	public static final Integer DEF_TYPE = 0x000000DC;

	// Field storages:
	private List<Short> _valHostId = null;

	// Accessors
	public boolean hasHostId()
	{
		// Presence means a non-empty list, so an allocated but empty list counts as absent.
		return (countHostId() > 0);
	}

	public List<Short> getHostId()
	{
		// The list is created on first access so callers can add to it directly; the returned
		// object is the one stored and encoded.
		if(_valHostId == null)
			_valHostId = new ArrayList<Short>();

		return _valHostId;
	}

	public int countHostId()
	{
		return (_valHostId == null) ? 0 : _valHostId.size();
	}

	public void setHostId(List<Short> hostId)
	{
		// The given list is stored by reference, not copied, so unsetHostId and clear later empty
		// that same list.
		_valHostId = hostId;
	}

	public void unsetHostId()
	{
		if(_valHostId != null)
			_valHostId.clear();
	}

	// Methods:
	@Override
	public void clear()
	{
		super.clear();

		if(_valHostId != null)
			_valHostId.clear();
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

		switch(header.fieldId)
		{
			case FIELD_ID_HOST_ID:

				Short hostIdItem = Codec.readShort(header, buffer);
				if(_valHostId == null)
					_valHostId = new ArrayList<Short>();
				// Appending at size() keeps arrival order: two field-11 entries carrying 3 then 7
				// give the list [3, 7].
				_valHostId.add(_valHostId.size(), hostIdItem);

				return true;

			default:
				return super.deserializeField(header, buffer);
		}
	}

	@Override
	public void serializeAllFields(OutputStream stream) throws IOException, CodecException
	{
		super.serializeAllFields(stream);

		// For [3, 7], two fields with id 11 are appended in that order.
		int listSize = countHostId();
		for(int i = 0; i < listSize; i++)
			Codec.appendField(stream, _valHostId.get(i), FIELD_ID_HOST_ID);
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
	public GetMasRoutes generate(Message message) throws CodecException
	{
		GetMasRoutes item = new GetMasRoutes();

		item.deserializeFromBase(message);

		return item;
	}
}
