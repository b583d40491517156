/*
 * Fetches the subscribed data plan from the server and publishes it, wrapped in a one-element
 * list, to the shared data exchange under SUBSCRIBED_DATA_PLANS. sysInvokeRequested only marks the
 * command READY. tickProcedure reads the access token from the input, sends the request and stores
 * the response. finishProcedure converts the body into one plan object and pools it. It reads the
 * response that tickProcedure stored, so it relies on that call having run first.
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
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCurrentDataPlan extends TypedBaseCentralizedCommand<FetchCurrentDataPlan> implements Syms.DataPlans{

    private final String data_url = "https://api.mobileco.example/api/plan";

    private NetworkUtils.Response response;
    /**
     * The converted plan, built from the server object with SUBSCRIPTED_B set to true.
     */
    private JSONObject myProcessedPlan;


    //region Overrides
    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public Object tickProcedure(final ProcedureRequestDelegate<?> variables) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        NetworkUtils networkUtils = NetworkUtils.of();
        final Data thisData = getData(REQUIRED.PARAMS);
        String accessToken = null;
        try {
            // If the key is absent, only the stack trace is printed, and accessToken is still null
            // when it is passed to textBody.
            accessToken = thisData.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // textBody returns the finished response, which is why the command asks for a background
        // thread.
        response = networkUtils.textBody(data_url, "accessToken", accessToken);


        return null;
    }


    @Override
    public void finishProcedure(final ProcedureRequestDelegate<?> procedureRequestDelegate) {

        try {
            if (!response.isOK()) {
                // The message carries the numeric HTTP code.
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "Response not OK: code" + String.valueOf(response.getResponseCode()));
            } else {

                String responseBody = response.getResponseBody();
                try {
                    // The body must be a single JSON object; each pair names a pooled plan key
                    // followed by the server key it is filled from, and SUBSCRIPTED_B set to true
                    // marks the plan as subscribed.
                    myProcessedPlan = Data.transferAsStrings(
                            new JSONObject(responseBody),
                            "M_EXTERNAL_IDs",           "id",
                            "NAME_S",                   "name",
                            "DESCRIPTION_S",            "shortDescription",
                            "PRICE_S",                  "price",
                            "SKU_S",                    "sku",
                            "FULL_HTML_DESCRIPTIONs",   "features"
                    ).put("SUBSCRIPTED_B", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the E01 path, this reports the plain code "E02" and returns before
                    // anything is pooled.
                    setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
                    return;
                }

                Data pooledData = new Data();
                DataExchanger exchange = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("SUBSCRIBED_DATA_PLANS");
                // Wrapping the one plan in an array gives readers the same OA_PLANS list shape as
                // the exchanges for available plans.
                pooledData.put("OA_PLANS", new JSONArray().put(myProcessedPlan));
                exchange.set(pooledData);
                setProcedureStatus(ProcedureStatus.FINISHED);

            }

        } catch (Exception e) {
            // Any other failure, such as the exchange write throwing, reports ERROR without a code
            // or message.
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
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
    public String getErrorCode() {
        return "FCDP";
    }

    @Override
    public String getSysName() {
        return "fetch_current_services";
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }


    @Override
    public boolean isProcedure() {
        return true;
    }

    //endregion


    //region Command's arguments
    /**
     * @ACCESS_TOKEN "the account login access token",
     */
    public interface REQUIRED {
        String PARAMS = "FETCH_CURRENT_SERVICES_PARAMS";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    //endregion

}
