/*
 * Sends one licensing check-in. run() stamps the JSON payload with a timestamp and length-capped
 * client and product fields, wraps it in a JWS object, signs it, and verifies the signature with
 * the paired verifier. It then POSTs an object holding the serialized JWS under "jws" over HTTPS.
 * Each stage returns early on error, so later stages run only after earlier ones succeed. Every
 * handled failure and every non-2xx reply logs an error and calls checkin.checkinFailed(); a 2xx
 * status calls checkinSucceeded().
 */
package com.galvilio.licensing;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.DateUtils;
import com.galvilio.utilities.StringUtils;
import com.galvilio.utilities.logger.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker runnable for sending out check in posts
 */
public class CheckinRunnable implements Runnable {

    private static final String TAG = CheckinRunnable.class.getCanonicalName();

    /**
     * Connect and read limits apply separately; exceeding either raises an IOException, which is
     * reported as a failed check-in.
     */
    private static final int URL_CONNECTION_TIMEOUT_MS = 5000; //5s
    private static final int URL_READ_TIMEOUT_MS = 5000; //5s

    /**
     * Starts as the caller's payload object. run() adds fields to it in place, so the caller's
     * JSONObject sees them too.
     */
    protected JSONObject json;
    private final JWSHeader jwsHeader;
    /**
     * Signs the payload. payloadVerifier must accept this signer's output, or every check-in stops
     * before the network step.
     */
    private final JWSSigner payloadSigner;
    private final JWSVerifier payloadVerifier;
    private final URL checkinUrl;
    private final LicensingCheckin checkin;


    private final ClientInfoManager clientInfo;
    private final String product;
    private final String productVersion;

    private static final String TIMESTAMP_JSON_KEY = "timestamp";
    private static final String INSTALL_ID_JSON_KEY = "installId";
    private static final String SUBSCRIBER_ID_JSON_KEY = "subscriberId";
    private static final String ENVIRONMENT_JSON_KEY = "environment";
    private static final String CUSTOMER_ID_JSON_KEY = "customerId";
    private static final String DEVICE_MODEL_JSON_KEY = "deviceModel";
    private static final String PRODUCT_JSON_KEY = "product";
    private static final String PRODUCT_VERSION_JSON_KEY = "productVersion";
    private static final String OS_FAMILY_JSON_KEY = "osFamily";

    public CheckinRunnable(LicensingCheckin checkin, JSONObject payload, JWSSigner payloadSigner, JWSVerifier payloadVerifier,
                           JWSHeader jwsHeader, URL checkinUrl, ClientInfoManager clientInfo, String product, String productVersion) {
        this.checkin = checkin;
        this.json = payload;
        this.payloadSigner = payloadSigner;
        this.payloadVerifier = payloadVerifier;
        this.jwsHeader = jwsHeader;
        this.checkinUrl = checkinUrl;
        this.clientInfo = clientInfo;
        this.product = product;
        this.productVersion = productVersion;
    }

    /**
     * Skips null values, so the key is left out, and passes values longer than maxLength through
     * StringUtils.truncate. For example, a 70-character install id with limit 64 is truncated,
     * while a 64-character one is stored as is.
     */
    private void jsonPutTruncated(String key, String value, int maxLength) throws JSONException
    {
        if (value == null)
            return;

        if (value.length() > maxLength) {
            value = StringUtils.truncate(value, maxLength);
        }

        json.put(key, value);
    }

