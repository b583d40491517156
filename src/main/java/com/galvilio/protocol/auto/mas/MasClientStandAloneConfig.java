package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** MAS Client configuration definition. */
public class MasClientStandAloneConfig extends Serializable {

	/**
	 * Scheduler configuration definition.
	 */
	public static class SchedulerConfig extends Serializable {

		/** Field ID for field: scheduler */
		public static final int FIELD_ID_SCHEDULER = 1;
		/** Field ID for field: linkPriorities */
		public static final int FIELD_ID_LINK_PRIORITIES = 2;
		/** Field ID for field: qualityThreshold */
		public static final int FIELD_ID_QUALITY_THRESHOLD = 3;
		/** Field ID for field: targetThroughput */
		public static final int FIELD_ID_TARGET_THROUGHPUT = 4;
		/** Field ID for field: secondaryScheduler */
		public static final int FIELD_ID_SECONDARY_SCHEDULER = 5;
		/** Field ID for field: internal name: bitStorage */
		public static final int FIELD_ID_BIT_STORAGE = 15;

		/**
		 * All fields start null, meaning unset. The has* methods test for null, except the list
		 * field, which counts as set only when it holds at least one element.
		 */
		private Scheduler _valScheduler = null;
		private List<Byte> _valLinkPriorities = null;
		private QualityCriteria _valQualityThreshold = null;
		private Integer _valTargetThroughput = null;
		private Scheduler _valSecondaryScheduler = null;
		private Integer _valBitStorage = null;

		/** Check if scheduler field is set */
		public boolean hasScheduler() {
			return _valScheduler != null;
		}

		/** Get the value of the scheduler field */
		public Scheduler getScheduler() {
			return _valScheduler;
		}

		/** Set the value of the scheduler field. */
		public void setScheduler( Scheduler val ) {
			_valScheduler = val;
		}

		/** Clear the scheduler field. */
		public void unsetScheduler() {
			_valScheduler = null;
		}

		/** Check if linkPriorities field is set */
		public boolean hasLinkPriorities() {
			// An empty list reads as unset, so a list created by getLinkPriorities but left empty
			// is not serialized.
			return countLinkPriorities() > 0;
		}

		/** Get the value of the linkPriorities field */
		public List<Byte> getLinkPriorities() {
			// Calling the getter creates the list, and the returned list is the stored one, so
			// elements added through it are serialized.
			if (_valLinkPriorities == null)
				_valLinkPriorities = new ArrayList<Byte>();
			return _valLinkPriorities;
		}

		public int countLinkPriorities() {
			if (_valLinkPriorities == null)
				return 0;
			else
				return _valLinkPriorities.size();
		}

		/** Set the value of the linkPriorities field. */
		public void setLinkPriorities( List<Byte> val ) {
			// Stores the caller's list itself. A null argument is allowed, since
			// countLinkPriorities treats null as zero elements.
			_valLinkPriorities = val;
		}

		/** Clear the linkPriorities field. */
		public void unsetLinkPriorities() {
			if (_valLinkPriorities != null) {
				// Empties the list in place rather than dropping it, so a list passed to
				// setLinkPriorities or returned by the getter is emptied too.
				_valLinkPriorities.clear();
			}
		}

		/** Check if qualityThreshold field is set */
		public boolean hasQualityThreshold() {
			return _valQualityThreshold != null;
		}

		/** Get the value of the qualityThreshold field */
		public QualityCriteria getQualityThreshold() {
			return _valQualityThreshold;
		}

		/** Set the value of the qualityThreshold field. */
		public void setQualityThreshold( QualityCriteria val ) {
			_valQualityThreshold = val;
		}

		/** Clear the qualityThreshold field. */
		public void unsetQualityThreshold() {
			_valQualityThreshold = null;
		}

		/** Check if targetThroughput field is set */
		public boolean hasTargetThroughput() {
			return _valTargetThroughput != null;
		}

		/** Get the value of the targetThroughput field */
		public Integer getTargetThroughput() {
			return _valTargetThroughput;
		}

		/** Set the value of the targetThroughput field. */
		public void setTargetThroughput( Integer val ) {
			_valTargetThroughput = val;
		}

