package com.telvelix.phone.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.login.WebViewActivity;

/**
 * The paywall for picture messages: the account's services page, where MMS is bought.
 */
public class MMSPaywallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("path", getString(R.string.MY_WEB_URL) + "/services")
                .putExtra("backButtonEnabled", true));
        finish();
    }
}
