/*
 * Fetches the list of voice plans on offer from the server with an access token and publishes it
 * to the shared data exchange under AVAILABLE_VOICE_PLANS. sysInvokeRequested reads the token from
 * the command's input. tickProcedure sends the request and keeps the response in a field.
 * finishProcedure turns the response into plan objects and pools them. When the token field is
 * null, both later steps return at once, so the ERROR status set during invocation stands;
 * finishProcedure relies on tickProcedure having run first, since it reads the stored response.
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

public class FetchAvailableVoicePlans extends TypedBaseCentralizedCommand<FetchAvailableVoicePlans> implements Syms.VoicePlans {


    /**
     * Starts empty and becomes null only when the token key is absent, which tickProcedure and
     * finishProcedure take as the signal to skip their work.
     */
    String myAccessToken = "";
    private NetworkUtils.Response response;
    private NetworkUtils networkUtils;
    /**
     * Holds the parsed server array; myProcessedArray holds one rebuilt object per entry, in the
     * same order.
     */
    JSONArray myRawArray;
    JSONArray myProcessedArray;

    //region Overrides
    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.READY);
        Data input = getData(REQUIRED.PARAMS);
        try {
            // A missing token key sets the status to ERROR and no request is sent.
            myAccessToken = input.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (JSONException e) {
            myAccessToken = null;
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
        }
    }

    @Override
    public Object tickProcedure(final ProcedureRequestDelegate<?> variables) {
        if (myAccessToken == null) {
            return null;
        }
        // Status goes to PROGRESSING, then to PENDING while the request runs, then back to
        // PROGRESSING once textBody returns its response.
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        networkUtils = NetworkUtils.of();
        setProcedureStatus(ProcedureStatus.PENDING);
        //get all the voice plans
        response = networkUtils.textBody("https://api.mobileco.example/api/voiceplans",
                "accessToken", myAccessToken);
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        return null;
    }


    @Override
    public void finishProcedure(final ProcedureRequestDelegate<?> procedureRequestDelegate) {

        if (myAccessToken == null) {
            return;
        }
        try {
            // A non-OK response reports E01 through ResponseCodeStr and never calls set, so
            // whatever the exchange held before is left as it was.
            if (!response.isOK()) {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "bad net code");
            } else {

                // The body must be a JSON array; a body that fails to parse lands in the outer
                // catch and is reported as E02.
                myRawArray = new JSONArray(response.getResponseBody());

                myProcessedArray = new JSONArray();


                for (int i = 0; i < myRawArray.length(); i++) {
                    JSONObject oPlan = myRawArray.getJSONObject(i);

                    // Each pair names a key of the pooled plan followed by the key read from the
                    // server object, so the server's "price" becomes PRICE_S; SUBSCRIPTED_B is
                    // false here, whereas the current data plan command sets it true.
                    myProcessedArray.put(Data.transferAsStrings(
                            oPlan ,
                            "NAME_S",                   "name",
                            "M_EXTERNAL_IDs",           "id",
                            "DESCRIPTION_S",            "shortDescription",
                            "PRICE_S",                  "price",
                            "SKU_S",                    "sku",
                            "FULL_HTML_DESCRIPTIONs",   "features"
                    ).put("SUBSCRIPTED_B", false));
                }

                    Data pooledData = new Data();
                    // Readers of AVAILABLE_VOICE_PLANS find the plans under OA_PLANS; an empty
                    // server array still pools an empty list and finishes.
                    DataExchanger exchange = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_VOICE_PLANS");
                    pooledData.put("OA_PLANS", myProcessedArray);
                    exchange.set(pooledData);
                    setProcedureStatus(ProcedureStatus.FINISHED);

            }
        } catch(Exception e){
            // If reporting E02 itself throws, the nested catch reports E05 with the second
            // exception's message instead.
            try {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E02"), e.getMessage());
                e.printStackTrace();
            } catch (Exception e1) {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E05"), e1.getMessage());
                e1.printStackTrace();
            }
        }
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // tickProcedure waits for textBody to return the full response, and this asks the command
        // system for a background thread to run it on.
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }


    @Override
    public String getErrorCode() {
        return "FAVP";
    }

    @Override
    public String getSysName() {
        return "fetch_available_voiceplans";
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
        return true;
    }

    //endregion


    //region Command's arguments
    /**
     * @ACCESS_TOKEN "the account login access token",
     */
    public interface REQUIRED {
        /**
         * Key under which the command's input Data is looked up; its JSON must hold
         * M_ACCESS_TOKEN.
         */
        String PARAMS = "FETCH_AVAILABLE_VOICE_PLANS";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    //endregion
}
