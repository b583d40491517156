/*
 * Describes the multipath scheduler settings as tagged fields: any number of LinkConfig entries
 * under id 1, each a nested structure holding one link index, then an optional target throughput
 * (2), secondary scheduler (3) and flag word (15). Decoding appends one LinkConfig for each id 1
 * field, so list order follows the order of the fields on the wire. Encoding writes the list back
 * in that order before the optional fields. setUseTimedOutLinks edits bit 0 of the flag word and
 * keeps the other bits.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of the multipath scheduler: the links in order of preference, an optional target
 * throughput and secondary scheduler, and the useTimedOutLinks flag (bit 0 of bitStorage).
 */
public class MultiPathSchedulerConfig extends Serializable {

	/**
	 * One link, by its interface index (required).
	 */
	public static class LinkConfig extends Serializable {

		public static final int FIELD_ID_LINK_INDEX = 1;

		/**
		 * The link index is the only field of LinkConfig, and validate rejects the entry while it
		 * is null.
		 */
		private Byte _valLinkIndex = null;

		public void setLinkIndex( Byte val ) {
			_valLinkIndex = val;
		}

	@Override
		public void clear() {
			_valLinkIndex = null;
		}

	@Override
		public void validate() throws CodecException {
			if (_valLinkIndex == null) {
				throw new CodecException(ErrorCode.RequiredFieldNotSet);
			}
		}

	@Override
		public void setupDefines() {
		}

		@Override
		public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
			// Same framing rule as the outer class: the buffer must span exactly the field's
			// payload.
			if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
				throw new CodecException(ErrorCode.InvalidParameter);
			}
			if (fh.fieldId == FIELD_ID_LINK_INDEX) {
				_valLinkIndex = Codec.readByte(fh, rb);
				return true;
			}
			// An unknown id returns false instead of throwing.
			return false;
		}

	@Override
		public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
			if (_valLinkIndex != null) {
				Codec.appendField(os, _valLinkIndex, FIELD_ID_LINK_INDEX);
			}
		}
	}

	public static final int FIELD_ID_LINK_PRIORITIES = 1;
	public static final int FIELD_ID_TARGET_THROUGHPUT = 2;
	public static final int FIELD_ID_SECONDARY_SCHEDULER = 3;
	public static final int FIELD_ID_BIT_STORAGE = 15;

	/**
	 * Created on first use by getLinkPriorities, so callers get a list they can add to directly.
	 */
	private List<LinkConfig> _valLinkPriorities = null;
	private Integer _valTargetThroughput = null;
	private Scheduler _valSecondaryScheduler = null;
	private Integer _valBitStorage = null;

	public List<LinkConfig> getLinkPriorities() {
		if (_valLinkPriorities == null)
			_valLinkPriorities = new ArrayList<LinkConfig>();
		return _valLinkPriorities;
	}

	public void setTargetThroughput( Integer val ) {
		_valTargetThroughput = val;
	}

	public void setSecondaryScheduler( Scheduler val ) {
		_valSecondaryScheduler = val;
	}

	public void setUseTimedOutLinks( Boolean val ) {
		// A missing flag word counts as 0. With 6 stored, true gives 7 and false leaves 6. With
		// nothing stored, false still stores 0, so field 15 is then sent as 0.
		int flags = (_valBitStorage != null) ? _valBitStorage : 0;
		_valBitStorage = val ? (flags | 1) : (flags & ~1);
	}

	@Override
	public void clear() {
		// The list is emptied in place, so a list obtained earlier from getLinkPriorities is
		// emptied too.
		if (_valLinkPriorities != null) {
			_valLinkPriorities.clear();
		}
		_valTargetThroughput = null;
		_valSecondaryScheduler = null;
		_valBitStorage = null;
	}

	@Override
	public void validate() throws CodecException {
		// Only the link entries are checked; the optional fields may all stay null.
		for (LinkConfig link : getLinkPriorities()) {
			link.validate();
		}
	}

	@Override
	public void setupDefines() {
	}

	@Override
	public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
		if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		switch (fh.fieldId) {
			case FIELD_ID_LINK_PRIORITIES:
				{
					if (fh.isVarLen()) {
						throw new CodecException(ErrorCode.ProtocolError);
					}
					// The entry is added to the list before its result is returned, so it is kept
					// even when deserializeData returns false.
					LinkConfig el = new LinkConfig();
					boolean res = el.deserializeData(rb);
					getLinkPriorities().add(el);
					return res;
				}
			case FIELD_ID_TARGET_THROUGHPUT:
				_valTargetThroughput = Codec.readInteger(fh, rb);
				return true;
			case FIELD_ID_SECONDARY_SCHEDULER:
				// A raw value that Scheduler does not know decodes to null, and that is rejected
				// as InvalidData.
				_valSecondaryScheduler = Scheduler.deserializeEnum(fh, rb);
				if (_valSecondaryScheduler == null) {
					throw new CodecException(ErrorCode.InvalidData);
				}
				return true;
			case FIELD_ID_BIT_STORAGE:
				_valBitStorage = Codec.readInteger(fh, rb);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
		// Each entry is encoded into its own buffer and written as a separate id 1 field, one per
		// element, in list order.
		for (LinkConfig link : getLinkPriorities()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			link.serializeData(bos);
			Codec.appendField(os, bos, FIELD_ID_LINK_PRIORITIES);
		}
		if (_valTargetThroughput != null) {
			Codec.appendField(os, _valTargetThroughput, FIELD_ID_TARGET_THROUGHPUT);
		}
		if (_valSecondaryScheduler != null) {
			_valSecondaryScheduler.serializeEnum(os, FIELD_ID_SECONDARY_SCHEDULER);
		}
		if (_valBitStorage != null) {
			Codec.appendField(os, _valBitStorage, FIELD_ID_BIT_STORAGE);
		}
	}
}
