package com.galvilio.mas;

import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.service.types.InterfaceType;

/**
 * The latest seamless-scheduler event, with the interface type of its selected interface index
 * once that index is known.
 */
public class MasStatsSeamlessEvent {
    private final SeamlessEventUpdate update;
    private InterfaceType ifaceType = null;

    public MasStatsSeamlessEvent(SeamlessEventUpdate update) {
        this.update = update;
    }

    public SeamlessEventUpdate getUpdate() {
        return update;
    }

    /**
     * @return The selected interface's type; null while replicating or not yet known
     */
    public InterfaceType getIfaceType() {
        return ifaceType;
    }

    public void setIfaceType(InterfaceType ifaceType) {
        this.ifaceType = ifaceType;
    }
}
