/*
 * Builds a page of billing transaction entries from a starting index and a length, then publishes
 * it to the shared data exchange under BILLING_TRANSACTION. All the work runs synchronously in
 * sysInvokeRequested: it reads the two integers from the input and generates one entry per index.
 * It then pools the list together with a HAS_MOREb flag that is always true. The command is not a
 * procedure and asks for no extra thread.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FetchBillingTransactions extends TypedBaseCentralizedCommand<FetchBillingTransactions> implements Syms.BillingTransaction, Syms.BillingTransaction.TRANSACTION {


    //region Overrides
    @Override
    public void sysInvokeRequested() {

        setProcedureStatus(ProcedureStatus.PROGRESSING);

        Data info = getData(REQUIRED.REQUIRED);
        // Both default to zero, so if reading STARTING_INDEX_I fails the length stays zero and the
        // loop produces no entries; if only LENGTH_I fails, the start is kept but nothing is
        // generated.
        int startingIndex = 0;
        int length = 0;

        try {
            startingIndex = info.getJson().getInt(REQUIRED.STARTING_INDEXi);
            length = info.getJson().getInt(REQUIRED.LENGTHi);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.FAILED);
            e.printStackTrace();
        }


        // mock real data.
        List<JSONObject> target = new ArrayList<JSONObject>();
        // Covers indices startingIndex through startingIndex + length - 1; for example, start 3
        // and length 2 give entries dated "Jun 3" and "Jun 4", each a "Monthly Charge" of "$9.99".
        for (int i = startingIndex; i < (startingIndex + length); i++) {

            JSONObject temp = new JSONObject();
            try {
                temp.put("DATEs", "Jun " + String.valueOf(i));
                temp.put("DESCRIPTIONs", "Monthly Charge");
                temp.put("AMOUNTs", "$9.99");

                target.add(temp);
            } catch (Exception e) {
                setProcedureStatus(ProcedureStatus.FAILED);
                e.printStackTrace();
            }
        }

        Data pooledData = new Data();
        // Readers of BILLING_TRANSACTION get the entries under TRANSACTIONSs and HAS_MOREb set to
        // true, however many entries were made.
        pooledData.putCollection("TRANSACTIONSs", target);
        pooledData.put("HAS_MOREb", Boolean.TRUE);

        DataExchanger daPool = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("BILLING_TRANSACTION");
        try {
            daPool.set(pooledData);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.FAILED);
            e.printStackTrace();
        }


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
        return "FBT";
    }

    @Override
    public String getSysName() {
        return "fetch_billing_trasnaction";
    }


    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isProcedure() {
        return false;
    }
    //endregion


    //region Command's arguments
    /**
     * @STARTING_INDEX_i "the index of entry in the list as the starting point.",
     * @LENGTH_i         "the number of entries of which records are need.",
     */
    public interface REQUIRED {
        /**
         * Key of the input Data whose JSON holds STARTING_INDEX_I and LENGTH_I, both read with
         * getInt.
         */
        String REQUIRED = "REQUIRED";
        String STARTING_INDEXi = "STARTING_INDEX_I";
        String LENGTHi = "LENGTH_I";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    //endregion


}
