package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An update message that is sent by the subscription handler.
 *
 * This is a generic update type, which serves as a base for more
 * specific update messages.
 */
public class Update extends Message
{
    /**
     * An error code that indicates the error that caused the subscription process to be completed.
     */
    public static final int FIELD_ID_CODE = 5;

    /**
     * The identifier of the type of message that caused the generation of a subscription.
     */
    public static final int FIELD_ID_REQUEST_TYPE = 6;

    /**
     * The identifier that links an update with a specific request.
     */
    public static final int FIELD_ID_REQUEST_ID = 7;

    /**
     * Every update carries IsUpdate true: setupDefines marks it, and validate and
     * deserializeFromBase require it.
     */
    public static final Boolean DEF_IS_UPDATE = true;

    /**
     * An error code that indicates the error that caused the subscription process to be completed.
     */
    private ErrorCode _valCode = null;

    /**
     * The identifier of the type of message that caused the generation of a subscription.
     */
    private Integer _valRequestType = null;

    /**
     * The identifier that links an update with a specific request.
     */
    private Integer _valRequestId = null;

    public boolean hasCode()
    {
        return (_valCode != null);
    }

    public ErrorCode getCode()
    {
        return _valCode;
    }

    public void setCode(ErrorCode val)
    {
        this._valCode = val;
    }

    public void unsetCode()
    {
        this._valCode = null;
    }

    public boolean hasRequestType()
    {
        return (_valRequestType != null);
    }

    public Integer getRequestType()
    {
        return _valRequestType;
    }

    public void setRequestType(Integer val)
    {
        this._valRequestType = val;
    }

    public void unsetRequestType()
    {
        this._valRequestType = null;
    }

    public boolean hasRequestId()
    {
        return (_valRequestId != null);
    }

    public Integer getRequestId()
    {
        return _valRequestId;
    }

    public void setRequestId(Integer val)
    {
        this._valRequestId = val;
    }

    public void unsetRequestId()
    {
        this._valRequestId = null;
    }

    @Override
    public void clear()
    {
        // Base fields are reset first, then the code, request type and request id are dropped.
        super.clear();
        _valCode = null;
        _valRequestType = null;
        _valRequestId = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        // Only the update flag is enforced. Code, request type and request id are all optional.
        if (!hasIsUpdate() || !(DEF_IS_UPDATE.equals(getIsUpdate())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setIsUpdate(DEF_IS_UPDATE);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        // The field must end exactly at the buffer end. For example, offset 8 with fieldSize 4
        // needs a buffer size of 12.
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        case FIELD_ID_CODE:
        {
            // An error code value unknown to ErrorCode maps to null and is rejected as
            // InvalidData.
            _valCode = ErrorCode.deserializeEnum(hdr,data);
            if (_valCode == null)
            throw new CodecException(ErrorCode.InvalidData);
            return true;
        }
        case FIELD_ID_REQUEST_TYPE:
        {
            // Request type and request id are taken as plain integers with no range check.
            _valRequestType = Codec.readInteger(hdr, data);
            return true;
        }
        case FIELD_ID_REQUEST_ID:
        {
            _valRequestId = Codec.readInteger(hdr, data);
            return true;
        }
        default:
            return super.deserializeField(hdr,data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException
    {
        // Base fields are written first, then fields 5, 6 and 7 in that order. Absent fields are
        // omitted.
        super.serializeAllFields(out);
        if (hasCode()) {
            _valCode.serializeEnum(out, FIELD_ID_CODE);
        }
        if (hasRequestType()) {
            Codec.appendField(out, _valRequestType, FIELD_ID_REQUEST_TYPE);
        }
        if (hasRequestId()) {
            Codec.appendField(out, _valRequestId, FIELD_ID_REQUEST_ID);
        }
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // Subclasses run their own type check and then call this, so a subclass built from a base
        // must pass both checks.
        if (!base.hasIsUpdate() || !(DEF_IS_UPDATE.equals(base.getIsUpdate())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public Update generate(Message base) throws CodecException
    {
        // Returns a new instance filled from base. A base that is not an update throws
        // CodecException.
        Update m = new Update();
        m.deserializeFromBase(base);
        return m;
    }
}
