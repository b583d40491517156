package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostDesc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class implementing MA-S's MasHostsResp message from ctrl layer.
 */
public class MasHostsResp extends Update
{
    /**
     * The (fixed) type of the MasHostsResp message.
     * This value indicates the message type on the wire in the QMP protocol.
     */
    public static final Integer DEF_TYPE = 233;

    /**
     * The field id of the hostDescs field in the MasHostsResp message.
     * This value indicates the field TLV id in the QMP protocol.
     */
    public static final int FIELD_ID_HOST_DESCS = 10;

    /**
     * The hostDescs field for the MasHostsResp message.
     *
     * Response listing hosts currently replicating with MA-S
     */
    private List<HostDesc> _valHostDescs = null;

    /*===== Getters and setters =====*/

    /**
     * @return
     *  True if the hostDescs field for the MasHostsResp message is currently present.
     */
    public boolean hasHostDescs()
    {
        // An empty list counts as absent, so this is true only with at least one host descriptor.
        return countHostDescs() > 0;
    }

    /**
     * @return
     *  The list corresponding to the hostDescs field of the MasHostsResp message;
     *  an empty list is created if it has not been set.
     */
    public List<HostDesc> getHostDescs()
    {
        // The list is created and kept on first access, so callers can append to the returned
        // list.
        if (_valHostDescs == null)
        {
            _valHostDescs = new ArrayList<HostDesc>();
        }

        return _valHostDescs;
    }

    /**
     * @return
     *  The number of 'hostDescs' fields currently added to this message.
     */
    public int countHostDescs()
    {
        return _valHostDescs == null ? 0 : _valHostDescs.size();
    }

    /**
     * Sets the hostDescs field for the MasHostsResp message.<br>
     * The old value is overwritten.
     *
     * @param value
     *  The new value for the hostDescs field.
     */
    public void setHostDescs(final List<HostDesc> value)
    {
        // The caller's list is stored by reference, and null reads as zero entries.
        _valHostDescs = value;
    }

    /**
     * Removes any contents of the hostDescs field of the MasHostsResp message.
     *
     * Response listing hosts currently replicating with MA-S
     */
    public void unsetHostDescs()
    {
        // The list is emptied in place, which also empties a list passed to setHostDescs.
        if (_valHostDescs != null)
        {
            _valHostDescs.clear();
        }
    }

    /*===== Codec-related methods =====*/

    /**
     * Clears the contents of this MasHostsResp message (and any subclasses).
     * All fields marked as optional will be unset.
     */
    @Override
    public void clear()
    {
        super.clear();

        if (_valHostDescs != null)
        {
            _valHostDescs.clear();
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

        // The type must be present and equal to 233. This check runs after the base validation.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // No field is required here, so an empty response is valid. Each present descriptor must
        // validate on its own.
        for (int i = 0, n = countHostDescs(); i < n; ++i)
        {
            _valHostDescs.get(i).validate();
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

        for (int i = 0, n = countHostDescs(); i < n; ++i)
        {
            final HostDesc obj = _valHostDescs.get(i);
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
            case FIELD_ID_HOST_DESCS:
                // Each hostDescs field holds one HostDesc, so a variable-length header is a
                // protocol error.
                if (header.isVarLen())
                {
                    // No variable number of objects
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                final HostDesc methodTempObject = new HostDesc();
                result = methodTempObject.deserializeData(buffer);
                if (_valHostDescs == null)
                {
                    _valHostDescs = new ArrayList<HostDesc>();
                }
                // Repeated id-10 fields are appended, which keeps the wire order.
                _valHostDescs.add(_valHostDescs.size(), methodTempObject);

            break;

            default:
                // Unhandled ids go to Update.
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

        // One id-10 field is written per descriptor, in list order. An empty list writes nothing.
        for (int i = 0, n = countHostDescs(); i < n; ++i)
        {
            final HostDesc obj = _valHostDescs.get(i);

            final ByteArrayOutputStream memOutStream = new ByteArrayOutputStream();
            obj.serializeData(memOutStream);

            Codec.appendField(outStream, memOutStream, FIELD_ID_HOST_DESCS);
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

        // A mismatching base message is rejected before its data is copied.
        if (!baseInstance.hasType() || !DEF_TYPE.equals(baseInstance.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseInstance);
    }

    @Override
    public MasHostsResp generate(final Message baseInstance) throws CodecException
    {
        final MasHostsResp msg = new MasHostsResp();

        msg.deserializeFromBase(baseInstance);

        return msg;
    }

}
