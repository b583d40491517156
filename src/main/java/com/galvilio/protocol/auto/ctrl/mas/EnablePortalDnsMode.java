/*
 * Carries a request of the type DEF_TYPE whose one payload is a DNS server address, which validate
 * requires. The address is decoded from its field id by the codec's InetAddress reader and is
 * written back after the superclass fields only when set. Every other field id passes to the
 * superclass.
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
import java.net.InetAddress;

public class EnablePortalDnsMode extends Request
{
	//Fields:
	public static final int FIELD_ID_DNS_ADDR = 10;

	// Definitions
	public static final Integer DEF_TYPE = 0x00000118;

	//Field storages:
	private InetAddress _valDnsAddr = null;

	// Accessors
	public boolean hasDnsAddr()
	{
		return (_valDnsAddr != null);
	}

	public InetAddress getDnsAddr()
	{
		return _valDnsAddr;
	}

	public void setDnsAddr(InetAddress dnsAddr)
	{
		_valDnsAddr = dnsAddr;
	}

	public void unsetDnsAddr()
	{
		_valDnsAddr = null;
	}

	// Methods:
	@Override
	public void clear()
	{
		super.clear();

		// After super.clear the address becomes null, so a cleared object fails validate until
		// setDnsAddr is called again.
		_valDnsAddr = null;
	}

	@Override
	public void validate() throws CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()))
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		// A missing address throws RequiredFieldNotSet, but only after the type check, so a wrong
		// type reports DefinedValueMismatch first.
		if(!hasDnsAddr())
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
		// A field is accepted only if it fills the rest of the buffer exactly, with offset plus
		// fieldSize equal to size.
		if(buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 || buffer.getOffset() + header.fieldSize != buffer.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {
			case FIELD_ID_DNS_ADDR:
				// A repeated address field replaces the earlier value.
				_valDnsAddr = Codec.readInetAddress(header, buffer);
				return true;

			default:
				return super.deserializeField(header, buffer);
		}
	}

	@Override
	public void serializeAllFields(OutputStream stream) throws IOException, CodecException
	{
		super.serializeAllFields(stream);

		if(hasDnsAddr())
			Codec.appendField(stream, _valDnsAddr, FIELD_ID_DNS_ADDR);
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
	public EnablePortalDnsMode generate(Message message) throws CodecException
	{
		// The result holds the base message's data only if its type equals DEF_TYPE; otherwise
		// CodecException is thrown and nothing is returned.
		EnablePortalDnsMode item = new EnablePortalDnsMode();

		item.deserializeFromBase(message);

		return item;
	}
}
