/*
 * Fetches the account's usage with the stored access token and publishes PLANS: the unifying name
 * and price, plus one ring per plan in M_PLANS. tickProcedure keeps the response in myResponse for
 * finishProcedure to parse. finishProcedure publishes only when every plan converts; otherwise it
 * ends in ERROR. ring does the arithmetic for each entry.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the use of the account's plans (the logged-in account's token) and publishes PLANS: the
 * plans' joint name and price, and per plan its allowance, use and what is left (Syms.Plans).
 */
public class FetchPlans extends TypedBaseCentralizedCommand<FetchPlans> implements Syms.Plans {

    /** The label of a usage ring; M_PLAN_LABEL holds one of these names. */
    public enum PlanType { DATA, VOICE, MESSAGES }

    /**
     * Handed from tickProcedure to finishProcedure; it is null before the request.
     */
    private NetworkUtils.Response myResponse;

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        AndroidCentralizedCommandHelper helper = getTypedHelper();
        // The token comes from stored auth data through the helper's context, not from command
        // input, so this command needs no PARAMS input.
        String token = new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken();
        myResponse = NetworkUtils.of().textBody("https://api.mobileco.example/api/usage", "accessToken", token);
        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {
        // On a bad network result the command ends in ERROR and PLANS keeps its previous data.
        if (!myResponse.isOK()) {
            setProcedureStatus(ProcedureStatus.ERROR, myResponse.ResponseCodeStr("E01"), "bad net code");
            return;
        }
        try {
            JSONObject usage = new JSONObject(myResponse.getResponseBody());
            JSONArray plans = usage.getJSONArray("plans");
            // Rings keep the order of the response's plans array. One plan that fails to convert
            // throws and aborts the whole list.
            List<JSONObject> rings = new ArrayList<>();
            for (int i = 0; i < plans.length(); i++) {
                rings.add(ring(plans.getJSONObject(i)));
            }
            // Published only after every ring is built, so readers never see a partial list. A
            // missing name or price also ends in the E02 branch.
            getExchanger(PLANS).set(new Data().put(UNIFYING_PLAN_NAMEs, usage.getString("name"))
                    .put(UNIFYING_PRICEd, usage.getDouble("price")).putCollection(M_PLANS, rings));
            setProcedureStatus(ProcedureStatus.FINISHED);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
    }

    /** One plan: a total of -1 is unlimited; data is in MB, voice in minutes, messages in texts. */
    private static JSONObject ring(JSONObject plan) throws JSONException {
        // Example: a total of 1000 with 250 used gives left 750, M_PERCENTAGE 0.25, M_TOTAL "1000"
        // and M_REMAININGs "750". A total of -1 gives MB_UNLIMITED true, percentage 0, and empty
        // total and remaining texts.
        String type = plan.getString("type");
        double total = plan.getDouble("total");
        double used = plan.getDouble("used");
        boolean unlimited = total < 0;
        // Clamped at 0 so overuse never shows a negative remainder: 130 used of 100 gives left 0
        // but percentage 1.3.
        double left = unlimited ? 0 : Math.max(0, total - used);
        // A type equal to TYPEe.MESSAGE maps to MESSAGES. Any other type must be exactly DATA,
        // VOICE or MESSAGES, or valueOf throws and the fetch ends in E02. A total of 0 gets
        // percentage 0 because used / 0 would be a non-finite double, which JSONObject.put
        // rejects. The (long) casts drop fractions, so 12.7 shows as "12".
        JSONObject ring = new JSONObject()
                .put(M_PHONE_PLANe, plan.getString("phonePlan"))
                .put(M_TYPEe, type)
                .put(M_PLAN_LABEL, TYPEe.MESSAGE.equals(type) ? PlanType.MESSAGES.name() : PlanType.valueOf(type).name())
                .put(M_PLAN_NAME, plan.getString("name"))
                .put(M_PERCENTAGE, unlimited || total == 0 ? 0 : used / total)
                .put(M_TOTAL, unlimited ? "" : String.valueOf((long) total))
                .put(M_USED, String.valueOf((long) used))
                .put(M_REMAININGs, unlimited ? "" : String.valueOf((long) left))
                .put(MB_UNLIMITED, unlimited);
        // Data rings also carry unrounded megabyte figures. Unlimited data reports a total and
        // base of 0, and a missing rollover, offered or friend amount defaults to 0.
        if (TYPEe.DATA.equals(type)) {
            ring.put(M_TOTALmbf, Math.max(total, 0)).put(M_USEDmbf, used).put(M_REMAININGmbf, left)
                    .put(M_DATA_BASEmbf, Math.max(total, 0)).put(M_DATA_ROLLOVERmbf, plan.optDouble("rollover", 0))
                    .put(M_DATA_OFFEREDmbf, plan.optDouble("offered", 0)).put(M_DATA_FRIENDmbf, plan.optDouble("friend", 0));
        }
        return ring;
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
        return "FP";
    }

    @Override
    public String getSysName() {
        return "fetch_plans";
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
