package com.telvelix.ott.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.PhoneAccountInfoRequestV2;
import com.telvelix.acl2.requests.RegisterPushTokenRequestV2;
import com.telvelix.acl2.requests.SipConfigRequestV2;
import com.telvelix.ott.R;
import com.telvelix.ott.ui.funnel.OTTOrderPhoneNumberCompleteActivity;
import com.telvelix.ott.ui.login.WelcomeActivity;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.setup.dao.mapper.ConfigToSipProfile;
import com.telvelix.phone.setup.domain.User;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * V2 Background Configuration Service. Handles the logic for the OTT operations involved with SIP and
 * configuring the service to allow users to complete the SIP onboarding process.
 * <p>
 * The LaunchSource enum is used to track which type of process is starting/calling the Configuration service.
 * <p>
 * This Service defines the following broadcasts:
 * - "telvelix.ott.CONFIG_DATA_AVAILABLE" --> notifyCaller()
 */
public class ConfigurationServiceV2 extends Service {

    public static final PushDeviceType pushDeviceType = PushDeviceType.OTT_ANDROID;
    public static final int MAX_TIMEOUT = 30 * 1000;    // 30 seconds
    public static TelveLix mAcl;
    public static Context mContext;
    public static UserDao mUserDao;
    public static StatusBarNotificationManager mStatusBar;
    /**
     * Static, so it is shared by every instance and outlives stopSelf() within the same process.
     * onStartCommand reads it to ignore new starts while a run is in progress. Every exit path
     * must set it back to WAITING, or later start requests are only logged.
     */
    public static ConfigurationService.Status status = ConfigurationService.Status.WAITING;
    public static ConfigurationService.LaunchSource launchSource;
    public Handler mHandler = new Handler();
    /**
     * Milliseconds spent waiting for a network, reset to 0 before each wait. It grows by 3000 per
     * poll, so the network is checked at 0, 3000, …, 27000 (ten checks). The run that finds 30000
     * shows the dialog without checking again.
     */
    public static int timer;
    /**
     * A runnable posted by the service to keep checking for connectivity if there is no connectivity
     * at the time of service start request.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("Poll: [" + timer + "/" + MAX_TIMEOUT + "]");
            // Gives up after roughly MAX_TIMEOUT. Status goes back to WAITING so the next start
            // request is processed instead of being logged as already running.
            if (timer >= MAX_TIMEOUT) {
                Intent intent = new Intent(ConfigurationServiceV2.this, DialogActivity.class);
                intent.putExtra(DialogActivity.DialogType.class.getName(), "INTERNET_CONNECTION_REQUIRED");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mHandler.removeCallbacks(ConfigurationServiceV2.this.runnable);

                status = ConfigurationService.Status.WAITING;
                stopSelf();
            } else {
                if (NetworkUtils.isNetworkAvailablePing()) {
                    Log.i("Network is connected");

                    // stop checking for networks and begin the actual processing
                    mHandler.removeCallbacks(ConfigurationServiceV2.this.runnable);

                    // clear the waiting notification
                    mStatusBar.cancelMessages();
                    mStatusBar.clearNotifications();

                    // start the whole process
                    startFromLaunchSource();

                } else {
                    // Kept equal to the postDelayed delay below so timer tracks elapsed time;
                    // change both together.
                    timer = timer + 3000;
                    Log.w("Waiting another 3 sec");
                    mHandler.postDelayed(this, 3000);
                }
            }
        }
    };

    public static void setStatus(ConfigurationService.Status status) {
        ConfigurationServiceV2.status = status;
    }

    /**
     * Init method wraps up the Service notification string and registers with Android
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // On Android O and later, a channel must exist before a notification can be posted on it.
        // Creating a channel whose ID already exists does not add a second one, so doing this on
        // every onCreate is harmless.
        String NOTIFICATION_CHANNEL_ID="my_channel_01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName="config_channel";
            NotificationChannel notificationChannel=new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT) ;
            NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification=new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // The notification ID must be non-zero for startForeground. On O and later, this keeps
            // the service in the foreground, which background execution limits require.
            startForeground(1, notification);
        }

        // The application context is not an Activity, so every startActivity through mContext
        // needs FLAG_ACTIVITY_NEW_TASK. getResultPendingIntent also depends on this being set
        // before it is called.
        mContext = FpopApp.getAppContext();

        // get the API service handle
        mAcl = TelveLixApiService.instance.getService();
        mStatusBar = new StatusBarNotificationManager(mContext);
    }

    /**
     * Called by the system each time a client explicitly starts the service by calling startService, providing
     * the arguments it supplied and a unique integer token representing the start request.
     *
     * @param intent  The Intent supplied to startService, its SOURCE extra identifies the source of the request.
     * @param flags   Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     * @return The return value indicates what semantics the system should use for the service's current started state.
     * This may be one of the constants associated with the android.app.Service.START_CONTINUATION_MASK bits.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // if the service is still running only process the intent to prevent the process from having to restart.
        if (status != null && status.equals(ConfigurationService.Status.RUNNING)) {
            // The intent of a start request arriving mid-run is dropped; launchSource keeps the
            // value from the first request.
            Log.w("ConfigurationService already running.");
        } else {
            status = ConfigurationService.Status.RUNNING;
            Log.i("Starting the service!");

            // what was the source of this request?
            if (intent != null) {
                // valueOf throws IllegalArgumentException for a SOURCE that names no LaunchSource
                // constant. A missing or empty SOURCE falls back to INIT_USER. A null intent
                // leaves the previous static launchSource in place.
                launchSource = intent.hasExtra("SOURCE") && !TextUtils.isEmpty(intent.getStringExtra("SOURCE")) ? ConfigurationService.LaunchSource.valueOf(intent.getStringExtra("SOURCE")) : ConfigurationService.LaunchSource.INIT_USER;
            }

            Log.e("onStartCommand: Calling NetworkUtils.isNetworkAvailablePing()");
            if (!NetworkUtils.isNetworkAvailablePing()) {
                Log.i("Network not available, entering wait state..");

                // show spinning notification
                mStatusBar.showNotificationForConfig(getString(R.string.telvelix_setup),
                        getString(R.string.waiting_for_connection), R.drawable.spin_0);

                timer = 0;

                // start up the timer for 3 seconds at a time.  Re-check for connectivity
                runnable.run();
            } else {
                Log.i("Network available, starting registration process...");
                startFromLaunchSource();
            }
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent. Static status is reset to WAITING by then, so the redelivered request starts a
        // fresh run.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Starts the process with either Identify (new user) or Configure (config user). launchSource
     * can still be null here, for example on a null intent when no earlier start set it.
     */
    private void startFromLaunchSource() {
        if (launchSource == null) {
            launchSource = ConfigurationService.LaunchSource.INIT_USER;
        }

        switch (launchSource) {
            case INIT_USER:
                // The stored state decides which step continueSetup runs, so it is written
                // before the call.
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.IDENTIFYING);
                continueSetup();
                break;
            case CONFIG_USER:
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                continueSetup();
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // *************************************************************
    // ************************ Process logic **********************
    // *************************************************************

    private void continueSetup() {

        // Drives the setup state machine: CONFIGURING → REGISTERING_GOOGLE_PUSH →
        // REGISTERING_FP_PUSH → INIT_ACCOUNT_DATA → SETUP_COMPLETE. Each step writes the next
        // state to DataStore before calling back here. A missing state is treated as IDENTIFYING.
        RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        registrationState = registrationState == null ? RegistrationState.IDENTIFYING : registrationState;
        // Requires launchSource to be non-null; name() is called on it directly.
        Log.i(String.format("continuing based on registrationState: %s [source = %s]",
                registrationState,
                TextUtils.isEmpty(launchSource.name()) ? "NULL" : launchSource.name())
        );

        // Only the five states listed below start a step; any other state resets status and stops
        // the service.
        switch (registrationState) {
            case CONFIGURING:

                // need to get the assigned phone number first
                doSipConfig();
                break;

            case REGISTERING_GOOGLE_PUSH:

                // lets not assume we have a push token yet... firebase may not be ready on the client
                registerPushGoogle();
                break;

            case REGISTERING_FP_PUSH:

                // register the push token with our server
                registerPushFpop();
                break;

            case INIT_ACCOUNT_DATA:

                // tidy up, then get some account data from server
                clearTempValues();
                initializeAccountData();
                break;

            case SETUP_COMPLETE:

                // broadcast back to the incoming source that they can now proceed.
                notifyCaller(ConfigurationService.ConfigResult.SUCCESS);

                // stop the service and wait for the next request.
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                break;

            default:
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                break;
        }
    }

    /**
     * Requests the SIP Config data from the server and saves it.
     */
    private void doSipConfig() {
        mStatusBar.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.getting_config_data), R.drawable.spinner);

