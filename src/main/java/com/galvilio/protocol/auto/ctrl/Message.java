/*
 * Message carries two optional integers, a type and a packed bit-storage word, which it decodes
 * one field at a time by field id and writes back in id order. Its flag accessors read and write
 * single bits of that one word: bit 0 request, bit 1 update, bit 3 sub-request, bits 4–7 reserved.
 * Subclasses in the document keep the same shape, first calling super and then handling their own
 * ids, bits and type checks.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Message extends SerializableBase {

	// Field IDs
	public static final int FIELD_ID_TYPE = 1;
	public static final int FIELD_ID_BIT_STORAGE = 2;

	private Integer _valType = null;
	private Integer _valBitStorage = null;

	// BitStorage getters
	public boolean hasIsRequest() { return hasBitStorage(); }
	/**
	 * An unset storage word reads as FALSE, so "absent" and "false" look the same here. Example:
	 * storage 11 (binary 1011) gives request true, update true, sub-request true, reserved 0.
	 */
	public Boolean getIsRequest() {
	   if (!hasIsRequest()) return Boolean.FALSE;
	   return (getBitStorage() & 1) == 1;
	}
	protected void setIsRequest(Boolean val) {
	   // When storage is unset, the setter starts from 0, so setting one flag creates a word with
	   // every other bit cleared.
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | 1);
	   else setBitStorage(v & ~1);
		}
	public boolean hasIsUpdate() { return hasBitStorage(); }
	public Boolean getIsUpdate() {
	   if (!hasIsUpdate()) return Boolean.FALSE;
	   return ((getBitStorage() >> 1) & 1) == 1;
	}
	protected void setIsUpdate(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | (1 << 1));
	   else setBitStorage(v & ~(1 << 1));
		}
	public boolean hasIsSubRequest() { return hasBitStorage(); }
	public Boolean getIsSubRequest() {
	   if (!hasIsSubRequest()) return Boolean.FALSE;
	   // Bit 2 is skipped here because Request uses it for its request-response flag.
	   return ((getBitStorage() >> 3) & 1) == 1;
	}
	protected void setIsSubRequest(Boolean val) {
	   int v = (hasBitStorage() ? getBitStorage() : 0);
	   if (val) setBitStorage(v | (1 << 3));
	   else setBitStorage(v & ~(1 << 3));
		}
	public boolean hasReserved() { return hasBitStorage(); }
	public Byte getReserved() {
		if(!hasReserved()) return (byte)0x00;
		return (byte)((getBitStorage() >> 4) & 0xF);
	}
	protected boolean bsetReserved(Byte val) {
		// Only values 0–15 pass. For example, 0x1F fails, and -1 fails because -1 & 0xF is 15.
		if((val & 0xF) != val) return false;
	   // Bits 4–7 are cleared before the OR so old reserved bits do not survive; storage 0xF3 with
	   // value 2 becomes 0x23.
	   int v = (hasBitStorage() ? getBitStorage() : 0) & ~(0xF << 4);
		setBitStorage(v | ((val & 0xF) << 4));
		return true;
	}

	// Getters
	public boolean hasType() { return (_valType != null); }
	public Integer getType() { return _valType; }
	public boolean hasBitStorage() { return (_valBitStorage != null); }
	public Integer getBitStorage() { return _valBitStorage; }

	// Setters
	protected void setType(Integer val) { _valType = val; }
	protected void setBitStorage(Integer val) { _valBitStorage = val; }

	// Unsetters
	protected void unsetType() { _valType = null; }
	protected void unsetBitStorage() { _valBitStorage = null; }

	// Clear method (set to default values)
	@Override
	public void clear() {
		_valType = null;
		_valBitStorage = null;
	}

	// Validation method
	@Override
	public void validate() throws CodecException {
		// Only the type is required here; the bit-storage word may be absent.
		if(!hasType()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
	}

	@Override
	public void setupDefines() {
	}

	// Decoding
	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data) throws CodecException {

		// The buffer must end exactly where the field ends, so offset plus fieldSize must equal
		// size.
		if(data == null || header.fieldSize < 0 || data.getOffset() < 0 || (data.getOffset() + header.fieldSize) != data.getSize())
			throw new CodecException(ErrorCode.InvalidParameter);

		switch(header.fieldId) {

			case FIELD_ID_TYPE:
				_valType = Codec.readInteger(header, data);
				return true;

			case FIELD_ID_BIT_STORAGE:
				_valBitStorage = Codec.readInteger(header, data);
				return true;

			// Returning false marks the id as unknown once every subclass has passed it up.
			default:
				// This is not our field...
				return false;
		}
	}

	// Encoding (data serialization)
	// This method assumes that validation was performed first
	@Override
	public void serializeAllFields(OutputStream out) throws IOException, CodecException {

		// The type is written before the bit storage, and subclasses append their fields after
		// this call returns.
		if (hasType()) Codec.appendField(out, _valType, FIELD_ID_TYPE);
		if (hasBitStorage()) Codec.appendField(out, _valBitStorage, FIELD_ID_BIT_STORAGE);
	}

	// Generating and parsing methods
	public boolean deserializeFromBase(Message base) throws CodecException {
		return super.deserializeFromBaseSerializable(base);
	}

	public Message generate(Message base) throws CodecException {
		Message msg = new Message();
		msg.deserializeFromBase(base);
		return msg;
	}

}
