package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class implementing MA-S's LinkStatsUpdate message from ctrl layer.
 */
public class LinkStatsUpdate extends Update
{
    /**
     * Class implementing MA-S's LinkStats message from ctrl layer.
     */
    public static class LinkStats extends Serializable
    {
        /**
         * The field id of the server field in the LinkStats message.
         * This value indicates the field TLV id in the QMP protocol.
         */
        public static final int FIELD_ID_SERVER = 3;

        /**
         * The field id of the client field in the LinkStats message.
         * This value indicates the field TLV id in the QMP protocol.
         */
        public static final int FIELD_ID_CLIENT = 4;

        /**
         * The field id of the clientSpecific field in the LinkStats message.
         * This value indicates the field TLV id in the QMP protocol.
         */
        public static final int FIELD_ID_CLIENT_SPECIFIC = 5;

        /**
         * The server special field for the LinkStats.server message.
         *
         * The server link statistics.
         */
        private SchedulerLinkStats _valServer = null;

        /**
         * The client special field for the LinkStats.client message.
         */
        private SchedulerLinkStats _valClient = null;

        /**
         * The client special field for the LinkStats.clientSpecific message.
         *
         * Client's specific link statistics.
         */
        private ClientLinkStats _valClientSpecific = null;

        /*===== Getters and setters =====*/

        /**
         * @return
         *  True if the server special field for the LinkStats message is currently present.
         */
        public boolean hasServer()
        {
            return _valServer != null;
        }

        /**
         * @return
         *  The object corresponding to the special server field of the LinkStats message,
         *  or null if it has not been set.
         */
        public SchedulerLinkStats getServer()
        {
            return _valServer;
        }

        /**
         * Sets the server special field for the LinkStats message.<br>
         * The old value is overwritten.
         *
         * @param value
         *  The new value for the special server field.
         */
        public void setServer(final SchedulerLinkStats value)
        {
            _valServer = value;
        }

        /**
         * Removes any contents of the server special field of the LinkStats message.
         *
         * The server link statistics.
         */
        public void unsetServer()
        {
            _valServer = null;
        }


        /**
         * @return
         *  True if the client special field for the LinkStats message is currently present.
         */
        public boolean hasClient()
        {
            return _valClient != null;
        }

        /**
         * @return
         *  The object corresponding to the special client field of the LinkStats message,
         *  or null if it has not been set.
         */
        public SchedulerLinkStats getClient()
        {
            return _valClient;
        }

        /**
         * Sets the client special field for the LinkStats message.<br>
         * The old value is overwritten.
         *
         * @param value
         *  The new value for the special client field.
         */
        public void setClient(final SchedulerLinkStats value)
        {
            _valClient = value;
        }

        /**
         * Removes any contents of the client special field of the LinkStats message.
         */
        public void unsetClient()
        {
            _valClient = null;
        }


        /**
         * @return
         *  True if the clientSpecific special field for the LinkStats message is currently present.
         */
        public boolean hasClientSpecific()
        {
            return _valClientSpecific != null;
        }

        /**
         * @return
         *  The object corresponding to the special clientSpecific field of the LinkStats message,
         *  or null if it has not been set.
         */
        public ClientLinkStats getClientSpecific()
        {
            return _valClientSpecific;
        }

        /**
         * Sets the clientSpecific special field for the LinkStats message.<br>
         * The old value is overwritten.
         *
         * @param value
         *  The new value for the special clientSpecific field.
         */
        public void setClientSpecific(final ClientLinkStats value)
        {
            _valClientSpecific = value;
        }

        /**
         * Removes any contents of the clientSpecific special field of the LinkStats message.
         *
         * Client's specific link statistics.
         */
        public void unsetClientSpecific()
        {
            _valClientSpecific = null;
        }


        /*===== Codec-related methods =====*/

        /**
         * Clears the contents of the LinkStats message (and any subclasses).
         * All fields marked as optional will be unset.
         */
        @Override
        public void clear()
        {
            _valServer = null;
            _valClient = null;
            _valClientSpecific = null;
        }

        /**
         * Indicates if this object is valid.
         * All required fields in this message must be set (and valid) before validate is called.
         * If any of them is mis-set, validate() will throw the CodecException.
         *
         * @throws CodecException
         *  If the object is invalid.
         */
        @Override
        public void validate() throws CodecException
        {
            // All three statistics are required. They are checked in the order server, client,
            // clientSpecific, so the first missing one raises RequiredFieldNotSet before any later
            // field is validated.
            if (!hasServer())
            {
              throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasServer())
            {
                _valServer.validate();
            }

            if (!hasClient())
            {
              throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasClient())
            {
                _valClient.validate();
            }

            if (!hasClientSpecific())
            {
              throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasClientSpecific())
            {
                _valClientSpecific.validate();
            }

        }

