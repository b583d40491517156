package com.telvelix.phone.LibraryDomain.Utilites;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetworkUtils - central point for networking utilities
 */
public class NetworkUtils
{
    // ---------------------------- Constants Section ---------------------------- //

    private final static int DEFAULT_TIMEOUT = 60 * 1000; // 60 secs

    // ---------------------------- Members Section ---------------------------- //
    private static int ourDefaultTimeout = DEFAULT_TIMEOUT;
    /**
     * Copied from the static default when the instance is built, so later setDefaultTimeout calls
     * leave existing instances unchanged.
     */
    private int myDefaultTimeout;

    // ---------------------------- Properties Section ---------------------------- //
    public static int getDefaultTimeout()
    {
        return ourDefaultTimeout;
    }

    /**
     * Milliseconds. Affects only instances created afterwards through of().
     */
    public static void setDefaultTimeout(int defaultTimeout)
    {
        ourDefaultTimeout = defaultTimeout;
    }

    // ---------------------------- C'tor section ---------------------------- //

    /**
     * Private c'tor - kill the default c'tor so that I can instantiate with a default timeout(default)
     */
    private NetworkUtils(int timeout)
    {
        myDefaultTimeout = timeout;
    }

    // ---------------------------- Public Functions section ---------------------------- //

    /**
     * Use this instead of the regular c'ots - allows for the use to access the generic default timeout
     */
    public static NetworkUtils of()
    {
        // Snapshots the current static timeout into the new instance.
        return new NetworkUtils(ourDefaultTimeout);
    }

    /**
     * @see {@link #textBodyMethod(String, String, String[])}
     */
    public Response textBody(String targetAddress,  String... parameters)
    {
        return textBodyMethod(targetAddress, "GET", parameters);
    }

    /**
     * This is a convenience function.
     * This will negotiate the setup & commands to send to a message & read the response.
     * The Response object is constructed from the target, the parameters, and the response.
     *
     * @param targetAddress - this is where to send the value
     * @param parameters - can be just a string of parameters or name/value pairs.  If they are pairs, they will be separated by "=" & each pair by "&"
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public Response textBodyMethod(String targetAddress, String method, String... parameters)
    {
        Response result = new Response();
        targetAddress = ApiBaseUrl.rewrite(targetAddress);

        // Parameters alternate name, value, so ("id", "7") turns "host/api" into "host/api?id=7".
        // A single parameter is appended as given, e.g. "id=7".
        if( parameters.length > 0 )
        {
            boolean pairs = false;
            // An address that already has a query string gets the new parameters joined with "&"
            // instead.
            if( !targetAddress.contains("?") )
            {
                targetAddress += "?";
            }
            else
            {
                targetAddress += "&";
            }

            for( String param : parameters )
            {
                if( !pairs )
                {
                    targetAddress += param;
                }
                else
                {
                    targetAddress += "=" + param;

                    // With more than two parameters, "&" follows every value, so ("a","1","b","2")
                    // gives "?a=1&b=2&".
                    if( parameters.length > 2 )
                        targetAddress += "&";
                }

                // Flips on every item: even positions are written as names, odd positions as
                // "=value".
                pairs ^= true;
            }
        }

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try
        {
            URL url = new URL(targetAddress);
            // Set only after the URL parses, so a malformed address leaves createdUrl null.
            result.setCreatedUrl(targetAddress);
            // Wrapped for Firebase Performance Monitoring; the cast requires an http or https
            // address.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // The same millisecond value bounds both the connect and each read.
            connection.setConnectTimeout(myDefaultTimeout);
            connection.setReadTimeout(myDefaultTimeout);
            connection.setRequestMethod(method);

            connection.connect();

            result.setResponseCode(connection.getResponseCode());
            // This is the HTTP status reason phrase, not the response body.
            result.setMessageBody(connection.getResponseMessage());
            // The body is read only on 200; any other code leaves responseBody null.
            if( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String body = "";

                do
                {
                    String s = reader.readLine();
                    if( s != null )
                    {
                        // Lines are joined without their line terminators.
                        body += s;
                    }
                    else
                    {
                        break;
                    }
                } while( true );

                result.setResponseBody(body);
            }
        }
        catch( Exception e )
        {
            // Every failure is swallowed; responseCode stays -1 unless the server answered before
            // the failure.
            e.printStackTrace();
        }
        finally
        {
            if( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
            if( connection != null )
                connection.disconnect();
        }

        return result;
    }

    /**
     * Negotiate the setup & commands to send to a message & read the response.
     * The single piece of data from the call are the response codes.
     *
     * @param targetAddress - this is where to send the value
     * @param parameters - parameters to include as part of this call
     */
    public Response forResult(String targetAddress,  String... parameters)
    {
        // Only the status code is recorded; no body is read.
        Response result = new Response();

        // FIXME: need to free up resources better
        targetAddress += "?";
        for( int i = 0; i < parameters.length; i++ )
        {
            // Name/value pairs: names are separated by "&", values follow "=".
            targetAddress += (i % 2 == 0) ? (i > 0 ? "&" : "") + parameters[i] : "=" + parameters[i];
        }
        HttpURLConnection connection = null;
        try
        {

            URL url = new URL(targetAddress);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(myDefaultTimeout);
            connection.setReadTimeout(myDefaultTimeout);
            connection.setRequestMethod("GET");
            connection.connect();

            result.setResponseCode( connection.getResponseCode() );
        }
        catch( IOException e )
        {
            // Only IOException is caught here; other exceptions reach the caller, unlike
            // textBodyMethod.
            e.printStackTrace();
        }
        finally
        {
            if( connection != null )
                connection.disconnect();
        }
        return result;
    }


    /**
     * Response - class that encapsulates the results for network calls
     */
    public class Response
    {
        // ---------------------------- Members Section ---------------------------- //

        private String createdUrl;
        private String responseBody = null;
        private String messageBody = null;

        /**
         * -1 means no status code was obtained.
         */
        private int responseCode = -1;

        // ---------------------------- Properties Section ---------------------------- //
        public String getCreatedUrl()
        {
            return createdUrl;
        }

        public void setCreatedUrl(String createdUrl)
        {
            this.createdUrl = createdUrl;
        }

        public String getResponseBody()
        {
            return responseBody;
        }

        public void setResponseBody(String responseBody)
        {
            this.responseBody = responseBody;
        }

        /**
         * Returns null when the body is not valid JSON.
         */
        public JSONObject getJSONObject()
        {
            JSONObject result = null;
            if( getResponseBody() == null )
                return null;
            try
            {
                result = new JSONObject(getResponseBody());
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
            return result;
        }

        public int getResponseCode()
        {
            return responseCode;
        }

        public void setResponseCode(int responseCode)
        {
            this.responseCode = responseCode;
        }

        public boolean isOK()
        {
            return getResponseCode() == HttpURLConnection.HTTP_OK;
        }

        /**
         * E.g. prefix "login" and code 404 give "login-rc:404"; a null prefix gives "-rc:404".
         */
        public String ResponseCodeStr( @Nullable String prefix )
        {
            if( null == prefix )
                prefix = "";
            return prefix + "-rc:" + String.valueOf(getResponseCode());
        }

        public String getMessageBody()
        {
            return messageBody;
        }

        public void setMessageBody(String messageBody)
        {
            this.messageBody = messageBody;
        }

        // ---------------------------- Constructors Section ---------------------------- //

        public Response()
        {
            // default c'tor - for when i'm being lazy
        }

        public Response(String responseBody, int responseCode)
        {
            this.responseBody = responseBody;
            this.responseCode = responseCode;
        }
    }
}
