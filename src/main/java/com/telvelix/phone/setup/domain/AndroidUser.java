package com.telvelix.phone.setup.domain;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * The person using the device, as its accounts tell.
 */
public class AndroidUser {
    private final Context context;

    public AndroidUser(Context context) {
        this.context = context;
    }

    /** The first e-mail address among the device's accounts (a Google one first), or null. */
    public String getEmail() {
        String email = null;
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                if ("com.google".equals(account.type)) {
                    return account.name;
                }
                if (email == null) {
                    email = account.name;
                }
            }
        }
        return email;
    }
}
