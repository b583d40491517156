/*
 * Represents a request of defined type 291 with a host id, a duration and an optional nested
 * quality criteria object, and converts it to and from a field-by-field encoding. Each value is a
 * nullable wrapper where null means absent, and absent values are skipped on output. The nested
 * criteria are serialized into a buffer and written as a single field, and read back from one
 * fixed-length field. validate requires the type, the host id and a duration of at least 200, and
 * also validates the nested criteria when present.
 */
package com.galvilio.protocol.auto.ctrl.mas;

public class UpdateNetworkTest extends com.galvilio.protocol.auto.ctrl.Request {
	private Short _valHostId = null;
	private Integer _valDuration = null;
	private com.galvilio.protocol.auto.network.QualityCriteria _valEarlyReturnCriteria = null;

	public static final Integer DEF_TYPE = 291;
	public static final int FIELD_ID_HOST_ID = 10;

	public boolean hasHostId() {
		return (_valHostId != null);
	}

	public Short getHostId() {
		return _valHostId;
	}

	public void setHostId(Short val) {
		_valHostId = val;
	}

	public void unsetHostId() {
		_valHostId = null;
	}

	public static final int FIELD_ID_DURATION = 11;

	public boolean hasDuration() {
		return (_valDuration != null);
	}

	public Integer getDuration() {
		return _valDuration;
	}

	public void setDuration(Integer val) {
		_valDuration = val;
	}

	public void unsetDuration() {
		_valDuration = null;
	}

	public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;

	public boolean hasEarlyReturnCriteria() {
		return (_valEarlyReturnCriteria != null);
	}

	public com.galvilio.protocol.auto.network.QualityCriteria getEarlyReturnCriteria() {
		return _valEarlyReturnCriteria;
	}

	public void setEarlyReturnCriteria(com.galvilio.protocol.auto.network.QualityCriteria val) {
		_valEarlyReturnCriteria = val;
	}

	public void unsetEarlyReturnCriteria() {
		_valEarlyReturnCriteria = null;
	}

	@Override
	public void clear() {
		super.clear();

		_valHostId = null;
		_valDuration = null;
		_valEarlyReturnCriteria = null;
	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		super.validate();

		// Checked first, so a request never passed through setupDefines fails with
		// DefinedValueMismatch before any missing field is reported.
		if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		if (!hasHostId()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (!hasDuration()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}
		// Duration must be at least 200: 199 throws FieldValueOutOfRange and 200 passes; a null
		// duration has already thrown above.
		if (hasDuration()) {
			if (_valDuration < 200) {
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.FieldValueOutOfRange);
			}
		}

		// Nested criteria are checked by their own validate, and any CodecException it throws
		// propagates to the caller.
		if (hasEarlyReturnCriteria()) {
			_valEarlyReturnCriteria.validate();
		}

	}

	/**
	 * Also stamps the nested criteria's defined values, so criteria set after this call are not
	 * stamped.
	 */
	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);

		if (_valEarlyReturnCriteria != null) {
			_valEarlyReturnCriteria.setupDefines();
		}
	}

	@Override
	public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer buf) throws com.galvilio.protocol.CodecException {

		// Offset plus field size must equal the buffer size, so the field runs exactly to the
		// buffer end; otherwise InvalidParameter is thrown.
		if ((buf == null) || (fieldHeader.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		switch (fieldHeader.fieldId) {
		case FIELD_ID_HOST_ID:
			{
				_valHostId = com.galvilio.protocol.Codec.readShort(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_DURATION:
			{
				_valDuration = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_EARLY_RETURN_CRITERIA:
			{
				// Nested criteria are accepted only in a fixed-length field; a variable-length
				// header throws ProtocolError.
				if (fieldHeader.isVarLen()) {
					throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
				}
				// A fresh object decodes from the buffer and is stored even when deserializeData
				// returns false; that result is passed back to the caller.
				com.galvilio.protocol.auto.network.QualityCriteria fieldVal = new com.galvilio.protocol.auto.network.QualityCriteria();
				boolean ret = fieldVal.deserializeData(buf);
				_valEarlyReturnCriteria = fieldVal;
				return ret;
			}

		default:
			return super.deserializeField(fieldHeader, buf);
		}
	}

	@Override
	public void serializeAllFields(java.io.OutputStream out) throws java.io.IOException, com.galvilio.protocol.CodecException {
		super.serializeAllFields(out);

		if (hasHostId()) {
			com.galvilio.protocol.Codec.appendField(out, _valHostId, FIELD_ID_HOST_ID);
		}

		if (hasDuration()) {
			com.galvilio.protocol.Codec.appendField(out, _valDuration, FIELD_ID_DURATION);
		}

		if (hasEarlyReturnCriteria()) {
			// Serializes the criteria into memory first so the whole encoding can be handed to
			// appendField as one field value.
			java.io.ByteArrayOutputStream bOut = new java.io.ByteArrayOutputStream();
			_valEarlyReturnCriteria.serializeData(bOut);
			com.galvilio.protocol.Codec.appendField(out, bOut, FIELD_ID_EARLY_RETURN_CRITERIA);
		}
	}

	@Override
	public boolean deserializeFromBase(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {

		if (baseMsg == null) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		return super.deserializeFromBase(baseMsg);
	}

	@Override
	public UpdateNetworkTest generate(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {
		UpdateNetworkTest newMsg = new UpdateNetworkTest();

		// Throws if the base message is null or not of type 291; the boolean result is not
		// checked.
		newMsg.deserializeFromBase(baseMsg);

		return newMsg;
	}
}
