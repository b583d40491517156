/*
 * Checks whether the API host answers on port 80 and stores the result as M_CONNECTEDb in the
 * service-scope "CONNECTION_STATE" exchanger. tickProcedure runs the probe on a background thread
 * and keeps the result in myIsConnected. finishProcedure then merges that flag into whatever JSON
 * the exchanger already holds and sets the status before handing over to the base class. Nothing
 * happens at invocation, and the command does not declare that it needs the network.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.acl2.util.NullContextException;
import com.telvelix.phone.LibraryDomain.Utilites.ApiBaseUrl;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

public class InternetConnectivityCheck extends TypedBaseCentralizedCommand<InternetConnectivityCheck> {



    @Override
    public void sysInvokeRequested() {
    }

    /**
     * Written by tickProcedure and read by finishProcedure; it stays false, or keeps its previous
     * value, when no context is available.
     */
    boolean myIsConnected;

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
        AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

        try {
            // The probe takes the host and port resolved through ApiBaseUrl and a timeout argument
            // of 1000.
            myIsConnected = AndroidUtil.ensureInternetReachable(helper.getContext(), ApiBaseUrl.host("www.service.example"), ApiBaseUrl.port(80), 1000);
        } catch (NullContextException e) {
            e.printStackTrace();
        }
        // The tick's return value comes from the base class.
        return super.tickProcedure(delegate);
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {

        // Unlike the VAS commands, this one uses service-scope flags.
        access = DataExchangeCenter.access(new DataExchangeCenterFlags().Service());
        exchanger = access.getOrCreate("CONNECTION_STATE");
        // Starting from the current JSON keeps the other keys already stored under
        // CONNECTION_STATE when the data is set back.
        data = new Data(exchanger.get().getJson());

        try {
            data.getJson().put("M_CONNECTEDb", myIsConnected);
            exchanger.set(data);
            setProcedureStatus(ProcedureStatus.FINISHED);

        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
        }

        // The base finishProcedure runs after the status is set, whether or not the write
        // succeeded.
        super.finishProcedure(delegate);
    }

    /**
     * Assigned anew on each finishProcedure call; no other method reads them.
     */
    private DataExchanger exchanger;
    private Data data;
    private DataExchangeCenter access;


    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSysName() {
        return "internet_connectivity_check";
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
    public String getErrorCode() {
        return "ICC";
    }

    private boolean isConnected;
}
