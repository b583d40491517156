/*
 * Answers a log list request as an Update of type 72 holding two repeated lists. Text log names
 * travel as strings in field 10, and binary log descriptors travel as nested LogDesc records in
 * field 11. Both lists are created on demand and read as unset when empty. Decoding appends one
 * element for each field occurrence, keeping wire order within each list. Encoding writes every
 * text entry and then every binary entry after the base class's fields. setupDefines and validate
 * reach into the LogDesc entries, while the strings get no per-entry checks.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.LogType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LogListResp extends Update
{
    public static final Integer DEF_TYPE = 72;
    /**
     * Field 10 carries text entries and field 11 carries binary ones; both are repeated and may
     * appear any number of times.
     */
    public static final int FIELD_ID_BIN_LOGS = 11;
    public static final int FIELD_ID_TEXT_LOGS = 10;

    /**
     * Null until first needed; getTextLogs and decoding create it, and setTextLogs stores the
     * caller's list as given.
     */
    private List<String> _valTextLogs = null;
    /**
     * Has the same lifecycle as the text list, but holds LogDesc records instead of strings.
     */
    private List<LogDesc> _valBinLogs = null;

    /**
     * Text Log List
     *
     * @return True if the field is set
     */
    public boolean hasTextLogs()
    {
        return countTextLogs() > 0;
    }

    /**
     * Text Log List
     *
     * @return A list with the field values
     */
    public List<String> getTextLogs()
    {
        if( _valTextLogs == null ){
            _valTextLogs = new ArrayList<String>();
        }

        return _valTextLogs;
    }

    /**
     * Text Log List
     *
     * @return Number of values for this field
     */
    public int countTextLogs()
    {
        if( _valTextLogs == null ){
            return 0;
        }

        return _valTextLogs.size();
    }

    /**
     * Text Log List
     *
     * @param fieldValue A list with the field value(s) to set
     */
    public void setTextLogs(List<String> fieldValue)
    {
        _valTextLogs = fieldValue;
    }

    /**
     * Text Log List
     */
    public void unsetTextLogs()
    {
        if( _valTextLogs == null ){
            return;
        }

        // Clears in place, so a list passed to setTextLogs is emptied too and hasTextLogs turns
        // false.
        _valTextLogs.clear();
    }
    /**
     * Binary Log List
     *
     * @return True if the field is set
     */
    public boolean hasBinLogs()
    {
        // Presence means at least one entry; an allocated but empty list reads as unset.
        return countBinLogs() > 0;
    }

    /**
     * Binary Log List
     *
     * @return A list with the field values
     */
    public List<LogDesc> getBinLogs()
    {
        if( _valBinLogs == null ){
            _valBinLogs = new ArrayList<LogDesc>();
        }

        return _valBinLogs;
    }

    /**
     * Binary Log List
     *
     * @return Number of values for this field
     */
    public int countBinLogs()
    {
        if( _valBinLogs == null ){
            return 0;
        }

        return _valBinLogs.size();
    }

    /**
     * Binary Log List
     *
     * @param fieldValue A list with the field value(s) to set
     */
    public void setBinLogs(List<LogDesc> fieldValue)
    {
        _valBinLogs = fieldValue;
    }

    /**
     * Binary Log List
     */
    public void unsetBinLogs()
    {
        if( _valBinLogs == null ){
            return;
        }

        // Clears in place like unsetTextLogs; an emptied list is not serialized at all.
        _valBinLogs.clear();
    }

    @Override
    public void clear()
    {
        super.clear();

        // The lists are emptied, not nulled, so the same objects are reused after clear.
        if( _valTextLogs != null ){
            _valTextLogs.clear();
        }

        if( _valBinLogs != null ){
            _valBinLogs.clear();
        }
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // The type must be 72; a message stamped 71 fails here with DefinedValueMismatch.
        if(!hasType() || !DEF_TYPE.equals(getType())){
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        int cnt = countBinLogs();
        for(int i = 0; i < cnt; ++i){
            // Each descriptor must carry both a name and a LogType, or its validate throws
            // RequiredFieldNotSet.
            _valBinLogs.get(i).validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        int cnt = countBinLogs();
        for(int i = 0; i < cnt; ++i){
            // Null entries are skipped here, so a list with holes still gets its type stamped.
            if(_valBinLogs.get(i)!= null){
                _valBinLogs.get(i).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buf) throws CodecException
    {
        // Span check example: with offset 0 and field size 8, the buffer must be exactly 8 long.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( header.fieldId ) {
            case FIELD_ID_TEXT_LOGS: {
                String val = Codec.readString(header, buf);
                if( _valTextLogs == null ) {
                    _valTextLogs = new ArrayList<String>();
                }
                // Each field 10 adds one name, so three such fields yield a three-entry list in
                // arrival order.
                _valTextLogs.add(_valTextLogs.size(), val);
                return true;
            }
            case FIELD_ID_BIN_LOGS: {
                // A descriptor under a var-len header is refused with ProtocolError before any
                // bytes are read.
                if( header.isVarLen() ) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                LogDesc val = new LogDesc();
                boolean ret = val.deserializeData(buf);
                if( _valBinLogs == null ) {
                    _valBinLogs = new ArrayList<LogDesc>();
                }
                _valBinLogs.add(_valBinLogs.size(), val);
                // The descriptor is stored even when its decode returns false, and that false is
                // passed back to the caller.
                return ret;
            }
            default:
                return super.deserializeField(header, buf);
        }
    }

    @Override
    public void serializeAllFields(final OutputStream out)throws IOException, CodecException
    {
        super.serializeAllFields(out);

        // All text entries are written before any binary ones, so a list read back keeps the order
        // within each kind but not how the two kinds were interleaved.
        int cnt = countTextLogs();
        String valTextLogs;
        for (int i = 0; i < cnt; ++i ){
            valTextLogs = _valTextLogs.get(i);
            Codec.appendField(out, valTextLogs, FIELD_ID_TEXT_LOGS);
        }

        cnt = countBinLogs();
        LogDesc val;
        ByteArrayOutputStream bOut;
        for (int i = 0; i < cnt; ++i ) {
            val = _valBinLogs.get(i);
            // Each descriptor is encoded into its own buffer and appended as a single field 11.
            bOut = new ByteArrayOutputStream();
            val.serializeData(bOut);
            Codec.appendField(out, bOut, FIELD_ID_BIN_LOGS);
        }
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type must be 72 before base decoding.
        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public LogListResp generate(Message parentMsg) throws CodecException
    {
        LogListResp msg = new LogListResp();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }

    /**
     * Element of the bin log list: names one binary log and its LogType as fields 1 and 2, and
     * stamps nothing in setupDefines.
     */
    public static class LogDesc extends Serializable
    {
        public static final int FIELD_ID_NAME = 1;
        public static final int FIELD_ID_TYPE = 2;

        private String _valName = null;
        private LogType _valType = null;

        /**
         * Logger name
         *
         * @return True if the field is set
         */
        public boolean hasName()
        {
            return _valName != null;
        }

        /**
         * Logger name
         *
         * @return Field value
         */
        public String getName()
        {
            return _valName;
        }

        /**
         * Logger name
         *
         * @param fieldValue Field value to set
         */
        public void setName(String fieldValue)
        {
            _valName = fieldValue;
        }

        /**
         * Logger name
         */
        public void unsetName()
        {
            _valName = null;
        }
        /**
         * Logger type
         *
         * @return True if the field is set
         */
        public boolean hasType()
        {
            // Refers to this descriptor's LogType field, not to the outer message's type.
            return _valType != null;
        }

        /**
         * Logger type
         *
         * @return Field value
         */
        public LogType getType()
        {
            return _valType;
        }

        /**
         * Logger type
         *
         * @param fieldValue Field value to set
         */
        public void setType(LogType fieldValue)
        {
            _valType = fieldValue;
        }

        /**
         * Logger type
         */
        public void unsetType()
        {
            _valType = null;
        }

        @Override
        public void clear()
        {
            _valName = null;
            _valType = null;
        }

        @Override
        public void validate() throws CodecException
        {
            // Both fields are required; either one missing throws RequiredFieldNotSet.
            if( !hasName() ){
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if( !hasType() ){
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

        }

        @Override
        public void setupDefines()
        {
        }

        @Override
        public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buf) throws CodecException
        {
            // The same span rule as the outer message applies to each nested field.
            if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
                || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch( header.fieldId ) {
                case FIELD_ID_NAME: {
                    _valName = Codec.readString(header, buf);
                    return true;
                }
                case FIELD_ID_TYPE: {
                    _valType = LogType.deserializeEnum(header, buf);
                    // A null result from deserializeEnum is turned into InvalidData instead of
                    // being kept as a value.
                    if(_valType == null){
                        throw new CodecException(ErrorCode.InvalidData);
                    }
                    return true;
                }
                default:
                    break;
            }

            // Ids other than 1 and 2 are not handed to any base class; false is returned for them.
            return false;
        }

        @Override
        public void serializeAllFields(final OutputStream out)throws IOException, CodecException
        {
            // Unset fields are left out here; validate is what enforces that both are present.
            if (hasName()) {
                Codec.appendField(out, _valName, FIELD_ID_NAME);
            }
            if (hasType()) {
                _valType.serializeEnum(out, FIELD_ID_TYPE);
            }
        }
    }
}
