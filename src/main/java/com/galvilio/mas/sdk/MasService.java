package com.galvilio.mas.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.dns.DnsApi;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasProcessConfig;
import com.galvilio.mas.sdk.internal.MasServiceApplicationMonitor;
import com.galvilio.mas.sdk.internal.MasServiceCore;
import com.galvilio.mas.sdk.internal.analytics.AnalyticsUploader;
import com.galvilio.service.types.TrafficStatsDataPoint;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.jni.Errno;
import com.galvilio.utilities.jni.SockAddrData;
import com.galvilio.utilities.logger.Logger;
import com.galvilio.vtunsocket.VTunSocketApi;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side facade over the bound service. All state is static, so there is one connection per
 * process. Every change to the interface handles and callback sets happens under the
 * MasService.class monitor, which the static synchronized methods also use.
 */
public class MasService extends MasServiceCore
{
    private static final String TAG = MasService.class.getName();

    /// External MAS configuration string, sent to the service once it is connected
    private static String extMasConfigData;

    /// MAS configuration currently in use
    private static MasConfig masConfig;

    /// Set containing active MasServiceCallback registrations
    private static Set<IMasServiceCallback> masServiceCallbacks = new HashSet<>();

    /// Static instance of the IMasService object we're bound to
    private static IMasService masService = null;

    /// Static instance to the IMasVpnService object we're bound to
    private static IMasVpnService masVpnService = null;

    /// Set containing active MasVpnServiceCallback registrations
    private static Set<IMasVpnServiceCallback> masVpnServiceCallbacks = new HashSet<>();

    /// Static instance to the IMasServiceQuality object we're bound to
    private static IMasServiceQuality masServiceQuality = null;

    /// Set containing active MasServiceQualityCallback registrations
    private static Set<IMasServiceQualityCallback> masServiceQualityCallbacks = new HashSet<>();

    /// Static instance to the ISystemTrafficStats object we're bound to
    private static ISystemTrafficStats systemTrafficStats = null;

    /// If systemTrafficStats is not set, then this variable will let us know the last
    /// start/stop call. Once the service is connected, we'll try to apply the change.
    private static PendingMonitoringChange pendingMonitoringChange = PendingMonitoringChange.NoChange;

    /// "static" MasServicePermissionsHandler being used for permissions requests
    protected static MasServicePermissionsHandler permissionsHandler = null;

    ///True if we're running in the background (so we have to call 'startForegroundService' when possible)
    private static boolean startingFromBackground = false;

