package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Quality Score (QS) criteria
 */
public class QualityCriteria extends Serializable {

	/**
	 * Wire values of the match type. serializeEnum writes these numbers and createFromRaw reads
	 * them back, so changing one breaks decoding of data written with the old number.
	 */
	public enum MatchType {
		Invalid	(-1), 
		MatchAll	(0), 
		MatchAny	(1)
		;

		private final Integer value;
		private MatchType(int value){
			this.value = value;
		}
		
		/**
		 * Nothing in this class assigns this default. A new QualityCriteria has a null matchType
		 * and fails validate until one is set.
		 */
		public static MatchType getDefault(){
			return MatchType.Invalid;
		}
		
		/**
		 * Internal method used by the auto-generated code to deserialize a field that is using this enum.<br>
		 * @param hdr Field Header of the serialized field.
		 * @param buf A ReadBuffer that contains the serialized enum + header.
		 * @return Deserialized value, or <code>null</code> if it was outside the valid range for this enum.
		 * @throws CodecException If the value could not be deserialized.
		 */
		public static MatchType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer buf) throws CodecException {
			return createFromRaw(Codec.readInteger(hdr, buf));
		}
		
		/**
		 * Maps a raw value to the enum; returns <code>null</code> for unknown values.
		 */
		public static MatchType createFromRaw(Integer val){
			// Switching on the Integer unboxes it, so a null argument throws NullPointerException
			// instead of returning null.
			switch(val){
				case -1 :
					return Invalid;
				case 0 :
					return MatchAll;
				case 1 :
					return MatchAny;
				// Any raw value other than -1, 0 or 1 maps to null, for example 2.
				// deserializeField turns that null into InvalidData.
				default :
					return null;
			}
		}
		
		/**
		 * Internal method used by the auto-generated code to serialize a field that is using this enum.<br>
		 * Since a <i>field id</i> is required to use this method
		 *  it should be only used from auto-generated serialization code.
		 */
		public final void serializeEnum(OutputStream out, int fieldId) throws IOException, CodecException {
			Codec.appendField(out, this.value, fieldId);
		}
	
