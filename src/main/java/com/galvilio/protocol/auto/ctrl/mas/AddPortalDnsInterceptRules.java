/*
 * Request of type 281 listing hostnames, each carried as its own field-10 string. Reading appends
 * one hostname per field-10 occurrence in wire order, and writing emits one field per list entry
 * after the inherited fields. setupDefines stamps the type. validate, after the inherited checks,
 * requires that type and at least one hostname.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddPortalDnsInterceptRules extends Request
{
    public static final int FIELD_ID_INTERCEPT_HOSTNAMES = 10;

    public static final Integer DEF_TYPE = 281;

    private List<String> _valInterceptHostnames = null;

    /**
     * True only for a non-empty list, so an empty list counts the same as none.
     */
    public boolean hasInterceptHostnames()
    {
        return (countInterceptHostnames() > 0);
    }

    /**
     * Creates the list on first use so callers can add hostnames to the returned list directly.
     */
    public List<String> getInterceptHostnames()
    {
        if (_valInterceptHostnames == null)
            _valInterceptHostnames = new ArrayList<String>();
        return _valInterceptHostnames;
    }

    public int countInterceptHostnames()
    {
        if (_valInterceptHostnames == null)
            return 0;
        return _valInterceptHostnames.size();
    }

    /**
     * Keeps the caller's list object itself, so later changes through either reference affect this
     * request.
     */
    public void setInterceptHostnames(List<String> val)
    {
        _valInterceptHostnames = val;
    }

    /**
     * Empties the existing list instead of dropping it, so a list passed to setInterceptHostnames
     * is emptied too.
     */
    public void unsetInterceptHostnames()
    {
        if (_valInterceptHostnames != null)
            _valInterceptHostnames.clear();
    }

    @Override
    public void clear()
    {
        super.clear();
        if (_valInterceptHostnames != null)
            _valInterceptHostnames.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !(DEF_TYPE.equals(getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        // Zero hostnames fail with ListSizeOutOfRange; this check sets no upper bound and does not
        // inspect individual names.
        if (!(countInterceptHostnames() > 0))
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setType(DEF_TYPE);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        // The field payload must end exactly at the buffer's end: offset 2 with fieldSize 10 needs
        // size 12, else InvalidParameter.
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        case FIELD_ID_INTERCEPT_HOSTNAMES:
        {
            // Each field-10 occurrence holds one hostname, so two such fields give a two-entry
            // list; duplicates are kept.
            String newVal = Codec.readString(hdr, data);
            if (_valInterceptHostnames == null)
                _valInterceptHostnames = new ArrayList<String>();
            _valInterceptHostnames.add(_valInterceptHostnames.size(),newVal);
            return true;
        }
        default:
            return super.deserializeField(hdr,data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException
    {
        super.serializeAllFields(out);
        // Writes one field per hostname in list order; an empty list writes none.
        for (int i = 0, n = countInterceptHostnames(); i < n; i++)
        {
            String val = _valInterceptHostnames.get(i);
            Codec.appendField(out, val, FIELD_ID_INTERCEPT_HOSTNAMES);
        }
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // A base with a type other than 281 fails before Request's copy runs.
        if (!base.hasType() || !(DEF_TYPE.equals(base.getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public AddPortalDnsInterceptRules generate(Message base) throws CodecException
    {
        AddPortalDnsInterceptRules m = new AddPortalDnsInterceptRules();
        m.deserializeFromBase(base);
        return m;
    }

}
