/*
 * Runs the app's launch screen. It walks the user through a chain of runtime and special
 * permission requests, then in continueSetup routes the launch by the stored registration state:
 * to a pending call, to the home screen, or to a configuration service when setup is still needed.
 * onCreate starts the API service and background jobs. onResume, onRequestPermissionsResult and
 * onActivityResult move the permission chain forward, each step calling the next one or
 * continueSetup once its permission is held. When configuration runs, its completion broadcast
 * reaches the config receiver, which may wait for a second promo broadcast before opening home and
 * finishing. Static fields such as permissionRequestVisible and the pending-call number live for
 * the whole process, across activity instances, and unregisterReceivers removes both broadcast
 * receivers together.
 */
package com.telvelix.ott.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.requests.RefreshAuthRequest;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;
import com.telvelix.ott.R;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.ott.ui.SipHome;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.UnifyFilesService;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DateUtil;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Most routes that start another screen or place a call also call finish(), so the launch screen
 * is not left behind in the back stack.
 */
public class SplashActivity extends TelveLixApiActivity {
    /**
     * API client taken from the running API service in onCreate and used by authWithRefreshToken;
     * being static, it keeps the last value any instance assigned.
     */
    public static TelveLix mAcl;
    public final static String TAG = SplashActivity.class.getName();
    /**
     * A value in hours: hasStaleToken counts a token as stale when the hour difference it computes
     * is 24 or less.
     */
    public final static Integer REFRESH_THRESHOLD = 24;
    /**
     * Each dialog is kept so its request method can skip building a second one while it is still
     * showing, and so onResume can dismiss it once the matching permission is held.
     */
    public AlertDialog phoneRationaleDialog;
    public AlertDialog contactRationaleDialog;
    public AlertDialog microphoneRationaleDialog;
    public AlertDialog writeCallLogsRationaleDialog;
    public AlertDialog readCallLogsRationaleDialog;
    public AlertDialog settingsRationaleDialog;
    public AlertDialog locationRationalDialog;
    public AlertDialog volumeSettingsRationaleDialog;
    public AlertDialog settingsDialog;
    /**
     * These request codes tie each system prompt or settings screen back to
     * onRequestPermissionsResult or onActivityResult, which picks the next step by code, so each
     * value must stay distinct.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_CONTACTS = 10;
    public final int MY_PERMISSIONS_GROUP_REQUEST_PHONE = 20;
    public final int MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE = 30;
    public final int MY_PERMISSIONS_GROUP_REQUEST_LOCATION = 40;
    public final int MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS = 50;
    public final int MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS = 60;
    public final int MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS = 70;
    public final int MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS = 80;
    /**
     * Number to dial once setup is complete. It is filled from the RESET extras or, if empty, from
     * the intent data, and rewritten into SIP form before the call is placed.
     */
    public static String isWaitingToCallNumber = null;
    /**
     * Static flags read only when setup is complete. With the intent flag true and this flag
     * false, the activity just finishes; on the normal route both are cleared before home opens.
     */
    public static boolean appboyOpenApp = true;
    public static boolean intentIsFromAppboy=false;

    /**
     * Looked up only on the setup-required path and made visible as soon as the logo fade-in
     * starts.
     */
    public ProgressBar mProgressBar;
    /**
     * Both receivers are registered on this activity and are removed together by
     * unregisterReceivers.
     */
    public BroadcastReceiver mPromoReceiver;
    public BroadcastReceiver mConfigReceiver;

    /**
     * Static, so it outlives this instance. It is true from the moment a system permission prompt
     * is launched until its result arrives or the activity is destroyed. onResume does nothing
     * while it is set, so the resume that follows the prompt does not fire a second request.
     */
    public static boolean permissionRequestVisible = false;
    /**
     * Static guard for the write-call-log explanation dialog; it is set when that dialog is shown
     * and cleared only by its Ok button.
     */
    public static boolean callLogExplanationDialogVisible = false;
    /**
     * When true and setup is complete, continueSetup prepares the call engine and finishes instead
     * of opening home.
     */
    public boolean incomingCall = false;
    /**
     * SOURCE extra of the last config broadcast; the promo receiver reads it to skip opening home
     * after an INIT_USER run.
     */
    public String source;

    /**
     * Rebuilt on every pass through the no-rationale branch of requestWriteCallLogsPermission,
     * whether or not it ends up shown.
     */
    public AlertDialog writeCallLogExplanationDialog;

    /**
     * Set by a dial intent or by WAITING_TO_CALL in the RESET extras; it tells continueSetup to
     * place a call rather than open home.
     */
    public boolean isWaitingToCall = false;

