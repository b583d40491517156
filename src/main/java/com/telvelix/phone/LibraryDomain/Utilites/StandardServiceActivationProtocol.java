/*
 * Subscribes the account to a service by reusing the plan switch's confirmation, progress and
 * result flow; only the command that runs changes.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Command.SubscribeVas;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

/**
 * Subscribes the account to a service (by its SKU) the way StandardPlanSwitchProtocol switches a
 * plan, with SubscribeVas.
 */
public class StandardServiceActivationProtocol extends StandardPlanSwitchProtocol {

    public StandardServiceActivationProtocol(Data payload, ProgressDialogHandler progress, Activity activity, AndroidBindHelper binder,
                                             String sku, String accessToken, String name, String humanPrice, Button button) {
        // The SKU travels in the parent's plan id slot, so myId holds the SKU here.
        super(payload, progress, activity, binder, sku, accessToken, name, humanPrice, button);
    }

    @Override
    protected CentralizedCommand command() throws Exception {
        // A new SubscribeVas for each attempt. Its PARAMS input is the constructor's payload with
        // the SKU and access token added.
        SubscribeVas command = myBinder.getFactory().create(SubscribeVas.class);
        command.genOrStoreInput(SubscribeVas.REQUIRED.PARAMS,
                myPayload.put(SubscribeVas.REQUIRED.SKUs, myId).put(SubscribeVas.REQUIRED.ACCESS_TOKENs, myAccessToken));
        return command;
    }
}
