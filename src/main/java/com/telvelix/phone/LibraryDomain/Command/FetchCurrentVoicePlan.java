/*
 * Fetches the account's voice plan and publishes it to the SUBSCRIBED_VOICE_PLANS exchanger as a
 * one-element OA_PLANS array, marked subscribed. The command framework drives three steps in
 * order. sysInvokeRequested marks it READY, and tickProcedure sends the request with the token
 * taken from the PARAMS input. finishProcedure then turns the stored response into the published
 * plan or an ERROR status. The response passes between the last two steps through myResponse, so
 * tickProcedure must run before finishProcedure.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The voice twin of FetchCurrentDataPlan: fetches the account's voice plan and publishes it, marked
 * subscribed, as the one entry of SUBSCRIBED_VOICE_PLANS.
 */
public class FetchCurrentVoicePlan extends TypedBaseCentralizedCommand<FetchCurrentVoicePlan> implements Syms.VoicePlans {

    /**
     * Input the caller must store before invoking: PARAMS is the input's name, and M_ACCESS_TOKEN
     * is the key of the token inside it.
     */
    public interface REQUIRED {
        String PARAMS = "FETCH_CURRENT_SERVICES_PARAMS";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
    }

    /**
     * Set by tickProcedure and read by finishProcedure; it is null until the request has been
     * sent.
     */
    private NetworkUtils.Response myResponse;

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        // A PARAMS input without M_ACCESS_TOKEN yields an empty token instead of failing here, so
        // the request is still sent.
        String token = getData(REQUIRED.PARAMS).getJson().optString(REQUIRED.M_ACCESS_TOKEN);
        myResponse = NetworkUtils.of().textBody("https://api.mobileco.example/api/voiceplan", "accessToken", token);
        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {
        // A bad network result ends the command in ERROR and publishes nothing, so earlier voice
        // plan data stays as it was.
        if (!myResponse.isOK()) {
            setProcedureStatus(ProcedureStatus.ERROR, myResponse.ResponseCodeStr("E01"), "bad net code");
            return;
        }
        try {
            // Builds the plan from the response body through the listed key pairs, then marks it
            // subscribed with SUBSCRIPTED_B set to true.
            JSONObject plan = Data.transferAsStrings(new JSONObject(myResponse.getResponseBody()),
                    "M_EXTERNAL_IDs", "id",
                    "NAME_S", "name",
                    "DESCRIPTION_S", "shortDescription",
                    "PRICE_S", "price",
                    "SKU_S", "sku",
                    "FULL_HTML_DESCRIPTIONs", "features").put("SUBSCRIPTED_B", true);
            // Replaces the exchanger's data with a list that holds only this plan. FINISHED is set
            // only after this publish succeeds.
            getExchanger(SUBSCRIBED_VOICE_PLANS).set(new Data().put(OA_PLANS, new JSONArray().put(plan)));
            setProcedureStatus(ProcedureStatus.FINISHED);
        } catch (Exception e) {
            // A body that is not JSON, or any failure while building the plan, ends in ERROR with
            // code E02 and the exception's message, and nothing is published.
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A background thread is requested because tickProcedure blocks on the network call.
     */
    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "FCVP";
    }

    @Override
    public String getSysName() {
        return "fetch_current_voice_plan";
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
