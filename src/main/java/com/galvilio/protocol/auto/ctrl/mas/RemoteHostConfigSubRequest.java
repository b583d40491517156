/*
 * A subscription request whose only addition to SubscriptionRequest is its fixed type 321:
 * setupDefines() stamps it and validate() rejects any other value.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

/**
 * Subscription to RemoteHostConfigUpdate (type 322). It adds no fields of its own.
 */
public class RemoteHostConfigSubRequest extends SubscriptionRequest {
    public static final Integer DEF_TYPE = 321;

    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type is checked only after SubscriptionRequest's own checks have passed.
        if(!this.hasType() || !RemoteHostConfigSubRequest.DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        this.setType(RemoteHostConfigSubRequest.DEF_TYPE);
    }
}
