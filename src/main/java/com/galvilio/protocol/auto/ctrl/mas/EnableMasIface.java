/*
 * Holds one request whose type must equal DEF_TYPE and converts it to and from the codec's field
 * stream. Five boxed values, null while unset, are filled by the setters or by deserializeField as
 * fields arrive, and serializeAllFields writes back only the set ones after the superclass fields.
 * The forceReconnect flag is not a field of its own but a bit in the superclass bit storage.
 * validate requires the type plus the host id and the interface index.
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

public class EnableMasIface extends Request
{
	//Fields:
	public static final int FIELD_ID_HOST_ID = 10;
	public static final int FIELD_ID_IFACE_INDEX = 11;
	public static final int FIELD_ID_METHOD_INDEX = 12;
	public static final int FIELD_ID_BIND_TO_IFACE = 13;
	public static final int FIELD_ID_BIND_TO_NETWORK = 14;

	// Definitions
	public static final Integer DEF_TYPE = 0x000000F3;

	//Field storages:
	private Short _valHostId = null;
	/**
	 * Each storage is null while unset and the has methods test only that, so passing null to a
	 * setter acts like the matching unset method.
	 */
	private Byte _valIfaceIndex = null;
	private Short _valMethodIndex = null;
	private String _valBindToIface = null;
	private Long _valBindToNetwork = null;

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

	public boolean hasIfaceIndex()
	{
		return (_valIfaceIndex != null);
	}

	public Byte getIfaceIndex()
	{
		return _valIfaceIndex;
	}

	public void setIfaceIndex(Byte ifaceIndex)
	{
		_valIfaceIndex = ifaceIndex;
	}

	public void unsetIfaceIndex()
	{
		_valIfaceIndex = null;
	}

	public boolean hasMethodIndex()
	{
		return (_valMethodIndex != null);
	}

	public Short getMethodIndex()
	{
		return _valMethodIndex;
	}

	public void setMethodIndex(Short methodIndex)
	{
		_valMethodIndex = methodIndex;
	}

	public void unsetMethodIndex()
	{
		_valMethodIndex = null;
	}

	public boolean hasBindToIface()
	{
		return (_valBindToIface != null);
	}

	public String getBindToIface()
	{
		return _valBindToIface;
	}

	public void setBindToIface(String bindToIface)
	{
		_valBindToIface = bindToIface;
	}

	public void unsetBindToIface()
	{
		_valBindToIface = null;
	}

	public boolean hasBindToNetwork()
	{
		return (_valBindToNetwork != null);
	}

	public Long getBindToNetwork()
	{
		return _valBindToNetwork;
	}

	public void setBindToNetwork(Long bindToNetwork)
	{
		_valBindToNetwork = bindToNetwork;
	}

	public void unsetBindToNetwork()
	{
		_valBindToNetwork = null;
	}

	/** forceReconnect is stored in bit 8 of the bit storage */
	public boolean hasForceReconnect()
	{
		// True whenever bit storage exists, even with bit 8 clear, so it tells only that the flag
		// can be read, not that it is on.
		return hasBitStorage();
	}
	
	public Boolean getForceReconnect()
	{
		// Without bit storage this yields false, not null. Storage 0x105 gives (0x105 >> 8) & 1 =
		// 1, so true.
		if(!hasForceReconnect())
			return false;
		else
			return ((getBitStorage() >> 8) & 0x01) == 1;
	}
	
	public void setForceReconnect(Boolean forceReconnect)
	{
		// Existing bits, or 0 when there are none, are kept and only bit 8 changes: 0x05 becomes
		// 0x105 when set, and 0x105 becomes 0x05 when cleared.
		int bits = hasBitStorage() ? getBitStorage() : 0;
		if(forceReconnect)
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

		_valHostId = null;
		_valIfaceIndex = null;
		_valMethodIndex = null;
		_valBindToIface = null;
		_valBindToNetwork = null;
	}

	@Override
	public void validate() throws CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		// Method index and both bind-to values may stay unset; only these two fields and the type
		// are required.
		if(!hasHostId())
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		if(!hasIfaceIndex())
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
		// A field must end exactly at the buffer's end: with offset 4 and size 10, only fieldSize
		// 6 passes. Any other size, a negative value or a null buffer throws InvalidParameter
		// before anything is read.
		if(buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		// A known id overwrites its single storage, so a repeated field keeps the last value read.
		switch(header.fieldId) {
			case FIELD_ID_HOST_ID:
				_valHostId = Codec.readShort(header, buffer);
				return true;
			case FIELD_ID_IFACE_INDEX:
				_valIfaceIndex = Codec.readByte(header, buffer);
				return true;
			case FIELD_ID_METHOD_INDEX:
				_valMethodIndex = Codec.readShort(header, buffer);
				return true;
			case FIELD_ID_BIND_TO_IFACE:
				_valBindToIface = Codec.readString(header, buffer);
				return true;
			case FIELD_ID_BIND_TO_NETWORK:
				_valBindToNetwork = Codec.readLong(header, buffer);
				return true;

			default:
				return super.deserializeField(header, buffer);
		}
	}

	@Override
	public void serializeAllFields(OutputStream stream) throws IOException, CodecException
	{
		// Superclass fields go first, then this class's fields in ascending id order, each skipped
		// while unset.
		super.serializeAllFields(stream);

		if(hasHostId())
			Codec.appendField(stream, _valHostId, FIELD_ID_HOST_ID);

		if(hasIfaceIndex())
			Codec.appendField(stream, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

		if(hasMethodIndex())
			Codec.appendField(stream, _valMethodIndex, FIELD_ID_METHOD_INDEX);

		if(hasBindToIface())
			Codec.appendField(stream, _valBindToIface, FIELD_ID_BIND_TO_IFACE);

		if(hasBindToNetwork())
			Codec.appendField(stream, _valBindToNetwork, FIELD_ID_BIND_TO_NETWORK);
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
	public EnableMasIface generate(Message message) throws CodecException
	{
		// A fresh instance is filled and returned while this object is left untouched; any
		// CodecException from the conversion propagates to the caller.
		EnableMasIface item = new EnableMasIface();

		item.deserializeFromBase(message);

		return item;
	}
}
