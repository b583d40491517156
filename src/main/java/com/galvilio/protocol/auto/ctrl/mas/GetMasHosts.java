/*
 * Represents a request of the type DEF_TYPE with no fields of its own: every override delegates to
 * the superclass, adding only the type stamp in setupDefines and the type check in validate and
 * deserializeFromBase.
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

public class GetMasHosts extends Request
{
	// Definitions
	public static final Integer DEF_TYPE = 0x000000E8;

	// Methods:
	@Override
	public void clear()
	{
		super.clear();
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

		// With no cases of its own, every field id that passes the buffer bounds check is handed
		// to the superclass.
		switch(header.fieldId) {

			default:
				return super.deserializeField(header, buffer);
		}
	}

	@Override
	public void serializeAllFields(OutputStream stream) throws IOException, CodecException
	{
		// Only superclass fields are written, so the encoded request carries nothing beyond them.
		super.serializeAllFields(stream);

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
	public GetMasHosts generate(Message message) throws CodecException
	{
		// A new GetMasHosts comes back for any base message whose type matches; a mismatch throws
		// instead.
		GetMasHosts item = new GetMasHosts();

		item.deserializeFromBase(message);

		return item;
	}
}
