/*
 * Verifies an RSA-signed resource token, reads a customer ID, key ID, MAC key and server URL from
 * its JSON payload, and builds a repeating check-in job that runs on a ServiceWorker. The
 * constructor calls getResourceJSON, validates the fields, derives HS256 MAC signer and verifier
 * objects from the key, and builds a JWS header carrying the key ID. It hands these, the URL and
 * this object to a CheckinRunnable. start schedules that runnable after five minutes, and
 * checkinSucceeded and checkinFailed reschedule it after twenty hours or five minutes. Every
 * validation failure is logged and then thrown as SecurityException or InvalidParameterException.
 */
package com.galvilio.licensing;

import android.content.Context;
import android.util.Base64;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LicensingCheckin {
    private static final String TAG = LicensingCheckin.class.getName();

    private static final JWSAlgorithm JWS_ALGORITHM = JWSAlgorithm.HS256;

    /**
     * Public length limits for check-in fields; within this class only CUSTOMER_ID_MAX_LENGTH is
     * enforced, in the constructor.
     */
    public static final int ENVIRONMENT_MAX_LENGTH = 32;
    public static final int PRODUCT_MAX_LENGTH = 32;
    public static final int PRODUCT_VERSION_MAX_LENGTH = 32;
    public static final int CUSTOMER_ID_MAX_LENGTH = 64;
    public static final int SUBSCRIBER_ID_MAX_LENGTH = 64;
    public static final int INSTALL_ID_MAX_LENGTH = 64;
    public static final int DEVICE_MODEL_MAX_LENGTH = 32;
    public static final int OS_FAMILY_MAX_LENGTH = 16;

    private static final String LICENSING_LIBRARY_VERSION = "android-1.2";
    private static final int LICENSING_LIBRARY_VERSION_MAX_LENGTH = 32;

    /**
     * getCheckinParams loads this class by name and reads its public String fields by reflection.
     */
    private static final String LICENSING_CLASS_NAME = "com.galvilio.licensing.CheckinParams";

    /**
     * Base64 text of an X.509-encoded RSA public key, which getResourceJSON decodes on every call
     * to check the resource signature.
     */
    private static final String RESOURCE_VERIFICATION_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAv+6IKGubp1jd6PaHpveGMuih+z1NDhvsHgC6H+0XgbC8tP31lXkkipG4ANUI5Pjn+E05dYGhLzxZQ7h9ItWyCKQOyiB1CxjF0epI6nza8dYQbIM/xPTofUKu5VK+siTgi5nSeYFBuhbdQwFnoYUH1PmwqOO+SmWyU2ivQx5DQ5x+ZrnQezxyhjL+Qvobt19x6vtKnjdGMMDo2nrG5fPElQc5375+x/nEVMH3ejmp55JwBvpIoDS29m+UpkbckbLfyV2acgjeyUFvr43LXPC7Z2cGeL+1LRA1nXIOa1hx3IOGmqHAqwP/l4syOLSkMnOJmJ9MzWJcEt9KlsHuVLjWr4komZmgUT3UV45iV3nNpRnrhaf1qPvOlGVc0hKu47LbtBDLw+E3hiPIOkwnBEopbbZxS2XUunXvFplq1rdEBDvguhRyuxhU3h8cr3Kb3tG4sbYs150t/ab05VF/RFjSPBlBKxfx7ML0LYwUD0htXJ4fXoA8rEuuD3mYGZDeOGmDZBQrbtmJA8aREtYwvdEcpEIRIVaXJhfYkYO0sdQP8WITjf95zi5htaALOBb9RzZRVUj8UUbnldEtQtvnGzv9mZnGReu/b9QEWRAfPPWZ9mBhf+O/EKrI2qWKWcTgtYBRkq0lcahs3mWlitWvjtpA0PaGPNHIbxZAIIvKWED6ebsCAwEAAQ==";

    /* Minimum MAC key length in bytes; shorter keys are zero-padded to this length. */
    private static final int JWS_ALGORITHM_MIN_KEY_LENGTH = 32;

    private static final long CHECKIN_START_DELAY_MS = 5 * 60 * 1000;      // 5 minutes
    /**
     * Derived from the millisecond value: 300000 / 60000 = 5.
     */
    private static final int CHECKIN_START_DELAY_MINUTES = (int) (CHECKIN_START_DELAY_MS / (1000 * 60));

    private static final long CHECKIN_SUCCESS_DELAY_MS = 20 * 60 * 60 * 1000;    // 20 hours
    /**
     * 20 * 60 * 60 * 1000 = 72,000,000 ms, which fits in an int before widening to long, and
     * 72,000,000 / 3,600,000 = 20.
     */
    private static final int CHECKIN_SUCCESS_DELAY_HOURS = (int) (CHECKIN_SUCCESS_DELAY_MS / (1000 * 60 * 60));

    private static final long CHECKIN_FAILURE_DELAY_MS = 5 * 60 * 1000;    // 5 minutes
    private static final int CHECKIN_FAILURE_DELAY_MINUTES = (int) (CHECKIN_FAILURE_DELAY_MS / (1000 * 60));

    private ServiceWorker serviceWorker;
    private CheckinRunnable checkinRunnable;
    /**
     * Static, so the flag is shared by every instance; only checkinSucceeded writes it, setting it
     * to true, and this class never resets it.
     */
    private static boolean hasSucceeded = false;

    /**
     * The helper always throws, so callers that use it end their failing branch here even though
     * the compiler cannot see that.
     */
    private static void logAndThrowSecurityException(String message)  throws SecurityException {
        Logger.e(TAG, message);
        throw new SecurityException(message);
    }

    private static void logAndThrowInvalidParameterException(String message) throws InvalidParameterException {
        Logger.e(TAG, message);
        throw new InvalidParameterException(message);
    }

    /**
     * The Class object is passed as the receiver, which Field.get ignores for a static field. Any
     * lookup or cast failure, including a non-String field, becomes a SecurityException, so null
     * comes back only when the field itself holds null.
     */
    public static String getCheckinParams(String paramName) {
        String paramValue = null;

        try {
            Class licensingClass = Class.forName(LICENSING_CLASS_NAME);
            Field field = licensingClass.getField(paramName);
            paramValue = (String) field.get(licensingClass);
        } catch (ClassNotFoundException | NoSuchFieldException | ClassCastException | IllegalAccessException e) {
            logAndThrowSecurityException("Unable to load checkin params: " + e.toString());
        }

        return paramValue;
    }

    public static JSONObject getResourceJSON(String resourcePath)
            throws SecurityException, InvalidParameterException {

        Base64URL base64EncodedPayload = null;

        try {
            // Expects compact JWS form "header.payload.signature"; with input "a.b", parts[2]
            // throws ArrayIndexOutOfBoundsException, which becomes a SecurityException below, and
            // segments after the third are ignored.
            String[] parts = resourcePath.split("\\.");
            Base64URL base64EncodedHeader = new Base64URL(parts[0]);
            base64EncodedPayload = new Base64URL(parts[1]);
            Base64URL base64EncodedSignature = new Base64URL(parts[2]);

            // Create a JWS object
            JWSObject jwsObject = new JWSObject(base64EncodedHeader, base64EncodedPayload, base64EncodedSignature);

            // Create an RSA signature verifier taking as input the public key
            byte[] decodedVerificationKey = Base64.decode(RESOURCE_VERIFICATION_KEY.getBytes(), 0);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodedVerificationKey));
            RSASSAVerifier verifier = new RSASSAVerifier(rsaPublicKey);

            // Verify the register JWS object (signature)
            if (jwsObject.verify(verifier) == false)
                logAndThrowSecurityException("Resource verification failed");
            else
                Logger.d(TAG,"Resource verification succeeded");

        } catch (ParseException | JOSEException | NoSuchAlgorithmException | InvalidKeySpecException | ArrayIndexOutOfBoundsException e) {
            // A failed signature check throws SecurityException inside the try, but that type is
            // not caught here, so it propagates unchanged.
            logAndThrowSecurityException(e.toString());
        }

        JSONObject resource = null;

        try {
            // The payload is parsed only after the signature verified, because every failure above
            // throws; that also makes base64EncodedPayload non-null here.
            resource = new JSONObject(base64EncodedPayload.decodeToString());
        } catch (JSONException e) {
            logAndThrowInvalidParameterException("Error constructing JSON object from resource payload: "
                                                    + e.toString());
        }

        return resource;
    }

    public LicensingCheckin(ClientInfoManager clientInfoManager, String product, String productVersion,
                            String resourcePath, Context context, ServiceWorker serviceWorker)
            throws SecurityException, InvalidParameterException {
        // product and productVersion are not checked and pass straight to the runnable.
        if (clientInfoManager == null || resourcePath == null || context == null || serviceWorker == null) {
            logAndThrowInvalidParameterException("Error constructing checkin: Arguments cannot be null");
        }

        JSONObject resource = getResourceJSON(resourcePath);
        String customerId = null;
        String keyId = null;
        String key = null;
        String licensingServerURL = null;

        // getString throws if a key is missing or null, so after this block all four values are
        // non-null.
        try {
            customerId = resource.getString("customerId");
            keyId = resource.getString("keyId");
            key = resource.getString("key");
            licensingServerURL = resource.getString("url");
        }
        catch (JSONException e) {
            logAndThrowInvalidParameterException("Error getting parameters from JSON resource: " +
                                                  e.toString());
        }

        // Populate JSON payload with checkin specific parameters
        if (customerId.length() > CUSTOMER_ID_MAX_LENGTH)
            logAndThrowInvalidParameterException("Customer ID '" + customerId + "' is longer than the max length of " +
                                                  CUSTOMER_ID_MAX_LENGTH);

        JSONObject payload = new JSONObject();

        try {
            // The customer ID goes to the client info manager, while the payload here carries only
            // the library version.
            clientInfoManager.setCustomerId(customerId);

            payload =
                payload.put("licensingLibraryVersion", LICENSING_LIBRARY_VERSION);
        } catch (JSONException e) {
            logAndThrowInvalidParameterException("Error populating JSON payload: " + e.toString());
        }

        // Create MAC signer and verifier
        MACSigner macSigner = null;
        MACVerifier macVerifier = null;
        try {
            // Keys under 32 bytes are padded with zero bytes. For example, "secret" becomes 6 key
            // bytes followed by 26 zeros, and a 40-byte key is used unchanged. getBytes uses the
            // platform default charset, so the byte length can differ from the character count.
            byte[] keyBytes = (key.getBytes().length < JWS_ALGORITHM_MIN_KEY_LENGTH)
                    ? Arrays.copyOf(key.getBytes(), JWS_ALGORITHM_MIN_KEY_LENGTH) : key.getBytes();
            macSigner = new MACSigner(keyBytes);
            macVerifier = new MACVerifier(keyBytes);
        } catch (JOSEException e) {
            logAndThrowSecurityException("Failed to create MAC signer and/or verifier: " + e.toString());
        }

        // Create licensing server URL
        URL licensingURL = null;
        try {
            // new URL only parses the string and rejects an unknown protocol; it does not connect.
            licensingURL = new URL(licensingServerURL);
        } catch (MalformedURLException e) {
            logAndThrowInvalidParameterException("Licensing server URL '" + licensingServerURL +
                                                  "' malformed: " + e.toString());
        }

        // Create JWS algorithm header
        JWSHeader header =
            new JWSHeader.Builder(JWS_ALGORITHM).keyID(keyId).build();

        // Save service worker for later use
        this.serviceWorker = serviceWorker;

        // Create repeating checkin worker
        this.checkinRunnable =
            new CheckinRunnable(this,payload, macSigner, macVerifier, header, licensingURL, clientInfoManager,
                                 product, productVersion);

        Logger.d(TAG, "Checkin initialized successfully");
    }

    /**
     * The first run is delayed CHECKIN_START_DELAY_MS (five minutes); later runs are rescheduled
     * through checkinSucceeded and checkinFailed.
     */
    public void start() {
        boolean hasStarted = true;

        if (checkinRunnable == null) {
            Logger.e(TAG, "Can't start checkin; Not successfully initialized");
            hasStarted = false;
        }

        if(hasStarted) {
            serviceWorker.schedule(checkinRunnable, CHECKIN_START_DELAY_MS, false);
        }
    }

    public void stop() {
        if (checkinRunnable == null) {
            return;
        }

        // Cancellation passes the same runnable instance that was scheduled.
        serviceWorker.cancel(checkinRunnable, false);
    }

    public boolean hasCheckinSucceeded() {
        return hasSucceeded;
    }

    /**
     * Marks success for all instances, then schedules the next check-in twenty hours later.
     */
    protected void checkinSucceeded() {
        hasSucceeded = true;

        serviceWorker.schedule(checkinRunnable, CHECKIN_SUCCESS_DELAY_MS, false);
    }

    /**
     * Retries after five minutes and leaves hasSucceeded as it was, so an earlier success still
     * reports true.
     */
    protected void checkinFailed() {
        serviceWorker.schedule(checkinRunnable, CHECKIN_FAILURE_DELAY_MS, false);
    }
}