        /**
         * Sets the values of all fields with known (fixed) values to their TLV values
         * in the QMP protocol.
         */
        @Override
        public void setupDefines()
        {
            if (_valServer != null)
            {
                _valServer.setupDefines();
            }

            if (_valClient != null)
            {
                _valClient.setupDefines();
            }

            if (_valClientSpecific != null)
            {
                _valClientSpecific.setupDefines();
            }
        }

        /**
         * Deserializes the field with given header and readBuffer.
         *
         * @param header
         *  The header of the field we found.
         *
         * @param buffer
         *  The buffer with rest of the frame to read.
         *
         * @return
         *  True if the header was deserialized.
         *  False if the header was unused.
         *
         * @throws CodecException
         *  Whenever anything goes wrong.
         */
        @Override
        public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buffer) throws CodecException
        {
            if (
                buffer                 == null
                || header.fieldSize    < 0
                || buffer.getOffset()  < 0
                || buffer.getOffset() + header.fieldSize != buffer.getSize())
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            boolean result = true;

            switch (header.fieldId)
            {
                case FIELD_ID_SERVER:
                    // Each of these fields carries exactly one nested object, so a variable-length
                    // header is a protocol error.
                    if (header.isVarLen())
                    {
                        // No variable number of objects
                        throw new CodecException(ErrorCode.ProtocolError);
                    }

                    final SchedulerLinkStats methodTempObject = new SchedulerLinkStats();
                    result = methodTempObject.deserializeData(buffer);
                    // The new object is stored even when deserializeData returns false, and that
                    // false is passed up. A repeated field id replaces the earlier value.
                    _valServer = methodTempObject;

                break;

                case FIELD_ID_CLIENT:
                    if (header.isVarLen())
                    {
                        // No variable number of objects
                        throw new CodecException(ErrorCode.ProtocolError);
                    }

                    final SchedulerLinkStats methodTempObject1 = new SchedulerLinkStats();
                    result = methodTempObject1.deserializeData(buffer);
                    _valClient = methodTempObject1;

                break;

                case FIELD_ID_CLIENT_SPECIFIC:
                    if (header.isVarLen())
                    {
                        // No variable number of objects
                        throw new CodecException(ErrorCode.ProtocolError);
                    }

                    final ClientLinkStats methodTempObject2 = new ClientLinkStats();
                    result = methodTempObject2.deserializeData(buffer);
                    _valClientSpecific = methodTempObject2;

                break;

                default:
                    // LinkStats has no parent fields to fall back on, so unknown ids report the
                    // field as unused.
                    return false;
            }

            return result;
        }

