/*
 * Publishes a fixed account status. On invoke it gets or creates the ACCOUNT_STATUS exchanger from
 * the command-scoped exchange center and sets a Data holding a GOOD standing and the description
 * "Good Standing". No request is made and the values are constants. The procedure status moves
 * from PROGRESSING to FINISHED inside that one call.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

public class FetchAccountStatus extends TypedBaseCentralizedCommand<FetchAccountStatus> implements Syms.AccountStatus {
    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        // Uses the same exchanger key and the same field names, ACCOUNT_STANDINGe and
        // ACCOUNT_DESCRIPTIONs, as the status data that FetchAvailableAccountInfo writes, so both
        // commands publish the same shape under ACCOUNT_STATUS.
        DataExchanger ex = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("ACCOUNT_STATUS");
        Data data = new Data();
        try {
            data.put("ACCOUNT_STANDINGe", "GOOD");
            data.put("ACCOUNT_DESCRIPTIONs", "Good Standing");
            ex.set(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after the catch, so a failing put or set is only printed and the command
        // still ends FINISHED.
        setProcedureStatus(ProcedureStatus.FINISHED);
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
        return "FAS";
    }

    @Override
    public String getSysName() {
        return "fetch_account_status";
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
