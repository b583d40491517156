/*
 * Holds the result of a subscription request as an Update whose type is fixed at 2, plus an
 * optional list of nested Message objects. setupDefines stamps the type and, through Update, the
 * update flag. validate checks both and then validates each nested message. serializeAllFields
 * writes the inherited fields and then one field 10 per list entry. On receipt, deserializeField
 * appends each field-10 payload to the list, so wire order becomes list order.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic message used to indicate result of a subscription request.
 */
public class SimpleSubscriptionResponse extends Update
{
    /**
     * A list of messages that were sent to the subscriber
     * during SimpleSubscriptionResponse processing in the subscription
     * provider (if any).
     */
    public static final int FIELD_ID_UPDATES = 10;

    /**
     * Type value that validate and deserializeFromBase require; a missing or different type fails
     * with DefinedValueMismatch.
     */
    public static final Integer DEF_TYPE = 2;

    /**
     * A list of messages that were sent to the subscriber
     * during SimpleSubscriptionResponse processing in the subscription
     * provider (if any).
     */
    private List<Message> _valUpdates = null;

    public boolean hasUpdates()
    {
        return (countUpdates() > 0);
    }

    /**
     * Creates the list on first use so callers can add entries to the returned list directly;
     * hasUpdates and countUpdates never create it.
     */
    public List<Message> getUpdates()
    {
        if (_valUpdates == null)
            _valUpdates = new ArrayList<Message>();
        return _valUpdates;
    }

    public int countUpdates()
    {
        if (_valUpdates == null)
            return 0;
        return _valUpdates.size();
    }

    /**
     * Keeps the caller's list object itself, so later changes through either reference affect this
     * message; null reads as zero updates.
     */
    public void setUpdates(List<Message> val)
    {
        _valUpdates = val;
    }

    /**
     * Empties the existing list rather than dropping it, so a list handed in through setUpdates is
     * emptied too.
     */
    public void unsetUpdates()
    {
        if (_valUpdates != null)
            _valUpdates.clear();
    }

    @Override
    public void clear()
    {
        super.clear();
        if (_valUpdates != null)
            _valUpdates.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !(DEF_TYPE.equals(getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        for (int i = 0, n = countUpdates(); i < n; i++)
            _valUpdates.get(i).validate();
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setType(DEF_TYPE);
        }
        // Null entries are skipped, so the remaining messages still get their defines.
        for (int i = 0, n = countUpdates(); i < n; i++)
            if (_valUpdates.get(i) != null)
                _valUpdates.get(i).setupDefines();
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        // The field payload must end exactly at the buffer's end: with offset 4 and fieldSize 12
        // the size must be 16, else InvalidParameter.
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        case FIELD_ID_UPDATES:
        {
            if (hdr.isVarLen())
                throw new CodecException(ErrorCode.ProtocolError);
            Message newVal = new Message();
            newVal.deserializeBase(data);
            if (_valUpdates == null)
                _valUpdates = new ArrayList<Message>();
            // Appends at the end, so three field-10 entries received in a row give a three-element
            // list in arrival order.
            _valUpdates.add(_valUpdates.size(),newVal);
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
        for (int i = 0, n = countUpdates(); i < n; i++)
        {
            Message val = _valUpdates.get(i);
            // Each message is serialized into its own buffer so appendField can write it as one
            // field with id 10; three entries produce three separate fields.
            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
            val.serializeData(baOut);
            Codec.appendField(out, baOut, FIELD_ID_UPDATES);
        }
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // The type is checked before copying; Update's override, reached through super, then
        // checks the update flag.
        if (!base.hasType() || !(DEF_TYPE.equals(base.getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public SimpleSubscriptionResponse generate(Message base) throws CodecException
    {
        SimpleSubscriptionResponse m = new SimpleSubscriptionResponse();
        m.deserializeFromBase(base);
        return m;
    }
}