    /**
     * Standard implementation for ServiceConnection that tell us when to start working with the service.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className,
                                                    IBinder service) {
            // Taking the class monitor here orders this setup against registerCallback,
            // setMasConfig and the traffic-monitoring calls. A registration made during the
            // connection is then either in the sets walked below or sent directly once masService
            // is set. Java monitors are reentrant, so the setMasConfig and loadConfigData calls at
            // the end do not deadlock.
            synchronized (MasService.class) {
                // The config is sent before anything else. A connection with no config is treated
                // as a fatal state, not something to retry.
                if (masConfig == null) {
                    Logger.e(TAG, "onServiceConnected() called with no MAS Config");

                    throw new java.lang.IllegalStateException("Config is not set");
                }

                masService = IMasService.Stub.asInterface(service);

                // asInterface yields null for a null binder. Clearing the derived handles keeps
                // the getters from returning interfaces that belong to an earlier connection.
                if (masService == null) {
                    masVpnService = null;
                    masServiceQuality = null;

                    Logger.e(TAG, "onServiceConnected() with invalid MasService binder");

                    throw new java.lang.NullPointerException("Invalid MasService binder");
                }

                // This may throw InvalidParameterException out of the callback if the stored
                // config no longer validates.
                byte []bytes = serializeMasConfig(masConfig);

                try {
                    masService.setMasServiceConfig(bytes);
                } catch (RemoteException e) {
                    Logger.e(TAG, "Error setting masServiceConfig: " + e.toString());
                }

                // The callback sets outlive disconnects, so each new connection re-registers every
                // callback added so far. A RemoteException drops only that one registration
                // remotely; the callback stays in the local set.
                for (IMasServiceCallback masServiceCallback : masServiceCallbacks) {
                    try {
                        masService.registerCallback(masServiceCallback);
                    } catch (RemoteException e) {
                        Logger.e(TAG, "Error subscribing to MasService updates: " + e.toString());
                    }
                }

                try {
                    // The VPN, quality and traffic-stats handles all come from masService. Each
                    // one fails on its own and ends up null, leaving the remaining steps to
                    // proceed.
                    masVpnService = masService.getVpnInterface();
                } catch (RemoteException e) {
                    Logger.e(TAG, "Error getting MasVpnService interface: " + e.toString());

                    masVpnService = null;
                }

                if (masVpnService != null) {
                    for (IMasVpnServiceCallback masVpnServiceCallback : masVpnServiceCallbacks) {
                        try {
                            masVpnService.registerCallback(masVpnServiceCallback);
                        } catch (RemoteException e) {
                            Logger.e(TAG, "Error subscribing to MasVpnService updates: " + e.toString());
                        }
                    }
                }

                try {
                    masServiceQuality = masService.getQualityInterface();
                } catch (RemoteException e) {
                    Logger.e(TAG, "Error getting MasServiceQuality interface: " + e.toString());

                    masServiceQuality = null;
                }

                if (masServiceQuality != null) {
                    for (IMasServiceQualityCallback masServiceQualityCallback : masServiceQualityCallbacks) {
                        try {
                            masServiceQuality.registerCallback(masServiceQualityCallback);
                        } catch (RemoteException e) {
                            Logger.e(TAG, "Error subscribing to MasServiceQuality updates: " + e.toString());
                        }
                    }
                }

                try {
                    Logger.d(TAG, "Attempting to get SystemTrafficStats interface");

                    systemTrafficStats = masService.getSystemTrafficStatsInterface();
                } catch (RemoteException e) {
                    Logger.e(TAG, "Error getting SystemTrafficStats interface: " + e.toString());

                    systemTrafficStats = null;
                }

                if (systemTrafficStats != null) {
                    // Only the last start or stop request made while disconnected is replayed. If
                    // the traffic-stats interface is still null, the request stays pending for the
                    // next connection.
                    switch(pendingMonitoringChange) {
                        case StartMonitoring:
                            try {
                                systemTrafficStats.startMonitoring();
                            }
                            catch(RemoteException e) {
                                Logger.e(TAG, "Failed to start monitoring");
                            }
                            // The request is cleared even when the remote call failed, so a failed
                            // start is not retried on reconnect.
                            pendingMonitoringChange = PendingMonitoringChange.NoChange;
                            break;

                        case StopMonitoring:
                            try {
                                systemTrafficStats.stopMonitoring();
                            }
                            catch(RemoteException e) {
                                Logger.e(TAG, "Failed to stop monitoring");
                            }
                            pendingMonitoringChange = PendingMonitoringChange.NoChange;
                            break;

                        default:
                            break;
                    }
                }

                // masService is non-null by now, so this sends the stored config through the
                // normal path. loadConfigData sends the external string, or returns at once if
                // none was ever set.
                setMasConfig(MasService.masConfig);
                loadConfigData(MasService.extMasConfigData);
            }
        }

        // Called when the connection with the service disconnects unexpectedly, and by stop()
        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "Service disconnected");

            // Only the handles are dropped. The callback sets, the config and any pending
            // monitoring change are kept so onServiceConnected can restore them.
            synchronized (MasService.class) {
                masService = null;
                masVpnService = null;
                masServiceQuality = null;
                systemTrafficStats = null;
            }
        }
    };

    /// Monitor of the registered applications
    private static MasServiceApplicationMonitor applicationMonitor = new MasServiceApplicationMonitor();

    /**
     * Serialize a MasConfig instance
     *
     * @param masConfig MasConfig that should be serialized
     *
     * @return Serialized instance of MasConfig
     *
     * @throws InvalidParameterException when there is something wrong with the values in MasConfig
     */
    private static byte[] serializeMasConfig(MasConfig masConfig) throws InvalidParameterException
    {
        // validate() may throw InvalidParameterException itself. A null or empty serialization is
        // rejected as well, so callers never send an empty config.
        masConfig.validate();

        byte[] bytes = masConfig.serialize();

        if (bytes == null || bytes.length <= 0) {
            Logger.d(TAG, "Could not serialize MasConfig; Can not consume it");

            throw new InvalidParameterException("Invalid MasConfig");
        }

        return bytes;
    }