    /**
     * Final link of the permission chain and the place where the launch is routed. The END_APP
     * flag wins over everything: it is cleared and the activity finishes. Otherwise the stored
     * registration state decides. SETUP_COMPLETE leads to a call, an incoming-call wake, a plain
     * finish or the home screen. Any other state, or a RESET in the extras, shows the splash
     * animation and starts configuration. It can run more than once per launch, since onResume,
     * the permission results and the settings-screen returns all call it.
     */
    private void continueSetup() {
        if ((Boolean) DataStore.get(DataStore.Key.END_APP)) {
            Log.i("OTT -- finishing --------------------");
            // Cleared before finishing, so the next launch runs normally instead of closing again.
            DataStore.put(DataStore.Key.END_APP, false);

            // Receivers are removed before finish() so no broadcast can still reach the closing
            // screen.
            unregisterReceivers();
            finish();

        } else {
            RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
            Log.i(String.format("OTT -- registrationState => %s", registrationState));
            String action = getIntent().getAction();
            Log.i(String.format("action => %s", action));
            // Both the plain and the privileged dial action mark a pending call. The number itself
            // is read later, only once setup is known to be complete.
            if (action != null && (action.equals(Intent.ACTION_CALL) || action.equals("android.intent.action.CALL_PRIVILEGED"))) {
                //Here we should get number to call from intent
                Log.i("Setting isWaitingToCall => true");
                isWaitingToCall = true;
            } else if (action != null && action.equals("FINISH")) {
                // A FINISH action closes the screen without looking at extras or the registration
                // state.
                unregisterReceivers();
                finish();
                return;
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String state = extras.getString("REG_STATE");
                Log.i(String.format("registrationState from intent => %s", state));
                // A RESET extra forces the setup path: the stored state is deleted and the local
                // copy nulled, so the SETUP_COMPLETE check below fails. The pending-call details
                // travel in the same extras. Example: REG_STATE=RESET with WAITING_TO_CALL=true
                // and a NUMBER stores the static number, which waits until a later continueSetup
                // finds setup complete.
                if (!TextUtils.isEmpty(state) && "RESET".equals(state)) {
                    registrationState = null;
                    DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                    isWaitingToCall = extras.getBoolean("WAITING_TO_CALL");
                    isWaitingToCallNumber = extras.getString("NUMBER");
                    Log.i(String.format("Writing: isWaitingToCall => %s, isWaitingToCallNumber => %s", isWaitingToCall, isWaitingToCallNumber));
                }
            }

            // Setup already done, so no configuration service is started on this route.
            if (registrationState == RegistrationState.SETUP_COMPLETE) {
                Log.i("setup is NOT required");
                setupPromoReceiver();
                // The privileged dial action alone is enough, even when the RESET extras set
                // isWaitingToCall back to false.
                if (isWaitingToCall || (action != null && action.equals("android.intent.action.CALL_PRIVILEGED"))) {
                    // A number kept from the RESET extras takes priority; only when it is empty is
                    // the intent's data URI used, in its full string form.
                    isWaitingToCallNumber = TextUtils.isEmpty(isWaitingToCallNumber) ? getIntent().getData().toString() : isWaitingToCallNumber;
                    Log.i(String.format("Reading: isWaitingToCall => %s, isWaitingToCallNumber => %s", isWaitingToCall, isWaitingToCallNumber));
                    // Formatted with the device country from CallsUtils, so a local number is
                    // turned into the SIP form the call path expects.
                    isWaitingToCallNumber = PhoneNumberFormatter.formatForSip(isWaitingToCallNumber, CallsUtils.getCountry());
                    // Hands the call to the service connection manager, then the screen closes
                    // without opening home.
                    ServiceConnectionManager.placeCall(isWaitingToCallNumber, this, true);
                    finish();
                } else if (incomingCall == true) {
                    // Prepares the call engine for an incoming call and marks the service as woken
                    // for it, then finishes without showing any screen.
                    LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                    ServiceConnectionManager.isWakingServiceForCall = true;
                    LinphoneManager.enableIteration(true);
                    finish();
                } else if (SplashActivity.intentIsFromAppboy && !appboyOpenApp) {
                    //cover case when push notification is opened on locked screen
                    SplashActivity.appboyOpenApp=false;
                    SplashActivity.intentIsFromAppboy=false;
                    // Covers a push notification opened from the lock screen: nothing is opened,
                    // the screen just closes.
                    finish();
                } else {
                    // Normal launch: both flags are cleared so a later pass does not take the
                    // finish-only branch, then home opens.
                    SplashActivity.appboyOpenApp=false;
                    SplashActivity.intentIsFromAppboy=false;
                    startActivity(new Intent(SplashActivity.this, SipHome.class));
                    finish();
                }
            } else {
                // Setup needed: the splash is shown and configuration is started, and the activity
                // stays open until the config receiver reacts.
                Log.i("setup IS required");
                // Clears any launcher badge count while the user is not set up.
                ShortcutBadger.applyCount(getApplicationContext(), 0);
                ImageView myImageView = (ImageView) findViewById(R.id.logo);
                mProgressBar = findViewById(R.id.progressBar1);

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                // Only the start of the animation matters: the progress bar appears then, and
                // nothing waits for the fade-in to end.
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("Animation start!...");
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("Animation done...");
                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                myImageView.startAnimation(myFadeInAnimation);

                // no registration, start configuration service
                Log.i("OTT -- Starting the config service from user launch");
                // Registered before any service starts, so the completion broadcast cannot arrive
                // with no receiver listening.
                setupConfigReceiver();
                // Start based on device SDK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 on, the route depends on a stored OAuth token. With none,
                    // the welcome screen opens. A stale one is refreshed first through
                    // authWithRefreshToken. A fresh one starts the V2 service at once with SOURCE
                    // CONFIG_USER. Example: if hasStaleToken computes 30 hours the service starts
                    // now; at 20 hours the refresh runs first.
                    SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(this);
                    if (storage.getAccessToken() == null) {
                        // no token saved, just go to welcome screen.
                        startActivity(new Intent(this, WelcomeActivity.class));
                    } else if (hasStaleToken(storage.getTokenExpiresIn(), storage.getTimeCreated())) {
                        // Looks like we have a 'stale' token, go get a new one and then config
                        authWithRefreshToken();
                    } else {
                        // We have a token, good to start the config service
                        startForegroundService(new Intent(this, ConfigurationServiceV2.class).putExtra("SOURCE", "CONFIG_USER"));
                    }
                } else {
                    // Below Android 10 the registration state picks the SOURCE extra: CONFIGURING
                    // resumes with CONFIG_USER, and any other state starts over with INIT_USER.
                    // These are the two names the config receiver compares against before opening
                    // home.
                    if (registrationState == RegistrationState.CONFIGURING) {
                        // From Android 8 on, a service started this way must use
                        // startForegroundService; older versions use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "CONFIG_USER"));
                        } else {
                            startService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "CONFIG_USER"));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "INIT_USER"));
                        } else {
                            startService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "INIT_USER"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds expiresIn to the creation time through DateUtil, takes the whole-hour difference
     * DateUtil reports between now and that end time, and calls the token stale when that
     * difference is 24 or less. Example: a difference of 30 gives false, and a difference of
     * exactly 24 already gives true.
     */
    public static Boolean hasStaleToken(Long expiresIn, Long timeCreated) {
        Date timeOfCreate = new Date();
        try {
            // A null timeCreated fails while unboxing to long, so the catch leaves the default of
            // the current time in place.
            timeOfCreate = new Date(timeCreated);
        } catch (Exception e) {
            // set date to now
        }
        // The unit expiresIn is read in is whatever DateUtil.addTime applies; the result is only
        // ever compared in hours below.
        Date endTime = DateUtil.addTime(timeOfCreate, expiresIn);
        Date now = new Date(System.currentTimeMillis());
        long timeTilRefresh = DateUtil.getDateDiff(now, endTime, TimeUnit.HOURS);
        // Inclusive comparison, so the boundary value of 24 counts as stale.
        return  timeTilRefresh <= REFRESH_THRESHOLD;
    }



    /**
     * Fallback once a permission's attempt counter has passed three. Instead of another system
     * prompt, a dialog names the permission, and its Ok button opens this app's details page in
     * system settings, where the user can grant it by hand. Only one such dialog is shown at a
     * time.
     */
    private void openSettingsDialog(String permissionType) {
        if (settingsDialog == null || !settingsDialog.isShowing()) {
            settingsDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_request))
                    .setMessage(getString(R.string.app_info_permissions,permissionType))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The details page is chosen through the package id set on the intent
                            // data below, not through this activity's own context.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package opened depends on FpopApp.appType: messaging and OTT
                            // each map to their own id, and any other type keeps the default set
                            // here.
                            String appId = "com.unrealmobile.unreal";
                            if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                                appId = "com.telvelix.phone";
                            } else if (FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                                appId = "com.telvelix.ott";
                            }
                            intent.setData(Uri.parse("package:" + appId));
                            startActivity(intent);
                        }
                    }).show();
        }
    }


    /**
     * First link of the permission chain. When contacts access is missing, it reads the stored
     * attempt counter. Past three attempts it switches to the settings dialog; otherwise it bumps
     * the counter and asks, through a rationale dialog if the system says one is due, or directly
     * if not. When contacts access is already held, it skips ahead to the phone step or, if that
     * is held too, to continueSetup.
     */
    private void requestContactPermission() {
        // contacts
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The counter is persisted in DataStore, so attempts add up across launches, and this
            // class only ever raises it. Example: starting from 0, the first four calls ask and
            // leave it at 4, and the fifth opens the settings dialog instead.
            int counter = (Integer) DataStore.get(DataStore.Key.CONTACT_PERMISSION_COUNTER);
            if(counter>3){
                openSettingsDialog("Contacts");
                return;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                // Counted as soon as this branch runs, even when a rationale dialog is already
                // showing and no new one is built.
                DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, counter + 1);
                if (contactRationaleDialog == null || !contactRationaleDialog.isShowing()) {
                    contactRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Contact Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.READ_CONTACTS},
                                            MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                                    // Marks the system prompt as open so onResume stays idle until
                                    // the result handler clears the flag.
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {
                // Without a rationale due, the system prompt is launched straight away; the same
                // counter still rises.
                DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, counter + 1);
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                permissionRequestVisible = true;
            }
        } else {
            // Contacts access is held, so control jumps to the first missing later step and the
            // launch does not stall here.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            } else {
                continueSetup();
            }
        }
    }

    /**
     * Asks for notification policy access, which is granted on a system settings screen rather
     * than through a runtime prompt. If access is held, setup continues at once. Otherwise a
     * dialog offers the settings screen, whose return reaches onActivityResult under the
     * notification-policy code, or Not now, which continues setup without the access.
     */
    private void requestDoNotDisturbPermission() {
        // Check if the notification policy access has been granted for the app.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            continueSetup();
        } else {
            if (volumeSettingsRationaleDialog == null || !volumeSettingsRationaleDialog.isShowing()) {
                volumeSettingsRationaleDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_request))
                        .setMessage(getString(R.string.do_not_distrub_perm_req_description))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started for a result so onActivityResult can check the grant and
                                // continue once the user comes back.
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivityForResult(intent, MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS);
                            }
                        })
                        .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining does not block the launch; setup simply proceeds
                                // without the access.
                                continueSetup();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Same counter, rationale and settings-fallback pattern as the contacts step, for fine
     * location. When location is already held it goes straight to continueSetup, and a prompt's
     * result returns under the location code.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Location
            int counter = (Integer) DataStore.get(DataStore.Key.LOCATION_PERMISSION_COUNTER);
            if(counter>3){
                openSettingsDialog("Location");
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, counter + 1);
                if (locationRationalDialog == null || !locationRationalDialog.isShowing()) {
                    locationRationalDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Location Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {
                DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, counter + 1);
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
                permissionRequestVisible = true;
            }
        } else {
            continueSetup();
        }
    }

    /**
     * Entry point when the launching intent carries the microphone extra. It follows the
     * counter-and-rationale pattern for audio recording. Once recording is allowed it moves to the
     * write-settings step if that grant is missing, or else to continueSetup, and a granted prompt
     * result also leads on to requestWriteSettingsPermission.
     */
    private void requestMicrophonePermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Microphone
            int counter = (Integer) DataStore.get(DataStore.Key.MICROPHONE_PERMISSION_COUNTER);
            if(counter>3){
                openSettingsDialog("Microphone");
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, counter + 1);
                if (microphoneRationaleDialog == null || !microphoneRationaleDialog.isShowing()) {
                    microphoneRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Microphone Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.RECORD_AUDIO},
                                            MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {
                DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, counter + 1);
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                permissionRequestVisible = true;
            }
        } else if (!MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            // Recording is held but the special write-settings grant is not, so that is the next
            // link on this branch.
            requestWriteSettingsPermission();
        } else {
            continueSetup();
        }
    }

    /**
     * Second link of the chain, for phone state, with the same counter, rationale and fallback
     * pattern. When phone state is held it passes to the write-call-log step if that is missing,
     * or else to continueSetup.
     */
    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Phone
            int counter = (Integer) DataStore.get(DataStore.Key.PHONE_PERMISSION_COUNTER);
            if(counter>3){
                openSettingsDialog("Phone");
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                DataStore.put(DataStore.Key.PHONE_PERMISSION_COUNTER, counter + 1);
                if (phoneRationaleDialog == null || !phoneRationaleDialog.isShowing()) {
                    phoneRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Phone Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            MY_PERMISSIONS_GROUP_REQUEST_PHONE);
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {
                DataStore.put(DataStore.Key.PHONE_PERMISSION_COUNTER, counter + 1);
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_GROUP_REQUEST_PHONE);
                permissionRequestVisible = true;
            }
        }  else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            // Phone state held: writing the call log is the next link, reached here without
            // waiting for another resume.
            requestWriteCallLogsPermission();
        } else {
            continueSetup();
        }
    }


   /**
    * Last runtime link of the main chain: reading the call log. When the permission is held, or
    * after a grant in the result handler, setup continues.
    */
   private void requestReadCallLogsPermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            int counter = (Integer) DataStore.get(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER);
            // Shares the Call Logs label with the write step's fallback, but keeps its own
            // counter, so each call-log permission reaches the settings dialog on its own count.
            if(counter>3){
                openSettingsDialog("Call Logs");
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
                DataStore.put(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER, counter + 1);
                if (readCallLogsRationaleDialog == null || !readCallLogsRationaleDialog.isShowing()) {
                    readCallLogsRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Read Call Logs Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.READ_CALL_LOG},
                                            MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS);
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {
                DataStore.put(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER, counter + 1);
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_CALL_LOG},
                        MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS);
                permissionRequestVisible = true;
            }
        } else {
            continueSetup();
        }
    }

    /**
     * Third link, for writing the call log. Unlike the other steps, when no rationale is due it
     * does not prompt at once: it first shows an explanation dialog whose Ok button launches the
     * system prompt. Once write access is held it moves to the read step if that is missing, or
     * else to continueSetup.
     */
    private void requestWriteCallLogsPermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            int counter = (Integer) DataStore.get(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER);
            if(counter>3){
                openSettingsDialog("Call Logs");
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)) {

                DataStore.put(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER, counter + 1);
                if (writeCallLogsRationaleDialog == null || !writeCallLogsRationaleDialog.isShowing()) {
                    writeCallLogsRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Write Call Logs Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Now, we can request permissions again :)
                                    ActivityCompat.requestPermissions(
                                            SplashActivity.this,
                                            new String[]{Manifest.permission.WRITE_CALL_LOG},
                                            MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS);
                                    permissionRequestVisible = true;
                                }
                            })
                            .show();
                }
            } else {

                // Counted even when the static flag below stops a new explanation dialog from
                // appearing, so repeated passes still move this step toward the settings fallback.
                DataStore.put(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER, counter + 1);

                writeCallLogExplanationDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.call_log_permission_request_title))
                        .setMessage(getString(R.string.call_log_permission_request_text))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cleared before the prompt launches, so a later pass can show the
                                // explanation again if the request is denied.
                                callLogExplanationDialogVisible=false;
                                ActivityCompat.requestPermissions(SplashActivity.this,
		                                new String[]{Manifest.permission.WRITE_CALL_LOG},
                                        MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS);
                                permissionRequestVisible = true;
                            }
                        })
                        .create();

                // The static flag, not the dialog reference, decides visibility, because each pass
                // replaces writeCallLogExplanationDialog with a fresh instance.
                if (!callLogExplanationDialogVisible) {
                    callLogExplanationDialogVisible = true;
                    writeCallLogExplanationDialog.show();
                }

            }
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            // Write access held: the read permission is requested next, without a detour through
            // onResume.
            requestReadCallLogsPermission();
        } else {
            continueSetup();
        }
    }

    /**
     * The write-settings grant is made on a system screen, not through a runtime prompt. If it is
     * already held, setup continues. Otherwise a dialog's Ok button opens the
     * manage-write-settings page for this package with the write-settings request code. On return,
     * onActivityResult only closes the dialog, and moving on is left to the following onResume.
     */
    private void requestWriteSettingsPermission() {
        if (MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            continueSetup();
            return;
        }
        if (settingsRationaleDialog == null || !settingsRationaleDialog.isShowing()) {
            settingsRationaleDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_request))
                    .setMessage(getString(R.string.write_settings_perm_req_description))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package name comes from the application context, so the page
                            // opens for whichever build is running.
                            intent.setData(Uri.parse("package:" + FpopApp.getAppContext().getPackageName()));
                            startActivityForResult(intent, MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS);
                        }
                    })
                    .show();
        }
    }

    /**
     * Refreshes the OAuth token from the stored refresh token, then starts the V2 configuration
     * service. Called from continueSetup only on the Android 10 and later route, where the
     * foreground-service call inside the listener is available. The refresh runs asynchronously
     * through the API client in mAcl, and on success the new tokens are written to the same
     * shared-preferences storage that continueSetup read.
     */
    @SuppressLint("NewApi")
    public void authWithRefreshToken() {
        // Get the storage so we can update tokens after refresh
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage( this);
        // Attempt to get a new auth token based on the refresh token being in place
        TokenBasedRequest<OAuthToken> request = new RefreshAuthRequest(storage.getRefreshToken());
        // Registers the request with the running API service under this activity before the
        // network call is queued.
        TelveLixApiService.instance.addRequest(request, this);
        // The call is queued, not run inline. Only success is overridden in this listener; its
        // auth header value comes from the request built above, and the grant type is
        // refresh_token.
        mAcl.authWithRefreshToken(request.getAuthHeaderValue(), storage.getRefreshToken(), GrantType.refresh_token).enqueue(new BaseRequestListener<OAuthToken>(this) {
            @Override
            public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                // A data-counting job is queued on the success path before tokens are stored.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SplashActivity.this, DataCounter.class), "MessagingSplashActivity_AuthWithRefreshToken_success");
                Log.i("RefreshAuthRequest.onRequestSuccess()");
                // Update the tokens and start the config service
                storage.updateTokens(response.body().getTokenInfo());
                // Uses CONFIG_USER, the same SOURCE as a fresh token, so the config receiver
                // treats both routes alike.
                startForegroundService(new Intent(SplashActivity.this, ConfigurationServiceV2.class).putExtra("SOURCE", "CONFIG_USER"));
            }
        });
    }

    /**
     * Handles the return from the two system settings screens. For write settings, a grant only
     * closes the rationale dialog. For notification policy on Android 6 and later, a grant closes
     * its dialog and continues setup. A refusal on either screen does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS) {
            if (MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
                Log.d("SplashActivity", "CODE_WRITE_SETTINGS_PERMISSION success");
                if (settingsRationaleDialog != null && settingsRationaleDialog.isShowing()) {
                    settingsRationaleDialog.dismiss();
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked separately from the write-settings code, since each request code belongs to a
        // different settings screen.
        if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS) {
            // Check if the notification policy access has been granted for the app
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Notification policy access exists only from Android 6, so earlier versions skip
                // the check entirely.
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    // now the app has the permission to change notification policy settings
                    if (volumeSettingsRationaleDialog != null && volumeSettingsRationaleDialog.isShowing()) {
                        volumeSettingsRationaleDialog.dismiss();
                    }
                    continueSetup();
                }
            }
        }
    }

    /**
     * Two intent extras shortcut the launch into a single permission step and return at once. In
     * that case this call does not start the API service, assign mAcl or queue the background
     * jobs. A normal launch starts the API service, sets up crash reporting, resets the
     * configuration status to WAITING and takes the API client. It then queues file processing,
     * the push-token fetch and dynamic-link reporting, all of which finish asynchronously while
     * onResume runs the permission chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("OTT -- SplashActivity.onCreate()");
        setContentView(R.layout.splash_screen);
        final Intent intent = getIntent();
        // Checked in the same order as in onResume, so the microphone extra wins when both are
        // present.
        if (intent.hasExtra("request_microphone_permission")) {
            requestMicrophonePermission();
            return;
        } else if (intent.hasExtra("request_write_settings_permission")) {
            requestWriteSettingsPermission();
            return;
        }
        // From Android O on the api service must be started in the foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, TelveLixApiService.class));
        } else {
            startService(new Intent(this, TelveLixApiService.class));
        }
        Fabric.with(this, new Crashlytics());
        // The status reset matches the service continueSetup starts on this Android version: V2
        // from Android 10 on, the older service below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
        } else {
            ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
        }
        // Read from the API service's static instance; authWithRefreshToken later calls through
        // this value.
        mAcl = TelveLixApiService.instance.getService();

        //start unify file processing asynchronously
        UnifyFilesService.enqueueWork(SplashActivity.this, new Intent(SplashActivity.this, UnifyFilesService.class));

        //Prebuild a push token if one is necessary. Upon receiving the push token put it into the data store
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Only success is observed; if the fetch fails, PUSH_TOKEN keeps whatever
                        // value it already had.
                        DataStore.put(DataStore.Key.PUSH_TOKEN, instanceIdResult.getToken());
                        com.telvelix.phone.utils.Log.i(String.format("Saving push token and current app version %d", DeviceIdUtil.getAppVersionCode(FpopApp.getAppContext()).intValue()));
                        FirebaseTracking.reportButtonClick(FpopApp.getAppContext(),"push_token_created_pre_reg");
                    }
                });

        // Get dynamic link attributes if any
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A null result means the launch carried no dynamic link, and nothing is
                        // reported.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Bundle deepLinkParams = new Bundle();
                            // The three campaign query parameters are copied into an analytics
                            // bundle under fixed keys; a parameter missing from the link is stored
                            // as null.
                            deepLinkParams.putString("jordanDeepLinkURLTestMedium", deepLink.getQueryParameter("utm_medium"));
                            deepLinkParams.putString("jordanDeepLinkURLTestSource", deepLink.getQueryParameter("utm_source"));
                            deepLinkParams.putString("jordanDeepLinkURLTestCampaign", deepLink.getQueryParameter("utm_campaign"));
                            FirebaseTracking.reportButtonClick(FpopApp.getAppContext(), "JORDAN_DEEP_LINK_URL", deepLinkParams);
                            Log.i(TAG, "deeplink = " + deepLink.toString());
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure is only logged, and the launch goes on either way.
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Receivers are removed before the base class tears down. The static prompt flag is cleared so
     * a later instance is not held idle in onResume by a prompt that belonged to this one.
     */
    @Override
    public void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
        permissionRequestVisible = false;
    }

    /**
     * Moves the chain forward by request code. Each case clears the prompt flag, then on a single
     * granted result calls the next step, or on denial calls the same step again, which counts
     * another attempt and in time falls back to the settings dialog. The order is contacts, phone,
     * write call log, read call log, then continueSetup; microphone leads to write settings, and
     * location, write settings and notification policy lead to continueSetup. Example: from a
     * counter of 0, the fourth contacts denial ends in the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // If string arrays are empty, take this as an indication user has clicked outside the dialog to dismiss rather than accept or deny
        if (permissions.length == 0 || grantResults.length == 0) {
            // Start over if anything is still missing
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted() && MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext()))) {
                // The chain restarts from contacts when any listed grant is still missing; if all
                // are held, nothing happens here. The notification-policy term counts only from
                // Android 6 and when its settings screen exists.
                permissionRequestVisible = false;
                requestContactPermission();
            }
        } else {
            /*
             * In all cases we reset the permission request visible flag.
             */
            switch (requestCode) {
                case MY_PERMISSIONS_GROUP_REQUEST_CONTACTS:
                    permissionRequestVisible = false;
                    // Exactly one result is expected, since every prompt in this class asks for a
                    // single permission.
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestPhonePermission();
                    } else {
                        requestContactPermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_PHONE:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestWriteCallLogsPermission();
                    } else {
                        requestPhonePermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestWriteSettingsPermission();
                    } else {
                        requestMicrophonePermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestReadCallLogsPermission();
                    } else {
                        requestWriteCallLogsPermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        continueSetup();
                    } else {
                        requestReadCallLogsPermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_LOCATION:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        continueSetup();
                    } else {
                        requestLocationPermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        continueSetup();
                    } else {
                        requestWriteSettingsPermission();
                    }
                    break;
                case MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS:
                    permissionRequestVisible = false;
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        continueSetup();
                    } else {
                        requestDoNotDisturbPermission();
                    }
                    break;
                default: // Do nothing
                    break;
            }
        }
    }

    /**
     * Runs on every return to the screen, so it is the main driver of the permission chain.
     * Receivers are dropped first, since continueSetup registers again whichever one it needs.
     * While a system prompt is open nothing else happens. Otherwise the same two extras as in
     * onCreate take priority. Then the first missing permission among contacts, phone state, write
     * call log and read call log is requested, closing rationale dialogs for steps already
     * granted. With all four held, every dialog is closed and continueSetup runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        unregisterReceivers();
        if (!permissionRequestVisible) {
            final Intent intent = getIntent();
            // Keeps the single-step launches in place across resumes, so returning from a settings
            // screen re-runs that step, which then continues setup once the grant is held.
            if (intent.hasExtra("request_microphone_permission")) {
                requestMicrophonePermission();
                return;
            } else if (intent.hasExtra("request_write_settings_permission")) {
                requestWriteSettingsPermission();
                return;
            } else {
                // Any Throwable from the checks, dialog handling or requests below is logged and
                // answered with continueSetup, so a failure here does not leave the launch stuck
                // on the splash.
                try {
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestContactPermission();
                    } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Contacts is now held, so a leftover contacts rationale dialog is closed
                        // before the phone step.
                        if (contactRationaleDialog != null && contactRationaleDialog.isShowing()) {
                            contactRationaleDialog.dismiss();
                        }
                        requestPhonePermission();
                    } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        if (phoneRationaleDialog != null && phoneRationaleDialog.isShowing()) {
                            phoneRationaleDialog.dismiss();
                        }
                        requestWriteCallLogsPermission();
                    } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        // Every dialog whose permission is already held at this point is closed
                        // before the read-call-log request.
                        if (writeCallLogsRationaleDialog != null && writeCallLogsRationaleDialog.isShowing()) {
                            writeCallLogsRationaleDialog.dismiss();
                        }
                        if (settingsRationaleDialog != null && settingsRationaleDialog.isShowing()) {
                            settingsRationaleDialog.dismiss();
                        }
                        if (locationRationalDialog != null && locationRationalDialog.isShowing()) {
                            locationRationalDialog.dismiss();
                        }
                        if (readCallLogsRationaleDialog != null && readCallLogsRationaleDialog.isShowing()) {
                            readCallLogsRationaleDialog.dismiss();
                        }
                        requestReadCallLogsPermission();
                    }
                    else  {
                        // All four runtime permissions are held, so every rationale and settings
                        // dialog still open is closed before routing.
                        if (phoneRationaleDialog != null && phoneRationaleDialog.isShowing()) {
                            phoneRationaleDialog.dismiss();
                        }
                        if (contactRationaleDialog != null && contactRationaleDialog.isShowing()) {
                            contactRationaleDialog.dismiss();
                        }
                        if (microphoneRationaleDialog != null && microphoneRationaleDialog.isShowing()) {
                            microphoneRationaleDialog.dismiss();
                        }
                        if (writeCallLogsRationaleDialog != null && writeCallLogsRationaleDialog.isShowing()) {
                            writeCallLogsRationaleDialog.dismiss();
                        }
                        if (readCallLogsRationaleDialog != null && readCallLogsRationaleDialog.isShowing()) {
                            readCallLogsRationaleDialog.dismiss();
                        }
                        if (locationRationalDialog != null && locationRationalDialog.isShowing()) {
                            locationRationalDialog.dismiss();
                        }
                        if (settingsRationaleDialog != null && settingsRationaleDialog.isShowing()) {
                            settingsRationaleDialog.dismiss();
                        }
                        if (volumeSettingsRationaleDialog != null && volumeSettingsRationaleDialog.isShowing()) {
                            volumeSettingsRationaleDialog.dismiss();
                        }
                        // Checked again just before routing, so setup does not start while a
                        // system prompt is marked open.
                        if (!permissionRequestVisible) {
                            continueSetup();
                        }
                    }
                } catch (Throwable t) {
                    Log.d(TAG, "Failure Checking Permission");
                    continueSetup();
                }
            }
        }
    }

    /**
     * Listens for the configuration service's completion broadcast and turns its result into the
     * next screen, or into a wait for the promo broadcast.
     */
    public void setupConfigReceiver() {
        Log.i("Setting up receiver...");
        IntentFilter filter = new IntentFilter("telvelix.ott.CONFIG_DATA_AVAILABLE");
        mConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(String.format("setupConfigReceiver.onReceive()"));
                // Both receivers go first. The messaging branch below may register the promo
                // receiver again, which only works because this removal happens before it.
                unregisterReceivers();
                String result = intent.getStringExtra("ConfigResult");
                // Stored on the activity, so the promo receiver can later read the SOURCE of this
                // config run.
                source = intent.getStringExtra("SOURCE");
                // GotoSipHome defaults to true when absent; only an explicit false stops the OTT
                // and other branches from opening home.
                boolean goToSipHome = true;
                if(intent.hasExtra("GotoSipHome")){
                    goToSipHome = intent.getBooleanExtra("GotoSipHome", true);
                }
                Log.i("goToSipHome value = " + goToSipHome);
                // An empty ConfigResult extra is read as SUCCESS. Any other value must be an exact
                // constant name, because valueOf throws IllegalArgumentException otherwise.
                ConfigurationService.ConfigResult configResult = TextUtils.isEmpty(result) ? ConfigurationService.ConfigResult.SUCCESS : ConfigurationService.ConfigResult.valueOf(result);
                switch (configResult) {
                    case SUCCESS:
                        Log.i(String.format("App name is %s", context.getResources().getString(R.string.app_name_mine)));
                        // Messaging builds wait for a default promo offer. Without one stored, the
                        // promo sync is queued and the screen stays open until its broadcast; with
                        // one, home opens now.
                        if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                            PromoOffer promoOfferDefault = (PromoOffer)DataStore.get(DataStore.Key.PROMO_OFFER_DEFAULT);
                            if (promoOfferDefault == null) {
                                // Home is opened by the promo receiver once promos are synced
                                setupPromoReceiver();
                                Log.i("Starting PromoSyncService from SplashActivity");
                                PromoSyncService.enqueueWork(FpopApp.getAppContext(),
                                        new Intent(FpopApp.getAppContext(), PromoSyncService.class));
                            } else {
                                startActivity(
                                        new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }

                        } else if (FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                            // Home opens only for the two user-driven sources and when the
                            // broadcast allows it, and the activity finishes in every case of this
                            // branch. Example: SOURCE=CONFIG_USER with GotoSipHome=false just
                            // finishes.
                            if ((source.equals("INIT_USER") || source.equals("CONFIG_USER")) && goToSipHome) {
                                // CLEAR_TASK together with NEW_TASK clears the existing task, so
                                // the home screen becomes its root.
                                startActivity(
                                        new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT")
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                            finish();
                        } else {
                            // Any other app type follows the OTT rule, but with its own home
                            // action.
                            if ((source.equals("INIT_USER") || source.equals("CONFIG_USER")) && goToSipHome) {
                                startActivity(
                                        new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL")
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                            finish();
                        }

                        break;
                    // These results close the screen without opening anything.
                    case NEEDS_ACTIVATION:
                    case WRONG_APP:
                        finish();
                        break;
                    // Any other result leaves the activity open with both receivers already
                    // removed.
                    default:
                        break;
                }
            }
        };
        this.registerReceiver(mConfigReceiver, filter);
    }

    /**
     * Waits for the promo sync's completion broadcast, then opens the home screen for the app type
     * and finishes. For non-messaging builds, home is skipped when the last config source was
     * INIT_USER. A null source, as when no config broadcast has arrived, still opens home.
     */
    public void setupPromoReceiver() {
        Log.i("Setting up receiver...");
        IntentFilter filter = new IntentFilter("telvelix.ott.PROMO_DATA_AVAILABLE");
        mPromoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Removing both receivers first means a late config broadcast can no longer change
                // the route after this one.
                unregisterReceivers();
                if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                    startActivity(
                            new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    if (source == null || !source.equals("INIT_USER")) {
                        startActivity(
                            new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
                // Finishes whether or not a home screen was started.
                finish();
            }
        };
        this.registerReceiver(mPromoReceiver, filter);
    }

    /**
     * Each receiver is removed in its own try, so a failure on the first, such as one never
     * registered or already removed, does not keep the second registered. Exceptions are dropped,
     * which lets callers run this at any point and more than once. It only affects the receivers
     * currently held in the two fields.
     */
    public void unregisterReceivers() {
        try {
            Log.i("Un-registering config receiver.");
            unregisterReceiver(mConfigReceiver);
        } catch (Exception e) {
        }
        try {
            Log.i("Un-registering promo receiver.");
            unregisterReceiver(mPromoReceiver);
        } catch (Exception e) {
        }
    }
}
