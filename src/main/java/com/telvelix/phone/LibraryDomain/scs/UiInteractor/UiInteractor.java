package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;

/** Ties a UI object to a command (started from it) and to data (shown in it). */
public interface UiInteractor {
    void bindInvoke(CentralizedCommand command);
    void update(Data data);
    void setDataKey(DataExchangeCenterKey key);
}
