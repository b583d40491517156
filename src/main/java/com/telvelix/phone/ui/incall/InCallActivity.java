/*
 * A call screen whose only content is one button: pressing it ends every call on the Linphone
 * core, when there is one, and closes the screen.
 */
package com.telvelix.phone.ui.incall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.telvelix.ott.R;
import com.telvelix.phone.LinphoneManager;

import org.linphone.core.Core;

/**
 * The call in progress, with a button that ends it.
 */
public class InCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button end = new Button(this);
        end.setText(R.string.end_call);
        end.setOnClickListener(v -> {
            // Null when the Linphone manager is destroyed; then there is no call to end, yet the
            // screen still finishes.
            Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (core != null) {
                core.terminateAllCalls();
            }
            finish();
        });
        setContentView(end);
    }
}