		/** Clear the targetThroughput field. */
		public void unsetTargetThroughput() {
			_valTargetThroughput = null;
		}

		/** Check if secondaryScheduler field is set */
		public boolean hasSecondaryScheduler() {
			return _valSecondaryScheduler != null;
		}

		/** Get the value of the secondaryScheduler field */
		public Scheduler getSecondaryScheduler() {
			// SimpleHash is only a read default. hasSecondaryScheduler stays false and
			// serializeAllFields writes nothing for it.
			if (!hasSecondaryScheduler())
				return Scheduler.SimpleHash;
			return _valSecondaryScheduler;
		}

		/** Set the value of the secondaryScheduler field. */
		public void setSecondaryScheduler( Scheduler val ) {
			_valSecondaryScheduler = val;
		}

		/** Clear the secondaryScheduler field. */
		public void unsetSecondaryScheduler() {
			_valSecondaryScheduler = null;
		}

		/** Check if bitStorage field is set */
		public boolean hasBitStorage() {
			return _valBitStorage != null;
		}

		/** Get the value of the bitStorage field */
		public Integer getBitStorage() {
			return _valBitStorage;
		}

		/** Set the value of the bitStorage field. */
		private void setBitStorage( Integer val ) {
			_valBitStorage = val;
		}

		/** Check if useTimedOutLinks flag is defined */
		public boolean hasUseTimedOutLinks() {
			// The flag counts as defined whenever bitStorage is set, even if its bit is zero, e.g.
			// after setUseTimedOutLinks(false).
			return hasBitStorage();
		}

		/** Get the value of the useTimedOutLinks flag */
		public Boolean getUseTimedOutLinks() {
			if (!hasUseTimedOutLinks())
				return false;
			// The flag is bit 0 of bitStorage: a value of 5 (binary 101) gives true, and 4 gives
			// false.
			return (getBitStorage() & 1) == 1;
		}

		/** Set the value of the useTimedOutLinks flag */
		public void setUseTimedOutLinks( Boolean val ) {
			// Other bits are kept: with bitStorage 6, setting true stores 7 and setting false
			// stores 6 again. val must not be null, because unboxing it in the if throws
			// NullPointerException.
			int flags = hasBitStorage() ? getBitStorage() : 0;
			if (val)
				setBitStorage(flags | 1);
			else
				setBitStorage(flags & ~1);
		}

	@Override
		public void clear() {
			_valScheduler = null;
			// The list is emptied rather than set to null, matching unsetLinkPriorities.
			if (_valLinkPriorities != null) {
				_valLinkPriorities.clear();
			}
			_valQualityThreshold = null;
			_valTargetThroughput = null;
			_valSecondaryScheduler = null;
			_valBitStorage = null;
		}

	@Override
		public void validate() throws CodecException {

			// scheduler is the only required field here. qualityThreshold is checked only when
			// present.
			if (!hasScheduler()) {
				throw new CodecException(ErrorCode.RequiredFieldNotSet);
			}
			if (hasQualityThreshold()) {
				_valQualityThreshold.validate();
			}
		}

	@Override
		public void setupDefines() {
			if (_valQualityThreshold != null) {
				_valQualityThreshold.setupDefines();
			}
		}

