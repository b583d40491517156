/*
 * Command registered as auto_login whose invoke step does nothing: it reads no data, publishes
 * nothing and sets no procedure status. It declares itself a non-procedure, non-manager command
 * that needs network, with ThreadType.NO, NO_QUEUE and the error code AL.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;

public class AutoLogin extends TypedBaseCentralizedCommand<AutoLogin> implements Syms.AccessUserData {
    /**
     * The body is empty, so invoking this command leaves every piece of state as it was.
     */
    @Override
    public void sysInvokeRequested() {

    }


    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "AL";
    }

    @Override
    public String getSysName() {
        return "auto_login";
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return false;
    }
    @Override
    public boolean isValid() {
        return true;
    }
    @Override
    public boolean needsNetwork() {
        return true;
    }
    
}
