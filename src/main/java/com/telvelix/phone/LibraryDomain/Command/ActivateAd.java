/*
 * Command named activate_ad. When invoked it reads its REQUIRED data entry and its typed helper,
 * then marks the procedure PENDING and at once FINISHED, all within the same call. It reports
 * itself as a procedure that needs network, runs with ThreadType.NO and NO_QUEUE, and uses the
 * error code AA.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

public class ActivateAd extends TypedBaseCentralizedCommand<ActivateAd> implements Syms.AdService {

    private Data    data;
    private DataExchanger ex;

    public interface REQUIRED {
        String REQUIRED = "REQUIRED";
        String FP_ACCOUNT_IDs = "FP_ACCOUNT_IDs";
    }
    /**
     * Writes the data field into the ex exchanger. Any exception from set is printed and
     * swallowed, so whoever runs this sees no failure. Both fields must be assigned before it
     * runs.
     */
    private Runnable setData = new Runnable() {
        @Override
        public void run() {
            try {
                ex.set(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void sysInvokeRequested() {
        getData(REQUIRED.REQUIRED);

        getTypedHelper();

        // Nothing runs between PENDING and FINISHED, so the procedure is complete before this
        // method returns.
        setProcedureStatus(ProcedureStatus.PENDING);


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
        return "AA";
    }

    @Override
    public String getSysName() {
        return "activate_ad";
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return true;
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
