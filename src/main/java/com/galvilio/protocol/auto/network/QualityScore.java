package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Quality score values
 */
public class QualityScore extends Serializable {

	/**
	 * Quality Network Score.<br>
	 * Must not exceed 100
	 */
	public static final int FIELD_ID_QNS	= 1;

	/**
	 * Quality score for Web browsing (Mean Opinion Score)
	 */
	public static final int FIELD_ID_MOS_WEB	= 2;

	/**
	 * Quality score for VoIP (Mean Opinion Score)
	 */
	public static final int FIELD_ID_MOS_VOIP	= 3;

	/**
	 * Quality score for Video (Mean Opinion Score)
	 */
	public static final int FIELD_ID_MOS_VIDEO	= 4;

	/**
	 * qns is a signed Byte, so stored values range from -128 to 127. validate narrows the upper
	 * end to 100.
	 */
	private Byte _valQns = null;
	/**
	 * The three MOS scores are Floats, and validate puts no range check on them.
	 */
	private Float _valMosWeb = null;
	private Float _valMosVoip = null;
	private Float _valMosVideo = null;

	/**
	 * @return <code>true</code> if the qns field is set; <code>false</code> otherwise.
	 */
	public boolean hasQns() {
		return (_valQns != null);
	}

	/**
	 * @return Get the value of the qns field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Byte getQns() {
		return _valQns;
	}

	/**
	 * Set the qns field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasQns()</code> will be <code>false</code>.
	 *
	 * @param val Value for the qns field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setQns(Byte val) {
		_valQns = val;
	}

	/**
	 * Uninitialize (clear) the qns field.
	 */
	public void unsetQns() {
		_valQns = null;
	}
	/**
	 * @return <code>true</code> if the mosWeb field is set; <code>false</code> otherwise.
	 */
	public boolean hasMosWeb() {
		return (_valMosWeb != null);
	}

	/**
	 * @return Get the value of the mosWeb field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Float getMosWeb() {
		return _valMosWeb;
	}

	/**
	 * Set the mosWeb field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMosWeb()</code> will be <code>false</code>.
	 *
	 * @param val Value for the mosWeb field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMosWeb(Float val) {
		_valMosWeb = val;
	}

	/**
	 * Uninitialize (clear) the mosWeb field.
	 */
	public void unsetMosWeb() {
		_valMosWeb = null;
	}
	/**
	 * @return <code>true</code> if the mosVoip field is set; <code>false</code> otherwise.
	 */
	public boolean hasMosVoip() {
		return (_valMosVoip != null);
	}

	/**
	 * @return Get the value of the mosVoip field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Float getMosVoip() {
		return _valMosVoip;
	}

	/**
	 * Set the mosVoip field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMosVoip()</code> will be <code>false</code>.
	 *
	 * @param val Value for the mosVoip field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMosVoip(Float val) {
		_valMosVoip = val;
	}

	/**
	 * Uninitialize (clear) the mosVoip field.
	 */
	public void unsetMosVoip() {
		_valMosVoip = null;
	}
	/**
	 * @return <code>true</code> if the mosVideo field is set; <code>false</code> otherwise.
	 */
	public boolean hasMosVideo() {
		return (_valMosVideo != null);
	}

	/**
	 * @return Get the value of the mosVideo field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public Float getMosVideo() {
		return _valMosVideo;
	}

	/**
	 * Set the mosVideo field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMosVideo()</code> will be <code>false</code>.
	 *
	 * @param val Value for the mosVideo field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMosVideo(Float val) {
		_valMosVideo = val;
	}

	/**
	 * Uninitialize (clear) the mosVideo field.
	 */
	public void unsetMosVideo() {
		_valMosVideo = null;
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
		_valQns = null;
		_valMosWeb = null;
		_valMosVoip = null;
		_valMosVideo = null;
	}

	/**
	 * Attempt to validate the object.<br>
	 * The qns field, if set, must not exceed 100.
	 *
	 * @throws CodecException Thrown if it was not possible to validate the object.
	 *                        ErrorCode can provide some more detail about the error.
	 */
	@Override
	public void validate() throws CodecException {
		// An unset qns is not an error. Only a set value is range-checked.
		if (hasQns()){
			// Byte is signed, so only 101 through 127 can fail here. Zero and negative values
			// pass.
			if (_valQns > 100) {
				throw new CodecException(ErrorCode.FieldValueOutOfRange);
			}
		}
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
		// The buffer must end exactly at the field's end. With offset 6 and fieldSize 1, getSize()
		// must be 7.
		if (in == null || hdr.fieldSize < 0 || in.getOffset() < 0
			|| in.getOffset() + hdr.fieldSize != in.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		// Decoding does not call validate, so a qns above 100 read here stays stored until
		// validate runs. A repeated id overwrites the earlier value.
		switch (hdr.fieldId) {
			case FIELD_ID_QNS:
				_valQns = Codec.readByte(hdr, in);
				break;
			case FIELD_ID_MOS_WEB:
				_valMosWeb = Codec.readFloat(hdr, in);
				break;
			case FIELD_ID_MOS_VOIP:
				_valMosVoip = Codec.readFloat(hdr, in);
				break;
			case FIELD_ID_MOS_VIDEO:
				_valMosVideo = Codec.readFloat(hdr, in);
				break;
			// Unknown ids return false and change nothing.
			default:
				return false;
		}
		return true;
	}

	/**
	 * Serialize all initialized fields.
	 */
	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {
		// Fields are written in id order, and each is omitted when unset. The qns range is not
		// enforced at this point, only in validate.
		if (hasQns())
			Codec.appendField(out, _valQns, FIELD_ID_QNS);
		if (hasMosWeb())
			Codec.appendField(out, _valMosWeb, FIELD_ID_MOS_WEB);
		if (hasMosVoip())
			Codec.appendField(out, _valMosVoip, FIELD_ID_MOS_VOIP);
		if (hasMosVideo())
			Codec.appendField(out, _valMosVideo, FIELD_ID_MOS_VIDEO);
	}

}
