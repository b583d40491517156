/*
 * Hosts a MessageFragment that fills the screen and gets the activity's intent extras as its
 * arguments.
 */
package com.telvelix.phone.ui.messages;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message thread that its extras (MessageFragment.createBundleForFromContact) name.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // first creation keeps a single copy.
        if (savedInstanceState == null) {
            MessageFragment fragment = new MessageFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
