/*
 * Shows a free SIM offer with a banner, a get-SIM button and a continue link. The banner and the
 * button open an external offer page whose query string carries the stored referrer, device name,
 * SDK level and a stored GUID. onCreate creates and saves that GUID when none exists. Continue
 * goes either to the order-complete screen, carrying the email and password passed in, or to
 * sign-up, depending on a Firebase Remote Config flag whose defaults are loaded in onCreate.
 */
package com.telvelix.ott.ui.funnel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.telvelix.ott.R;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class OTTFreeSimOfferActivity extends Activity implements View.OnClickListener {
    /**
     * Remote Config key whose boolean value picks the destination of the continue link.
     */
    public static final String SHOW_EMAIL_FIELD = "email_on_welcome_screen";

    public ImageView bannerImage;
    public Button getSimButton;
    public TextView continueSetup;
    /**
     * Filled from the EMAIL and PASS extras in onCreate; they stay null without extras and are
     * forwarded only when non-empty.
     */
    public String passedEmail = null, passedPassword = null;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner and the button fall into one case, so both open the same page and log the
            // same tap.
            case R.id.free_sim_banner_image:
            case R.id.get_sim_button:
                FirebaseTracking.reportButtonClick(this, "sim_int_getsim_tap");

                final String adSource = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
                final String mobDevice = "&utm_device=" + DeviceIdUtil.getDeviceName();
                // This parameter carries the numeric SDK level, for example 29, not a model name.
                final String mobModel = "&utm_devicemodel=" + Build.VERSION.SDK_INT;
                final String pId = "&utm_pid=" + DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);

                String url = "https://www.mobile-offers.example/offer/free-sim-ott";
                StringBuilder stringBuilder = new StringBuilder(url);

                // With a referrer, it goes first and the other parameters follow with their
                // leading "&". Without one, every "&" is stripped from the device part, so for
                // device "Pixel" and SDK 29 the query becomes
                // "?utm_device=Pixel&utm_devicemodel=29&utm_pid=" plus the GUID. All values are
                // appended as they are, without encoding.
                if (!StringUtils.isEmpty(adSource)) {
                    stringBuilder.append("?").append(adSource).append(mobDevice).append(mobModel).append(pId);
                } else {
                    String deviceNonAmp = mobDevice.replace("&", "");
                    stringBuilder.append("?").append(deviceNonAmp).append(mobModel).append(pId);
                }

                url = stringBuilder.toString();
                Intent simIntent = new Intent(Intent.ACTION_VIEW);
                simIntent.setData(Uri.parse(url));
                startActivity(simIntent);
                break;

            case R.id.continue_setup:
                // Returns the value currently active in Remote Config, falling back to the XML
                // defaults that onCreate sets.
                if (mFirebaseRemoteConfig.getBoolean(SHOW_EMAIL_FIELD)) {
                    Intent intent = new Intent(this, OTTOrderPhoneNumberCompleteActivity.class);
                    if (!TextUtils.isEmpty(passedEmail)) {
                        intent.putExtra("EMAIL", passedEmail);
                    }
                    if (!TextUtils.isEmpty(passedPassword)) {
                        intent.putExtra("PASS", passedPassword);
                    }
                    startActivity(intent);
                    // Both branches finish this screen, so back from the next screen does not
                    // return to the offer.
                    finish();
                } else {
                    // Only the sign-up branch reports a tap event.
                    FirebaseTracking.reportButtonClick(this, "sim_int_signup_tap");
                    startActivity(new Intent(this, SignUpActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ott_sim_offer);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Firebase analytics - display event for this activity
        FirebaseTracking.reportButtonClick(this, "sim_int_display");

        // Settings and defaults are applied before the listeners are attached, so the flag already
        // has a value by the time continue can be tapped.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        bannerImage = findViewById(R.id.free_sim_banner_image);
        getSimButton = findViewById(R.id.get_sim_button);
        continueSetup = findViewById(R.id.continue_setup);

        bannerImage.setOnClickListener(this);
        getSimButton.setOnClickListener(this);
        continueSetup.setOnClickListener(this);

        try {
            // A missing or empty GUID is replaced by a random UUID with its dashes removed (32 hex
            // characters), stored, and set as an analytics user property. Any exception is logged
            // to Crashlytics, and the screen carries on.
            CharSequence guid = (CharSequence) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
            if (StringUtils.isEmpty(guid)) {
                String uuid = UUID.randomUUID().toString().replace("-", "");
                Log.d("OTTFreeSimOfferActivity: uuid", uuid);
                DataStore.put(DataStore.Key.GUID, uuid, true);
                FpopApp.mFirebaseAnalytics.setUserProperty("GUID", uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Get passed values from intent bundle
        Bundle passedData = getIntent().getExtras();
        // Extras are null when the activity is launched without any, which leaves both fields
        // null.
        if (passedData != null) {
            passedEmail = passedData.getString("EMAIL");
            passedPassword = passedData.getString("PASS");
        }
    }
}
