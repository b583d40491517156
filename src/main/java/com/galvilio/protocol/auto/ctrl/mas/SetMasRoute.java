package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Allows setting a host route.
 */
public class SetMasRoute extends Request {
    /** Field ID for Route field */
    public static final int FIELD_ID_ROUTE = 11;

    /** Fixed value for Type field */
    public static final Integer DEF_TYPE = 223;

    /**
     * Required; null means unset.
     */
    private HostRoute _valRoute = null;

    /**
     * Used to check if the Route field has been set. Route field is required.
     * @return True if the field has been set, false otherwise.
     */
    public boolean hasRoute() {
        return (_valRoute != null);
    }

    /**
     * Retrieves the value of the Route field.
     * Check hasRoute() to see if it has been set first.
     * @return The value of the field. Null if it has not been set.
     */
    public HostRoute getRoute() {
        return _valRoute;
    }

    /**
     * Sets the Route field.
     * @param route New value for the field.
     */
    public void setRoute(final HostRoute route) {
        _valRoute = route;
    }

    /**
     * Unsets the value of the Route field.
     */
    public void unsetRoute() {
        _valRoute = null;
    }

    @Override
    public void clear() {
        super.clear();

        _valRoute = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasRoute()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // The nested route is also checked by its own rules.
        if (hasRoute()) {
            _valRoute.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        // Defines are pushed into the nested route as well.
        if (_valRoute != null) {
            _valRoute.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(final Codec.FieldHeader header, final ReadBuffer rdBuffer) throws CodecException {
        if (
            (rdBuffer == null) ||
            (header.fieldSize < 0) ||
            (rdBuffer.getOffset() < 0) ||
            (rdBuffer.getOffset() + header.fieldSize != rdBuffer.getSize())
        ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId) {
        case FIELD_ID_ROUTE:

            // The route is a nested structure; a variable-length header is a protocol error.
            if (header.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }

            final HostRoute route = new HostRoute();
            // The route is stored even when its data is reported invalid, and that result is
            // returned. A repeated Route field replaces the earlier one.
            final boolean isValid = route.deserializeData(rdBuffer);

            _valRoute = route;

            return isValid;
        }

        return super.deserializeField(header, rdBuffer);
    }

    @Override
    public void serializeAllFields(final OutputStream outStream) throws IOException, CodecException {
        super.serializeAllFields(outStream);

        if (hasRoute()) {
            // The route is serialized into its own buffer and appended as a single Route field.
            final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            _valRoute.serializeData(bOut);

            Codec.appendField(outStream, bOut, FIELD_ID_ROUTE);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Messages of another type are refused before any parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public SetMasRoute generate(final Message baseMsg) throws CodecException {
        final SetMasRoute res = new SetMasRoute();

        res.deserializeFromBase(baseMsg);

        return res;
    }
}
