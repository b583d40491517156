/*
 * Finishes the phone number step of sign-up by ordering a number for the account, then waits for
 * device configuration before letting the user go on. onCreate orders the number passed in the
 * "phoneNumber" extra, or first asks getPhoneNumbers for one and orders the first result. A
 * successful order registers a one-shot receiver and only then starts the configuration service;
 * the receiver's SUCCESS result is the only thing that enables the Next button. One progress
 * dialog is shared by every step and stays up from the order until the configuration broadcast
 * arrives. Next moves on only once the stored registration state is SETUP_COMPLETE.
 */
package com.telvelix.ott.ui.funnel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.PurchaseOption;
import com.telvelix.acl2.requests.GetPhoneNumbersRequest;
import com.telvelix.acl2.requests.OrderPhoneNumberRequest;
import com.telvelix.ott.R;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Back is blocked on this screen, so the user leaves it only through the Next button once
 * configuration has succeeded.
 */
public class OTTOrderPhoneNumberCompleteActivity extends TelveLixApiActivity implements View.OnClickListener {

    /**
     * Static, and set again on every onCreate; both the number lookup and the order go through
     * this service.
     */
    public static TelveLix mAcl;
    /**
     * How many numbers getPhoneNumbers asks for. Only the first number in the reply is ever used.
     */
    public static int numToFetch = 1;
    public Button nextBtn;
    /**
     * Set to true each time a system location prompt is requested. This class never resets it.
     */
    public static boolean permissionRequestVisible;
    public static boolean goToSipHome = true;
    /**
     * Request code passed with each location permission request; the result would come back to
     * onRequestPermissionsResult with this code.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_LOCATION = 40;
    public AlertDialog settingsDialog;
    public AlertDialog locationRationalDialog;
    /**
     * One dialog reused by the lookup, the order and the configuration wait; each step changes its
     * message and shows it again.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept in a field so unregisterReceivers can remove it. Each call to setupConfigReceiver
     * replaces it.
     */
    public BroadcastReceiver mConfigReceiver;
    public WorkManager mWorkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_ott_complete);
        // Portrait is forced only below Android O. From O on, the orientation is left as it is;
        // the manifest keeps this screen from being made again when it turns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAcl = TelveLixApiService.instance.getService();
        progressDialog = new ProgressDialog(this);

        goToSipHome = false;
        //------------ ADD A REQUEST FOR LOCATION PERMISSION HERE ----------
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // requestLocationPermission repeats this check itself. It also decides, using a stored
            // counter, whether the user is asked at all.
            requestLocationPermission();
        }
        //------------ ADD A REQUEST FOR LOCATION PERMISSION HERE ----------
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        // Starts disabled. It is enabled only when the configuration broadcast reports SUCCESS.
        nextBtn.setEnabled(false);

        // Not sure if this activity will be manually launched by entering an intent extra
        Bundle extras = getIntent().getExtras();
        // With no extras, the number field stays empty until getPhoneNumbers fills it from the
        // server reply.
        if (extras != null) {
            TextView phoneTextView = (TextView) findViewById(R.id.phoneNumber);
            Country country = CallsUtils.getCountry();
            phoneTextView.setText(PhoneNumberFormatter.formatForUI(extras.getString("phoneNumber"), country));
        }

        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        // [START screen_view_hit]
        mTracker.setScreenName("OTTOrderPhoneNumberCompleteActivity");
        // The Analytics screen view and the signup event below are sent on every onCreate, so the
        // screen coming back counts again.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.EventBuilder().setAction("PHONE_NUMBER_SELECTION_COMPLETE")
                .setCategory("SIGNUP_TRACKING").setLabel("ON_START").build());

        Bundle fireBaseParams = new Bundle();
        fireBaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "SIGNUP_TRACKING");
        fireBaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PHONE_NUMBER_SELECTION_COMPLETE");
        // The same signup event is also reported to Firebase, using item category and item name
        // instead of category and action.
        FirebaseTracking.reportScreenView(this, fireBaseParams);

        // The number chosen on the screen before is the one ordered. Without one, passing null
        // asks for numbers with no area code filter.
        String chosenNumber = extras != null ? extras.getString("phoneNumber") : null;
        if (chosenNumber != null) {
            completePhoneNumberOrder(chosenNumber);
        } else {
            getPhoneNumbers(null);
        }
    }

    private void getPhoneNumbers(final String areaCode) {

        progressDialog.setMessage(getResources().getString(R.string.processing));
        // Not cancellable, so the user cannot dismiss it while the request is in flight. Both
        // callbacks dismiss it before showing anything else.
        progressDialog.setCancelable(false);
        progressDialog.show();

        GetPhoneNumbersRequest getNumbersRequest = new GetPhoneNumbersRequest(numToFetch, areaCode);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        // The request object only carries the values; its getters feed the call. The access token
        // is read from shared preferences on each call.
        retrofit2.Call<List<String>> call = mAcl.getPhoneNumbers(getNumbersRequest.getNumToFetch(), getNumbersRequest.getArea_code(), tokenStorage.getAccessToken());
        call.enqueue(
                new BaseRequestListener<List<String>>(this) {
                    @Override
                    public void onTelveLixException(Call<List<String>> call, Response<List<String>> res) {
                        // Each outcome enqueues DataCounter work tagged with its own name, so the
                        // lookup's failure and success are counted apart.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(OTTOrderPhoneNumberCompleteActivity.this, DataCounter.class),
                                "OTTOrderPhoneNumberCompleteActivity_GetPhoneNumbersRequest_failure");
                        TelveLixException error = ErrorUtils.parseError(res);
                        Log.i("-- getError=" + error.getMessage());
                        Log.i("-- getLocalizedMessage=" + error.getLocalizedMessage());
                        Log.i("-- getMessage=" + error.getMessage());
                        Log.i("-- getDescription=" + error.getDescription());
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The area code dialog appears only when both the error code and the
                        // description text match. With areaCode "415", the area code string gets
                        // "415" at its format placeholder. Any other error shows the server's
                        // message and description as they are.
                        if (error.getMessage().equals("NOT_AVAILABLE") &&
                                error.getDescription().contains("There are no phone numbers available at the requested area code")) {
                            MyUtils.showOKDialog(OTTOrderPhoneNumberCompleteActivity.this, getString(R.string.area_code_unavailable),
                                    String.format(getString(R.string.no_numbers_available_for_areacode), areaCode));
                        } else {
                            MyUtils.showOKDialog(OTTOrderPhoneNumberCompleteActivity.this, error.getMessage(), error.getDescription());
                        }
                    }

                    @Override
                    public void onSuccess(Call<List<String>> call, retrofit2.Response<List<String>> res) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(OTTOrderPhoneNumberCompleteActivity.this, DataCounter.class),
                                "OTTOrderPhoneNumberCompleteActivity_GetPhoneNumbersRequest_success");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // An empty list ends the wait with a general error and stops the chain
                        // here, so no order is made.
                        if (res != null && res.body().isEmpty()) {
                            // No number is free: the wait ends with a message instead of asking
                            // again at once.
                            MyUtils.showOKDialog(OTTOrderPhoneNumberCompleteActivity.this, getString(R.string.general_error),
                                    getString(R.string.unable_to_complete));
                            return;
                        }

                        TextView phoneTextView = findViewById(R.id.phoneNumber);
                        Country country = CallsUtils.getCountry();
                        // Only element 0 is used. It is shown formatted for the user's country and
                        // then ordered at once.
                        phoneTextView.setText(PhoneNumberFormatter.formatForUI(res.body().get(0), country));
                        completePhoneNumberOrder(res.body().get(0));

                    }
                }
        );
    }

    private void completePhoneNumberOrder(String phoneNumber) {

        progressDialog.setMessage(getString(R.string.completing_your_number_order));
        progressDialog.setCancelable(false);
        // When called from the lookup, this shows the same dialog again with a new message after
        // the lookup callback dismissed it.
        progressDialog.show();
        //do the rest of the webservice call
        OrderPhoneNumberRequest orderPhoneNumberRequest = new OrderPhoneNumberRequest(phoneNumber);

        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        retrofit2.Call<Phone> call = mAcl.orderPhoneNumber(orderPhoneNumberRequest.getPhoneNumber(), tokenStorage.getAccessToken());
        call.enqueue(
                new BaseRequestListener<Phone>(this) {
                    @Override
                    public void onTelveLixException(Call<Phone> call, Response<Phone> res) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(OTTOrderPhoneNumberCompleteActivity.this, DataCounter.class),
                                "OTTOrderPhoneNumberCompleteActivity_OrderPhoneNumberRequest_failure");
                        TelveLixException error = ErrorUtils.parseError(res);
                        Log.i("-- getError=" + error.getMessage());
                        Log.i("-- getLocalizedMessage=" + error.getLocalizedMessage());
                        Log.i("-- getMessage=" + error.getMessage());
                        Log.i("-- getDescription=" + error.getDescription());
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // After a failed order only this dialog is shown. Nothing retries, and
                        // Next stays disabled.
                        MyUtils.showOKDialog(OTTOrderPhoneNumberCompleteActivity.this, error.getMessage(), error.getDescription());
                    }

                    @Override
                    public void onSuccess(Call<Phone> call, retrofit2.Response<Phone> res) {

                        // The progress dialog is left showing on purpose. The configuration
                        // receiver dismisses it when the result broadcast arrives.
                        Log.i("OTT -- Starting the config service for CONFIG_USER");
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(OTTOrderPhoneNumberCompleteActivity.this, DataCounter.class),
                                "OTTOrderPhoneNumberCompleteActivity_OrderPhoneNumberRequest_success");
                        FirebaseTracking.reportButtonClick(OTTOrderPhoneNumberCompleteActivity.this, "reg_complete");
                        // The receiver is registered before the service starts, so the result
                        // broadcast cannot arrive while nothing is listening.
                        setupConfigReceiver();
                        // From Q on, the V2 service is started in the foreground. O to P use the
                        // older service in the foreground, and earlier versions use a plain
                        // startService, because background starts are limited from O on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                startForegroundService(new Intent(OTTOrderPhoneNumberCompleteActivity.this, ConfigurationServiceV2.class)
                                        .putExtra("SOURCE", "CONFIG_USER"));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(OTTOrderPhoneNumberCompleteActivity.this, ConfigurationService.class)
                                    .putExtra("SOURCE", "CONFIG_USER"));
                        } else {
                            startService(new Intent(OTTOrderPhoneNumberCompleteActivity.this, ConfigurationService.class)
                                    .putExtra("SOURCE", "CONFIG_USER"));
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {

        RegistrationState state = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        // A missing state counts as still configuring, so the toast below is shown.
        if (state == null) {
            state = RegistrationState.CONFIGURING;
        }
        // Any state other than SETUP_COMPLETE only shows a toast, even though the button is
        // enabled.
        if (state != RegistrationState.SETUP_COMPLETE) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.please_wait_toast), Toast.LENGTH_LONG).show();
            return;
        }

        if (v.getId() == R.id.next_btn) {

            PromoOffer internationalPlanOffer = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN);
            AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);

            // The promo screen is chosen only when an international plan offer is stored and the
            // account's purchase option is CAN_PURCHASE. Otherwise the flow goes to
            // ViralMessaging.
            if (internationalPlanOffer != null && accountInfo.getPurchaseOption().equals(PurchaseOption.CAN_PURCHASE)) {
                Intent myIntent = new Intent(this, GlobalPlanPromoActivity.class);
                myIntent.putExtra("IN_SIGNUP", true);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                // finish removes this screen, so the user cannot come back to the order step.
                finish();
            } else {
                Intent myIntent = new Intent(this, ViralMessaging.class);
                // NEW_TASK is added here but not for the promo screen; both branches also clear
                // the activities above the target.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent); // launching viral messaging activity
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen. It only shows a dialog that
        // cannot be cancelled.
        MyUtils.showNonCancellableOKDialog(this, getResources().getString(R.string.process_not_complete_dialog_title), getResources().getString(R.string.back_button_not_allowed));
    }

    private void requestLocationPermission() {

        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The stored count is unboxed straight from the DataStore. Each request made below
            // adds one to it.
            int locationPermissionCounter = (Integer) DataStore.get(DataStore.Key.LOCATION_PERMISSION_COUNTER);
            // Counts of 0 and 1 still ask and become 1 and 2. From 2 on, the user is no longer
            // asked, so a count starting at 0 allows two requests.
            if (locationPermissionCounter > 1) {
                Log.d("Asked for location permission once before.Not going to ask again");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(OTTOrderPhoneNumberCompleteActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, locationPermissionCounter + 1);
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                if (locationRationalDialog == null || !locationRationalDialog.isShowing()) {
                    locationRationalDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Location Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The system prompt is requested only after the user
                                            // taps the positive button. The dialog cannot be
                                            // cancelled, so that tap is the only way past it.
                                            ActivityCompat.requestPermissions(OTTOrderPhoneNumberCompleteActivity.this,
                                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                    MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
                                            permissionRequestVisible = true;
                                        }
                                    }).show();
                }
            } else {
                DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, locationPermissionCounter + 1);
                // Fire off an async request to actually get the permission
                // This will show the standard permission request dialog UI
                ActivityCompat.requestPermissions(OTTOrderPhoneNumberCompleteActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
                permissionRequestVisible = true;
            }
        }
    }

    /**
     * The result is not acted on. The order and configuration go on whether location is granted or
     * not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
    }

    public void setupConfigReceiver() {
        Log.i("---- Setting up receiver...");
        // The action must match the broadcast the configuration service sends, or the button is
        // never enabled.
        IntentFilter filter = new IntentFilter("telvelix.ott.CONFIG_DATA_AVAILABLE");

        mConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("setupConfigReceiver.onReceive()");
                // The receiver removes itself first, so it handles at most one broadcast per
                // registration.
                unregisterReceivers();

                String resultName = intent.getStringExtra("ConfigResult");
                // A missing or empty extra counts as SUCCESS. Otherwise valueOf needs the exact
                // name of a ConfigResult constant.
                ConfigurationService.ConfigResult configResult = !TextUtils.isEmpty(resultName) ?
                        ConfigurationService.ConfigResult.valueOf(resultName) :
                        ConfigurationService.ConfigResult.SUCCESS;
                // This dismisses the dialog left showing since the order succeeded.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only SUCCESS enables Next. Any result with no case here just closes the dialog
                // and leaves the button disabled.
                switch (configResult) {
                    case SUCCESS:
                        nextBtn.setEnabled(true);
                        break;

                    case NEEDS_ACTIVATION:
                    case WRONG_APP:
                        MyUtils.showNonCancellableOKDialog(OTTOrderPhoneNumberCompleteActivity.this, getResources().getString(R.string.log_in_error_title),
                                getResources().getString(R.string.unable_to_complete));
                        break;
                }
            }
        };

        // NOT_EXPORTED limits the receiver to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(this, mConfigReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceivers() {
        // Any exception from unregistering is ignored, so calling this when nothing is registered
        // has no visible effect.
        try {
            Log.i("Un-registering config receiver.");
            this.unregisterReceiver(mConfigReceiver);
        } catch (Exception e) {
        }
    }

}
