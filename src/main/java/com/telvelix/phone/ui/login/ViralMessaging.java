package com.telvelix.phone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The step after sign-up: it takes the user on to the main screen.
 */
public class ViralMessaging extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT")
                .setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
