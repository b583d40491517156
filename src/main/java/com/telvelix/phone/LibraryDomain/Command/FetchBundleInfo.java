/*
 * Requests the current bundle plan, the available bundle plans, or both through the API service,
 * and publishes each result to its own data exchange. setup stores the two choices as input.
 * sysInvokeRequested reads them, counts how many requests it will send, and enqueues each one with
 * a callback. Each callback converts the reply with convert, pools it, records its outcome with
 * setStatus, and calls checkProcessFinished, which sets the procedure status once the last
 * outstanding request has answered. The two private fields are the state that joins the callbacks
 * into one final status.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.requests.AvailableBundleInfoRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.InOut;
import com.telvelix.phone.api.BaseRequestListener;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FetchBundleInfo extends TypedBaseCentralizedCommand<FetchBundleInfo>
{

    public static String CURRENT = "P_CURRENT";
    public static String AVAILABLE = "P_AVAILABLE";
    static String CURRENT_URL = "https://api.mobileco.example/api/bundle/plan/current";
    static String AVAILABLE_URL = "https://api.mobileco.example/api/bundle/plan/available";
    public static String PARAMS = "FETCH_BUNDLE_INFO_PARAMS";
    /**
     * Number of enqueued requests still without an answer, from 0 to 2; checkProcessFinished
     * counts it down.
     */
    private int myProcessCount;
    /**
     * Combined outcome of the callbacks, written only through setStatus and applied when the count
     * reaches zero.
     */
    private ProcedureStatus myFinalStatus;


    /**
     * Creates the command through the factory and stores the two flags under PARAMS; if storing
     * throws, the stack trace is printed and the command is returned anyway.
     */
    public static FetchBundleInfo setup(TypedCommandFactory factory, boolean current, boolean available) {
        FetchBundleInfo command = (FetchBundleInfo) factory.create(FetchBundleInfo.class);
        Data thisData = new Data();

        try {
            thisData.getJson().put(CURRENT, current);
            thisData.getJson().put(AVAILABLE, available);
            command.genOrStoreInput(PARAMS, thisData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    //region Overrides
    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);

        final Data thisData = getData(PARAMS);
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

        // Both flags default to false; since CURRENT is read first, a missing CURRENT key leaves
        // both false, and the command then finishes at once without sending a request.
        boolean bCurrent = false;
        boolean bAvaiable = false;
        try {

            bCurrent = thisData.getJson().getBoolean(CURRENT);
            bAvaiable = thisData.getJson().getBoolean(AVAILABLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The count is set before any request is enqueued, so no callback can count down against a
        // partial total.
        myProcessCount = 0;

        if (bAvaiable) myProcessCount++;
        if (bCurrent) myProcessCount++;

        setProcedureStatus(ProcedureStatus.PENDING);

        TelveLix mService = TelveLixApiService.instance.getService();

        if (bCurrent) {
            mService.getCurrentBundlePlan(new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken()).enqueue(new BaseRequestListener<BundlePlanInfo>(helper.getContext()) {
                @Override
                public void onSuccess(Call<BundlePlanInfo> call, Response<BundlePlanInfo> response) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "FetchBundleInfo_getCurrentBundlePlan_success");

                    JSONObject json = new JSONObject();
                    // true marks this plan SUBSCRIPTED_B; the available plans are converted with
                    // false.
                    convert(json, response.body(), true);
                    Data pooledData = new Data();
                    // The single current plan is wrapped in a one-element list, so
                    // SUBSCRIBED_BUNDLE_PLANS has the same OA_PLANS list shape as the available
                    // plans.
                    pooledData.putCollection("OA_PLANS", Collections.singletonList(json));

                    DataExchanger exchange = getExchanger("SUBSCRIBED_BUNDLE_PLANS", true);
                    try {

                        exchange.set(pooledData);
                        // Records FINISHED only if no other callback has already recorded ERROR or
                        // FAILED.
                        setStatus(ProcedureStatus.FINISHED);

                    } catch (Exception e) {

                        setStatus(ProcedureStatus.ERROR);
                        e.printStackTrace();

                    }
                    // Both the success path and the exchange-error path of this callback count
                    // down, so an answered request is never left outstanding.
                    checkProcessFinished();
                }

                @Override
                public void onFailure(Call<BundlePlanInfo> call, Throwable throwable) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "FetchBundleInfo_getCurrentBundlePlan_failure");
                    super.onFailure(call, throwable);
                    setStatus(ProcedureStatus.FAILED);
                    checkProcessFinished();
                }
            });
        }
        if (bAvaiable) {

            new AvailableBundleInfoRequest();
            mService.getAvailableBundlePlans(new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken()).enqueue(new BaseRequestListener<List<BundlePlanInfo>>(helper.getContext()) {
                @Override
                public void onSuccess(Call<List<BundlePlanInfo>> call, Response<List<BundlePlanInfo>> response) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "FetchBundleInfo_AvailableBundleInfoRequest_success");
                    Data pooledData = new Data();

                    // The InOut function maps each BundlePlanInfo in the reply to a JSONObject
                    // through convert with subscribed set to false.
                    pooledData.putCollection("OA_PLANS", response.body(), new InOut<BundlePlanInfo, JSONObject>() {
                        @Override
                        public JSONObject call(BundlePlanInfo input) {
                            JSONObject json = new JSONObject();
                            convert(json, input, false);
                            return json;
                        }
                    });

                    DataExchanger exchange = getExchanger("AVAILABLE_BUNDLE_PLANS", true);

                    try {

                        exchange.set(pooledData);
                        setStatus(ProcedureStatus.FINISHED);

                    } catch (Exception e) {
                        e.printStackTrace();
                        setStatus(ProcedureStatus.ERROR);

                    }
                    checkProcessFinished();
                }

                @Override
                public void onFailure(Call<List<BundlePlanInfo>> call, Throwable throwable) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "FetchBundleInfo_AvailableBundleInfoRequest_failure");
                    super.onFailure(call, throwable);
                    setStatus(ProcedureStatus.FAILED);
                    checkProcessFinished();
                }
            });

        }

        // With neither flag set nothing is enqueued and the count stays zero, so the status is set
        // here rather than by checkProcessFinished.
        if (!bCurrent && !bAvaiable) {
            setProcedureStatus(ProcedureStatus.FINISHED);
        }

    }


    /**
     * Example: with both flags set the count starts at 2. If the current plan succeeds (FINISHED)
     * and the available plans then fail (FAILED), the second call brings the count to 0 and the
     * procedure ends FAILED. The reverse order gives the same result, because setStatus keeps
     * FAILED.
     */
    private void checkProcessFinished() {
        myProcessCount--;
        if (myProcessCount == 0) {
            setProcedureStatus(myFinalStatus);
        }
    }

    /**
     * Copies the plan fields into json under the pooled plan keys, storing the price through
     * toString; an exception part-way is only printed, and the keys already put stay in place.
     */
    private void convert(JSONObject json, BundlePlanInfo value, boolean subscribed) {
        try {

            json.put("NAME_S", value.getName());
            json.put("FULL_HTML_DESCRIPTIONs", value.getFeatures());
            json.put("SKU_S", value.getSku());
            json.put("PERIOD_S", value.getPeriod());
            json.put("DESCRIPTION_S", value.getShortDescription());
            json.put("PRICE_S", value.getPrice().toString());
            json.put("SUBSCRIPTED_B", subscribed);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // an ERROR or FAILED status is kept once set
    private void setStatus(ProcedureStatus status) {
        // myFinalStatus starts null, so the first call always writes it.
        if (myFinalStatus != ProcedureStatus.ERROR && myFinalStatus != ProcedureStatus.FAILED)
            myFinalStatus = status;
    }


    @Override
    public ThreadType getProcedureNeedsThread() {
        // The requests are enqueued and answered through callbacks, so the invocation itself asks
        // for no separate thread.
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "FBI";
    }

    @Override
    public String getSysName() {
        return "fetch_bundle_info";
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


// network capable
    @Override
    public boolean needsNetwork() {
        return true;
    }

}