    /**
     * Sets the MAS configuration that should be used.
     *
     * If a configuration was previously set, it will be overwritten.
     *
     * This should be the first thing invoked, before start()
     *
     * @param context Context that can be used to create an intent and to bind to the local service
     * @param masConfig The configuration that should be used
     *
     * @throws NullPointerException When the context object is null;
     *                              When context.getFilesDir() is null.
     * @throws InvalidParameterException When there is something wrong with the values in MasConfig
     */
    public static void setup(Context context, MasConfig masConfig) throws NullPointerException, InvalidParameterException {
        // Uses a default MasServicePermissionsHandler, replacing any custom handler set earlier.
        setup(context, masConfig, new MasServicePermissionsHandler());
    }

    /**
     * Sets the MAS configuration that should be used.
     * Call only when you want to use a custom permissions handler
     * (please derive it publicly from MasServicePermissionsHandler)
     *
     * If a configuration was previously set, it will be overwritten.
     *
     * This should be the first thing invoked, before start()
     *
     * @param context Context that can be used to create an intent and to bind to the local service
     * @param masConfig The configuration that should be used
     * @param permissionsHandler Customized permissions handler to use with this MasService
     *
     * @throws NullPointerException When the context object is null;
     *                              When context.getFilesDir() is null;
     *                              When the permissions handler is null.
     * @throws InvalidParameterException When there is something wrong with the values in MasConfig
     */
    public static synchronized void setup(Context context, MasConfig masConfig,
                                                MasServicePermissionsHandler permissionsHandler) throws NullPointerException, InvalidParameterException
    {
        // All argument checks run before any state is changed, so a failed check leaves the
        // previous handler and config in place.
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        if (context.getFilesDir() == null) {
            throw new NullPointerException("context.getFilesDir() is null");
        }

        if (permissionsHandler == null) {
            throw new NullPointerException("Permissions handler is null");
        }

        Logger.d(TAG, "Setting MAS configuration");

        // The handler is stored before the config is validated. An invalid config therefore still
        // replaces the handler, while leaving the old config in place.
        MasService.permissionsHandler = permissionsHandler;

        // A null config is ignored here, so setup(context, null) keeps whatever config was set
        // before.
        MasService.setMasConfig(masConfig);
    }
    /**
     * Starts the MAS service with the given MAS configuration.
     *
     * @param context context
     * @param masConfig The configuration that should be used
     *
     * @throws NullPointerException When the context is null.
     * @throws InvalidParameterException When the config is not valid.
     */
    public static void startWithConfig(Context context, MasConfig masConfig) throws NullPointerException, InvalidParameterException {
        startWithConfig(context, masConfig, new MasServicePermissionsHandler());
    }

    /**
     * Starting the MAS service with given MAS configuration and Customized permissions handler.
     * Call only when you want to use a custom permissions handler
     * (please derive it publicly from MasServicePermissionsHandler)
     *
     * @param context context for the application.
     * @param masConfig The configuration that should be used
     * @param permissionsHandler Customized permissions handler to use with this MasService
     *
     * @throws NullPointerException When the context or the permissions handler is null.
     * @throws InvalidParameterException When the config is not valid.
     */
    public static void startWithConfig(Context context, MasConfig masConfig, MasServicePermissionsHandler permissionsHandler)
        throws NullPointerException, InvalidParameterException
    {
        // setup and start each take the class monitor separately, so another thread can change the
        // config between the two calls.
        setup(context, masConfig, permissionsHandler);

        start(context);
    }
    /**
     * Starts the MAS service.
     *
     * @param context context for the application.
     *
     * @throws java.lang.IllegalStateException When there is no valid config.
     * @throws java.lang.NullPointerException When the context is null.
     */
    public static synchronized void start(Context context) throws java.lang.IllegalStateException,
            java.lang.NullPointerException
    {
        // When no config was set, a stored one is loaded; only if that also yields null does start
        // fail.
        if (masConfig == null) {
            masConfig = readMasConfig(context);

            if(masConfig == null) {
                throw new IllegalStateException("Config is not set");
            }
        }

        // Covers callers that reach start() without setup(), for example after readMasConfig
        // supplied the config.
        if (permissionsHandler == null) {
            permissionsHandler = new MasServicePermissionsHandler();
        }

        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        // --- start of code block used for Marshmallow permissions ---
        // The following code will try to find the target SDK version
        //
        // If it is less than 23 then Marshmallow is not used
        // If it is 23 or more, or the targetSdkVersion could not have been found
        // then we'll use the Marshmallow 'permissions' code
        //
        int targetSdkVersion = -1;
        // Any failure to read the target SDK leaves it at -1. The check below treats -1 like 23 or
        // higher, so the runtime-permission path is the fallback.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo( context.getPackageName(), 0);

            if (appInfo != null) {
                targetSdkVersion = appInfo.targetSdkVersion;
            }
        } catch(Exception e) {
        }

