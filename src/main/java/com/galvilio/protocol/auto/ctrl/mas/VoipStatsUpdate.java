/*
 * Represents an update message of defined type 312 that carries a host id and nine optional
 * numeric measurements, and converts it to and from a field-by-field encoding. Each value is a
 * nullable wrapper where null means absent; absent values are not written and stay null when their
 * field does not arrive. Decoding calls deserializeField once per field, choosing the value by
 * field id 10 to 19 and passing other ids to the superclass. Encoding writes inherited fields
 * first and then the ids in ascending order. validate requires only the type and the host id.
 */
package com.galvilio.protocol.auto.ctrl.mas;

public class VoipStatsUpdate extends com.galvilio.protocol.auto.ctrl.Update {
	private Short _valHostId = null;
	private Integer _valLatency = null;
	private Integer _valJitter = null;
	/**
	 * Held as a signed Byte, so only values from -128 to 127 fit.
	 */
	private Byte _valPktLoss = null;
	/**
	 * The only floating-point value, read with readDouble.
	 */
	private Double _valMos = null;
	private Integer _valAudioLoss = null;
	private Integer _valTotalPackets = null;
	private Integer _valUniquePackets = null;
	/**
	 * The two data totals use Long, unlike the Integer packet counts, so they can exceed
	 * 2147483647.
	 */
	private Long _valTotalData = null;
	private Long _valUniqueData = null;

	public static final Integer DEF_TYPE = 312;
	/**
	 * Field ids 10 to 19 here and below are matched in deserializeField and written in
	 * serializeAllFields, so changing one changes the encoding; a duplicate id would not compile
	 * as a switch case.
	 */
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

	public static final int FIELD_ID_LATENCY = 11;

	public boolean hasLatency() {
		return (_valLatency != null);
	}

	public Integer getLatency() {
		return _valLatency;
	}

	public void setLatency(Integer val) {
		_valLatency = val;
	}

	public void unsetLatency() {
		_valLatency = null;
	}

	public static final int FIELD_ID_JITTER = 12;

	public boolean hasJitter() {
		return (_valJitter != null);
	}

	public Integer getJitter() {
		return _valJitter;
	}

	public void setJitter(Integer val) {
		_valJitter = val;
	}

	public void unsetJitter() {
		_valJitter = null;
	}

	public static final int FIELD_ID_PKT_LOSS = 13;

	public boolean hasPktLoss() {
		return (_valPktLoss != null);
	}

	public Byte getPktLoss() {
		return _valPktLoss;
	}

	public void setPktLoss(Byte val) {
		_valPktLoss = val;
	}

	public void unsetPktLoss() {
		_valPktLoss = null;
	}

	public static final int FIELD_ID_MOS = 14;

	public boolean hasMos() {
		return (_valMos != null);
	}

	public Double getMos() {
		return _valMos;
	}

	public void setMos(Double val) {
		_valMos = val;
	}

	public void unsetMos() {
		_valMos = null;
	}

	public static final int FIELD_ID_AUDIO_LOSS = 15;

	public boolean hasAudioLoss() {
		return (_valAudioLoss != null);
	}

	public Integer getAudioLoss() {
		return _valAudioLoss;
	}

	public void setAudioLoss(Integer val) {
		_valAudioLoss = val;
	}

	public void unsetAudioLoss() {
		_valAudioLoss = null;
	}

	public static final int FIELD_ID_TOTAL_PACKETS = 16;

	public boolean hasTotalPackets() {
		return (_valTotalPackets != null);
	}

	public Integer getTotalPackets() {
		return _valTotalPackets;
	}

	public void setTotalPackets(Integer val) {
		_valTotalPackets = val;
	}

	public void unsetTotalPackets() {
		_valTotalPackets = null;
	}

	public static final int FIELD_ID_UNIQUE_PACKETS = 17;

	public boolean hasUniquePackets() {
		return (_valUniquePackets != null);
	}

	public Integer getUniquePackets() {
		return _valUniquePackets;
	}

	public void setUniquePackets(Integer val) {
		_valUniquePackets = val;
	}

	public void unsetUniquePackets() {
		_valUniquePackets = null;
	}

	public static final int FIELD_ID_TOTAL_DATA = 18;

	public boolean hasTotalData() {
		return (_valTotalData != null);
	}

	public Long getTotalData() {
		return _valTotalData;
	}

	public void setTotalData(Long val) {
		_valTotalData = val;
	}

	public void unsetTotalData() {
		_valTotalData = null;
	}

	public static final int FIELD_ID_UNIQUE_DATA = 19;

	public boolean hasUniqueData() {
		return (_valUniqueData != null);
	}

	public Long getUniqueData() {
		return _valUniqueData;
	}

	public void setUniqueData(Long val) {
		_valUniqueData = val;
	}

	public void unsetUniqueData() {
		_valUniqueData = null;
	}

