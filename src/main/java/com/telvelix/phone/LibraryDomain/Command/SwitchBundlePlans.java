/*
 * Replaces the account's bundle plan with the one named by a SKU, as a command in the centralized
 * command system. The static setup method creates the command through a factory and stores the SKU
 * in a Data input under PARAMS. sysInvokeRequested later reads that SKU back and sends an
 * asynchronous replace request with the stored access token. The result is reported only through
 * procedure status: PROGRESSING, then PENDING before the request is enqueued, then FINISHED, ERROR
 * or FAILED from the callbacks. Each callback also enqueues a DataCounter work item tagged as
 * success or failure.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.SwitchBundleResponse;
import com.telvelix.acl2.requests.ReplaceBundlePlanRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.api.BaseRequestListener;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class SwitchBundlePlans extends TypedBaseCentralizedCommand<SwitchBundlePlans> {

    /**
     * Key for the SKU inside the PARAMS Data, used both when setup writes it and when
     * sysInvokeRequested reads it back.
     */
    public static String SKUs = "SKUs";
    /**
     * Input name shared by setup and sysInvokeRequested, so getData finds what genOrStoreInput
     * stored.
     */
    public static String PARAMS = "SWITCH_BUNDLE_PLAN_PARAMS";


    private NetworkUtils.Response myResponse;
    private final String REQUEST = "https://api.carrier.example/api/bundle/plan/replace/{sku}";

    /**
     * Must run before the command is invoked, because sysInvokeRequested reads the SKU from the
     * input stored here. If storing the input fails, the exception is printed and the command is
     * still returned.
     */
    public static SwitchBundlePlans setup(TypedCommandFactory<?, ?> f, String sku) {
        SwitchBundlePlans result = f.create(SwitchBundlePlans.class);
        Data p = new Data();
        p.put(SKUs, sku);
        try {
            result.genOrStoreInput(PARAMS, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        Data p = getData(PARAMS);

        // If the SKU key is absent or unreadable, the JSONException is printed, sku stays null,
        // and that null is passed on to the request.
        String sku = null;
        try {
            sku = p.getJson().getString(SKUs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The final status is set later, in one of the two callbacks.
        setProcedureStatus(ProcedureStatus.PENDING);
        TelveLix api = TelveLixApiService.instance.getService();
        final ReplaceBundlePlanRequest request = new ReplaceBundlePlanRequest(sku);

        // The access token is read from shared preferences through the helper's activity, so the
        // helper must be an AndroidCentralizedCommandHelper with an activity.
        final SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(helper.getActivity());
        api.replaceBundlePlan(request.getSku(), storage.getAccessToken()).enqueue(new BaseRequestListener<SwitchBundleResponse>(helper.getActivity()) {
            @Override
            public void onSuccess(Call<SwitchBundleResponse> call, Response<SwitchBundleResponse> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class)
                        , "SwitchBundlePlans_ReplaceBundlePlanRequest_success");
                // Reaching onSuccess is not enough: the body's own success flag decides between
                // FINISHED and ERROR.
                if (response.body().isSuccess()) {
                    setProcedureStatus(ProcedureStatus.FINISHED);
                } else {
                    setProcedureStatus(ProcedureStatus.ERROR);
                }
            }

            @Override
            public void onFailure(Call<SwitchBundleResponse> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class)
                        , "SwitchBundlePlans_ReplaceBundlePlanRequest_failure");
                // The base listener's failure handling runs before the status becomes FAILED.
                super.onFailure(call, t);
                setProcedureStatus(ProcedureStatus.FAILED);
            }
        });


    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // No separate thread is requested because Retrofit's enqueue already runs the call
        // asynchronously.
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "SBP";
    }

    @Override
    public boolean isProcedure() {
        return false;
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
        return "switch_bundle_plans";
    }
}