        // Without READ_PHONE_STATE, the state is rewound before the splash screen opens. Which
        // state it becomes depends on FpopApp.appType.
        boolean canReadPhoneStateAgain = ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!canReadPhoneStateAgain) {
            Log.e("Missing Required Permissions, returning to splashActivity.");

            DataStore.put(DataStore.Key.REGISTRATION_STATE, FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);

            // send the user back to the splash screen
            Intent splashIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(splashIntent);

            // stop the service and wait for the next request.
            status = ConfigurationService.Status.WAITING;
            stopSelf();
            return;
        }

        // do we have credentials?  if not, go to welcome screen and wait for result...
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
        // REGISTRATION_STATE is left unchanged, so once the user signs in, the next start resumes
        // at this step.
        if (tokenStorage.getAccessToken() == null) {
            startActivity(new Intent(this, WelcomeActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP));

            // stop the service and wait for the next request.
            status = ConfigurationService.Status.WAITING;
            stopSelf();
            return;
        }

        SipConfigRequestV2 sipConfigRequest = new SipConfigRequestV2(
                ConfigurationServiceV2.this,
                (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID)
        );

        // make the call to get our SIP config data
        if (mAcl == null) {
            mAcl = TelveLixApiService.instance.getService();
        }

        Call<SipConfig> sipCall = mAcl.sipConfigV2(
                tokenStorage.getAccessToken(),
                sipConfigRequest.getGuid()
        );

        sipCall.enqueue(new BaseRequestListener<SipConfig>(this) {
            @Override
            public void onFailure(@NotNull Call<SipConfig> call, Throwable t) {
                Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        intent,
                        "OTTConfigurationService_SipConfig_failure");
                Log.e("OTT -- doSipConfig.onRequestFailure...");

                // stop the service and wait for the next request.
                status = ConfigurationService.Status.WAITING;
                stopSelf();
            }

            @Override
            public void onSuccess(Call<SipConfig> call, Response<SipConfig> response) {
                // log the green
                Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        intent,
                        "OTTConfigurationService_SipConfig_success");

                mStatusBar.showNotificationForConfig(mContext.getString(R.string.telvelix_setup), mContext.getString(R.string.registering_push), R.drawable.spinner);
                Log.i(String.format("-----------  Incoming config status: %s", response.body().getStatus()));

                // init our vars we will need
                SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(mContext);

                // check for error flag and if not error, continue processing.
                if ("OK".equals(response.body().getStatus())) {

                    // convert and save the SIP profile
                    ConfigToSipProfile.convertAndSave(mContext, response.body());

                    // Save the config to our data store in memory
                    DataStore.put(DataStore.Key.SIP_CONFIG, response.body());

                    // save the user as SIP registered
                    Log.i("Saving updated user with isSipRegistered flag.");
                    User user = new User();
                    // A fixed ID of 0 is written on every successful config.
                    user.setId(0L);
                    user.setToken(tokenStorage.getAccessToken());
                    user.setRefreshToken(tokenStorage.getRefreshToken());
                    user.setExternalId(response.body().getExternalId());
                    // 604800 seconds is 7 days (7 × 24 × 3600).
                    user.setExpiresIn(604800L);
                    user.setSipRegistered(true);
                    mUserDao = new UserDao(mContext);
                    mUserDao.saveUser(user);
                    // Only when a Linphone core is alive. Otherwise the SIP profile is saved only
                    // through ConfigToSipProfile above.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        //make sure random port is used
                        LinphonePreferences.instance();
                        LinphonePreferences.instance().useRandomPort(true);

                        ServiceConnectionManager.saveCreatedAccount(FpopApp.getAppContext(), response.body());
                        ServiceConnectionManager.wakeUpTheService(FpopApp.getAppContext(), false);
                    }

                    // tidy-up then bootstrap the next process
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                    continueSetup();

                } else {
                    Log.w("Missing phone number");
                    // With the state deleted, the next continueSetup falls back to IDENTIFYING.
                    // launchSource is also reset to INIT_USER below.
                    DataStore.delete(DataStore.Key.REGISTRATION_STATE);

                    // popup to let the user know that there is a problem
                    Intent dialogIntent = new Intent(mContext, DialogActivity.class);
                    dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "SHOW_MISSING_PHONE_NUMBER_DIALOG")
                            .addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    mContext.startActivity(dialogIntent);

                    status = ConfigurationService.Status.WAITING;
                    launchSource = ConfigurationService.LaunchSource.INIT_USER;

                    stopSelf();
                }
            }
        });
    }

    /**
     * Gathers the information for the intent for push notifications.
     *
     * @param url - External URL if this parameter is not null then openURL implemented, otherwise only openApp is done.
     * @return A pending intent for push data.
     */
    public static PendingIntent getResultPendingIntent(@Nullable String url) {
        // Requires mContext, which onCreate sets. A non-null url opens that URL with ACTION_VIEW;
        // null opens the OTT home action.
        Log.i("-- processing getResultPendingIntent() -- " + url);

        Intent intent;
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means an earlier PendingIntent for the same
        // action and data is reused and its extras are replaced.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void clearTempValues() {
        /*
         * When sign up process and sipConfig finishes we will have instant values stored.
         * Those values should be forgotten after the app is used.
         */
        DataStore.put(DataStore.Key.TEMP_HAS_MMS, false);
        // These TEMP_ values hold results from the latest signup and SIP config. They are reset
        // here before the account data is fetched.
        DataStore.put(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
        DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);
    }

    private void initializeAccountData() {
        new PhoneAccountInfoRequestV2(
                mContext,
                (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID)
        );

        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(ConfigurationServiceV2.this);
        Call<AccountInfo> accountInfoCall = mAcl.getPhoneAccountInfoV2(
                false,
                0,
                tokenStorage.getAccessToken(),
                (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID)
        );

        accountInfoCall.enqueue(new BaseRequestListener<AccountInfo>(this) {
                    @Override
                    public void onFailure(@NotNull Call<AccountInfo> call, Throwable t) {
                        Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                intent,
                                "OTTConfigurationService_AccountInfo_failure");
                        super.onFailure(call, t);

                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
                        Log.w("Could not initialize Account data, but registration is complete.");
                        continueSetup();
                    }

                    @Override
                    public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                        // log the green
                        Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                intent,
                                "OTTConfigurationService_AccountInfo_success");

                        DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);

                        Log.w("Account data sync'd.");

                        // Initializes Firebase on demand if analytics was not set up when the app
                        // started.
                        if (FpopApp.mFirebaseAnalytics == null) {
                            FirebaseApp.initializeApp(FpopApp.getAppContext());
                            FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        }
                        // The account ID becomes the user identifier in both Analytics and
                        // Crashlytics.
                        FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                        FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
                        FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                        Crashlytics.setUserIdentifier(response.body().getAccountId());

                        continueSetup();
                    }
                }
        );
    }

    /**
     * Sends the CONFIG_DATA_AVAILABLE broadcast with the config result, the launch source and
     * the GotoSipHome flag.
     *
     * @param configResult the result of the configuration
     */
    private void notifyCaller(ConfigurationService.ConfigResult configResult) {
        Log.i(String.format("Sending broadcast 'CONFIG_DATA_AVAILABLE' with ConfigResult => %s", configResult.name()));
        // The SOURCE extra falls back to INIT_USER when launchSource is null, the same default
        // used by onStartCommand.
        Intent intent = (new Intent("telvelix.ott.CONFIG_DATA_AVAILABLE"))
                .putExtra("ConfigResult", configResult.name())
                .putExtra("SOURCE", launchSource == null ? ConfigurationService.LaunchSource.INIT_USER.name() : launchSource.name())
                .putExtra("GotoSipHome", OTTOrderPhoneNumberCompleteActivity.goToSipHome);
        // The current flag is read first and then reset to true, so a false value affects only
        // this one broadcast.
        OTTOrderPhoneNumberCompleteActivity.goToSipHome = true;
        // This is an implicit broadcast. On Android O and later, only receivers registered at
        // runtime receive it, not ones declared in the manifest.
        sendBroadcast(intent);
    }

    // *************************************************************
    // ********************** Push specific logic ******************
    // *************************************************************

    private void registerPushFpop() {
        // Below API 22 the permission counts as granted. doSipConfig has no such version check.
        boolean canReadPhoneStateAgain = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!canReadPhoneStateAgain) {
            Log.e("Missing Required Permissions, returning to splashActivity.");

            DataStore.put(DataStore.Key.REGISTRATION_STATE, FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);

            // send the user back to the splash screen
            Intent splashIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(splashIntent);

            // stop the service and wait for the next request.
            status = ConfigurationService.Status.WAITING;
            stopSelf();
            return;
        }

        // build object to include needed values
        RegisterPushTokenRequestV2 registerPushTokenRequest = new RegisterPushTokenRequestV2(
                this,
                (String) DataStore.get(DataStore.Key.PUSH_TOKEN),
                pushDeviceType,
                (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID)
        );

        // send to our bootstrap service the push token and push type details...
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        Call<Void> registerPushTokenCall = mAcl.registerPushTokenV2(
                tokenStorage.getAccessToken(),
                registerPushTokenRequest.getPushToken(),
                registerPushTokenRequest.getGUID(),
                pushDeviceType
        );

        registerPushTokenCall.enqueue(new BaseRequestListener<Void>(this) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                // log the green
                Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        intent,
                        "OTTConfigurationService_RegisterPushTokenRequest_success");

                SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                String phoneNumber = sipConfig != null ? sipConfig.getPhoneNumber() : null;
                // Without a phone number from the stored SipConfig, an error is logged, the state
                // stays REGISTERING_FP_PUSH, and the status goes back to WAITING as the service
                // stops.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // cache this string since its needed below anyways...
                    phoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, sipConfig.getCountry());

                    DataStore.put(DataStore.Key.IS_PUSH_REGISTERED, true);
                    Log.e("Updating reg state to INIT_ACCOUNT_DATA");
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

                    // good to go!
                    mStatusBar.showNotificationForConfig(mContext.getString(R.string.telvelix_setup_complete), ConfigurationServiceV2.this.getString(R.string.ready_to_go_congrats) + phoneNumber, R.drawable.config_ok);
                    continueSetup();
                } else {
                    Log.e("Could not get phone number");
                    status = ConfigurationService.Status.WAITING;
                    stopSelf();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, Throwable t) {
                Intent intent = new Intent(ConfigurationServiceV2.this, DataCounter.class);
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        intent,
                        "OTTConfigurationService_RegisterPushTokenRequest_failure");
                Log.e("registerPushFpop.onRequestFailure()", t);

                // REGISTRATION_STATE is left at REGISTERING_FP_PUSH, so the next start retries
                // push registration.
                status = ConfigurationService.Status.WAITING;

                // cancel all operations and return to perma wait state.
                stopSelf();
            }
        });
    }

    private void registerPushGoogle() {
        Task<InstanceIdResult> instanceTask = FirebaseInstanceId.getInstance().getInstanceId();
        // Until a token arrives, the state stays REGISTERING_GOOGLE_PUSH; a failure stops the service.
        instanceTask.addOnSuccessListener(result -> {
            String token = result.getToken();
            DataStore.put(DataStore.Key.PUSH_TOKEN, token);

            // also store the app version, only upon successful push reg will this be set.
            int versionCode = DeviceIdUtil.getAppVersionCode(mContext);
            Log.i(String.format("Saving push token and current app version %d", versionCode));
            // APP_VERSION is written only after a push token has been obtained and stored.
            DataStore.put(DataStore.Key.APP_VERSION, versionCode);

            // continue the process...
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_FP_PUSH);
            FirebaseTracking.reportButtonClick(mContext, "push_token_renewed");
            continueSetup();

        });
        instanceTask.addOnFailureListener(e -> {
            Log.e("registerPushGoogle.onFailure()", e);
            status = ConfigurationService.Status.WAITING;
            stopSelf();
        });
    }
}
