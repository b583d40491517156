package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.internal.analytics.AnalyticsUploader;
import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.galvilio.socket.factory.PlainSocketFactory;
import com.galvilio.utilities.ExponentialBackoff;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.UrlParser;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

import javax.net.SocketFactory;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;

/**
 * Class that interacts with the FetchCert script running on the server.
 */
public abstract class CertManager
{
    /**
     * Tag for every log line from this class.
     */
    private static final String TAG = CertManager.class.getCanonicalName();

    /**
     * File names inside dataDir. The stored URL lets the next construction tell whether saved
     * certs belong to the current certificateUrl.
     */
    private static final String CERT_URL_FILE = "cert_url";
    private static final String CA_FILE = "ca.crt";
    private static final String CERT_FILE = "device.crt";
    private static final String KEY_FILE = "device.key";

    /**
     * Key for the shared preferences for the local UUID.
     */
    private static final String CERTMANAGER_UUID_KEY = "CertManagerUUID";

    /**
     * When we get new certificate data, how far in the future can it be relative to the current
     * device time?
     * Data that is further in the future is rejected (e.g. bad device time).
     * A certain amount of clock skew is always present, so this will minimize false positives of
     * "data is in the future" errors.
     * Data that is expired relative to the current device time is always rejected, regardless of
     * expected skew.
     */
    private static final int MAX_SECONDS_CERT_IN_FUTURE = 10;

    /**
     * The route alternates between these two socket factories after each failed fetch on API 21+.
     */
    private final SocketFactory plainSocketFactory;
    private final SocketFactory mobileSocketFactory;
    private final CertificateFactory certFactory;
    private final String dataDir;
    private final String certificateUrl; // URL provided at initialization
    private final NetworkManager networkManager;
    private final String certUrlHostname;

    /**
     * Callbacks and start() check these two flags under the instance lock. Results arriving while
     * stopped, or once valid data is held, are dropped.
     */
    private boolean started = false; // cannot begin using until this is true
    private int numAttempts = 0;

    private boolean hasValidData = false;
    private String caData = null;
    private String caSubjectName = null;
    private String certData = null;
    private String keyData = null;

    /**
     * Attempts to fetch certs from the certificateUrl.
     */
    private final FetchCert fetchCert;
    /**
     * Drives every fetch after the first; start() issues the first one directly.
     */
    private final ExponentialBackoff retryBackoff;

    /**
     * Creates a new empty instance of CertManager. It doesn't start making requests.
     *
     * @param context           Context used to access the shared preferences
     * @param serviceWorker     ServiceWorker on which all internal actions will be executed
     * @param networkManager    The NetworkManager instance. This is required for binding on API 21+
     * @param config            The configuration to use.
     * @param dataDir           Path to directory in which certs will be stored. Example: "/data/data/com.galvilio/files". Must already exist.
     * @param initialDelay      [first backoff] Initial interval (in milliseconds) between fetch attempts.
     * @param timeoutMultiplier [first backoff] Multiplier for successive retry intervals.
     * @param maxDelay          [first backoff] Maximum time (milliseconds) to wait between delay retries.
     * @throws IllegalArgumentException If the value for `certificateUrl` in the `config` parameter is not a valid URL.
     * @throws CertificateException     If no X.509 CertificateFactory is available.
     */
    public CertManager(Context context,
                       ServiceWorker serviceWorker,
                       NetworkManager networkManager,
                       MasConfig config,
                       String dataDir,
                       int initialDelay,
                       double timeoutMultiplier,
                       int maxDelay)
            throws IllegalArgumentException, CertificateException
    {
        // Validated before any state is built from config.
        config.validate();

        this.networkManager = networkManager;
        // Falls back to the platform default factory when PlainSocketFactory.INSTANCE is null.
        plainSocketFactory = PlainSocketFactory.INSTANCE != null ? PlainSocketFactory.INSTANCE : SocketFactory.getDefault();
        // Null below API 21. There, changeNetworkRoute adds a host route over mobile instead of
        // swapping factories.
        mobileSocketFactory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                (new BoundSocketFactory(networkManager, InterfaceType.Mobile)) : // binds to mobile
                null;

        // The same factory parses both stored and fetched certs. Its absence fails construction
        // with CertificateException.
        this.certFactory = CertificateFactory.getInstance("X.509");
        this.certificateUrl = config.certificateUrl;

        // Kept so changeNetworkRoute can resolve the cert host on pre-21 devices.
        this.certUrlHostname = (new UrlParser(certificateUrl)).getHost();

        this.dataDir = dataDir;

        boolean certUrlChanged; // did the cert URL change since the last execution?
        String oldCertUrl;
        try {
            // A missing or unreadable URL file leaves null, which never equals certificateUrl, so
            // the data is treated as changed and cleared.
            oldCertUrl = readFromFile(CERT_URL_FILE);
        } catch (Exception e) {
            oldCertUrl = null;
        }
        certUrlChanged = !certificateUrl.equals(oldCertUrl);

        if (certUrlChanged) {
            Logger.d(TAG, "Certificate URL has changed: '" + oldCertUrl + "' -> '" + certificateUrl + "'; Clearing data");
            // clear also removes the saved UUID, so a URL change yields a fresh UUID below.
            clear(context);
        } else {
            // Only certs that are valid right now are kept; otherwise all three fields end up
            // null.
            readFromFile(); // populates values for caData, keyData, certData and hasValidData
        }

        SharedPreferences preferences = context.getSharedPreferences("com.galvilio_installData", Context.MODE_PRIVATE);
        String uuid = preferences.getString(CERTMANAGER_UUID_KEY, "");
        // The empty default marks an absent entry. A new random UUID is persisted so later runs
        // send the same id.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(CERTMANAGER_UUID_KEY, uuid).apply();
            Logger.d(TAG, "Generated new UUID: " + uuid);
        } else {
            Logger.d(TAG, "Using saved UUID: " + uuid);
        }

