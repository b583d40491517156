/*
 * Runs device setup as an Android service that moves step by step through a registration state
 * machine stored in DataStore under REGISTRATION_STATE. The steps are device identification, SIP
 * configuration, fetching a Firebase push token, registering that token with the backend, and
 * loading account info, after which a result broadcast is sent. Each asynchronous callback writes
 * the next state and calls continueSetup again, so a service that is restarted resumes from the
 * last saved step. The static fields status, launchSource, mAcl, mContext and mStatusBar are
 * shared by the service instance, its request callbacks and the static getResultPendingIntent.
 * When no network is reachable, a Handler-driven poller waits up to MAX_TIMEOUT before setup
 * begins.
 */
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.PhoneIdentification;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.IdentificationRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.acl2.requests.RegisterPushTokenRequest;
import com.telvelix.acl2.requests.SipConfigRequest;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigurationService extends Service {
    public static final String TAG = ConfigurationService.class.getName();
    public static boolean SKIP_AUTH; // set by the login commands once a login has stored fresh tokens
    /**
     * Chosen in onStartCommand and echoed as the SOURCE extra by notifyCaller. It is static, so it
     * keeps its value between service instances in the same process. It is reset to INIT_USER when
     * SIP config does not come back with status OK.
     */
    public static LaunchSource launchSource;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set in onCreate. If it is null, identifyDevice and doSipConfig fetch it again before use.
     */
    public static TelveLix mAcl;
    /**
     * Static so that static getResultPendingIntent and the anonymous callbacks can reach it. Each
     * onCreate overwrites it with the application context.
     */
    public static Context mContext;
    public static UserDao         mUserDao;
    public static final PushDeviceType pushDeviceType = PushDeviceType.OTT_ANDROID;
    public static StatusBarNotificationManager mStatusBar;
    /**
     * Sent as the string name in the broadcast extra "ConfigResult". Only SUCCESS and WRONG_APP
     * are sent by this class.
     */
    public static enum ConfigResult {SUCCESS, NEEDS_ACTIVATION, WRONG_APP}
    public static boolean deleteInstanceID = false;

    /**
     * A budget in milliseconds for the network poller. With 3000 ms steps the runnable pings at
     * timer 0, 3000, …, 27000 (ten pings), and on the run where timer is 30000 it gives up.
     */
    public static final int MAX_TIMEOUT = 30000;
    /**
     * Static and reset to 0 in onStartCommand before each wait, so one wait never inherits time
     * spent by an earlier one.
     */
    public static int timer;
    /**
     * Guards against re-entry: RUNNING makes onStartCommand ignore new starts. Terminal paths set
     * it to WAITING before stopSelf, and the OTT path sets it to null. Both values let the next
     * start run.
     */
    public static Status status = Status.WAITING;
    /**
     * Created on the thread that constructs the service, so the poller's postDelayed calls run on
     * that thread's looper.
     */
    public Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is handed out.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, the channel must exist before a notification that names it is built.
        // startForeground with id 1 and an empty notification keeps the service in the foreground
        // while setup runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01","config_channel", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this,"my_channel_01").setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
        mContext = FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();
        mStatusBar = new StatusBarNotificationManager(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request that arrives while a run is underway is only logged. The method still
        // returns START_REDELIVER_INTENT.
        if(status != null && status.equals(Status.RUNNING)) {
            Log.w("ConfigurationService already running.");
        } else {
            status = Status.RUNNING;
            Log.i("Starting the service!");
            SharedPreferencesAuthTokenStorage sp = new SharedPreferencesAuthTokenStorage(getApplicationContext());
            if (StringUtils.isEmpty(sp.getAccessToken())) {
                launchSource = LaunchSource.INIT_USER;
            } else if (intent != null) {
                launchSource = intent.hasExtra("SOURCE") && !TextUtils.isEmpty(intent.getStringExtra("SOURCE")) ? LaunchSource.valueOf(intent.getStringExtra("SOURCE")) : LaunchSource.INIT_USER;
            }
            Log.e("onStartCommand: Calling NetworkUtils.isNetworkAvailablePing()");
            // The offline path shows a "waiting" notification, resets the timer and runs the
            // poller once on this thread; the poller then reposts itself. REGISTRATION_STATE is
            // not written on this path, so setup later resumes from the saved state.
            if (!NetworkUtils.isNetworkAvailablePing()) {
                Log.i("Network not available, entering wait state..");
                mStatusBar.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.waiting_for_connection), R.drawable.spin_0);
                this.timer = 0;
                this.runnable.run();
            } else {
                Log.i("Network available, starting registration process...");
                if (launchSource == null)
                    launchSource = LaunchSource.INIT_USER;
                // The source overwrites any saved progress with a starting state. INIT_USER
                // restarts at IDENTIFYING and CONFIG_USER at CONFIGURING. continueSetup then reads
                // that state back from DataStore.
                switch (launchSource) {
                    case INIT_USER:
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.IDENTIFYING);
                        continueSetup();
                        break;
                    case CONFIG_USER:
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                        continueSetup();
                        break;
                }
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its SOURCE extra is read again.
        return START_REDELIVER_INTENT;
    }

    // Polls for a network connection every 3 seconds until MAX_TIMEOUT is reached
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("Poll: [" + ConfigurationService.timer + "/" + MAX_TIMEOUT + "]");
            if (ConfigurationService.this.timer >= ConfigurationService.MAX_TIMEOUT) {
                Intent i = new Intent(ConfigurationService.this, DialogActivity.class);
                i.putExtra(DialogActivity.DialogType.class.getName(), "INTERNET_CONNECTION_REQUIRED");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ConfigurationService.this.startActivity(i);
                // The poller is not reposted on this branch; removeCallbacks also drops any copy
                // that is still queued.
                ConfigurationService.this.mHandler.removeCallbacks(this);
                ConfigurationService.this.status = Status.WAITING;
                ConfigurationService.this.stopSelf();
            } else if (NetworkUtils.isNetworkAvailablePing()) {
                Log.i("Network is connected");
                ConfigurationService.this.mHandler.removeCallbacks(this);
                ConfigurationService.mStatusBar.cancelMessages();
                ConfigurationService.mStatusBar.clearNotifications();
                ConfigurationService.this.continueSetup();
            } else {
                ConfigurationService.timer += 3000;
                Log.w("Waiting another 3 sec");
                ConfigurationService.this.mHandler.postDelayed(this, 3000L);
            }
        }
    };

    /**
     * Dispatches on the persisted state, so every callback that writes a new state and calls this
     * method moves setup one step. The normal order is IDENTIFYING, CONFIGURING,
     * REGISTERING_GOOGLE_PUSH, REGISTERING_FP_PUSH, INIT_ACCOUNT_DATA, then SETUP_COMPLETE. States
     * not listed here return without stopping the service or changing status.
     */
    private void continueSetup() {
        RegistrationState regState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        // No state has been saved yet on a first run, so setup starts with identification.
        if (regState == null) {
            regState = RegistrationState.IDENTIFYING;
        }
        Log.i(String.format("continuing based on registrationState: %s [source = %s]", regState, launchSource == null || TextUtils.isEmpty(launchSource.name()) ? "NULL" : launchSource.name()));
        switch (regState) {
            case IDENTIFYING:
                identifyDevice();
                return;
            case CONFIGURING:
                doSipConfig();
                return;
            case REGISTERING_GOOGLE_PUSH:
                registerPushGoogle();
                return;
            case REGISTERING_FP_PUSH:
                registerPushFpop();
                return;
            case INIT_ACCOUNT_DATA:
                // Temporary feature values are zeroed before account info is requested.
                clearTempValues();
                initializeAccountData();
                return;
            // Broadcasts SUCCESS, marks the service idle and stops it, then falls into default,
            // which only returns.
            case SETUP_COMPLETE:
                notifyCaller(ConfigResult.SUCCESS);
                status = Status.WAITING;
                stopSelf();
            default:
                return;
        }
    }

    private void clearTempValues() {
        DataStore.put(DataStore.Key.TEMP_HAS_MMS, false);
        DataStore.put(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
        DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);
    }

    /**
     * The broadcast carries the result name, the launch source name (INIT_USER when null) and the
     * activity's static goToSipHome flag. That flag is set back to true right after it is read, so
     * a false value affects only one broadcast.
     */
    private void notifyCaller(ConfigResult result) {
        String launchSourceName;
        Log.i(String.format("Sending broadcast 'CONFIG_DATA_AVAILABLE' with ConfigResult => %s", new Object[]{result.name()}));
        Intent broadCastIntent = new Intent("telvelix.ott.CONFIG_DATA_AVAILABLE").putExtra("ConfigResult", result.name());
        if (launchSource == null) {
            launchSourceName = LaunchSource.INIT_USER.name();
        } else {
            launchSourceName = launchSource.name();
        }
        broadCastIntent.putExtra("SOURCE", launchSourceName).putExtra("GotoSipHome", OTTOrderPhoneNumberCompleteActivity.goToSipHome);
        OTTOrderPhoneNumberCompleteActivity.goToSipHome = true;
        sendBroadcast(broadCastIntent);
    }

    private void doSipConfig() {
        // The spinner notification stays up until a later step replaces or clears it.
        mStatusBar.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.getting_config_data), R.drawable.spinner);

        // Without READ_PHONE_STATE, no request is sent. The else branch saves a state to resume
        // from and routes the user back to the splash screen.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesAuthTokenStorage sp = new SharedPreferencesAuthTokenStorage(getApplicationContext());
            SipConfigRequest sipConfigRequest = new SipConfigRequest(this);
            if (mAcl == null)
                mAcl = TelveLixApiService.instance.getService();
            Call<SipConfig> sipConfigCall = mAcl.sipConfig(
                    sp.getAccessToken(),
                    sipConfigRequest.getDeviceId(),
                    sipConfigRequest.getDeviceSid(),
                    sipConfigRequest.getPhoneRadioType()
            );

            // On failure, REGISTRATION_STATE stays CONFIGURING, so the next start retries this
            // request.
            sipConfigCall.enqueue(new BaseRequestListener<SipConfig>(this) {
                    @Override
                public void onFailure(@NotNull Call<SipConfig> call, Throwable t) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                            "OTTConfigurationService_SipConfig_failure");
                    Log.e("OTT -- doSipConfig.onRequestFailure...");
                    ConfigurationService.status = Status.WAITING;
                    ConfigurationService.this.stopSelf();
                }

                public void onSuccess(Call<SipConfig> call, Response<SipConfig> response) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                            "OTTConfigurationService_SipConfig_success");
                    ConfigurationService.mStatusBar.showNotificationForConfig(ConfigurationService.mContext.getString(R.string.telvelix_setup), mContext.getString(R.string.registering_push), R.drawable.spinner);
                    Log.i(String.format("-----------  Incoming config status: %s", new Object[] {response.body().getStatus()}));
                    SharedPreferencesAuthTokenStorage sp = new SharedPreferencesAuthTokenStorage(ConfigurationService.mContext);
                    // Only status "OK" moves setup forward. The SipConfig stored in DataStore here
                    // is read again by registerPushFpop to get the phone number.
                    if ("OK".equals(response.body().getStatus())) {
                        ConfigToSipProfile.convertAndSave(ConfigurationService.mContext, response.body());
                        DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                        Log.i("Saving updated user with isSipRegistered flag.");
                        // The user is saved with the current tokens, the config's external id and
                        // the SIP-registered flag set.
                        User user = new User();
                        user.setId(Long.valueOf(0));
                        user.setToken(sp.getAccessToken());
                        user.setRefreshToken(sp.getRefreshToken());
                        user.setExternalId(response.body().getExternalId());
                        // one week in seconds
                        user.setExpiresIn(Long.valueOf(604800L));
                        user.setSipRegistered(true);
                        ConfigurationService.mUserDao = new UserDao(ConfigurationService.mContext);
                        ConfigurationService.mUserDao.saveUser(user);
                        // The account is handed to the SIP layer only when its core is live;
                        // otherwise only the saved profile and user record exist at this point.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            LinphonePreferences.instance().useRandomPort(true);
                            ServiceConnectionManager.saveCreatedAccount(FpopApp.getAppContext(), response.body());
                            ServiceConnectionManager.wakeUpTheService(FpopApp.getAppContext(), false);
                        }
                        // Advancing the state before continueSetup routes the next step to
                        // registerPushGoogle.
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                        ConfigurationService.this.continueSetup();
                    } else {
                        Log.w("Missing phone number");
                        // Deleting the state means a later continueSetup begins again at
                        // IDENTIFYING. launchSource is also reset, so a restart without a
                        // token-driven source begins as a new user.
                        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                        Intent intent = new Intent(ConfigurationService.mContext, DialogActivity.class);
                        intent.putExtra(DialogActivity.DialogType.class.getName(), "SHOW_MISSING_PHONE_NUMBER_DIALOG").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ConfigurationService.mContext.startActivity(intent);
                        ConfigurationService.status = Status.WAITING;
                        ConfigurationService.launchSource = LaunchSource.INIT_USER;
                        ConfigurationService.this.stopSelf();
                    }
                }
            });
        } else {
            Log.e("Missing Required Permissions, returning to splashActivity.");
            // The UNREAL and VTELL app types resume at CHECKING_APP_VERSION, and every other type
            // retries CONFIGURING once the splash flow starts setup again.
            DataStore.put(DataStore.Key.REGISTRATION_STATE, (FpopApp.appType.equals(FpopApp.AppType.UNREAL) || FpopApp.appType.equals(FpopApp.AppType.VTELL)) ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
            status = Status.WAITING;
            stopSelf();
        }
    }

    /**
     * Unlike the later requests, identification sends only device id, device SID and radio type,
     * with no access token.
     */
    private void identifyDevice() {
        mStatusBar.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.identifying_device), R.drawable.spinner);
        IdentificationRequest identificationRequest = new IdentificationRequest(FpopApp.getAppContext());
        if (mAcl == null)
            mAcl = TelveLixApiService.instance.getService();
        Call<PhoneIdentification> identificationCall = mAcl.identify(identificationRequest.getDeviceId(), identificationRequest.getDeviceSid(), identificationRequest.getPhoneRadioType());

        identificationCall.enqueue(new BaseRequestListener<PhoneIdentification>(FpopApp.getAppContext()) {
            @Override
            public void onFailure(@NotNull Call<PhoneIdentification> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                        "OTTConfigurationService_PhoneIdentification_failure");
                // The state stays IDENTIFYING on failure, so the next start repeats
                // identification.
                super.onFailure(call, t);
                ConfigurationService.status = Status.WAITING;
                ConfigurationService.this.stopSelf();
            }

            @Override
            public void onSuccess(Call<PhoneIdentification> call, Response<PhoneIdentification> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                        "OTTConfigurationService_PhoneIdentification_success");
                Intent intent = new Intent(ConfigurationService.mContext, DialogActivity.class);
                Log.i("case phoneIdentification.getDeviceInfo() = " + response.body().getDeviceInfo());
                // PHONE_ACCOUNT and PHONE_ACCOUNT_BYOD have no break or return, so both fall
                // through into the PHONE_NO_ACCOUNT block. All three send WRONG_APP, show a
                // notification linking to the store page, open a two-button dialog and stop.
                switch (response.body().getDeviceInfo()) {
                    case PHONE_ACCOUNT:
                        Log.i("case PHONE_ACCOUNT");
                    case PHONE_ACCOUNT_BYOD:
                        Log.i("case PHONE_ACCOUNT_BYOD");
                    case PHONE_NO_ACCOUNT:
                        Log.i("case PHONE_NO_ACCOUNT");
                        ConfigurationService.this.notifyCaller(ConfigResult.WRONG_APP);
                        ConfigurationService.mStatusBar.showNotificationForConfigWithLink(ConfigurationService.mContext.getString(R.string.incorrect_app), ConfigurationService.mContext.getString(R.string.click_for_ott), R.drawable.config_error,
                                ConfigurationService.getResultPendingIntent("https://play.google.com/store/apps/details?id=com.telvelix.phone&hl=en"));
                        intent.putExtra(DialogActivity.DialogType.class.getName(), "SHOW_DIALOG_WITH_2_BUTTONS").putExtra("TITLE", ConfigurationService.mContext.getString(R.string.incorrect_app)).putExtra("MESSAGE",
                                String.format("Please uninstall this app.  You need to use TelveLix Messaging app instead. <br><a href='%s' >Get TelveLix Messaging app here.<a><br>", "https://play.google.com/store/apps/details?id=com.telvelix.phone&hl=en"))
                                .putExtra("BUTTON", ConfigurationService.this.getResources().getString(R.string.ok)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                        ConfigurationService.status = Status.WAITING;
                        ConfigurationService.this.stopSelf();
                        return;
                    // The OTT outcome leaves REGISTRATION_STATE at IDENTIFYING and hands control
                    // to WelcomeActivity after remote config is fetched.
                    case OTT:
                        Log.i("case OTT");
                        try {
                            // A failure while clearing notifications is only printed, so it cannot
                            // stop the hand-off to the welcome screen.
                            ConfigurationService.mStatusBar.clearNotifications();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // Null counts as "not running" in onStartCommand, so a later start is
                        // accepted even though stopSelf is called only after the fetch.
                        ConfigurationService.status = null;
                        ConfigurationService.this.fetchRemoteConfigValues();
                        return;
                    // Any other device type only logs. The service keeps running with status
                    // RUNNING, so later starts are ignored until setStatus or another path resets
                    // status.
                    default:
                        Log.i("case DEFAULT");
                        return;
                }
            }
        });
    }

    private void fetchRemoteConfigValues() {
        // A new cached pool is created on each call, and both listeners run on its threads rather
        // than the main thread.
        ExecutorService executor = Executors.newCachedThreadPool();
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        this.mFirebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
        this.mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
                // Developer mode was disabled just above, so the ternary yields 3600 seconds and
                // cached values younger than an hour are reused instead of fetched.
                this.mFirebaseRemoteConfig.fetch((this.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) ? 0L : 3600L).addOnCompleteListener(executor, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // onComplete runs for successful and failed fetches alike. Fetched values become
                // active only on success; otherwise the defaults from remote_config_defaults
                // remain in effect.
                if (task.isSuccessful()) {
                    Log.d(ConfigurationService.TAG,"Remote Config fetch successful");
                    mFirebaseRemoteConfig.activateFetched();
                } else {
                    Log.d(ConfigurationService.TAG,"Remote Config fetch failed");
                }
                Intent welcomeIntent = new Intent(mContext, WelcomeActivity.class);
                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(welcomeIntent);
                stopSelf();
            }
        }).addOnFailureListener(executor, e -> {
            Log.d(ConfigurationService.TAG,"Remote Config fetch failed");
            Intent welcomeIntent = new Intent(mContext, WelcomeActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(welcomeIntent);
            stopSelf();
        });
    }


    /**
     * This is the last network step. Success and failure both set SETUP_COMPLETE and call
     * continueSetup, so a failed account fetch still ends in a SUCCESS broadcast.
     */
    private void initializeAccountData() {
        PhoneAccountInfoRequest accInfoRequest = new PhoneAccountInfoRequest(mContext);
        SharedPreferencesAuthTokenStorage sp = new SharedPreferencesAuthTokenStorage(this);

        Call<AccountInfo> accountInfoCall = mAcl.getPhoneAccountInfo(false,0,

                sp.getAccessToken(),
                accInfoRequest.getDeviceId(),
                accInfoRequest.getDeviceSid(),
                accInfoRequest.getPhoneRadioType());
        accountInfoCall.enqueue(new BaseRequestListener<AccountInfo>(this) {
                @Override
                public void onFailure(@NotNull Call<AccountInfo> call,Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                        "OTTConfigurationService_AccountInfo_failure");
                super.onFailure(call,t);
                // Writing SETUP_COMPLETE before continueSetup makes the next dispatch reach
                // notifyCaller(SUCCESS) and stop the service.
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
                Log.w("Could not initialize Account data, but registration is complete.");
                ConfigurationService.this.continueSetup();
            }

            public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                        "OTTConfigurationService_AccountInfo_success");
                // The fetched account info is stored for later readers, and its account id becomes
                // the analytics and crash-report user id below.
                DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
                Log.w("Account data sync'd.");
                // Analytics is set up lazily here when the app has not done so yet, so the user id
                // calls below have an instance to work on.
                if (FpopApp.mFirebaseAnalytics == null) {
                    FirebaseApp.initializeApp(FpopApp.getAppContext());
                    FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                }
                FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                // Referrer and GUID come from the longer-lived data store and are passed on as
                // user properties unchanged.
                FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
                FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                Crashlytics.setUserIdentifier(response.body().getAccountId());
                ConfigurationService.this.continueSetup();
            }
        });
    }

    /**
     * A non-null URL becomes an ACTION_VIEW intent; null opens the app's global home action. It
     * uses static mContext, so onCreate must have run first. Request code 0 with
     * FLAG_UPDATE_CURRENT means a later call for a matching intent updates the existing
     * PendingIntent rather than creating a second one.
     */
    public static PendingIntent getResultPendingIntent(String url) {
        Intent resultIntent;
        Log.i("-- processing getResultPendingIntent() -- " + url);
        if (url != null) {
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            resultIntent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
        }
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the push token that registerPushGoogle saved under PUSH_TOKEN, together with the
     * access token and the fixed OTT_ANDROID device type.
     */
    private void registerPushFpop() {
        RegisterPushTokenRequest pushTokenReq = new RegisterPushTokenRequest(this, (String) DataStore.get(DataStore.Key.PUSH_TOKEN), pushDeviceType);
        SharedPreferencesAuthTokenStorage sp = new SharedPreferencesAuthTokenStorage(this);

        Call<Void> registerPushTokenCall = mAcl.registerPushToken(sp.getAccessToken(), pushTokenReq.getPushToken(), pushTokenReq.getDeviceId(), pushTokenReq.getDeviceSid(), pushDeviceType, pushTokenReq.getPhoneRadioType());
        registerPushTokenCall.enqueue(new BaseRequestListener<Void>(this) {
                @Override
                public void onFailure(@NotNull Call<Void> call, Throwable t) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                            "OTTConfigurationService_RegisterPushTokenRequest_failure");
                Log.e("registerPushFpop.onRequestFailure()", t);
                // On failure the state stays REGISTERING_FP_PUSH, so the next start retries only
                // this registration.
                status = Status.WAITING;
                ConfigurationService.this.stopSelf();
            }

            public void onSuccess(Call<Void> call, Response<Void> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationService.this, DataCounter.class),
                        "OTTConfigurationService_RegisterPushTokenRequest_success");
                // Success still depends on the phone number from the SipConfig stored by
                // doSipConfig. If the config or its number is missing or empty, setup stops at
                // this step.
                SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                String pNum = null;
                if (config != null) {
                    pNum = config.getPhoneNumber();
                }
                if (!TextUtils.isEmpty(pNum)) {
                    String formattedNumber = PhoneNumberFormatter.formatForUI(pNum, config.getCountry());
                    DataStore.put(DataStore.Key.IS_PUSH_REGISTERED, true);
                    Log.e("Updating reg state to INIT_ACCOUNT_DATA");
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
                    // The completion notification appends the number as formatted for its country,
                    // for example "congrats" text followed by the formatted number.
                    ConfigurationService.mStatusBar.showNotificationForConfig(ConfigurationService.mContext.getString(R.string.telvelix_setup_complete), ConfigurationService.this.getString(R.string.ready_to_go_congrats) + formattedNumber, R.drawable.config_ok);
                    ConfigurationService.this.continueSetup();
                    return;
                }
                Log.e("Could not get phone number");
                status = Status.WAITING;
                ConfigurationService.this.stopSelf();
            }
        });
    }

    /**
     * Gets the Firebase instance id token, then saves the token and the current app version code
     * before advancing to backend push registration.
     */
    private void registerPushGoogle() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                DataStore.put(DataStore.Key.PUSH_TOKEN, instanceIdResult.getToken());
                int versionCode = DeviceIdUtil.getAppVersionCode(mContext);
                Log.i(String.format("Saving push token and current app version %d", Integer.valueOf(versionCode)));
                DataStore.put(DataStore.Key.APP_VERSION, versionCode);
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_FP_PUSH);
                FirebaseTracking.reportButtonClick(mContext, "push_token_renewed");
                continueSetup();
            }).addOnFailureListener(e -> {
                Log.e("registerPushGoogle failed", e);
                status = Status.WAITING;
                stopSelf();
            });
    }

    /**
     * Lets other code reset the re-entry guard, for example back to WAITING, so that
     * onStartCommand will accept a new run.
     */
    public static void setStatus(Status newStatus) {
        status = newStatus;
    }

    /**
     * Constant names are matched against the intent's SOURCE extra with valueOf and are sent back
     * unchanged in the result broadcast.
     */
    public enum LaunchSource {
        INIT_USER,
        CONFIG_USER;
    }

    public enum Status {
        WAITING,
        RUNNING;
    }
}