        // On API 23+ this method returns after handing off to the permissions handler.
        // startAsConfigured is not called from here on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (targetSdkVersion >= Build.VERSION_CODES.M || targetSdkVersion < 0)) {
            Logger.d(TAG, "Starting permissions request");

            permissionsHandler.startPermissionsRequest(context);
            return;
        }

        startAsConfigured(context);
    }

    /**
     * Starts the MAS service from the background.
     *
     * The service is only started if the VPN is enabled.
     *
     * @param context context for the application.
     *
     * @throws java.lang.IllegalStateException When there is no valid config.
     * @throws java.lang.NullPointerException When the context is null.
     */
    public static synchronized void startFromBackground(Context context) throws java.lang.IllegalStateException,
            java.lang.NullPointerException {
        Logger.d(TAG, "startFromBackground");
        // The flag is only meaningful while this call runs. startAsConfigured reads it to pick
        // startForegroundService on API 26+, and it is reset afterwards.
        startingFromBackground = true;
        if (willStartVpn(context)) {
            // VPN enabled
            Logger.d(TAG, "VPN enabled, starting MasService");
            if (masConfig == null) {
                Logger.d(TAG, "masConfig is null, reading from file");
                // This local shadows the field. If readMasConfig returns null, setMasConfig
                // ignores it and start() tries readMasConfig again, throwing IllegalStateException
                // if that also fails.
                MasConfig masConfig = readMasConfig(context);
                startWithConfig(context, masConfig);
            } else {
                start(context);
            }
        } else {
            // VPN disabled
            Logger.d(TAG, "VPN disabled, not starting MasService");
        }
        startingFromBackground = false;
    }

    /**
     * Starts the MAS service from the background.
     *
     * The service is only started if the VPN is enabled.
     *
     * @param context context for the application.
     * @param masConfig The configuration that should be used
     *
     * @throws java.lang.IllegalStateException When there is no valid config.
     * @throws java.lang.NullPointerException When the context is null.
     */
    public static synchronized void startFromBackground(Context context, MasConfig masConfig) throws java.lang.IllegalStateException,
            java.lang.NullPointerException {
        Logger.d(TAG, "startFromBackground");
        // Same foreground-start handling as the overload above, but with a caller-supplied config.
        // willStartVpn decides whether anything is started at all.
        startingFromBackground = true;
        if (willStartVpn(context)) {
            // VPN enabled
            Logger.d(TAG, "VPN enabled, starting MasService");
            startWithConfig(context, masConfig);
        } else {
            // VPN disabled
            Logger.d(TAG, "VPN disabled, not starting MasService");
        }
        startingFromBackground = false;
        }

    /**
     * Starting the MAS service from a background component with given MAS configuration
     * and Customized permissions handler.
     * Call only when you want to use a custom permissions handler
     * (please derive it publicly from MasServicePermissionsHandler)
     *
     * The service is only started if the VPN is enabled.
     *
     * @param context context for the application.
     * @param masConfig The configuration that should be used
     * @param permissionsHandler Customized permissions handler to use with this MasService
     *
     * @throws java.lang.IllegalStateException When there is no valid config.
     * @throws java.lang.NullPointerException When the context is null.
     */
    public static synchronized void startFromBackground(Context context, MasConfig masConfig, MasServicePermissionsHandler permissionsHandler)
        throws java.lang.IllegalStateException,
        java.lang.NullPointerException
    {
        Logger.d(TAG, "startFromBackground");
        // Same as the two-argument overload, but also installs the given permissions handler
        // through setup().
        startingFromBackground = true;
        if (willStartVpn(context)) {
            // VPN enabled
            Logger.d(TAG, "VPN enabled, starting MasService");
            startWithConfig(context, masConfig, permissionsHandler);
        } else {
            // VPN disabled
            Logger.d(TAG, "VPN disabled, not starting MasService");
        }
        startingFromBackground = false;
    }

    /**
     * Starts the MAS service.
     *
     * It assumes that the Marshmallow permissions request procedure has been
     * either successfully completed, or there is no need to request permissions.
     *
     * If the request has failed this might result in MAS not working properly,
     * but is should not have any other negative effects.
     *
     * @param context context for the application.
     *
     * @throws java.lang.IllegalStateException When there is no valid config.
     */
    protected static synchronized void startAsConfigured(Context context) {
        // Callers are expected to have gone through setup/start first, so a missing config here is
        // an error rather than a reason to reload.
        if (masConfig == null) {
            throw new IllegalStateException("Config is not set");
        }

        if (context == null) {
            throw new NullPointerException("Null context provided");
        }

        Logger.d(TAG, "Starting the service; Context: " + context);

        // Here we do two things:
        // We need to explicitly start the service in order to be able to keep it running
        // even if it is no longer bound to any other component
        // We also need to bind to the service in order to receive callbacks from it

        //Start the service
        Bundle b = new Bundle();
        // The config is passed as a Serializable extra, so the service can read it from the start
        // intent before any binding exists.
        b.putSerializable(MAS_CONFIG_EXTRA_KEY, masConfig);

        Intent masServiceIntent = new Intent(context, MasService.class);
        masServiceIntent.putExtras(b);

        // Background starts on API 26+ must use startForegroundService. Every other case uses a
        // plain startService.
        if(startingFromBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(masServiceIntent);
        } else {
            context.startService(masServiceIntent);
        }

        //Bind to the service
        Context appContext = context.getApplicationContext();

        // The binding uses the application context, so it is not tied to the lifetime of an
        // Activity context passed in. stop() unbinds through the application context for the same
        // reason.
        if (appContext == null) {
            throw new NullPointerException("Null application context provided");
        }

        Logger.d(TAG, "Starting the service; AppContext: " + appContext);

        //The service is bound as important and above the client,
        //so the system prefers to kill the client process before the service process
        appContext.bindService(new Intent(appContext, MasService.class), serviceConnection, Context.BIND_AUTO_CREATE |
                Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);

        if (applicationMonitor != null) {
            applicationMonitor.start(appContext);
        }
    }

    /**
     * Stops the service
     *
     * @param context Context used to stop the local service
     */
    public static void stop(Context context) {
        // stop() does not take the class monitor. A null context returns before anything is
        // unbound or stopped.
        Logger.d(TAG, "Stopping the service; Context: " + context);

        if (context == null) {
            return;
        }

        //Unbind from the service
        Context appContext = context.getApplicationContext();

        Logger.d(TAG, "Stopping the service; AppContext: " + appContext);

        if (appContext != null) {
            appContext.unbindService(serviceConnection);
            // Unbinding does not call onServiceDisconnected, so the handles are dropped here.
            serviceConnection.onServiceDisconnected(null);

            if (applicationMonitor != null) {
                applicationMonitor.stop(appContext);
            }
        }

        //Stop the service
        Intent masServiceIntent = new Intent(context, MasService.class);
        // The explicit stop is needed because startAsConfigured also started the service with
        // startService. Unbinding alone would leave it running.
        context.stopService(masServiceIntent);
    }

    /*
     * Initializes the MAS SDK. To be called once at the beginning of the process.
     *
     * @param context Context used to initialize the DNS and VTUN APIs
     *
     * @throws IllegalArgumentException When provided context is null
     * @throws IllegalStateException When context.getFilesDir returns null
     */
    public static void initProcess(Context context) throws IllegalArgumentException, IllegalStateException {
        // Passing null gives process flags 0 and no DNS socket tag.
        initProcess(context, null);
    }

    /**
     * Initializes the MAS SDK. To be called once at the beginning of the process.
     *
     * @param context Context used to initialize the DNS and VTUN APIs
     * @param processType Flags of the process we're initializing
     *
     * @throws IllegalArgumentException When provided context is null
     * @throws IllegalStateException When context.getFilesDir returns null
     */
    public static void initProcess(Context context, int processType) throws IllegalArgumentException, IllegalStateException {
        // processType is stored as-is in processFlags; the int is not checked here.
        MasProcessConfig config = new MasProcessConfig();
        config.processFlags = processType;
        initProcess(context, config);
    }

    /**
     * Initializes the MAS SDK. To be called once at the beginning of the process.
     *
     * @param context Context used to initialize the DNS and VTUN APIs
     * @param config Configuration to use when initializing the process
     *
     * @throws IllegalArgumentException When provided context is null
     * @throws IllegalStateException When context.getFilesDir returns null
     */
    public static void initProcess(Context context, MasProcessConfig config) throws IllegalArgumentException, IllegalStateException {
        if (context == null) {
            throw new IllegalArgumentException("context is null; cannot initialize virtual sockets");
        }

        File ft = context.getFilesDir();

        if (ft == null) {
            throw new IllegalStateException("context.getFilesDir() is null; cannot initialize virtual sockets");
        }

        // Without a config the process is initialized with flags 0.
        int processFlags = 0;

        if (config != null) {
            processFlags = config.processFlags;
        }

        Logger.d(TAG, "Initializing DNS & VTUN APIs");
        // The native libraries must be loaded before initTunSock and setDnsSocketTag call into
        // them. The tunnel socket path sits under the app files dir, which is why a null
        // getFilesDir() is rejected above.
        DnsApi.loadLibraries(context);
        VTunSocketApi.loadLibraries(context);
        VTunSocketApi.initTunSock(ft.toString() + "/mas/t", processFlags);

        // The DNS socket tag is only set when the config names one; otherwise it is left
        // untouched.
        if (config != null && config.dnsSocketType != null) {
            VTunSocketApi.setDnsSocketTag(config.dnsSocketType.value());
        }

        AnalyticsUploader.loadLibraries(context);
        AnalyticsUploader.initProcess(context);
    }

    /**
     * Gets the list of virtual DNS servers that are currently running
     *
     * @param tag Tag of the DNS servers to get
     *
     * @return List of virtual DNS server addresses (if any)
     */
    public static List<InetSocketAddress> getVirtualDnsServers (int tag)
    {
        // The returned list is never null. It is empty when nothing is running or the lookup
        // failed; errno is what tells the two cases apart in the log.
        List<SockAddrData> virtAddrs = new ArrayList<>();
        List<InetSocketAddress> retList = new ArrayList<>();

        Errno err = new Errno();

        if (VTunSocketApi.vDnsGetAddrs(virtAddrs, tag, err) >= 0 && !virtAddrs.isEmpty()) {
            for (SockAddrData vAddr : virtAddrs) {
                InetAddress addr;

                try {
                    // getByAddress throws for a byte array that is neither 4 nor 16 bytes long.
                    // Such entries are skipped, so the rest of the list is still returned.
                    addr = InetAddress.getByAddress(vAddr.addr);
                } catch (UnknownHostException ex) {
                    Logger.d(TAG, "Skipping virtual DNS server: " + ex.getMessage());

                    continue;
                }

                retList.add(new InetSocketAddress(addr, vAddr.port));
            }
        } else {
            if (err.errno == 0) {
                Logger.d(TAG, "No virtual DNS servers available");
            } else {
                Logger.d(TAG, "Failed to get virtual DNS servers: " + err.getFormattedString());
            }
        }

        return retList;
    }

    /**
     * Sets the given subscriber ID for MAS Analytics and SDK logs
     *
     * @param context Context that can be used to create an intent and to bind to the local service
     * @param subscriberId Subscriber ID that should be used
     *
     */
    public static void setSubscriberId(Context context, String subscriberId)
    {
        // A new ClientInfoManager is built for every call. Nothing is kept in this class.
        ClientInfoManager cInfoManager = new ClientInfoManager(context);
        cInfoManager.setSubscriberId(subscriberId);
    }

    /**
     * Sets the given environment name for MAS Analytics and SDK logs
     *
     * @param context Context that can be used to create an intent and to bind to the local service
     * @param environment Environment name that should be used
     *
     */
    public static void setEnvironment(Context context, String environment)
    {
        ClientInfoManager cInfoManager = new ClientInfoManager(context);
        cInfoManager.setEnvironment(environment);
    }

    /**
     * Sets the application for the sole purpose of collecting Analytics data about its sessions.
     *
     * @param application The application to register
     */
    public static void registerApplication(Application application)
    {
        // Client info is initialized before the application is handed to the monitor.
        initClientInfo(application);

        if (applicationMonitor != null) {
            applicationMonitor.registerApplication(application);
        }
    }

    /**
     * Stops treating application as an Analytics client
     *
     * @param application The application to deregister
     */
    public static void deregisterApplication(Application application)
    {
        if (applicationMonitor != null) {
            applicationMonitor.deregisterApplication(application);
        }
    }

    /**
     * Register a MAS service callback
     *
     * @param callback Callback object subscribing to the events
     */
    public static synchronized void registerCallback(IMasServiceCallback callback)
    {
        //Ignore duplicates
        if (masServiceCallbacks.contains(callback)) {
            return;
        }

        // The callback is kept locally even if the remote registration below fails. It is retried
        // only on the next connection.
        masServiceCallbacks.add(callback);

        IMasService service = masService;

        if (service == null) {
            return;
        }

        try {
            service.registerCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error subscribing to MasService updates: " + e.toString());
        }
    }

    /**
     * Unregister a MAS service callback
     *
     * @param callback Callback object to be removed
     */
    public static synchronized void unregisterCallback(IMasServiceCallback callback)
    {
        //Ignore if there is no such callback
        if (!masServiceCallbacks.contains(callback)) {
            return;
        }

        masServiceCallbacks.remove(callback);

        IMasService service = masService;

        if (service == null) {
            return;
        }

        try {
            service.unregisterCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error unsubscribing from MasService updates: " + e.toString());
        }
    }

    /**
     * Register a MAS VPN service callback
     *
     * @param callback Callback object subscribing to the events
     */
    public static synchronized void registerCallback(IMasVpnServiceCallback callback)
    {
        //Ignore duplicates
        if (masVpnServiceCallbacks.contains(callback)) {
            return;
        }

        masVpnServiceCallbacks.add(callback);

        IMasVpnService service = masVpnService;

        if (service == null) {
            return;
        }

        try {
            service.registerCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error subscribing to MasVpnService updates: " + e.toString());
        }
    }

    /**
     * Unregister a MAS VPN service callback
     *
     * @param callback Callback object to be removed
     */
    public static synchronized void unregisterCallback(IMasVpnServiceCallback callback)
    {
        //Ignore if there is no such callback
        if (!masVpnServiceCallbacks.contains(callback)) {
            return;
        }

        masVpnServiceCallbacks.remove(callback);

        IMasVpnService service = masVpnService;

        if (service == null) {
            return;
        }

        try {
            service.unregisterCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error unsubscribing from MasVpnService updates: " + e.toString());
        }
    }

    /**
     * Register a MAS Service Quality service callback
     *
     * @param callback Callback object subscribing to the events
     */
    public static synchronized void registerCallback(IMasServiceQualityCallback callback)
    {
        //Ignore duplicates
        if (masServiceQualityCallbacks.contains(callback)) {
            return;
        }

        masServiceQualityCallbacks.add(callback);

        IMasServiceQuality service = masServiceQuality;

        if (service == null) {
            return;
        }

        try {
            service.registerCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error subscribing to MasServiceQuality updates: " + e.toString());
        }
    }

    /**
     * Unregister a MAS Service Quality service callback
     *
     * @param callback Callback object to be removed
     */
    public static synchronized void unregisterCallback(IMasServiceQualityCallback callback)
    {
        //Ignore if there is no such callback
        if (!masServiceQualityCallbacks.contains(callback)) {
            return;
        }

        masServiceQualityCallbacks.remove(callback);

        IMasServiceQuality service = masServiceQuality;

        if (service == null) {
            return;
        }

        try {
            service.unregisterCallback(callback);
        } catch (RemoteException e) {
            Logger.d(TAG, "Error unsubscribing from MasServiceQuality updates: " + e.toString());
        }
    }

    /**
     * Starts monitoring system traffic stats.
     */
    public static synchronized void startTrafficMonitoring()
    {
        // While disconnected only the latest request is remembered. A later stopTrafficMonitoring
        // call overwrites a pending start, and the reverse.
        if (systemTrafficStats == null) {
            pendingMonitoringChange = PendingMonitoringChange.StartMonitoring;

            Logger.d(TAG, "systemTrafficStats is null; Monitoring will start once the service is connected");

            return;
        }

        try {
            systemTrafficStats.startMonitoring();
        } catch (RemoteException e) {
            Logger.e(TAG, "Error starting monitoring: " + e.toString());
        }
    }

    /**
     * Stops monitoring system traffic stats.
     */
    public static synchronized void stopTrafficMonitoring()
    {
        if (systemTrafficStats == null) {
            pendingMonitoringChange = PendingMonitoringChange.StopMonitoring;

            Logger.d(TAG, "systemTrafficStats is null; Monitoring will stopped once the service is connected");

            return;
        }

        try {
            systemTrafficStats.stopMonitoring();
        } catch (RemoteException e) {
            Logger.e(TAG, "Error stopping monitoring: " + e.toString());
        }
    }

    /**
     * Clears traffic stats history
     */
    public static synchronized void clearAllTrafficStatsDataPoints()
    {
        // Unlike start and stop, a clear request made while disconnected is dropped, not deferred.
        if (systemTrafficStats == null) {
            Logger.d(TAG, "Cannot clear traffic stats from null SystemTrafficStats.");
            return;
        }

        try{
            systemTrafficStats.clearAllDataPoints();
        } catch (RemoteException e) {
            Logger.e(TAG, "Error clearing traffic stats history: " + e.toString());
        }
    }

    /**
     * Returns null when not connected or when the remote call fails, which callers must tell apart
     * from an empty list. numPoints and statsAction are passed through unchanged.
     */
    public static synchronized List<TrafficStatsDataPoint> getTrafficStatsDataPoints(int numPoints, SystemTrafficStatsAction statsAction)
    {
        List<TrafficStatsDataPoint> dataPoints = null;
        if (systemTrafficStats == null) {
            Logger.d(TAG, "Cannot get traffic stats history from null SystemTrafficStats.");
            return dataPoints;
        }

        try{
            dataPoints = systemTrafficStats.getDataPoints(numPoints, statsAction);
        } catch (RemoteException e) {
            Logger.e(TAG, "Error getting traffic stats history: " + e.toString());
        }
        return dataPoints;
    }

    /**
     * Gets the IMasService object that can be used to access various control methods
     * on the MAS Service
     *
     * @return IMasService object or null
     */
    public static IMasService getInterface()
    {
        // Unsynchronized read. The result is null before the first connection, after a disconnect,
        // or when the binder was invalid.
        return masService;
    }

    /**
     * Gets the IMasVpnService object that can be used to access various control methods
     * on the MAS VPN Service
     *
     * @return IMasVpnService object or null
     */
    public static IMasVpnService getVpnInterface()
    {
        // Null also while connected if the VPN interface could not be obtained.
        return masVpnService;
    }

    /**
     * Gets the IMasServiceQuality object that can be used to access various control methods
     * on the MAS Service Quality
     *
     * @return IMasServiceQuality object or null
     */
    public static IMasServiceQuality getQualityInterface()
    {
        // Null also while connected if the quality interface could not be obtained.
        return masServiceQuality;
    }

    /**
     * Sets the MAS configuration that should be used.
     *
     * If a configuration was previously set, it will be overwritten.
     *
     * @param masConfig The configuration that should be used
     *
     * @throws InvalidParameterException when there is something wrong with the values in MasConfig
     */
    public static void setMasConfig(MasConfig masConfig) throws InvalidParameterException
    {
        // A null config is ignored, so the previous one stays in use.
        if(masConfig == null) {
            return;
        }

        // Serialization happens before the lock and before the field changes. An invalid config
        // therefore throws without replacing the stored one.
        byte []bytes = serializeMasConfig(masConfig);

        synchronized (MasService.class) {
            MasService.masConfig = masConfig;

            // When disconnected the config is only stored; onServiceConnected sends it once a
            // connection exists.
            if (masService != null) {
                Logger.d(TAG, "Service connected; Sending MAS configuration");

                try {
                    masService.setMasServiceConfig(bytes);
                } catch (RemoteException e) {
                    Logger.d(TAG, "Error sending MasConfig: " + e.toString());
                }
            }
        }
    }

    /**
     * Sets the external MAS configuration string that should be used.
     *
     * It is sent to the service right away if connected, or once the service is connected.
     *
     * @param extMasConfigData The configuration string that should be used
     */
    public static void loadConfigData(String extMasConfigData)
    {
        // A null string is ignored. Any other value replaces the stored one and is resent on every
        // new connection.
        if(extMasConfigData == null) {
            return;
        }

        synchronized (MasService.class) {
            MasService.extMasConfigData = extMasConfigData;

            if (masService != null) {
                // The whole configuration string goes into the debug log.
                Logger.d(TAG, "Service connected; Sending MAS configuration string: '" + extMasConfigData + "'");

                try {
                    masService.loadConfigData(extMasConfigData);
                } catch (RemoteException e) {
                    Logger.d(TAG, "Error sending MAS configuration string: " + e.toString());
                }
            }
        }
    }

    /**
     * Internal enum used to describe the type of change
     * (start or stop monitoring traffic stats)
     * that should be applied once systemTrafficStats is not null.
     */
    enum PendingMonitoringChange
    {
        /**
         * Default state; it is also restored after a pending change has been applied in
         * onServiceConnected.
         */
        NoChange,
        StartMonitoring,
        StopMonitoring
    }
}
