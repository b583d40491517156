/*
 * Fetches the phone account info asynchronously and fans it out into several data exchangers. On
 * invoke it reads the stored access token and enqueues the account-info request, then returns with
 * the status PENDING. The success callback hands the response body to processAccountInfo. That
 * method builds four Data sets: basic account fields plus a per-account JSON list, focused
 * devices, account standing and entitlements. It then publishes them to the ACCOUNT_INFO,
 * FOCUSED_DEVICES, ACCOUNT_STATUS and ENTITLEMENTS exchangers. The failure callback marks the
 * procedure FAILED instead. A flag in the PARAMS data can keep the focused-devices exchanger from
 * being written.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.UseType;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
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
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.InOut;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FetchAvailableAccountInfo extends TypedBaseCentralizedCommand<FetchAvailableAccountInfo>
        implements Syms.AccountInfo, Syms.BasicAccountInfo, Syms.FocusedDevices {

    /**
     * Boolean key read from the PARAMS data. When true, processAccountInfo leaves
     * focusedDevicesExchanger null, so FOCUSED_DEVICES is not written.
     */
    public static final String M_DONT_UPDATE_FOCUSb = "M_DONT_UPDATE_FOCUSb";

    /**
     * Key of the caller-supplied parameters. It equals the sys name followed by "_params".
     */
    public static final String PARAMS = "fetch_available_focused_devices_params";
    private static String myDevices;

    /**
     * Taken from the API service singleton when the instance is built, and used for the
     * account-info call.
     */
    TelveLix mAcl = TelveLixApiService.instance.getService();

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        // PENDING stays in place while the request is in flight. Only onFailure or
        // processAccountInfo move the status on.
        setProcedureStatus(ProcedureStatus.PENDING);
        sendDataFetchStart("ACCOUNT_INFO");
        PhoneAccountInfoRequest request = new PhoneAccountInfoRequest();

        // The access token comes from shared preferences through the helper's context. Each call
        // reads it fresh instead of caching it.
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(helper.getContext());
        mAcl.getPhoneAccountInfo(false, 0, tokenStorage.getAccessToken(),
                request.getDeviceId(),
                request.getDeviceSid(),
                request.getPhoneRadioType()).enqueue(new BaseRequestListener<AccountInfo>(helper.getContext()) {
            @Override
            public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                // The success is counted through DataCounter before processing. A null body makes
                // the first statement of processAccountInfo throw, which ends with ERROR E01 and
                // nothing published.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class),
                        "FetchAvailableAccountInfo_AccountInfo_success");
                processAccountInfo(response.body());
            }

            @Override
            public void onFailure(Call<AccountInfo> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class),
                        "FetchAvailableAccountInfo_AccountInfo_failure");
                // Records FAILED with F01 and the throwable's message, then lets the base listener
                // handle the failure too.
                setProcedureStatus(ProcedureStatus.FAILED, "F01", t.getMessage());
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Each exchanger stays null until its getExchanger call is reached, so an exception only lets
     * the exchangers obtained before it be published. For example, a null getUseType throws inside
     * the first puts, after ACCOUNT_INFO was obtained. An empty basic Data is then still published
     * there, while status and entitlements are not.
     */
    public void processAccountInfo(AccountInfo in) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        Data basic = new Data();
        Data status = new Data();
        Data entitlements = new Data();
        DataExchanger accountInfoExchanger = null;
        DataExchanger focusedDevicesExchanger = null;
        DataExchanger statusExchanger = null;
        DataExchanger entitlementsExchanger = null;
        Data focusedDevices = null;
        try {
            final List<BasicAccountInfo> accounts = in.getAccounts();
            AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
            accountInfoExchanger = getExchanger("ACCOUNT_INFO", true);
            // puts takes alternating key/value arguments. M_HAS_VOICE_PLANb is "YES" or "NO"
            // depending on whether a voice plan is present.
            basic.puts("M_EMAILs", in.getEmail(),
                    "M_DAYS_BEFORE_BILLING", in.getDaysUntilBillingDate(),
                    "FULL_NAME", in.getAccountName(),
                    "M_HAS_VOICE_PLANb", in.getVoiceplan() == null ? "NO" : "YES",
                    "M_TYPEe", in.getUseType().name(),
                    "M_VPN_EMAIL", in.getVpnEmail());
            // A missing country falls back to "US".
            basic.put("M_COUNTRY", in.getCountry() != null ? in.getCountry().name() : "US");
            if (in.getVoiceplan() != null) {
                basic.puts("PLAN_NAME", in.getVoiceplan().getName(),
                        "PLAN_PRICE", in.getVoiceplan().getPrice(),
                        "M_PHONE_NUMBER", in.getPhoneNumber());
            } else {
                // Without a voice plan the plan and phone keys are still present, as empty
                // strings, so readers always find them.
                basic.puts("PLAN_NAME", "", "PLAN_PRICE", "", "M_PHONE_NUMBER", "");
            }
            basic.put("M_IS_BUNDLE", in.getIsCurrentPlanBundle());
            basic.put("M_EXTERNAL_IDs", in.getAccountId());
            // Entitlements are stored as their toString text, both inside the basic data and in
            // the separate entitlements data below.
            basic.putCollection("ENTITLEMENTS", in.getEntitlements(), new InOut<Entitlement, String>() {
                @Override
                public String call(Entitlement in) {
                    return in.toString();
                }
            });

            entitlementsExchanger = getExchanger("ENTITLEMENTS", true);
            entitlements.putCollection("ENTITLEMENTS", in.getEntitlements(), new InOut<Entitlement, String>() {
                @Override
                public String call(Entitlement in) {
                    return in.toString();
                }
            });
            // Set here and again in the publish step, so on success ENTITLEMENTS is written twice.
            entitlementsExchanger.set(entitlements);
            statusExchanger = getExchanger("ACCOUNT_STATUS", true);

            // Builds one JSON object per account in list order. A null or "None" phone becomes the
            // localized None string. A use type outside the five mapped ones leaves M_ACCOUNT_TYPE
            // out.
            JSONArray ja = new JSONArray();
            for (int i = 0; i < accounts.size(); i++) {
                String none = helper.getContext().getString(R.string.None);
                final BasicAccountInfo item = accounts.get(i);
                JSONObject json = new JSONObject();
                json.put("M_ACCOUNT_NAME", item.getAccountName());
                String phone = item.getPhoneNumber();
                final boolean hasPhone = phone != null && !phone.equals("None");
                json.put("M_ACCOUNT_PHONE", hasPhone ? phone : none);
                if (item.getUseType() == UseType.HOME)
                    json.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Home));
                else if (item.getUseType() == UseType.PHONE)
                    json.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Phone));
                else if (item.getUseType() == UseType.PHONE_OTT)
                    json.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.PhoneOTT));
                else if (item.getUseType() == UseType.WIRELESS)
                    json.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.Hotspot));
                else if (item.getUseType() == UseType.SIMCARD)
                    json.put("M_ACCOUNT_TYPE", helper.getContext().getString(R.string.SimCard));
                json.put("M_ACCOUNT_ID", item.getAccountId());
                Data.jsonArrayPut(ja, json);
            }
            // The same array object ja goes into both the basic data and the focused-devices data.
            basic.getJson().put("M_BASIC_ACCOUNT_INFO", ja);
            // optBoolean defaults to false, so the focused devices are updated unless the flag is
            // explicitly true.
            if (getData(PARAMS).getJson().optBoolean(M_DONT_UPDATE_FOCUSb, false))
                focusedDevicesExchanger = null;
            else {
                focusedDevicesExchanger = getExchanger("FOCUSED_DEVICES");
                focusedDevices = new Data();
                focusedDevices.getJson().put("M_DEVICES", ja);
            }
            // CANCELLED maps to the string "CANCALLED", SUSPENDED to "SUSPENDED", and any other
            // status to "GOOD". A null status or status object throws here and leaves the status
            // data empty.
            AccountStatusAndMessage.Status accountStatus = in.getAccountStatusAndMessage().getStatus();
            String standing;
            if (accountStatus.equals(AccountStatusAndMessage.Status.CANCELLED))
                standing = "CANCALLED";
            else if (accountStatus.equals(AccountStatusAndMessage.Status.SUSPENDED))
                standing = "SUSPENDED";
            else
                standing = "GOOD";
            status.put("ACCOUNT_STANDINGe", standing);
            status.put("ACCOUNT_DESCRIPTIONs", in.getAccountStatusAndMessage().getMessage());
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E01", e.getMessage());
            e.printStackTrace();
        }
        // Published in the order account info, focused devices, status, entitlements. An exception
        // stops the exchangers after it from being written.
        try {
            if (accountInfoExchanger != null)
                accountInfoExchanger.set(basic);
            if (focusedDevicesExchanger != null)
                focusedDevicesExchanger.set(focusedDevices);
            if (statusExchanger != null)
                statusExchanger.set(status);
            if (entitlementsExchanger != null)
                entitlementsExchanger.set(entitlements);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
        // Runs after both catch blocks, so FINISHED is set last even after an ERROR.
        setProcedureStatus(ProcedureStatus.FINISHED);
    }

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
        return "FAAI";
    }

    @Override
    public String getSysName() {
        return "fetch_available_focused_devices";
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
