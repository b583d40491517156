package com.telvelix.phone.ui.outgoingcall;

import android.app.Activity;
import android.os.Bundle;

import com.telvelix.phone.ServiceConnectionManager;

/**
 * Places the call of the "phoneNumber" extra that the premium voice offer was shown for.
 */
public class PremiumCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceConnectionManager.placeCall(getIntent().getStringExtra("phoneNumber"), this, true);
        finish();
    }
}