		/**
		 * Returns the string representation of this enum.
		 */
		@Override
		public final String toString(){
			switch(this){
				case Invalid : return "Invalid";
				case MatchAll : return "MatchAll";
				case MatchAny : return "MatchAny";
			}
			// The three constants never reach this line, but Java requires a return after a switch
			// with no default.
			return "Unknown";
		}
	}

	/**
	 * Flag for the type of match required
	 *  Can take one of these values:<br>
	 *  <ul> 
	 *  <li>Invalid: </li>
	 *  <li>MatchAll: </li>
	 *  <li>MatchAny: </li>
	 *  </ul> 
	 */
	public static final int FIELD_ID_MATCH_TYPE	= 1;

	/**
	 * QS to reach
	 */
	public static final int FIELD_ID_QUALITY_SCORE	= 2;

	public static final int FIELD_ID_QUALITY_METRICS	= 3;

	/**
	 * Each field is null while unset, and serializeAllFields writes only the non-null ones.
	 */
	private MatchType _valMatchType = null;
	private QualityScore _valQualityScore = null;
	private QualityMetrics _valQualityMetrics = null;

	/**
	 * @return <code>true</code> if the matchType field is set; <code>false</code> otherwise.
	 */
	public boolean hasMatchType() {
		return (_valMatchType != null);
	}

	/**
	 * @return Get the value of the matchType field.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public MatchType getMatchType() {
		return _valMatchType;
	}

	/**
	 * Set the matchType field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasMatchType()</code> will be <code>false</code>.
	 *
	 * @param val Value for the matchType field. It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setMatchType(MatchType val) {
		_valMatchType = val;
	}

	/**
	 * Uninitialize (clear) the matchType field.
	 */
	public void unsetMatchType() {
		_valMatchType = null;
	}
	/**
	 * @return <code>true</code> if the qualityScore field is set; <code>false</code> otherwise.
	 */
	public boolean hasQualityScore() {
		return (_valQualityScore != null);
	}

	/**
	 * @return Reference to the internal QualityScore object.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public QualityScore getQualityScore() {
		return _valQualityScore;
	}

	/**
	 * Set the qualityScore field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasQualityScore()</code> will be <code>false</code>.
	 *
	 * @param val Reference to an QualityScore object.
	 *            It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setQualityScore(QualityScore val) {
		_valQualityScore = val;
	}

	/**
	 * Uninitialize (clear) the qualityScore field.<br>
	 * The internal reference is set to <code>null</code>; the QualityScore object itself is not modified.
	 */
	public void unsetQualityScore() {
		_valQualityScore = null;
	}
	/**
	 * @return <code>true</code> if the qualityMetrics field is set; <code>false</code> otherwise.
	 */
	public boolean hasQualityMetrics() {
		return (_valQualityMetrics != null);
	}

	/**
	 * @return Reference to the internal QualityMetrics object.
	 *         If the field is not set this will return <code>null</code>.
	 */
	public QualityMetrics getQualityMetrics() {
		return _valQualityMetrics;
	}

	/**
	 * Set the qualityMetrics field.<br>
	 * Note that setting this field to <code>null</code> will cause the field
	 * to become uninitialized; the field will be omitted in the serialized message,
	 * and the return value of <code>hasQualityMetrics()</code> will be <code>false</code>.
	 *
	 * @param val Reference to an QualityMetrics object.
	 *            It is stored as a reference (pointer); not a deep-copy.
	 */
	public void setQualityMetrics(QualityMetrics val) {
		_valQualityMetrics = val;
	}

	/**
	 * Uninitialize (clear) the qualityMetrics field.<br>
	 * The internal reference is set to <code>null</code>; the QualityMetrics object itself is not modified.
	 */
	public void unsetQualityMetrics() {
		_valQualityMetrics = null;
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
		_valMatchType = null;
		_valQualityScore = null;
		_valQualityMetrics = null;
	}

	/**
	 * Attempt to validate the object.<br>
	 * The matchType field is required; set nested objects are validated as well.
	 *
	 * @throws CodecException Thrown if it was not possible to validate the object.
	 *                        ErrorCode can provide some more detail about the error.
	 */
	@Override
	public void validate() throws CodecException {
		// Only presence is checked, so Invalid (-1) meets the requirement just as MatchAll or
		// MatchAny do.
		if (!hasMatchType()){
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		if (hasQualityScore())
			_valQualityScore.validate();
		if (hasQualityMetrics())
			_valQualityMetrics.validate();
	}

	/**
	 * Do any additional operations required after deserialization is performed.
	 * Forwards the call to the set nested objects.
	 */
	@Override
	public void setupDefines() {
		if (_valQualityScore != null)
			_valQualityScore.setupDefines();
		if (_valQualityMetrics != null)
			_valQualityMetrics.setupDefines();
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
		// The buffer must end exactly where the field ends. With offset 10 and fieldSize 4,
		// getSize() must be 14; otherwise InvalidParameter is thrown before anything is read.
		if (in == null || hdr.fieldSize < 0 || in.getOffset() < 0
			|| in.getOffset() + hdr.fieldSize != in.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		// A field id that appears twice overwrites the earlier value, so the last occurrence wins.
		switch (hdr.fieldId) {
			case FIELD_ID_MATCH_TYPE:
				_valMatchType = MatchType.deserializeEnum(hdr, in);
				// A decoded value outside -1..1 leaves the field null, so the exception is the
				// only signal that the data was rejected.
				if(_valMatchType == null)
					throw new CodecException(ErrorCode.InvalidData);
				break;
			case FIELD_ID_QUALITY_SCORE:
				// Nested messages are accepted only with a header that does not report variable
				// length. Any other header is a ProtocolError.
				if (hdr.isVarLen()) {
					throw new CodecException(ErrorCode.ProtocolError);
				} else {
					QualityScore tmp = new QualityScore();
					boolean result = tmp.deserializeData(in);
					// The new object replaces any earlier value even when deserializeData returns
					// false. That result is passed back to the caller unchanged.
					_valQualityScore = tmp;
					return result;
				}
			case FIELD_ID_QUALITY_METRICS:
				if (hdr.isVarLen()) {
					throw new CodecException(ErrorCode.ProtocolError);
				} else {
					QualityMetrics tmp = new QualityMetrics();
					boolean result = tmp.deserializeData(in);
					_valQualityMetrics = tmp;
					return result;
				}
			default:
				// Unknown field ids are reported as false and leave every field unchanged.
				return false;
		}
		return true;
	}

	/**
	 * Serialize all initialized fields.
	 */
	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {
		// Fields are written in id order 1, 2, 3. Nothing here calls validate, so an unset
		// matchType is simply omitted.
		if (hasMatchType())
			_valMatchType.serializeEnum(out, FIELD_ID_MATCH_TYPE);
		if (hasQualityScore()) {
			// The nested object is encoded into its own buffer first, then appended as one field
			// under its id.
			ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
			_valQualityScore.serializeData(tmpBuffer);
			Codec.appendField(out, tmpBuffer, FIELD_ID_QUALITY_SCORE);
		}
		if (hasQualityMetrics()) {
			ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
			_valQualityMetrics.serializeData(tmpBuffer);
			Codec.appendField(out, tmpBuffer, FIELD_ID_QUALITY_METRICS);
		}
	}

}
