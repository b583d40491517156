/*
 * Represents a subscription request of defined type 311 that adds no fields of its own. Each
 * override defers to the superclass, adding only a check or stamp of the type value.
 */
package com.galvilio.protocol.auto.ctrl.mas;

public class VoipStatsSubRequest extends com.galvilio.protocol.auto.ctrl.SubscriptionRequest {

	public static final Integer DEF_TYPE = 311;

	@Override
	public void clear() {
		super.clear();

	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		super.validate();

		// The type is checked after the superclass rules, so a request never passed through
		// setupDefines fails here with DefinedValueMismatch.
		if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

	}

	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);

	}

	@Override
	public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer buf) throws com.galvilio.protocol.CodecException {

		// Offset plus field size must equal the buffer size, otherwise InvalidParameter; every
		// field id is then decoded by the superclass.
		if ((buf == null) || (fieldHeader.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		switch (fieldHeader.fieldId) {
		default:
			return super.deserializeField(fieldHeader, buf);
		}
	}

	@Override
	public void serializeAllFields(java.io.OutputStream out) throws java.io.IOException, com.galvilio.protocol.CodecException {
		super.serializeAllFields(out);

	}

	@Override
	public boolean deserializeFromBase(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {

		if (baseMsg == null) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		// A base message of any other type is rejected before the superclass copies from it.
		if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		return super.deserializeFromBase(baseMsg);
	}

	@Override
	public VoipStatsSubRequest generate(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {
		VoipStatsSubRequest newMsg = new VoipStatsSubRequest();

		newMsg.deserializeFromBase(baseMsg);

		return newMsg;
	}
}
