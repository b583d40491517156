/*
 * Changes the plan for an id by sending a blocking network request from a background thread, split
 * across the command system's procedure steps. sysInvokeRequested reads the access token and id
 * from the REQUIRED.PARAMS input, and reports E01 if either is missing. tickProcedure builds the
 * request address from the id and sends it with the access token. finishProcedure turns the stored
 * response into FINISHED or an ERROR. The steps share myAccessToken, myId and myResponse, so
 * tickProcedure must follow sysInvokeRequested and finishProcedure must follow tickProcedure.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

public class SwitchPlan extends TypedBaseCentralizedCommand<SwitchPlan>
{

    @Override
    public void sysInvokeRequested()
    {
        Data d = getData(REQUIRED.PARAMS);

        try {
            myAccessToken = d.getJson().getString(REQUIRED.ACCESS_TOKENs);
            myId = d.getJson().getString(REQUIRED.IDs);
        }
        catch (Exception e) {

            setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing param");
            e.printStackTrace();
            return;
        }

    }

    final String API_URL = "https://api.carrier.example/api/plan/change/%s";

    private NetworkUtils.Response myResponse;
    private String myAccessToken;
    private CharSequence myId;

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> provider)
    {
        // String.replace substitutes the id literally for the %s placeholder, so an id of 7 puts 7
        // where %s was.
        String send = API_URL.replace("%s", myId);

        myResponse = NetworkUtils.of().textBody(send, "accessToken", myAccessToken);

        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> provider)
    {
        if(myResponse.isOK())
        {
            setProcedureStatus(ProcedureStatus.FINISHED);
        }
        else
        {
            // The error code comes from the response's ResponseCodeStr, which is given E02.
            setProcedureStatus(ProcedureStatus.ERROR, myResponse.ResponseCodeStr("E02"), "bad net code");
        }
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // A background thread is requested because tickProcedure makes the network call directly
        // instead of enqueuing it.
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "SP";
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
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public String getSysName() {
        return null;
    }

    /**
     * Callers store the input under PARAMS, with the token under ACCESS_TOKENs and the id under
     * IDs.
     */
    public interface REQUIRED {
        String PARAMS = "SWITCH_PLAN";
        String ACCESS_TOKENs = "ACCESS_TOKENs";
        String IDs = "M_EXTERNAL_IDs";
    }
}
