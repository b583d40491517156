/*
 * Sends a password-reset request for an email address through the Retrofit API service and reports
 * the outcome through the procedure status. sysInvokeRequested reads the address from the
 * REQUIRED.PARAMS data, marks the command PENDING and enqueues the call. The success or failure
 * callback later records a counter event and sets FINISHED or FAILED. LOAD_PARAMS builds Data in
 * the same shape that sysInvokeRequested reads.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Intent;

import com.telvelix.acl2.requests.ResetPasswordRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.api.BaseRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SendForgotPasswordRequest extends TypedBaseCentralizedCommand<SendForgotPasswordRequest> {

    /**
     * Wraps the address in a JSON object under EMAILs, and returns null only if building that
     * object throws.
     */
    public static Data LOAD_PARAMS(String emails) {
        Data myData = null;
        try {
            myData = new Data(new JSONObject().put(REQUIRED.EMAILs, emails));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myData;
    }

    @Override
    public void sysInvokeRequested() {

        Data params = getData(REQUIRED.PARAMS);
        try {
            // A missing key is only logged, and the request is still sent with myEmail as it was,
            // which is null on first use.
            myEmail = params.getJson().getString(REQUIRED.EMAILs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        // PENDING is set before enqueueing, so the FINISHED or FAILED set by a callback comes
        // after it.
        setProcedureStatus(ProcedureStatus.PENDING);
        // enqueue returns at once; the outcome arrives later in one of the two callbacks.
        TelveLixApiService.instance.getService().resetPassword(new ResetPasswordRequest(myEmail).getEmail()).enqueue(new BaseRequestListener<Void>(helper.getContext()) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                // Records a success event with DataCounter before marking the command FINISHED.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "SendForgotPasswordRequest_ResetPasswordRequest_success");
                SendForgotPasswordRequest.this.setProcedureStatus(ProcedureStatus.FINISHED);

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class), "SendForgotPasswordRequest_ResetPasswordRequest_failure");
                // A failure reports code F01 with the throwable's message.
                SendForgotPasswordRequest.this.setProcedureStatus(ProcedureStatus.FAILED, "F01", t.getMessage());

            }
        });

    }

    public interface REQUIRED {
        String PARAMS = "SEND_FORGOT_PASSWORD_REQUEST_REQUITED";

        String EMAILs = "EMAILs";
    }


    @Override
    public ThreadType getProcedureNeedsThread() {
        // The call runs asynchronously through enqueue, so no worker thread is requested and
        // isProcedure returns false.
        return ThreadType.NO;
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
        return "forgot_password_request";
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return false;
    }

    @Override
    public String getErrorCode() {
        return "FPR";
    }

    private String myEmail;

}