	/**
	 * Resets inherited state, then marks every measurement and the host id absent.
	 */
	@Override
	public void clear() {
		super.clear();

		_valHostId = null;
		_valLatency = null;
		_valJitter = null;
		_valPktLoss = null;
		_valMos = null;
		_valAudioLoss = null;
		_valTotalPackets = null;
		_valUniquePackets = null;
		_valTotalData = null;
		_valUniqueData = null;
	}

	/**
	 * Only the host id is required; none of the measurements is range-checked, so any decoded or
	 * set value passes.
	 */
	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		super.validate();

		// Checked first, so an update never passed through setupDefines fails with
		// DefinedValueMismatch before the host id is checked.
		if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
		}

		if (!hasHostId()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

	}

	/**
	 * Stamps type 312 after the superclass defines; call before validate.
	 */
	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);

	}

	@Override
	public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer buf) throws com.galvilio.protocol.CodecException {

		// Offset plus field size must equal the buffer size; with offset 12 and field size 4 the
		// buffer size must be 16, else InvalidParameter.
		if ((buf == null) || (fieldHeader.fieldSize < 0) || (buf.getOffset() < 0) || ((buf.getOffset() + fieldHeader.fieldSize) != buf.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		switch (fieldHeader.fieldId) {
		case FIELD_ID_HOST_ID:
			{
				_valHostId = com.galvilio.protocol.Codec.readShort(fieldHeader, buf);
				return true;
			}

		// Each case overwrites its value, so when an id repeats the last field wins.
		case FIELD_ID_LATENCY:
			{
				_valLatency = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_JITTER:
			{
				_valJitter = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		// Read with readByte, matching the Byte type of this value.
		case FIELD_ID_PKT_LOSS:
			{
				_valPktLoss = com.galvilio.protocol.Codec.readByte(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_MOS:
			{
				_valMos = com.galvilio.protocol.Codec.readDouble(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_AUDIO_LOSS:
			{
				_valAudioLoss = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_TOTAL_PACKETS:
			{
				_valTotalPackets = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_UNIQUE_PACKETS:
			{
				_valUniquePackets = com.galvilio.protocol.Codec.readInteger(fieldHeader, buf);
				return true;
			}

		// The data totals are read with readLong to match their Long fields.
		case FIELD_ID_TOTAL_DATA:
			{
				_valTotalData = com.galvilio.protocol.Codec.readLong(fieldHeader, buf);
				return true;
			}

		case FIELD_ID_UNIQUE_DATA:
			{
				_valUniqueData = com.galvilio.protocol.Codec.readLong(fieldHeader, buf);
				return true;
			}

		// Ids outside 10 to 19 go to the superclass, whose result is returned.
		default:
			return super.deserializeField(fieldHeader, buf);
		}
	}

	@Override
	public void serializeAllFields(java.io.OutputStream out) throws java.io.IOException, com.galvilio.protocol.CodecException {
		// Inherited fields are written before any value of this message.
		super.serializeAllFields(out);

		// Each value is written only when set, in field-id order; an unset one is left out
		// entirely, so it decodes as null.
		if (hasHostId()) {
			com.galvilio.protocol.Codec.appendField(out, _valHostId, FIELD_ID_HOST_ID);
		}

		if (hasLatency()) {
			com.galvilio.protocol.Codec.appendField(out, _valLatency, FIELD_ID_LATENCY);
		}

		if (hasJitter()) {
			com.galvilio.protocol.Codec.appendField(out, _valJitter, FIELD_ID_JITTER);
		}

		if (hasPktLoss()) {
			com.galvilio.protocol.Codec.appendField(out, _valPktLoss, FIELD_ID_PKT_LOSS);
		}

		if (hasMos()) {
			com.galvilio.protocol.Codec.appendField(out, _valMos, FIELD_ID_MOS);
		}

		if (hasAudioLoss()) {
			com.galvilio.protocol.Codec.appendField(out, _valAudioLoss, FIELD_ID_AUDIO_LOSS);
		}

		if (hasTotalPackets()) {
			com.galvilio.protocol.Codec.appendField(out, _valTotalPackets, FIELD_ID_TOTAL_PACKETS);
		}

		if (hasUniquePackets()) {
			com.galvilio.protocol.Codec.appendField(out, _valUniquePackets, FIELD_ID_UNIQUE_PACKETS);
		}

		if (hasTotalData()) {
			com.galvilio.protocol.Codec.appendField(out, _valTotalData, FIELD_ID_TOTAL_DATA);
		}

		if (hasUniqueData()) {
			com.galvilio.protocol.Codec.appendField(out, _valUniqueData, FIELD_ID_UNIQUE_DATA);
		}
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
	public VoipStatsUpdate generate(com.galvilio.protocol.auto.ctrl.Message baseMsg) throws com.galvilio.protocol.CodecException {
		VoipStatsUpdate newMsg = new VoipStatsUpdate();

		// Mismatches surface only as exceptions; the boolean from deserializeFromBase is not
		// checked.
		newMsg.deserializeFromBase(baseMsg);

		return newMsg;
	}
}
