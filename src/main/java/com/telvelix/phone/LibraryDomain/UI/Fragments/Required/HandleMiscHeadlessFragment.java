/*
 * Applies account-wide settings whenever the shared account info changes. While the fragment has a
 * view, a callback on the "ACCOUNT_INFO" exchanger reads the entitlement list and the country. The
 * country is mapped through ResourcesUtils to a currency code, which becomes HumanReadableUtil's
 * default. A child-protection flag is derived from the CHILD_SERVICES entitlement and the
 * "VPN_STATEie" exchanger. The callback lives from onCreateView to onDestroyView, and no layout is
 * inflated.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Required;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.acl2.model.Entitlement;
import com.telvelix.phone.LibraryDomain.Command.WebSafeVpn;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A headless {@link Fragment} that applies settings derived from the account info.
 */
public class HandleMiscHeadlessFragment extends Fragment {

    /**
     * Recomputed on each account-info change. It is true when CHILD_SERVICES is among the
     * entitlements and either no valid "VPN_STATEie" record exists or that record's state equals
     * WebSafeVpn.STATEie.ACTIVATED.
     */
    private boolean myHasChildProtection;
    private DataExchangeCenter myAccess;
    private DataExchangerCallback myAccountInfoCallback;
    private ResourcesUtils myResourceUtils = null;

    public HandleMiscHeadlessFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both fields are set before enrollCallbacks, because handleAccountInfo reads
        // myResourceUtils and myAccess whenever the callback fires.
        myResourceUtils = ResourcesUtils.access(getContext());
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
        //this is a headless fragment.  We don't need XML for this
        enrollCallbacks();
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the callback enrolled in onCreateView, so later "ACCOUNT_INFO" changes no longer
        // reach this fragment. A new view enrolls a new one.
        myAccess.getOrCreate("ACCOUNT_INFO").dismissOnChange(myAccountInfoCallback);
        myAccountInfoCallback = null;
    }


    /*
    DATA METHODS
     */

    private void enrollCallbacks(){
        // The current field value is passed in; on a first view it is null. The returned callback
        // is stored so onDestroyView can dismiss that same object.
        myAccountInfoCallback = myAccess.getOrCreate("ACCOUNT_INFO").enrollIfNotFound(myAccountInfoCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified packet) {
                handleAccountInfo(packet.getNew());
            }
        });
    }

    private void handleAccountInfo(Data data) {
        try {
            // Reads the "ENTITLEMENTS" entry as a list of strings, which is compared below against
            // enum constant names.
            List<String> entitlements = data.getTypedArray(String.class, "ENTITLEMENTS");

            // name() gives the constant's declared name, so this matches only stored strings
            // spelled exactly like the constant.
            myHasChildProtection = entitlements.contains(Entitlement.CHILD_SERVICES.name());
            if(myHasChildProtection) {
                DataExchanger vpnState = myAccess.getOrCreate("VPN_STATEie");
                // Without a valid VPN record, the flag keeps its entitlement-only value. Example:
                // CHILD_SERVICES is present and no record exists, so the flag stays true.
                if(vpnState.isValid()){
                    myHasChildProtection = vpnState.get().getJson().getInt("VPN_STATEie") == WebSafeVpn.STATEie.ACTIVATED;
                }
            }
            JSONObject accountInfo = data.getJson();

            // A missing "M_COUNTRY" throws JSONException and skips the currency update, though the
            // child-protection flag has already been set.
            String country = accountInfo.getString("M_COUNTRY");

            String currencyCode = myResourceUtils.getCurrencyCode(country);
            HumanReadableUtil.setDefaultCurrencyCode(currencyCode);

        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}
