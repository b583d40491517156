package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The set of metrics used to determine the quality of network
 */
public class QualityMetrics extends Serializable {

	/**
	 * Field ids are written on the wire and matched in deserializeField. Changing one makes data
	 * encoded with the old id fall through to the unknown-field case.
	 */
	public static final int FIELD_ID_LATENCY	= 1;

	public static final int FIELD_ID_JITTER	= 2;

	public static final int FIELD_ID_ACTIVE_PKT_LOSS	= 3;

	public static final int FIELD_ID_WIFI_RSSI	= 4;

	public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH	= 5;

	public static final int FIELD_ID_MOBILE_ERROR_RATE	= 6;

	/**
	 * Latency and jitter are held as Integer. The other four metrics are Byte, a signed type
	 * covering -128 to 127.
	 */
	private Integer _valLatency = null;
	private Integer _valJitter = null;
	private Byte _valActivePktLoss = null;
	private Byte _valWifiRssi = null;
	private Byte _valMobileSignalStrength = null;
	private Byte _valMobileErrorRate = null;

	/**
	 * @return <code>true</code> if the latency field is set; <code>false</code> otherwise.
	 */
	public boolean hasLatency() {
		// Every metric is optional. A null reference is the only marker of an unset field, so
		// there is no separate presence flag to keep in step.
		return (_valLatency != null);
	}

	/**
	 * @return Get the value of the latency field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Integer getLatency() {
		return _valLatency;
	}

	/**
	 * Set the latency field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasLatency()</code> will be <code>false</code>.
	 *
	 * @param val Value for the latency field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setLatency(Integer val) {
		_valLatency = val;
	}

	/**
	 * Uninitialize (clear) the latency field.
	 */
	public void unsetLatency() {
		_valLatency = null;
	}
	/**
	 * @return <code>true</code> if the jitter field is set; <code>false</code> otherwise.
	 */
	public boolean hasJitter() {
		return (_valJitter != null);
	}

	/**
	 * @return Get the value of the jitter field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Integer getJitter() {
		return _valJitter;
	}

	/**
	 * Set the jitter field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasJitter()</code> will be <code>false</code>.
	 *
	 * @param val Value for the jitter field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setJitter(Integer val) {
		_valJitter = val;
	}

	/**
	 * Uninitialize (clear) the jitter field.
	 */
	public void unsetJitter() {
		_valJitter = null;
	}
	/**
	 * @return <code>true</code> if the activePktLoss field is set; <code>false</code> otherwise.
	 */
	public boolean hasActivePktLoss() {
		return (_valActivePktLoss != null);
	}

	/**
	 * @return Get the value of the activePktLoss field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Byte getActivePktLoss() {
		return _valActivePktLoss;
	}

	/**
	 * Set the activePktLoss field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasActivePktLoss()</code> will be <code>false</code>.
	 *
	 * @param val Value for the activePktLoss field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setActivePktLoss(Byte val) {
		_valActivePktLoss = val;
	}

	/**
	 * Uninitialize (clear) the activePktLoss field.
	 */
	public void unsetActivePktLoss() {
		_valActivePktLoss = null;
	}
	/**
	 * @return <code>true</code> if the wifiRssi field is set; <code>false</code> otherwise.
	 */
	public boolean hasWifiRssi() {
		return (_valWifiRssi != null);
	}

	/**
	 * @return Get the value of the wifiRssi field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Byte getWifiRssi() {
		return _valWifiRssi;
	}

	/**
	 * Set the wifiRssi field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasWifiRssi()</code> will be <code>false</code>.
	 *
	 * @param val Value for the wifiRssi field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setWifiRssi(Byte val) {
		_valWifiRssi = val;
	}

	/**
	 * Uninitialize (clear) the wifiRssi field.
	 */
	public void unsetWifiRssi() {
		_valWifiRssi = null;
	}
	/**
	 * @return <code>true</code> if the mobileSignalStrength field is set; <code>false</code> otherwise.
	 */
	public boolean hasMobileSignalStrength() {
		return (_valMobileSignalStrength != null);
	}

	/**
	 * @return Get the value of the mobileSignalStrength field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Byte getMobileSignalStrength() {
		return _valMobileSignalStrength;
	}

	/**
	 * Set the mobileSignalStrength field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMobileSignalStrength()</code> will be <code>false</code>.
	 *
	 * @param val Value for the mobileSignalStrength field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMobileSignalStrength(Byte val) {
		_valMobileSignalStrength = val;
	}

	/**
	 * Uninitialize (clear) the mobileSignalStrength field.
	 */
	public void unsetMobileSignalStrength() {
		_valMobileSignalStrength = null;
	}
	/**
	 * @return <code>true</code> if the mobileErrorRate field is set; <code>false</code> otherwise.
	 */
	public boolean hasMobileErrorRate() {
		return (_valMobileErrorRate != null);
	}

