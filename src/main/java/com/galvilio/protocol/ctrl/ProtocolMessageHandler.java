package com.galvilio.protocol.ctrl;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.Message;

/**
 * Receives the messages whose type is the prototype's DEF_TYPE, decoded as the prototype's class.
 * Registered with SocketMessageManager.setHandler; called on the manager's thread.
 */
public abstract class ProtocolMessageHandler<T extends Message> {

    private final T prototype;
    private final Integer type;

    public ProtocolMessageHandler(T prototype) {
        this.prototype = prototype;
        // setupDefines sets the prototype's Type to its DEF_TYPE.
        prototype.setupDefines();
        this.type = prototype.getType();
    }

    protected abstract void receivedMessage(T msg);

    /**
     * Passes base on, decoded as T, when its type is the prototype's; returns whether it did.
     */
    @SuppressWarnings("unchecked")
    boolean handle(Message base) throws CodecException {
        if (type == null || !type.equals(base.getType())) {
            return false;
        }
        receivedMessage((T) prototype.generate(base));
        return true;
    }
}
