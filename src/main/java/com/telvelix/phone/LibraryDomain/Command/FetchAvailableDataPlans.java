/*
 * Fetches the available data plans in three steps that share state through fields.
 * sysInvokeRequested reads the access token from the FETCH_AVAILABLE_DATA_PLANS data.
 * tickProcedure, declared to need a background thread, makes the blocking network request and
 * keeps the response. finishProcedure parses that response into plan entries and publishes them
 * under OA_PLANS in the AVAILABLE_DATA_PLANS exchanger. finishProcedure depends on tickProcedure
 * having stored a response first.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.util.Log;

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

public class FetchAvailableDataPlans extends TypedBaseCentralizedCommand<FetchAvailableDataPlans> implements Syms.DataPlans {

    /**
     * Holds the parsed response body; myProcessedArray holds the renamed entries that get
     * published.
     */
    JSONArray myRawArray;
    JSONArray myProcessedArray;
    /**
     * Stays empty when the token key is missing. In that case the invoke step records ERROR E01.
     */
    String myAccessToken = "";
    private NetworkUtils networkUtils;
    private NetworkUtils.Response response;

    public interface REQUIRED {
        String PARAMS = "FETCH_AVAILABLE_DATA_PLANS";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
    }

    @Override
    public void sysInvokeRequested() {

        // READY only marks the command as prepared. The request itself is made in tickProcedure.
        setProcedureStatus(ProcedureStatus.READY);

        Data detail = getData(REQUIRED.PARAMS);
        try {
            myAccessToken = detail.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (JSONException e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E01", "no access token");
            e.printStackTrace();
        }
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        try {
            networkUtils = NetworkUtils.of();
            // The token is sent in a field named accessToken. An exception records ERROR E03 and
            // leaves response unchanged, which is null on the first run.
            response = networkUtils.textBody("https://api.service.example/api/plans", "accessToken", myAccessToken);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E03", e.getMessage());
             e.printStackTrace();
        }
        // No result object; the response is carried to finishProcedure through the field instead.
        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {

        try {
            // If response is still null, isOK throws and the outer catch records ERROR E02 with
            // the stack trace text.
            if (response.isOK()) {
                myRawArray = new JSONArray(response.getResponseBody());
                myProcessedArray = new JSONArray();

                for (int i = 0; i < myRawArray.length(); i++) {
                    JSONObject object = myRawArray.getJSONObject(i);

                    // The argument list pairs each published key with a field of the response
                    // entry. Each resulting entry also gets SUBSCRIPTED_B set to false before it
                    // is added.
                    myProcessedArray.put(Data.transferAsStrings(object,
                            "M_EXTERNAL_IDs", "id",
                            "NAME_S", "name",
                            "DESCRIPTION_S", "shortDescription",
                            "PRICE_S", "price",
                            "SKU_S", "sku",
                            "FULL_HTML_DESCRIPTIONs", "features")
                            .put("SUBSCRIPTED_B", false));
                }
            } else {
                // A non-OK response ends the command here, with nothing published.
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E02"), "bad net code response");
                return;
            }


            Data data = new Data();
            // The exchanger is looked up by key in the command-scoped center and created if it is
            // absent.
            DataExchanger ex = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_DATA_PLANS");
            data.put("OA_PLANS", myProcessedArray);
            ex.set(data);
            // Reached only after the set succeeds. Any exception before it leaves the status at
            // ERROR E02 instead.
            setProcedureStatus(ProcedureStatus.FINISHED);

        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E02", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // The background thread is needed because tickProcedure's request is synchronous.
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "FADP";
    }

    @Override
    public String getSysName() {
        return "fetch_available_dataplans";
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
