/*
 * Adds a service, identified by its SKU, to the account by calling the service/add endpoint with
 * an access token, then reports whether the server answered OK. sysInvokeRequested only checks
 * that both keys exist in the REQUIRED.PARAMS data and marks the command PENDING. beginProcedure
 * copies them into fields, tickProcedure sends the request on a background thread and keeps the
 * response, and finishProcedure turns it into FINISHED or ERROR. tickProcedure relies on
 * beginProcedure having filled mySku and myAccessToken first.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

import org.json.JSONException;

public class SubscribeVas extends TypedBaseCentralizedCommand<SubscribeVas> {

    /**
     * The caller supplies a Data entry under PARAMS whose JSON holds the SKUs and ACCESS_TOKENs
     * strings.
     */
    public interface REQUIRED {
        String PARAMS = "SUBSCRIBED_VAS_PARAMS";
        String ACCESS_TOKENs="ACCESS_TOKENs";
        String SKUs = "SKUs";
    }

    @Override
    public void sysInvokeRequested() {
        Data data = getData(REQUIRED.PARAMS);
        // only checks that both parameters are present
        try {
            data.getJson().getString(REQUIRED.SKUs);
            data.getJson().getString(REQUIRED.ACCESS_TOKENs);
        } catch (JSONException e) {
            // Either missing key gives E01 with the message "missing sku".
            this.setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing sku");
            e.printStackTrace();
            return;
        }
        this.getTypedHelper();

        setProcedureStatus(ProcedureStatus.PENDING);

    }

    @Override
    public Object beginProcedure(ProcedureRequestDelegate<?> delegate) {

        Data data = getData(REQUIRED.PARAMS);

        try {
            mySku = data.getJson().getString(REQUIRED.SKUs);
            myAccessToken = data.getJson().getString(REQUIRED.ACCESS_TOKENs);
        } catch (JSONException e) {
            // A failure records E02 and leaves the fields unchanged.
            this.setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {

        this.getTypedHelper();

        setProcedureStatus(ProcedureStatus.PENDING);

        // The SKU replaces %s in the path, so SKU abc gives .../service/add/abc; the token is sent
        // as accessToken.
        response = NetworkUtils.of().textBody( "https://api.service.example/service/add/%s".replace("%s",mySku),"accessToken",myAccessToken);


        return null;
    }


    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {

        // response is set by tickProcedure and is null until then.
        if(response.isOK()){
            this.setProcedureStatus(ProcedureStatus.FINISHED);
        }else{
            // The error code is built by ResponseCodeStr from the prefix E03.
            this.setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E03"),"failed");
        }
    }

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
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSysName() {
        return "subscribe_vas";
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
        return "SV";
    }

    private NetworkUtils.Response response = null;

    private String myAccessToken;

    private String mySku;

}