        this.fetchCert = new FetchCert(serviceWorker, certificateUrl, uuid) {
            @Override
            public void fetchCertSucceeded(String caCert, String cert, String key) {
                // Runs on the ServiceWorker thread. Locking the CertManager keeps the fields
                // consistent with the synchronized getters.
                synchronized (CertManager.this) {
                    if (!started || hasValidData) {
                        return;
                    }

                    // Unparsable data yields Long.MIN_VALUE, which fails the "< 0" check below.
                    long caTimeDiff = getCertValidTimeDiff(caCert);
                    long certTimeDiff = getCertValidTimeDiff(cert);
                    // 10 s = 10000 ms. A cert whose notBefore is, say, 3000 ms ahead is accepted;
                    // one 15000 ms ahead is rejected.
                    long msInFuture = MAX_SECONDS_CERT_IN_FUTURE * 1000;

                    if (caTimeDiff < 0 || caTimeDiff > msInFuture) {
                        Logger.e(TAG, "Received invalid CA data; cert is expired or too far in the future" +
                                " (valid in " + caTimeDiff + " milliseconds)");
                        return;
                    }

                    if (certTimeDiff < 0 || certTimeDiff > msInFuture) {
                        Logger.e(TAG, "Received invalid device cert data; cert is expired or too far in the future" +
                                " (valid in " + certTimeDiff + " milliseconds)");
                        return;
                    }

                    Logger.d(TAG, "FetchCert succeeded");

                    // Stops the retry timer and any pending fetch before the new data is stored.
                    // This also sets started to false.
                    CertManager.this.stop();
                    // Forces getCaSubjectName to re-derive the name from the new CA.
                    caSubjectName = null;
                    caData = caCert;
                    certData = cert;
                    keyData = key;
                    hasValidData = true;

                    // Persists the URL along with the certs, so the next construction with the
                    // same URL loads them instead of clearing.
                    writeToFile();
                    writeFetchCertEvent();

                    // Both certs are valid now, so the subclass is notified at once.
                    if (caTimeDiff == 0 && certTimeDiff == 0) {
                        certFetchSucceeded();
                        return;
                    }

                    // Waits until the later notBefore has passed, plus a 100 ms margin. For
                    // example, CA 0 ms and cert 4000 ms give a 4100 ms delay.
                    long delayMs = Math.max(caTimeDiff, certTimeDiff) + 100;

                    Logger.w(TAG, "Delaying certs by " + delayMs + " milliseconds;" +
                            " CA cert " + caTimeDiff + " milliseconds in the future;" +
                            " device cert " + certTimeDiff + " milliseconds in the future;" +
                            " Device time possibly behind");

                    // hasValidData is already true during this delay, so getters return the new
                    // data before certFetchSucceeded runs.
                    serviceWorker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            certFetchSucceeded();
                        }
                    }, delayMs, true);
                }
            }

            @Override
            public void fetchCertFailed(int httpStatusCode) {
                // No retry is scheduled here; the next attempt comes from retryBackoff. A failure
                // only switches the route.
                changeNetworkRoute();
            }

            @Override
            public void fetchCertFailed(Exception exception) {
                changeNetworkRoute();
            }
        };

        this.retryBackoff = new ExponentialBackoff(serviceWorker, initialDelay, timeoutMultiplier, maxDelay) {
            @Override
            public void exponentialCallback(ExponentialBackoff exponentialBackoff) {
                synchronized (CertManager.this) {
                    // Same guard as the success path, so ticks after stop or after success do
                    // nothing.
                    if (!started || hasValidData) {
                        return;
                    }

                    writeFetchCertEvent();
                    Logger.d(TAG, "Starting FetchCert; next attempt in " + retryBackoff.getCurrentInterval() + " ms");
                    // Each tick counts as one attempt and fires an immediate fetch.
                    ++numAttempts;
                    fetchCert.schedule(0, true);
                }
            }
        };

        // Requests start on the plain route; changeNetworkRoute toggles from here.
        fetchCert.setSocketFactory(plainSocketFactory);

        // Reports the state at construction, including any certs loaded from file.
        writeFetchCertEvent();
    }

    /**
     * Called once this CertManager succeeds in obtaining and validating certificates.
     * Called from within the ServiceWorker thread of the FetchCert object.
     */
    protected abstract void certFetchSucceeded();

    /**
     * Returns the number of attempts made to connect to the FetchCert endpoint since startup.
     * Note that the CertManager doesn't need to have started for this to be called.
     *
     * @return The number of attempts made
     */
    public synchronized int getNumAttempts()
    {
        // Counts the fetch issued by start() plus one per retry tick. It is never reset, not even
        // by clear.
        return this.numAttempts;
    }

    /**
     * Returns the time interval until the next attempt, if the next attempt is scheduled.
     * Calling getNextAttemptDelay as soon as the ExponentialBackoff callback is executed will always return the value that corresponds to the next attempt.
     *
     * @return The interval to the next attempt, in milliseconds
     */
    public synchronized int getNextAttemptDelay()
    {
        return retryBackoff.getCurrentInterval();
    }

    /**
     * Gets the subject name within the CA cert. This may be null.
     * The CA cert can be set by readFromFile or fetchCertSucceeded, so the subject name must be read when the cert is available.
     *
     * @return The subject name in the CA cert. May be null.
     */
    public synchronized String getCaSubjectName()
    {
        // Computed lazily and cached. When parsing fails, null is returned and parsing is tried
        // again on the next call.
        if (caSubjectName == null) { // generate the subject name from the CA cert
            if (caData == null) {
                return null;
            }

            X509Certificate caCert;
            try {
                caCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(caData.getBytes()));
            } catch (CertificateException e) {
                return null;
            }

            if (caCert == null) {
                return null;
            }

            caSubjectName = caCert.getSubjectX500Principal().getName(X500Principal.CANONICAL);
        }

        return caSubjectName;
    }

    /**
     * Returns whether there is valid data for the CA, device certificate and key.
     * This is set to true if readFromFile is successful and if fetchCertSucceeded is successful.
     *
     * @return Whether or not the data is valid.
     */
    public synchronized boolean hasValidData()
    {
        return hasValidData;
    }

    public synchronized String getCaData()
    {
        return caData;
    }

    public synchronized String getCertData()
    {
        return certData;
    }

    public synchronized String getKeyData()
    {
        return keyData;
    }

    /**
     * Starts the CertManager, allowing it to begin making requests to the url provided in the config argument of the constructor.
     */
    public synchronized void start()
    {
        // Does nothing when certs were already loaded from file, so certFetchSucceeded is not
        // triggered from here in that case.
        if (started || hasValidData) {
            return;
        }

        Logger.d(TAG, "Started");
        this.started = true;
        Logger.d(TAG, "Starting FetchCert; next attempt in " + retryBackoff.getCurrentInterval() + " ms");
        ++numAttempts;
        // The first fetch goes out immediately; retryBackoff then schedules the following ones.
        fetchCert.schedule(0, true);
        retryBackoff.start();
    }

    /**
     * Ends all requests the CertManager is making, making it inactive. Any results received after the CertManager is stopped are ignored.
     */
    public synchronized void stop()
    {
        // Repeated calls are harmless.
        if (!started) {
            return;
        }

        Logger.d(TAG, "Stopped");
        this.started = false;

        retryBackoff.stop();
        fetchCert.cancel();
    }

    /**
     * Clears all data regarding this object's interaction with the FetchCert server.
     */
    public synchronized void clear(Context context)
    {
        // Does not stop requests or reset started and numAttempts; only stored data is dropped.
        Logger.d(TAG, "Clearing saved data");

        // Clear local variables
        hasValidData = false;
        caData = null;
        caSubjectName = null;
        certData = null;
        keyData = null;

        // Delete generated certs from the device
        new File(dataDir + "/" + CERT_URL_FILE).delete();
        new File(dataDir + "/" + CA_FILE).delete();
        new File(dataDir + "/" + CERT_FILE).delete();
        new File(dataDir + "/" + KEY_FILE).delete();

        // Clear remembered device UUID
        SharedPreferences preferences = context.getSharedPreferences("com.galvilio_installData", Context.MODE_PRIVATE);
        // The next construction will generate a new UUID.
        preferences.edit().remove(CERTMANAGER_UUID_KEY).apply();
    }

    // Stores the certificateUrl and each object's CA cert, device cert and device key separately in individual files
    private synchronized void writeToFile()
    {
        // Any write failure deletes all four files, so no partial set is left for readFromFile.
        // The in-memory fields stay as they are.
        try {
            writeToFile(certificateUrl, CERT_URL_FILE);
            writeToFile(caData, CA_FILE);
            writeToFile(certData, CERT_FILE);
            writeToFile(keyData, KEY_FILE);

            Logger.d(TAG, "Successfully wrote certs to file");
        } catch (Exception e) {
            Logger.e(TAG, "Failed to write certs to file: " + e.getMessage());

            // Delete generated certs from the device
            new File(dataDir + "/" + CERT_URL_FILE).delete();
            new File(dataDir + "/" + CA_FILE).delete();
            new File(dataDir + "/" + CERT_FILE).delete();
            new File(dataDir + "/" + KEY_FILE).delete();
        }
    }

    // Gets each object's CA cert, device cert and device key from separate files
    // This also updates hasValidData
    private synchronized void readFromFile()
    {
        // Reset so the subject name matches whatever CA ends up loaded.
        caSubjectName = null;

        try {
            caData = readFromFile(CA_FILE);
            certData = readFromFile(CERT_FILE);
            keyData = readFromFile(KEY_FILE);

            // Stored certs get no skew allowance: a cert that is not yet valid is rejected as well
            // as an expired one.
            if (getCertValidTimeDiff(caData) != 0) {
                hasValidData = false;
                Logger.e(TAG, "Read invalid CA data; cert is expired or not yet valid");
            } else if (getCertValidTimeDiff(certData) != 0) {
                hasValidData = false;
                Logger.e(TAG, "Read invalid cert data; cert is expired or not yet valid");
            } else {
                hasValidData = true;
                Logger.d(TAG, "Successfully read certs from file");
            }
        } catch (Exception e) {
            hasValidData = false;
            Logger.e(TAG, "Failed to read certs from file: " + e.getMessage());
        }

        // Clears all three fields together, so a failed read never leaves a partial set visible.
        if (!hasValidData) {
            caData = null;
            certData = null;
            keyData = null;
        }
    }

    // Writes a given string to the given file in the data directory
    private void writeToFile(String data, String filePath) throws IOException
    {
        // A null value writes nothing and leaves any existing file as it is.
        if (data == null) {
            return;
        }

        FileOutputStream outStream = new FileOutputStream(dataDir + "/" + filePath);
        try {
            outStream.write(data.getBytes());
        } finally {
            outStream.close();
        }
    }

    // Reads an individual file and returns a string with its contents
    private String readFromFile(String filePath) throws IOException
    {
        FileInputStream inStream = new FileInputStream(dataDir + "/" + filePath);
        StringBuilder contents = new StringBuilder();
        // Reads until EOF (read returns -1). Each chunk is decoded with the platform default
        // charset.
        byte[] buffer = new byte[1024 * 1024]; // 1 MiB read buffer

        int bytesRead;
        try {
            do {
                bytesRead = inStream.read(buffer);
                if (bytesRead > 0) {
                    contents.append(new String(buffer, 0, bytesRead));
                }
            } while (bytesRead >= 0);
        } finally {
            inStream.close();
        }
        return contents.toString();
    }

    /**
     * Returns the time difference between the current device time and the valid time period of the certificate.
     * Parameter needs to be a string in X.509 PEM cert format
     * Return value will be greater than 0 if the cert is not yet valid
     * Return value will be less than 0 if the cert is expired
     * Return value will be 0 if the cert is currently valid
     *
     * @param data   The string to check for validity.
     * @return       The number of milliseconds relative to the valid time period, or Long.MIN_VALUE if the data is an invalid cert.
     */
    private long getCertValidTimeDiff(String data)
    {
        String certBeginTag = "-----BEGIN CERTIFICATE-----";
        // Any text before the PEM header is ignored; with no header the data counts as invalid.
        int certBeginIndex = data.indexOf(certBeginTag);
        if (certBeginIndex < 0) {
            Logger.e(TAG, "Invalid cert data; couldn't find '" + certBeginTag + "'");
            return Long.MIN_VALUE;
        }
        String certData = data.substring(certBeginIndex); // certData will start from the valid data after the beginning of the cert

        Date currentTime = new Date();
        X509Certificate cert;

        try {
            cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certData.getBytes()));
        } catch (CertificateException e) {
            return Long.MIN_VALUE;
        }

        if (cert == null) {
            return Long.MIN_VALUE;
        }

        // Example: notAfter 5000 ms ago gives -5000; notBefore 2000 ms ahead gives 2000.
        // Long.MIN_VALUE is also negative, so callers treat invalid data as expired.
        if (currentTime.after(cert.getNotAfter())) {
            // returns the (negative) distance from now to the end of the valid time period
            return cert.getNotAfter().getTime() - currentTime.getTime();
        } else if (currentTime.before(cert.getNotBefore())) {
            return cert.getNotBefore().getTime() - currentTime.getTime();
        } else {
            return 0;
        }
    }

    private void changeNetworkRoute()
    {
        // On API 21+ each call toggles between the plain and mobile-bound factories.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fetchCert.getSocketFactory() == plainSocketFactory) {
                Logger.d(TAG, "Using mobile socket factory for FetchCert");
                fetchCert.setSocketFactory(mobileSocketFactory);
            } else {
                Logger.d(TAG, "Using plain socket factory for FetchCert");
                fetchCert.setSocketFactory(plainSocketFactory);
            }
            return;
        }

        Logger.d(TAG, "Routing FetchCert over mobile");

        try {
            // Resolution or routing errors are ignored; the next retry still goes ahead.
            InetAddress certUrlAddress = InetAddress.getByName(certUrlHostname);
            networkManager.setRouteToHostButTryHarder(certUrlAddress, InterfaceType.Mobile);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    private void writeFetchCertEvent()
    {
        // Reads through the synchronized getters. Calls from inside the locked callbacks re-enter
        // the same monitor.
        com.galvilio.ncp.web.client.auto.events.la.connectivity.FetchCert fetchCertEvent =
                new com.galvilio.ncp.web.client.auto.events.la.connectivity.FetchCert();

        fetchCertEvent.hasValidCerts = hasValidData();
        fetchCertEvent.caCertName = getCaSubjectName();
        fetchCertEvent.fetchAttempts = getNumAttempts();

        try {
            AnalyticsUploader.analyticsWriteEvent(fetchCertEvent);
        } catch (JSONException | SchemaViolationException e) {
            e.printStackTrace();
        }
    }
}
