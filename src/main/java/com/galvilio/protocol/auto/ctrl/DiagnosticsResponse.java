/*
 * Carries a repeated list of Diagnostic records as an Update whose type is fixed at 81. Senders
 * fill the list and call setupDefines, which stamps the type and prepares each record. They then
 * call validate and serialize, and each record becomes its own field 10 after the base class's
 * fields. Receivers get an instance through generate, which checks the parent message's type
 * before handing it to the base class. deserializeField then appends one Diagnostic for each field
 * 10 it meets, so the list keeps wire order.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.Diagnostic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiagnosticsResponse extends Update
{
    public static final Integer DEF_TYPE = 81;
    public static final int FIELD_ID_DIAGNOSTICS = 10;

    /**
     * Stays null until a getter or a decoded field creates it; a null list and an empty list both
     * read as unset.
     */
    private List<Diagnostic> _valDiagnostics = null;

    /**
     * Diagnostics info
     *
     * @return True if the field is set
     */
    public boolean hasDiagnostics()
    {
        return countDiagnostics() > 0;
    }

    /**
     * Diagnostics info
     *
     * @return A list with the field values
     */
    public List<Diagnostic> getDiagnostics()
    {
        if( _valDiagnostics == null ){
            _valDiagnostics = new ArrayList<Diagnostic>();
        }

        return _valDiagnostics;
    }

    /**
     * Diagnostics info
     *
     * @return Number of values for this field
     */
    public int countDiagnostics()
    {
        if( _valDiagnostics == null ){
            return 0;
        }

        return _valDiagnostics.size();
    }

    /**
     * Diagnostics info
     *
     * @param fieldValue A list with the field value(s) to set
     */
    public void setDiagnostics(List<Diagnostic> fieldValue)
    {
        // Stores the caller's list reference, so later clear or unset calls empty that same list.
        _valDiagnostics = fieldValue;
    }

    /**
     * Diagnostics info
     */
    public void unsetDiagnostics()
    {
        if( _valDiagnostics == null ){
            return;
        }

        // Empties the list instead of dropping it, so hasDiagnostics becomes false while
        // references obtained from getDiagnostics remain usable.
        _valDiagnostics.clear();
    }

    @Override
    public void clear()
    {
        super.clear();

        if( _valDiagnostics != null ){
            _valDiagnostics.clear();
        }
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Rejects any message whose type is missing or is not 81, for example one carrying type
        // 80.
        if(!hasType() || !DEF_TYPE.equals(getType())){
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        int cnt = countDiagnostics();
        for(int i = 0; i < cnt; ++i){
            _valDiagnostics.get(i).validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        int cnt = countDiagnostics();
        for(int i = 0; i < cnt; ++i){
            if(_valDiagnostics.get(i)!= null){
                _valDiagnostics.get(i).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer buf) throws CodecException
    {
        // The buffer must start at this field's payload and end exactly at its end: offset 4,
        // field size 6 and buffer size 10 pass, while buffer size 12 throws InvalidParameter.
        if( (buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0)
            || ( (buf.getOffset() + header.fieldSize) != buf.getSize() ) )
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( header.fieldId ) {
            case FIELD_ID_DIAGNOSTICS: {
                if( header.isVarLen() ) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                Diagnostic val = new Diagnostic();
                boolean ret = val.deserializeData(buf);
                if( _valDiagnostics == null ) {
                    _valDiagnostics = new ArrayList<Diagnostic>();
                }
                // Appending at size() places each repeated field after those already read; the
                // value is stored before the nested decode result is returned.
                _valDiagnostics.add(_valDiagnostics.size(), val);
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

        int cnt = countDiagnostics();
        Diagnostic val;
        ByteArrayOutputStream bOut;
        for (int i = 0; i < cnt; ++i ) {
            val = _valDiagnostics.get(i);
            // Each record is encoded into a fresh buffer so that it can be appended as a single
            // field 10 on its own.
            bOut = new ByteArrayOutputStream();
            val.serializeData(bOut);
            Codec.appendField(out, bOut, FIELD_ID_DIAGNOSTICS);
        }
    }

    public boolean deserializeFromBase(Message parentMsg) throws CodecException
    {
        if( parentMsg == null ){
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!parentMsg.hasType() || !DEF_TYPE.equals(parentMsg.getType())){
        	throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(parentMsg);
    }

    @Override
    public DiagnosticsResponse generate(Message parentMsg) throws CodecException
    {
        DiagnosticsResponse msg = new DiagnosticsResponse();
        msg.deserializeFromBase(parentMsg);
        return msg;
    }
}
