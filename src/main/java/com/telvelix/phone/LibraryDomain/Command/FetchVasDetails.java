/*
 * Publishes a fixed description of one service bundle to the command-scope "VAS_DETAILS"
 * exchanger, doing all its work inside sysInvokeRequested without any request.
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

public class FetchVasDetails extends TypedBaseCentralizedCommand<FetchVasDetails> implements Syms.VasDetails{

    public interface INPUT {
        interface REQUIRED_DATA {
            String REQUIRE_DATA = "REQUIRE_DATA";
            String SKUs = "SKU_S";
        }
    }

    @Override
    public void sysInvokeRequested() {

        // Status goes from READY to FINISHED on success, or to FAILED if the exchanger can't be
        // written.
        setProcedureStatus(ProcedureStatus.READY);
        Data data = new Data();
        // HEADER_SA and BODY_SA are parallel arrays: the header at index i titles the body at the
        // same index, so both must keep four entries in the same order.
        data.putCollection("HEADER_SA",new String[]{"Acme Visual Voicemail","Acme Tethering","Acme Premium Voice","Acme Data Rollover"});
        data.putCollection("BODY_SA",new String[]{"Receive, manage, and store voicemails and record personalize greetings.","Turn your phone into a hotspot and connect up to 8 devices anywhere you go.","Ensure high quality voice even when your network connection is low.","Rollover your unused data and bank up to 20gb for use anytime."});
        // The price is stored as the string "5.99", not as a number.
        data.put("PRICE_D", "5.99");
        data.put("NAME_S","Acme Premium Plus");
        // SUBSCRIPTED is always false in these details.
        data.put("SUBSCRIPTED",Boolean.FALSE);
        DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
        try {
            DataExchanger myExchanger = access.getOrCreate("VAS_DETAILS");
            myExchanger.set(data);
        } catch (Exception e) {
            // Returns early so the FINISHED status below is not set after a failed write.
            setProcedureStatus(ProcedureStatus.FAILED);
            e.printStackTrace();
            return;
        }
        setProcedureStatus(ProcedureStatus.FINISHED);

    }


    @Override
    public ThreadType getProcedureNeedsThread() {
        // All the work finishes inside sysInvokeRequested, so no thread is requested and
        // isProcedure returns false.
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSysName() {
        return "fetch_vas_details";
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
    public String getErrorCode() {
        return "FVD";
    }
}