		@Override
		public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
			// The buffer must end exactly where this field ends: with offset 10 and fieldSize 4,
			// getSize must be 14. Negative sizes or offsets are rejected the same way.
			if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
				throw new CodecException(ErrorCode.InvalidParameter);
			}
			switch (fh.fieldId) {
				case FIELD_ID_SCHEDULER:
					_valScheduler = Scheduler.deserializeEnum(fh, rb);
					// A null result from deserializeEnum becomes InvalidData instead of leaving
					// the field unset.
					if (_valScheduler == null) {
						throw new CodecException(ErrorCode.InvalidData);
					}
					return true;
				case FIELD_ID_LINK_PRIORITIES:
					{
						// Each occurrence of this field carries one byte and is appended, so
						// repeated fields accumulate in wire order. The list is not emptied first,
						// so existing elements stay in front.
						Byte el = Codec.readByte(fh, rb);
						if (_valLinkPriorities == null)
							_valLinkPriorities = new ArrayList<Byte>();
						_valLinkPriorities.add(_valLinkPriorities.size(), el);
					}
					return true;
				case FIELD_ID_QUALITY_THRESHOLD:
					{
						// A nested message is accepted only in fixed-length form. A
						// variable-length header is a ProtocolError.
						if (fh.isVarLen()) {
							throw new CodecException(ErrorCode.ProtocolError);
						}
						QualityCriteria el = new QualityCriteria();
						boolean res = el.deserializeData(rb);
						// The nested object is stored even when deserializeData returns false, and
						// that false is passed back to the caller.
						_valQualityThreshold = el;
						return res;
					}
				case FIELD_ID_TARGET_THROUGHPUT:
					// For single-valued fields, a repeated occurrence overwrites the earlier
					// value.
					_valTargetThroughput = Codec.readInteger(fh, rb);
					return true;
				case FIELD_ID_SECONDARY_SCHEDULER:
					_valSecondaryScheduler = Scheduler.deserializeEnum(fh, rb);
					if (_valSecondaryScheduler == null) {
						throw new CodecException(ErrorCode.InvalidData);
					}
					return true;
				case FIELD_ID_BIT_STORAGE:
					_valBitStorage = Codec.readInteger(fh, rb);
					return true;
				default:
					// Unknown field IDs are not an error here. False tells the caller the field
					// was not consumed.
					return false;
			}
		}

	@Override
		public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
			// Fields are written in field ID order and only when set. This method does not call
			// validate, so a missing scheduler is not caught here.
			if (hasScheduler()) {
				_valScheduler.serializeEnum(os, FIELD_ID_SCHEDULER);
			}
			{
				// One field per element, all with the same ID, which is the form deserializeField
				// appends from.
				int vsize = countLinkPriorities();
				for (int i = 0; i < vsize; ++i) {
					Byte el = _valLinkPriorities.get(i);
					Codec.appendField(os, el, FIELD_ID_LINK_PRIORITIES);
				}
			}
			if (hasQualityThreshold()) {
				// The nested message is encoded into a buffer first, so its bytes are complete
				// before appendField writes them as one field.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				_valQualityThreshold.serializeData(bos);
				Codec.appendField(os, bos, FIELD_ID_QUALITY_THRESHOLD);
			}
			if (hasTargetThroughput()) {
				Codec.appendField(os, _valTargetThroughput, FIELD_ID_TARGET_THROUGHPUT);
			}
			if (hasSecondaryScheduler()) {
				_valSecondaryScheduler.serializeEnum(os, FIELD_ID_SECONDARY_SCHEDULER);
			}
			// bitStorage is written as one integer, so all flag bits travel together.
			if (hasBitStorage()) {
				Codec.appendField(os, _valBitStorage, FIELD_ID_BIT_STORAGE);
			}
		}

	}

	/**
	 * Configuration for traffic routing based on traffic tags.
	 */
	public static class TagConfig extends Serializable {

		/** Field ID for field: tag */
		public static final int FIELD_ID_TAG = 1;
		/** Field ID for field: scheduler */
		public static final int FIELD_ID_SCHEDULER = 2;
		/** Field ID for field: highPriority */
		public static final int FIELD_ID_HIGH_PRIORITY = 3;

		/**
		 * tag and scheduler are required by validate. highPriority is optional.
		 */
		private Integer _valTag = null;
		private Scheduler _valScheduler = null;
		private Byte _valHighPriority = null;

		/** Check if tag field is set */
		public boolean hasTag() {
			return _valTag != null;
		}

		/** Get the value of the tag field */
		public Integer getTag() {
			return _valTag;
		}

		/** Set the value of the tag field. */
		public void setTag( Integer val ) {
			_valTag = val;
		}

		/** Clear the tag field. */
		public void unsetTag() {
			_valTag = null;
		}

		/** Check if scheduler field is set */
		public boolean hasScheduler() {
			return _valScheduler != null;
		}

		/** Get the value of the scheduler field */
		public Scheduler getScheduler() {
			return _valScheduler;
		}

		/** Set the value of the scheduler field. */
		public void setScheduler( Scheduler val ) {
			_valScheduler = val;
		}

		/** Clear the scheduler field. */
		public void unsetScheduler() {
			_valScheduler = null;
		}

		/** Check if highPriority field is set */
		public boolean hasHighPriority() {
			return _valHighPriority != null;
		}

		/** Get the value of the highPriority field */
		public Byte getHighPriority() {
			// Returns 0 when unset, but hasHighPriority stays false and nothing is serialized for
			// it.
			if (!hasHighPriority())
				return 0;
			return _valHighPriority;
		}

		/** Set the value of the highPriority field. */
		public void setHighPriority( Byte val ) {
			_valHighPriority = val;
		}

		/** Clear the highPriority field. */
		public void unsetHighPriority() {
			_valHighPriority = null;
		}

	@Override
		public void clear() {
			_valTag = null;
			_valScheduler = null;
			_valHighPriority = null;
		}

	@Override
		public void validate() throws CodecException {

			if (!hasTag()) {
				throw new CodecException(ErrorCode.RequiredFieldNotSet);
			}
			if (!hasScheduler()) {
				throw new CodecException(ErrorCode.RequiredFieldNotSet);
			}
		}

	/**
	 * There are no nested messages, so there is nothing to forward.
	 */
	@Override
		public void setupDefines() {
		}

		@Override
		public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
			// Same bounds rule as in SchedulerConfig: offset plus fieldSize must equal the buffer
			// size.
			if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
				throw new CodecException(ErrorCode.InvalidParameter);
			}
			switch (fh.fieldId) {
				case FIELD_ID_TAG:
					_valTag = Codec.readInteger(fh, rb);
					return true;
				case FIELD_ID_SCHEDULER:
					_valScheduler = Scheduler.deserializeEnum(fh, rb);
					if (_valScheduler == null) {
						throw new CodecException(ErrorCode.InvalidData);
					}
					return true;
				case FIELD_ID_HIGH_PRIORITY:
					_valHighPriority = Codec.readByte(fh, rb);
					return true;
				default:
					return false;
			}
		}

	@Override
		public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
			if (hasTag()) {
				Codec.appendField(os, _valTag, FIELD_ID_TAG);
			}
			if (hasScheduler()) {
				_valScheduler.serializeEnum(os, FIELD_ID_SCHEDULER);
			}
			if (hasHighPriority()) {
				Codec.appendField(os, _valHighPriority, FIELD_ID_HIGH_PRIORITY);
			}
		}

	}

	/** Field ID for field: dataDir */
	public static final int FIELD_ID_DATA_DIR = 2;
	/** Field ID for field: defaultScheduler */
	public static final int FIELD_ID_DEFAULT_SCHEDULER = 6;
	/** Field ID for field: tagConfig */
	public static final int FIELD_ID_TAG_CONFIG = 7;
	/** Field ID for field: schedulerConfig */
	public static final int FIELD_ID_SCHEDULER_CONFIG = 8;
	/** Field ID for field: tunnelInterfaceType */
	public static final int FIELD_ID_TUNNEL_INTERFACE_TYPE = 10;
	/** Field ID for field: vtunServerSockName */
	public static final int FIELD_ID_VTUN_SERVER_SOCK_NAME = 11;
	/** Field ID for field: masCtrlClientSockName */
	public static final int FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME = 12;
	/** Field ID for field: masCtrlServerSockName */
	public static final int FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME = 13;
	/** Field ID for field: requestedHostId */
	public static final int FIELD_ID_REQUESTED_HOST_ID = 14;

	/**
	 * Field IDs are not contiguous (2, 6, 7, 8, 10 to 14). These numbers are what goes on the
	 * wire, so changing one stops data encoded with the current number from being read into that
	 * field.
	 */
	private String _valDataDir = null;
	private Scheduler _valDefaultScheduler = null;
	private List<TagConfig> _valTagConfig = null;
	private List<SchedulerConfig> _valSchedulerConfig = null;
	private TunnelInterfaceType _valTunnelInterfaceType = null;
	private String _valVtunServerSockName = null;
	private String _valMasCtrlClientSockName = null;
	private String _valMasCtrlServerSockName = null;
	private Short _valRequestedHostId = null;

	/** Check if dataDir field is set */
	public boolean hasDataDir() {
		return _valDataDir != null;
	}

	/** Get the value of the dataDir field */
	public String getDataDir() {
		return _valDataDir;
	}

	/** Set the value of the dataDir field. */
	public void setDataDir( String val ) {
		_valDataDir = val;
	}

	/** Clear the dataDir field. */
	public void unsetDataDir() {
		_valDataDir = null;
	}

	/** Check if defaultScheduler field is set */
	public boolean hasDefaultScheduler() {
		return _valDefaultScheduler != null;
	}

	/** Get the value of the defaultScheduler field */
	public Scheduler getDefaultScheduler() {
		// Seamless is only a read default. hasDefaultScheduler stays false and nothing is written
		// for it.
		if (!hasDefaultScheduler())
			return Scheduler.Seamless;
		return _valDefaultScheduler;
	}

	/** Set the value of the defaultScheduler field. */
	public void setDefaultScheduler( Scheduler val ) {
		_valDefaultScheduler = val;
	}

	/** Clear the defaultScheduler field. */
	public void unsetDefaultScheduler() {
		_valDefaultScheduler = null;
	}

	/** Check if tagConfig field is set */
	public boolean hasTagConfig() {
		return countTagConfig() > 0;
	}

	/** Get the value of the tagConfig field */
	public List<TagConfig> getTagConfig() {
		// Same lazy list as SchedulerConfig.getLinkPriorities: the getter creates and returns the
		// stored list.
		if (_valTagConfig == null)
			_valTagConfig = new ArrayList<TagConfig>();
		return _valTagConfig;
	}

	public int countTagConfig() {
		if (_valTagConfig == null)
			return 0;
		else
			return _valTagConfig.size();
	}

	/** Set the value of the tagConfig field. */
	public void setTagConfig( List<TagConfig> val ) {
		_valTagConfig = val;
	}

	/** Clear the tagConfig field. */
	public void unsetTagConfig() {
		// Empties the list in place, so a list held by a caller is emptied too.
		if (_valTagConfig != null) {
			_valTagConfig.clear();
		}
	}

	/** Check if schedulerConfig field is set */
	public boolean hasSchedulerConfig() {
		return countSchedulerConfig() > 0;
	}

	/** Get the value of the schedulerConfig field */
	public List<SchedulerConfig> getSchedulerConfig() {
		if (_valSchedulerConfig == null)
			_valSchedulerConfig = new ArrayList<SchedulerConfig>();
		return _valSchedulerConfig;
	}

	public int countSchedulerConfig() {
		if (_valSchedulerConfig == null)
			return 0;
		else
			return _valSchedulerConfig.size();
	}

	/** Set the value of the schedulerConfig field. */
	public void setSchedulerConfig( List<SchedulerConfig> val ) {
		_valSchedulerConfig = val;
	}

	/** Clear the schedulerConfig field. */
	public void unsetSchedulerConfig() {
		if (_valSchedulerConfig != null) {
			_valSchedulerConfig.clear();
		}
	}

	/** Check if tunnelInterfaceType field is set */
	public boolean hasTunnelInterfaceType() {
		return _valTunnelInterfaceType != null;
	}

	/** Get the value of the tunnelInterfaceType field */
	public TunnelInterfaceType getTunnelInterfaceType() {
		return _valTunnelInterfaceType;
	}

	/** Set the value of the tunnelInterfaceType field. */
	public void setTunnelInterfaceType( TunnelInterfaceType val ) {
		_valTunnelInterfaceType = val;
	}

	/** Clear the tunnelInterfaceType field. */
	public void unsetTunnelInterfaceType() {
		_valTunnelInterfaceType = null;
	}

	/** Check if vtunServerSockName field is set */
	public boolean hasVtunServerSockName() {
		return _valVtunServerSockName != null;
	}

	/** Get the value of the vtunServerSockName field */
	public String getVtunServerSockName() {
		return _valVtunServerSockName;
	}

	/** Set the value of the vtunServerSockName field. */
	public void setVtunServerSockName( String val ) {
		_valVtunServerSockName = val;
	}

	/** Clear the vtunServerSockName field. */
	public void unsetVtunServerSockName() {
		_valVtunServerSockName = null;
	}

	/** Check if masCtrlClientSockName field is set */
	public boolean hasMasCtrlClientSockName() {
		return _valMasCtrlClientSockName != null;
	}

	/** Get the value of the masCtrlClientSockName field */
	public String getMasCtrlClientSockName() {
		return _valMasCtrlClientSockName;
	}

	/** Set the value of the masCtrlClientSockName field. */
	public void setMasCtrlClientSockName( String val ) {
		_valMasCtrlClientSockName = val;
	}

	/** Clear the masCtrlClientSockName field. */
	public void unsetMasCtrlClientSockName() {
		_valMasCtrlClientSockName = null;
	}

	/** Check if masCtrlServerSockName field is set */
	public boolean hasMasCtrlServerSockName() {
		return _valMasCtrlServerSockName != null;
	}

	/** Get the value of the masCtrlServerSockName field */
	public String getMasCtrlServerSockName() {
		return _valMasCtrlServerSockName;
	}

	/** Set the value of the masCtrlServerSockName field. */
	public void setMasCtrlServerSockName( String val ) {
		_valMasCtrlServerSockName = val;
	}

	/** Clear the masCtrlServerSockName field. */
	public void unsetMasCtrlServerSockName() {
		_valMasCtrlServerSockName = null;
	}

	/** Check if requestedHostId field is set */
	public boolean hasRequestedHostId() {
		return _valRequestedHostId != null;
	}

	/** Get the value of the requestedHostId field */
	public Short getRequestedHostId() {
		return _valRequestedHostId;
	}

	/** Set the value of the requestedHostId field. */
	public void setRequestedHostId( Short val ) {
		_valRequestedHostId = val;
	}

	/** Clear the requestedHostId field. */
	public void unsetRequestedHostId() {
		_valRequestedHostId = null;
	}

	@Override
	public void clear() {
		_valDataDir = null;
		_valDefaultScheduler = null;
		if (_valTagConfig != null) {
			_valTagConfig.clear();
		}
		if (_valSchedulerConfig != null) {
			_valSchedulerConfig.clear();
		}
		_valTunnelInterfaceType = null;
		_valVtunServerSockName = null;
		_valMasCtrlClientSockName = null;
		_valMasCtrlServerSockName = null;
		_valRequestedHostId = null;
	}

	@Override
	public void validate() throws CodecException {

		// Checks run in order: dataDir, each tagConfig element, each schedulerConfig element, then
		// tunnelInterfaceType. The first failure throws, so a bad element is reported before a
		// missing tunnelInterfaceType.
		if (!hasDataDir()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		{
			int vsize = countTagConfig();
			for (int i = 0; i < vsize; ++i) {
				_valTagConfig.get(i).validate();
			}
		}
		{
			int vsize = countSchedulerConfig();
			for (int i = 0; i < vsize; ++i) {
				_valSchedulerConfig.get(i).validate();
			}
		}
		if (!hasTunnelInterfaceType()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
	}

	@Override
	public void setupDefines() {
		{
			int vsize = countTagConfig();

			for (int i = 0; i < vsize; ++i) {
				// Null elements are skipped here.
				if (_valTagConfig.get(i) != null) {
					_valTagConfig.get(i).setupDefines();
				}
			}
		}

		{
			int vsize = countSchedulerConfig();

			for (int i = 0; i < vsize; ++i) {
				if (_valSchedulerConfig.get(i) != null) {
					_valSchedulerConfig.get(i).setupDefines();
				}
			}
		}
	}

	@Override
	public boolean deserializeField( Codec.FieldHeader fh, ReadBuffer rb ) throws CodecException {
		if (rb == null || fh.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + fh.fieldSize != rb.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		switch (fh.fieldId) {
			case FIELD_ID_DATA_DIR:
				_valDataDir = Codec.readString(fh, rb);
				return true;
			case FIELD_ID_DEFAULT_SCHEDULER:
				_valDefaultScheduler = Scheduler.deserializeEnum(fh, rb);
				if (_valDefaultScheduler == null) {
					throw new CodecException(ErrorCode.InvalidData);
				}
				return true;
			case FIELD_ID_TAG_CONFIG:
				{
					// Same fixed-length rule as the nested qualityThreshold.
					if (fh.isVarLen()) {
						throw new CodecException(ErrorCode.ProtocolError);
					}
					TagConfig el = new TagConfig();
					boolean res = el.deserializeData(rb);
					if (_valTagConfig == null)
						_valTagConfig = new ArrayList<TagConfig>();
					// Each occurrence appends one TagConfig, even when deserializeData returned
					// false, so the list keeps wire order.
					_valTagConfig.add(_valTagConfig.size(), el);
					return res;
				}
			case FIELD_ID_SCHEDULER_CONFIG:
				{
					if (fh.isVarLen()) {
						throw new CodecException(ErrorCode.ProtocolError);
					}
					SchedulerConfig el = new SchedulerConfig();
					boolean res = el.deserializeData(rb);
					if (_valSchedulerConfig == null)
						_valSchedulerConfig = new ArrayList<SchedulerConfig>();
					_valSchedulerConfig.add(_valSchedulerConfig.size(), el);
					return res;
				}
			case FIELD_ID_TUNNEL_INTERFACE_TYPE:
				_valTunnelInterfaceType = TunnelInterfaceType.deserializeEnum(fh, rb);
				if (_valTunnelInterfaceType == null) {
					throw new CodecException(ErrorCode.InvalidData);
				}
				return true;
			case FIELD_ID_VTUN_SERVER_SOCK_NAME:
				_valVtunServerSockName = Codec.readString(fh, rb);
				return true;
			case FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME:
				_valMasCtrlClientSockName = Codec.readString(fh, rb);
				return true;
			case FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME:
				_valMasCtrlServerSockName = Codec.readString(fh, rb);
				return true;
			case FIELD_ID_REQUESTED_HOST_ID:
				// Read as Short, whose Java range is -32768 to 32767.
				_valRequestedHostId = Codec.readShort(fh, rb);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void serializeAllFields( OutputStream os ) throws IOException, CodecException {
		if (hasDataDir()) {
			Codec.appendField(os, _valDataDir, FIELD_ID_DATA_DIR);
		}
		if (hasDefaultScheduler()) {
			_valDefaultScheduler.serializeEnum(os, FIELD_ID_DEFAULT_SCHEDULER);
		}
		{
			// Each element becomes its own field with the same ID, in list order, which
			// deserializeField restores by appending.
			int vsize = countTagConfig();
			for (int i = 0; i < vsize; ++i) {
				TagConfig el = _valTagConfig.get(i);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				el.serializeData(bos);
				Codec.appendField(os, bos, FIELD_ID_TAG_CONFIG);
			}
		}
		{
			int vsize = countSchedulerConfig();
			for (int i = 0; i < vsize; ++i) {
				SchedulerConfig el = _valSchedulerConfig.get(i);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				el.serializeData(bos);
				Codec.appendField(os, bos, FIELD_ID_SCHEDULER_CONFIG);
			}
		}
		if (hasTunnelInterfaceType()) {
			_valTunnelInterfaceType.serializeEnum(os, FIELD_ID_TUNNEL_INTERFACE_TYPE);
		}
		if (hasVtunServerSockName()) {
			Codec.appendField(os, _valVtunServerSockName, FIELD_ID_VTUN_SERVER_SOCK_NAME);
		}
		if (hasMasCtrlClientSockName()) {
			Codec.appendField(os, _valMasCtrlClientSockName, FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME);
		}
		if (hasMasCtrlServerSockName()) {
			Codec.appendField(os, _valMasCtrlServerSockName, FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME);
		}
		if (hasRequestedHostId()) {
			Codec.appendField(os, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
		}
	}

}