	/**
	 * @return Get the value of the mobileErrorRate field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Byte getMobileErrorRate() {
		return _valMobileErrorRate;
	}

	/**
	 * Set the mobileErrorRate field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMobileErrorRate()</code> will be <code>false</code>.
	 *
	 * @param val Value for the mobileErrorRate field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMobileErrorRate(Byte val) {
		_valMobileErrorRate = val;
	}

	/**
	 * Uninitialize (clear) the mobileErrorRate field.
	 */
	public void unsetMobileErrorRate() {
		_valMobileErrorRate = null;
	}

	/**
	 * Clear the object.<br>
	 * It will unset all internal references, restoring them to the state seen in
	 * the uninitialized object.<br>
	 * If any of the fields in this object contained references to other objects, their contents are not affected
	 * in any way.
	 */
	@Override
	public void clear() {
		// Only the references are dropped. Integer and Byte are immutable, so values shared with
		// callers are unaffected.
		_valLatency = null;
		_valJitter = null;
		_valActivePktLoss = null;
		_valWifiRssi = null;
		_valMobileSignalStrength = null;
		_valMobileErrorRate = null;
	}

	/**
	 * Attempt to validate the object.<br>
	 * This object has no constraints to check.
	 *
	 * @throws CodecException Thrown if it was not possible to validate the object.
	 */
	@Override
	public void validate() throws CodecException {
	}

	/**
	 * Do any additional operations required after deserialization is performed.
	 * Nothing is needed for this object.
	 */
	@Override
	public void setupDefines() {
	}

	/**
	 * Deserialize a single field.<br>
	 * The provided ReadBuffer is expected to have its size and offset set to exclude any data
	 * not belonging to this field.
	 *
	 * @param hdr Header of the field to deserialize.
	 * @param in ReadBuffer to use for deserialization. Size and offset are expected to be set correctly.
	 * @return <code>true</code> if the field was recognized and deserialized; <code>false</code> if the field
	 *         was not recognized (was not part of this object).
	 * @throws CodecException Thrown if deserialization failed.
	 */
	@Override
	public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer in) throws CodecException {
		// Offset plus fieldSize must equal the buffer size. For example, offset 0 and fieldSize 2
		// need a size of 2; anything else throws InvalidParameter before decoding.
		if (in == null || hdr.fieldSize < 0 || in.getOffset() < 0
			|| in.getOffset() + hdr.fieldSize != in.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		// A field id that appears twice overwrites the earlier value, so the last occurrence wins.
		switch (hdr.fieldId) {
			case FIELD_ID_LATENCY:
				// The two timing values are read with readInteger and the four others with
				// readByte. Each reader matches the type passed to appendField for the same id in
				// serializeAllFields.
				_valLatency = Codec.readInteger(hdr, in);
				break;
			case FIELD_ID_JITTER:
				_valJitter = Codec.readInteger(hdr, in);
				break;
			case FIELD_ID_ACTIVE_PKT_LOSS:
				_valActivePktLoss = Codec.readByte(hdr, in);
				break;
			case FIELD_ID_WIFI_RSSI:
				_valWifiRssi = Codec.readByte(hdr, in);
				break;
			case FIELD_ID_MOBILE_SIGNAL_STRENGTH:
				_valMobileSignalStrength = Codec.readByte(hdr, in);
				break;
			case FIELD_ID_MOBILE_ERROR_RATE:
				_valMobileErrorRate = Codec.readByte(hdr, in);
				break;
			default:
				// Ids this class does not know return false and leave all metrics unchanged, so
				// they are not treated as errors here.
				return false;
		}
		// Reached only for the six known ids.
		return true;
	}

	/**
	 * Serialize all initialized fields.
	 */
	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {
		// Unset metrics produce no bytes, so an object with nothing set serializes to an empty
		// field list. Fields are written in ascending id order.
		if (hasLatency())
			Codec.appendField(out, _valLatency, FIELD_ID_LATENCY);
		if (hasJitter())
			Codec.appendField(out, _valJitter, FIELD_ID_JITTER);
		if (hasActivePktLoss())
			Codec.appendField(out, _valActivePktLoss, FIELD_ID_ACTIVE_PKT_LOSS);
		if (hasWifiRssi())
			Codec.appendField(out, _valWifiRssi, FIELD_ID_WIFI_RSSI);
		if (hasMobileSignalStrength())
			Codec.appendField(out, _valMobileSignalStrength, FIELD_ID_MOBILE_SIGNAL_STRENGTH);
		if (hasMobileErrorRate())
			Codec.appendField(out, _valMobileErrorRate, FIELD_ID_MOBILE_ERROR_RATE);
	}

}
