/*
 * Switches the account the app is focused on and publishes the resulting device details.
 * sysInvokeRequested reads the new account id from the SYM_FOCUSED_DEVICE input and returns early
 * when it matches the id already held in myAccountId. Otherwise it sends an asynchronous
 * switch-account request with the stored access token. On success, the response's id, name, phone
 * number and use type are written as one Data record and the status becomes FINISHED. On failure,
 * the recorded id is cleared so the same id can be retried. Errors carry the codes E01, E02 and
 * F01.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.requests.SwitchAccountRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.api.BaseRequestListener;

import retrofit2.Call;
import retrofit2.Response;

public class SwitchFocusedDevice extends TypedBaseCentralizedCommand<SwitchFocusedDevice>
        implements Syms.DeviceSwitching {

    /*
    Uses the SWITCHING DataExchanger to publish the newly focused device.
     */


    // Procedure.
    String myAccountId = "";

    @Override
    public void sysInvokeRequested() {
        try {
            // READY is set before the early return below, so a repeated id leaves the command
            // READY rather than FINISHED.
            setProcedureStatus(ProcedureStatus.READY);
            // A missing input or a missing M_ACCOUNT_ID key throws here, and the outer handler
            // reports it as E02.
            String newId = getData(SYM_FOCUSED_DEVICE).getJson().getString(M_ACCOUNT_ID);
            final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

            // Example: if myAccountId is "42" and newId is "42", no request is sent.
            if (myAccountId.equals(newId)) return;

            // The id is recorded before the request completes. A later call with the same id
            // returns early while this request is pending or after it succeeds.
            myAccountId = newId;

            TelveLix api = TelveLixApiService.instance.getService();
            SwitchAccountRequest r = new SwitchAccountRequest(newId);

            // The access token is read through the helper's context and passed first; the account
            // id is passed second.
            api.switchAccount(new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken()
                    , r.getAccountId()).enqueue(new BaseRequestListener<BasicAccountInfo>(helper.getContext()) {
                @Override
                public void onSuccess(Call<BasicAccountInfo> call, Response<BasicAccountInfo> response) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class)
                            , "SwitchFocusedDevice_SwitchAccountRequest_success");
                    try {

                        // Readers of the SWITCHING exchanger receive the keys DEVICE_ID, NAME,
                        // PHONE and TYPE. Any exception while building or setting the record,
                        // including one from a null body, becomes ERROR with code E01.
                        DataExchanger switching = getExchanger("SWITCHING");
                        Data device = new Data();
                        device.put("DEVICE_ID", response.body().getAccountId())
                                .put("NAME", response.body().getAccountName())
                                .put("PHONE", response.body().getPhoneNumber())
                                .put("TYPE", response.body().getUseType());
                        switching.set(device);
                        setProcedureStatus(ProcedureStatus.FINISHED);

                    } catch (Exception e) {
                        setProcedureStatus(ProcedureStatus.ERROR, "E01", e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BasicAccountInfo> call, Throwable t) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class)
                            , "SwitchFocusedDevice_SwitchAccountRequest_failure");
                    super.onFailure(call, t);
                    // The id is cleared only if no newer id has replaced it since this request
                    // began, so a failing older request does not reset a newer switch.
                    if (myAccountId.equals(newId)) myAccountId = "";
                    setProcedureStatus(ProcedureStatus.FAILED, "F01", t.getMessage());
                }
            });


        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Input name under which callers store the Data holding M_ACCOUNT_ID.
     */
    public static final String SYM_FOCUSED_DEVICE = "SYM_FOCUSED_DEVICE";

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "SFD";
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
        return "switch_focused_device";
    }

    /**
     * JSON key inside the SYM_FOCUSED_DEVICE input that holds the account id to switch to.
     */
    public static final String M_ACCOUNT_ID = "M_ACCOUNT_ID";


}