        /**
         * Writes the contents of all non-empty fields to the output buffer.
         *
         * @param outStream
         *  The output stream to write the fields to.
         *
         * @throws IOException
         *  Whenever anything goes wrong.
         */
        @Override
        public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException
        {
            if (hasServer())
            {
                // The nested object is written to memory first, so its full encoded size is known
                // when the field header is written.
                final ByteArrayOutputStream methodTempStream = new ByteArrayOutputStream();
                _valServer.serializeData(methodTempStream);

                Codec.appendField(outStream, methodTempStream, FIELD_ID_SERVER);
            }

            if (hasClient())
            {
                final ByteArrayOutputStream methodTempStream = new ByteArrayOutputStream();
                _valClient.serializeData(methodTempStream);

                Codec.appendField(outStream, methodTempStream, FIELD_ID_CLIENT);
            }

            if (hasClientSpecific())
            {
                final ByteArrayOutputStream methodTempStream = new ByteArrayOutputStream();
                _valClientSpecific.serializeData(methodTempStream);

                Codec.appendField(outStream, methodTempStream, FIELD_ID_CLIENT_SPECIFIC);
            }

        }
    }


    /**
     * Class implementing MA-S's IndexLinkStats message from ctrl layer.
     */
    public static class IndexLinkStats extends LinkStats
    {
        /**
         * The field id of the linkIndex field in the IndexLinkStats message.
         * This value indicates the field TLV id in the QMP protocol.
         */
        public static final int FIELD_ID_LINK_INDEX = 1;

        /**
         * The linkIndex field for the IndexLinkStats message.
         *
         * The ordinal number of the link for which these statistics apply.
         */
        private Byte _valLinkIndex = null;

        /*===== Getters and setters =====*/

        /**
         * @return
         *  True if the linkIndex field for the IndexLinkStats message is currently present.
         */
        public boolean hasLinkIndex()
        {
            return _valLinkIndex != null;
        }

        /**
         * @return
         *  The object corresponding to the linkIndex field of the IndexLinkStats message,
         *  or null if it has not been set.
         */
        public Byte getLinkIndex()
        {
            return _valLinkIndex;
        }

        /**
         * Sets the linkIndex field for the IndexLinkStats message.<br>
         * The old value is overwritten.
         *
         * @param value
         *  The new value for the linkIndex field.
         */
        public void setLinkIndex(final Byte value)
        {
            _valLinkIndex = value;
        }

        /**
         * Removes any contents of the linkIndex field of the IndexLinkStats message.
         *
         * The ordinal number of the link for which these statistics apply.
         */
        public void unsetLinkIndex()
        {
            _valLinkIndex = null;
        }

        /*===== Codec-related methods =====*/

        /**
         * Clears the contents of the IndexLinkStats message (and any subclasses).
         * All fields marked as optional will be unset.
         */
        @Override
        public void clear()
        {
            // The parent clears the three statistics fields.
            super.clear();

            _valLinkIndex = null;
        }

        /**
         * Indicates if this object is valid.
         * All required fields in this message must be set (and valid) before validate is called.
         * If any of them is mis-set, validate() will throw the CodecException.
         *
         * @throws CodecException
         *  If the object is invalid.
         */
        @Override
        public void validate() throws CodecException
        {
            // The inherited statistics are checked first, so a missing statistic is reported
            // before a missing linkIndex.
            super.validate();

            if (!hasLinkIndex())
            {
              throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

        }

        /**
         * Sets the values of all fields with known (fixed) values to their TLV values
         * in the QMP protocol.
         */
        @Override
        public void setupDefines()
        {
            super.setupDefines();

        }

        /**
         * Deserializes the field with given header and readBuffer.
         *
         * @param header
         *  The header of the field we found.
         *
         * @param buffer
         *  The buffer with rest of the frame to read.
         *
         * @return
         *  True if the header was deserialized.
         *  False if the header was unused.
         *
         * @throws CodecException
         *  Whenever anything goes wrong.
         */
        @Override
        public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buffer) throws CodecException
        {
            if (
                buffer                 == null
                || header.fieldSize    < 0
                || buffer.getOffset()  < 0
                || buffer.getOffset() + header.fieldSize != buffer.getSize())
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            boolean result = true;

            switch (header.fieldId)
            {
                case FIELD_ID_LINK_INDEX:

                    // The link index is read as a single Byte field.
                    _valLinkIndex = Codec.readByte(header, buffer);
                break;

                default:
                    // Ids other than 1, including the server, client and clientSpecific ids 3, 4
                    // and 5, are handled by LinkStats. The two classes therefore share one id
                    // space.
                    return super.deserializeField(header, buffer);
            }

            return result;
        }

        /**
         * Writes the contents of all non-empty fields to the output buffer.
         *
         * @param outStream
         *  The output stream to write the fields to.
         *
         * @throws IOException
         *  Whenever anything goes wrong.
         */
        @Override
        public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException
        {
            // linkIndex is written after the inherited fields. Reading dispatches on field id, so
            // this order does not affect decoding.
            super.serializeAllFields(outStream);

            if (hasLinkIndex())
            {
                Codec.appendField(outStream, _valLinkIndex, FIELD_ID_LINK_INDEX);
            }

        }
    }


    /**
     * The (fixed) type of the LinkStatsUpdate message.
     * This value indicates the message type on the wire in the QMP protocol.
     */
    public static final Integer DEF_TYPE = 310;

    /**
     * The field id of the hostId field in the LinkStatsUpdate message.
     * This value indicates the field TLV id in the QMP protocol.
     */
    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * The field id of the linkStats field in the LinkStatsUpdate message.
     * This value indicates the field TLV id in the QMP protocol.
     */
    public static final int FIELD_ID_LINK_STATS = 11;

    /**
     * The hostId field for the LinkStatsUpdate message.
     *
     * The host Id that identifies the relevant host descriptor.
     */
    private Short _valHostId = null;

    /**
     * The linkStats field for the LinkStatsUpdate message.
     *
     * Link statistics reported by the MA-S.
     */
    private List<IndexLinkStats> _valLinkStats = null;

    /*===== Getters and setters =====*/

    /**
     * @return
     *  True if the hostId field for the LinkStatsUpdate message is currently present.
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * @return
     *  The object corresponding to the hostId field of the LinkStatsUpdate message,
     *  or null if it has not been set.
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets the hostId field for the LinkStatsUpdate message.<br>
     * The old value is overwritten.
     *
     * @param value
     *  The new value for the hostId field.
     */
    public void setHostId(final Short value)
    {
        _valHostId = value;
    }

    /**
     * Removes any contents of the hostId field of the LinkStatsUpdate message.
     *
     * The host Id that identifies the relevant host descriptor.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * @return
     *  True if the linkStats field for the LinkStatsUpdate message is currently present.
     */
    public boolean hasLinkStats()
    {
        // An empty list counts as absent, so this is true only when there is at least one entry.
        return countLinkStats() > 0;
    }

    /**
     * @return
     *  The list corresponding to the linkStats field of the LinkStatsUpdate message;
     *  an empty list is created if it has not been set.
     */
    public List<IndexLinkStats> getLinkStats()
    {
        // The list is created and kept on first access, so callers can add entries to the returned
        // list directly.
        if (_valLinkStats == null)
        {
            _valLinkStats = new ArrayList<IndexLinkStats>();
        }

        return _valLinkStats;
    }

    /**
     * @return
     *  The number of 'linkStats' fields currently added to this message.
     */
    public int countLinkStats()
    {
        return _valLinkStats == null ? 0 : _valLinkStats.size();
    }

    /**
     * Sets the linkStats field for the LinkStatsUpdate message.<br>
     * The old value is overwritten.
     *
     * @param value
     *  The new value for the linkStats field.
     */
    public void setLinkStats(final List<IndexLinkStats> value)
    {
        // The list reference is stored as given. Later changes to the caller's list show up here,
        // and null is treated as zero entries.
        _valLinkStats = value;
    }

    /**
     * Removes any contents of the linkStats field of the LinkStatsUpdate message.
     *
     * Link statistics reported by the MA-S.
     */
    public void unsetLinkStats()
    {
        // The list is emptied in place rather than dropped. A list passed to setLinkStats is
        // emptied too.
        if (_valLinkStats != null)
        {
            _valLinkStats.clear();
        }
    }

    /**
     * @return
     *  True if the seamlessIsReplicating option field for the LinkStatsUpdate message is currently present.
     */
    public boolean hasSeamlessIsReplicating()
    {
        // Presence only means that some bit storage exists. Any other flag in it makes this field
        // count as present, and the getter then reads bit 8 alone.
        return hasBitStorage();
    }

    /**
     * @return
     *  The value of the seamlessIsReplicating option field for the LinkStatsUpdate message,
     *  or false if the field is not present.
     */
    public Boolean getSeamlessIsReplicating()
    {
        if (!hasSeamlessIsReplicating())
        {
            return Boolean.FALSE;
        }

        // Bit 8 (mask 0x100) of the bit storage holds seamlessIsReplicating. For example, storage
        // 0x105 gives (0x105 >> 8) & 1 = 1, so true; storage 0x0FF gives 0, so false.
        return (((getBitStorage() >> 8) & 1) == 1);
    }

    /**
     * Sets the seamlessIsReplicating option field for the LinkStatsUpdate message.<br>
     * The old value is overwritten.
     *
     * @param value
     *  The new value for the seamlessIsReplicating field.
     */
    public void setSeamlessIsReplicating(final Boolean value)
    {
        // Start from the current storage so that the other bits are kept. When no storage exists
        // yet, start from 0.
        int methodTempBitStorage = 0;
        if (hasBitStorage())
        {
            methodTempBitStorage = getBitStorage();
        }

        // Comparing with true unboxes value, so a null argument throws NullPointerException.
        if (value == true)
        {
            methodTempBitStorage |= 0x100;
        } else
        {
            // Clearing keeps every other bit. For example, 0x105 becomes 0x005.
            methodTempBitStorage &= ~0x100;
        }

        // Storage is written even when the flag is cleared, possibly as 0.
        // hasSeamlessIsReplicating therefore stays true after setting false.
        setBitStorage(methodTempBitStorage);

    }

    /*===== Codec-related methods =====*/

    /**
     * Clears the contents of this LinkStatsUpdate message (and any subclasses).
     * All fields marked as optional will be unset.
     */
    @Override
    public void clear()
    {
        super.clear();

        _valHostId = null;

        // The link stats list is emptied in place, like unsetLinkStats.
        if (_valLinkStats != null)
        {
            _valLinkStats.clear();
        }
    }

    /**
     * Indicates if this object is valid.
     * All required fields in this message must be set (and valid) before validate is called.
     * If any of them is mis-set, validate() will throw the CodecException.
     *
     * @throws CodecException
     *  If the object is invalid.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // hostId is required. linkStats is optional, and zero entries pass validation.
        if (!hasHostId())
        {
          throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Every entry must validate on its own. The first invalid entry stops validation.
        for (int i = 0, n = countLinkStats(); i < n; ++i)
        {
            _valLinkStats.get(i).validate();
        }

    }

    /**
     * Sets the values of all fields with known (fixed) values to their TLV values
     * in the QMP protocol.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        // Null entries are skipped here.
        for (int i = 0, n = countLinkStats(); i < n; ++i)
        {
            final Serializable obj = _valLinkStats.get(i);
            if (obj != null)
            {
                obj.setupDefines();
            }
        }
    }

    /**
     * Deserializes the field with given header and readBuffer.
     *
     * @param header
     *  The header of the field we found.
     *
     * @param buffer
     *  The buffer with rest of the frame to read.
     *
     * @return
     *  True if the header was deserialized.
     *  False if the header was unused.
     *
     * @throws CodecException
     *  Whenever anything goes wrong.
     */
    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buffer) throws CodecException
    {
        // Precondition: the field must end exactly at the buffer's end. For example, offset 2 and
        // fieldSize 8 require a size of 10.
        if (
            buffer                 == null
            || header.fieldSize    < 0
            || buffer.getOffset()  < 0
            || buffer.getOffset() + header.fieldSize != buffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean result = true;

        switch (header.fieldId)
        {
            case FIELD_ID_HOST_ID:

                _valHostId = Codec.readShort(header, buffer);
            break;

            case FIELD_ID_LINK_STATS:
                // Each linkStats field holds one IndexLinkStats, and a list is built from repeated
                // fields with id 11.
                if (header.isVarLen())
                {
                    // No variable number of objects
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                final IndexLinkStats methodTempObject = new IndexLinkStats();
                result = methodTempObject.deserializeData(buffer);
                if (_valLinkStats == null)
                {
                    _valLinkStats = new ArrayList<IndexLinkStats>();
                }
                // Adding at size() appends, so the list order matches the order the fields arrived
                // in.
                _valLinkStats.add(_valLinkStats.size(), methodTempObject);

            break;

            default:
                // Unhandled ids, including those of Update, go to the parent.
                return super.deserializeField(header, buffer);
        }

        return result;
    }

    /**
     * Writes the contents of all non-empty fields to the output buffer.
     *
     * @param outStream
     *  The output stream to write the fields to.
     *
     * @throws IOException
     *  Whenever anything goes wrong.
     */
    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException
    {
        super.serializeAllFields(outStream);

        if (hasHostId())
        {
            Codec.appendField(outStream, _valHostId, FIELD_ID_HOST_ID);
        }

        // One id-11 field is written per entry, in list order. This mirrors how deserialization
        // appends, so order survives a round trip. An empty list writes nothing.
        for (int i = 0, n = countLinkStats(); i < n; ++i)
        {
            final Serializable obj = _valLinkStats.get(i);

            final ByteArrayOutputStream memOutStream = new ByteArrayOutputStream();
            obj.serializeData(memOutStream);

            Codec.appendField(outStream, memOutStream, FIELD_ID_LINK_STATS);
        }

    }

    /**
     * Deserializes the object's data from an instance of the base class.
     *
     * @param baseInstance
     *  An instance of the base class.
     *
     * @return
     *  True on success.
     *  False if the base object contains no parsed data.
     *
     * @throws CodecException
     *  If the base instance is null or its type does not match.
     */
    @Override
    public boolean deserializeFromBase(final Message baseInstance) throws CodecException
    {
        if (baseInstance == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A base message of another type is rejected before any data is copied.
        if (!baseInstance.hasType() || !DEF_TYPE.equals(baseInstance.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseInstance);
    }

    @Override
    public LinkStatsUpdate generate(final Message baseInstance) throws CodecException
    {
        final LinkStatsUpdate msg = new LinkStatsUpdate();

        msg.deserializeFromBase(baseInstance);

        return msg;
    }

}
