/*
 * Request carrying one required nested Route under message type 224. setupDefines and validate
 * both reach into the Route, so a route attached before those calls is stamped and checked along
 * with the outer message. On the wire the Route travels as a single field 12, whose bytes
 * Route.serializeData first writes into a scratch buffer; on receipt that field is decoded into a
 * new Route. deserializeFromBase turns away messages of any other type before the base class sees
 * them.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Route;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The message sent by the SDK to the MAS server module to remove
 * a route from the configuration.
 *
 */
public class RemoveMasRoute extends Request
{
    public static final int FIELD_ID_ROUTE =  12;

    public static final Integer DEF_TYPE = 224;

    private Route _valRoute = null;

    public boolean hasRoute()
    {
        return _valRoute != null;
    }

    public Route getRoute()
    {
        return _valRoute;
    }

    public void setRoute(Route route)
    {
        _valRoute = route;
    }

    public void unsetRoute()
    {
        _valRoute = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        _valRoute = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // A missing route is reported as a missing field before the nested check runs, so the
        // route's own validate is only reached with a non-null route.
        if (!hasRoute())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasRoute())
        {
            _valRoute.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        // The nested route's defines are set only when a route is already attached; a route set
        // after this call does not get its defines from here.
        if (_valRoute != null)
        {
            _valRoute.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer)
        throws CodecException
    {
        // Same bounds rule as the other messages: exactly fieldSize bytes must remain between the
        // buffer offset and its size, or the field is refused.
        if (buffer == null || header.fieldSize < 0 || buffer.getOffset() < 0 ||
            (buffer.getOffset() + header.fieldSize) != buffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_ROUTE:
                // A Route field must arrive with a fixed-length header; a variable-length header
                // is treated as a protocol error.
                if (header.isVarLen())
                {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                Route routeTmp = new Route();
                // The flag from Route.deserializeData is passed back to the caller, and the new
                // Route replaces any earlier one whatever that flag is.
                boolean ret = routeTmp.deserializeData(buffer);
                _valRoute = routeTmp;
                return ret;
            default:
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream)
        throws IOException, CodecException
    {
        super.serializeAllFields(stream);

        if (hasRoute())
        {
            // The route is encoded into a scratch buffer first, so its complete bytes can be
            // appended as one field.
            ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
            _valRoute.serializeData(tmpStream);
            Codec.appendField(stream, tmpStream, FIELD_ID_ROUTE);
        }
    }

    @Override
    public boolean deserializeFromBase(Message msg)
        throws CodecException
    {
        if (msg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!msg.hasType() || !DEF_TYPE.equals(msg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(msg);
    }

    @Override
    public RemoveMasRoute generate(Message msg)
        throws CodecException
    {
        RemoveMasRoute ret = new RemoveMasRoute();
        ret.deserializeFromBase(msg);

        return ret;
    }
}