    @Override
    public void run() {
        try {
            // put returns the same JSONObject, so json still points at the mutated payload; an
            // existing timestamp key is overwritten.
            json = json.put(TIMESTAMP_JSON_KEY,  DateUtils.getDateTimeStamp(new Date()));

            jsonPutTruncated(INSTALL_ID_JSON_KEY, clientInfo.getInstallId(), 64);
            jsonPutTruncated(SUBSCRIBER_ID_JSON_KEY, clientInfo.getSubscriberId(), 64);
            jsonPutTruncated(ENVIRONMENT_JSON_KEY, clientInfo.getEnvironment(), 32);
            jsonPutTruncated(CUSTOMER_ID_JSON_KEY, clientInfo.getCustomerId(), 64);

            jsonPutTruncated(DEVICE_MODEL_JSON_KEY, clientInfo.getDeviceModel(), 32);
            jsonPutTruncated(PRODUCT_JSON_KEY, this.product, 32);
            jsonPutTruncated(PRODUCT_VERSION_JSON_KEY, this.productVersion, 32);
            jsonPutTruncated(OS_FAMILY_JSON_KEY, clientInfo.getOsFamily(), 16);

        }

        catch (JSONException e)
        {
            Logger.e(TAG, "Error populating the JSON payload; " + e.toString());

            checkin.checkinFailed();

            return;
        }

        // The payload is the JSON text as it stands at this point, so fields added afterwards
        // would not be signed.
        JWSObject jwsObject = new JWSObject(jwsHeader,
                new Payload(json.toString()));

        try {
            jwsObject.sign(payloadSigner);
        } catch (JOSEException e) {

            Logger.e(TAG, "Can't check in; Failed to sign JSON object; " + e.toString());

            checkin.checkinFailed();

            return;
        }

        try {
            // Verifying right after signing checks that signer and verifier agree before anything
            // is sent; a false result and an exception both end as a failed check-in.
            if (!jwsObject.verify(payloadVerifier))
            {
                Logger.e(TAG, "Can't check in; Verification failed for JSON object");
                checkin.checkinFailed();

                return;
            }
        } catch (JOSEException e) {
            Logger.e(TAG, "Can't check in; Error while verifying JSON object; " + e.toString());

            checkin.checkinFailed();

            return;
        }


        JSONObject msgObject = new JSONObject();

        try {
            msgObject.put("jws", jwsObject.serialize());
        } catch (JSONException e) {
            Logger.e(TAG, "Can't check in; Error populating JSON object; " + e.toString());

            checkin.checkinFailed();

            return;
        }

        String payloadServerStr = msgObject.toString();

        try {
            // checkinUrl must use https, since the opened connection is cast to
            // HttpsURLConnection; it is first wrapped for Firebase Performance monitoring.
            HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(checkinUrl.openConnection());

            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(URL_CONNECTION_TIMEOUT_MS);
            urlConnection.setReadTimeout(URL_READ_TIMEOUT_MS);

            urlConnection.connect();

            // The body is written with the platform default charset, and the stream is closed
            // before getResponseCode reads the reply.
            OutputStream os = urlConnection.getOutputStream();;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
            writer.write(payloadServerStr);
            writer.flush();
            writer.close();
            os.close();

            int httpStatusCode = urlConnection.getResponseCode();

            // There are three outcomes: 400 and above logs the error body, 200 to 299 succeeds,
            // and anything else, for example 304, fails with only the status code logged.
            if (httpStatusCode >= 400) {
                InputStream inputStream = urlConnection.getErrorStream();

                StringBuilder fullResponseBuilder = new StringBuilder();
                // The error stream is null when the server sent no body
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String inputStr;
                    // readLine drops line breaks, so a multi-line error body is logged as one
                    // joined string; with no body the log message ends empty.
                    while ((inputStr = bufferedReader.readLine()) != null) {
                        fullResponseBuilder.append(inputStr);
                    }

                    bufferedReader.close();
                }

                Logger.e(TAG, "Error checking in; " + fullResponseBuilder.toString());
                checkin.checkinFailed();

                return;
            } else if (httpStatusCode >= 200 && httpStatusCode < 300) {
                Logger.d(TAG, "Check in succeeded");
                checkin.checkinSucceeded();

                return;
            } else {
                Logger.e(TAG, "Error checking in; Status code: " + String.valueOf(httpStatusCode));

                checkin.checkinFailed();

                return;
            }

        } catch (IOException e) {
            // Connection, timeout, write and read errors all land here and count as a failed
            // check-in.
            Logger.e(TAG, e.toString());

            checkin.checkinFailed();

            return;
        }
    }
}
