/*
 * Represents a request to subscribe or unsubscribe, built on Request with the subscription flag
 * fixed to true and a required request-kind field (id 10) holding a ReqType. setupDefines sets the
 * flag, and validate checks the flag and that a kind is present. Serialization writes the
 * inherited fields followed by the kind as its raw integer. Reading parses field 10 through
 * ReqType.deserializeEnum and rejects raw values other than -1, 0 and 1; other field ids go to
 * Request.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A generic message that represents a subscription request.
 *
 * SubRequestType tells whether this is a subscription (Subscribe)
 * or an unsubscription (Unsubscribe) request.
 */
public class SubscriptionRequest extends Request
{
    /**
     * The type of a subscription request instance.
     * Possible values contained in ReqType enum.
     */
    public static final int FIELD_ID_SUB_REQUEST_TYPE = 10;

    /**
     * Value the subscription flag must hold; validate and deserializeFromBase both reject a
     * message where it is missing or false.
     */
    public static final Boolean DEF_IS_SUB_REQUEST = true;

    /**
     * Each constant carries the integer written on the wire: Invalid -1, Subscribe 0, Unsubscribe
     * 1.
     */
    public static enum ReqType {
        Invalid(-1),
        Subscribe(0),
        Unsubscribe(1);

        public static ReqType getDefault(){
            return Invalid;
        }

        /**
         * Reads the field as an integer and maps it; a value with no constant yields null rather
         * than an exception, leaving the error to the caller.
         */
        public static ReqType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException{
            Integer v = Codec.readInteger(hdr, data);
            return createFromRaw(v);
        }

        /**
         * Maps a raw value back to its constant: 1 gives Unsubscribe, while 2 or any other
         * unlisted value gives null.
         */
        public static ReqType createFromRaw(Integer v){
            switch(v){
                case -1:
                    return ReqType.Invalid;
                case 0:
                    return ReqType.Subscribe;
                case 1:
                    return ReqType.Unsubscribe;
                default:
                    return null;
            }
        }

        /**
         * Writes the constant's raw integer, not its name, under the given field id, so Subscribe
         * goes out as 0.
         */
        public final void serializeEnum(OutputStream out, int id) throws IOException, CodecException{
            Codec.appendField(out, this.value, id);
        }

        @Override
        public final String toString() {
            switch(this){
                case Invalid:
                    return "Invalid";
                case Subscribe:
                    return "Subscribe";
                case Unsubscribe:
                    return "Unsubscribe";
            }
            return "Unknown";
        }

        private final Integer value;

        private ReqType(int value){
            this.value = value;
        }
    };

    /**
     * The type of a subscription request instance.
     * Possible values contained in ReqType enum.
     */
    private ReqType _valSubRequestType = null;

    public boolean hasSubRequestType()
    {
        return (_valSubRequestType != null);
    }

    public ReqType getSubRequestType()
    {
        return _valSubRequestType;
    }

    public void setSubRequestType(ReqType val)
    {
        this._valSubRequestType = val;
    }

    public void unsetSubRequestType()
    {
        this._valSubRequestType = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        _valSubRequestType = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        // Runs after Request's own checks; a message whose flag was never set fails here, and
        // setupDefines is what sets it.
        if (!hasIsSubRequest() || !(DEF_IS_SUB_REQUEST.equals(getIsSubRequest())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        // Only presence is checked, so a kind of Invalid (-1) passes.
        if (!hasSubRequestType())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setIsSubRequest(DEF_IS_SUB_REQUEST);
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        case FIELD_ID_SUB_REQUEST_TYPE:
        {
            _valSubRequestType = ReqType.deserializeEnum(hdr,data);
            // Turns the null from an unlisted raw value, such as 5, into InvalidData so an unknown
            // kind is never stored as absent.
            if (_valSubRequestType == null)
            throw new CodecException(ErrorCode.InvalidData);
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
        // An unset kind is simply omitted; this method does not call validate itself.
        if (hasSubRequestType()) {
            _valSubRequestType.serializeEnum(out, FIELD_ID_SUB_REQUEST_TYPE);
        }
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // The flag on the generic base is checked before Request's copy runs, so a base from
        // another kind of message fails with DefinedValueMismatch.
        if (!base.hasIsSubRequest() || !(DEF_IS_SUB_REQUEST.equals(base.getIsSubRequest())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public SubscriptionRequest generate(Message base) throws CodecException
    {
        // Returns a new request filled from base; a rejection reaches the caller only as a
        // CodecException.
        SubscriptionRequest m = new SubscriptionRequest();
        m.deserializeFromBase(base);
        return m;
    }

}
