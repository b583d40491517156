/*
 * Shows the billing settings screen. It installs the layout's toolbar as the action bar with white
 * title text and closes the activity when the toolbar's navigation button is tapped.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.telvelix.phone.R;

public class BillingSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_settings_activity);

        // Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar must come from the layout set just above; otherwise findViewById returns
        // nothing to install.
        setSupportActionBar(toolbar);


        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
