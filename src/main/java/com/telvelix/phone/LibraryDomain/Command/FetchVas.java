/*
 * Loads the value-added services from two API endpoints and publishes them as one merged list to
 * the command-scope "VAS_LIST" exchanger. sysInvokeRequested reads the access token from the
 * "FETCH_VAS_PARAMS" data. tickProcedure runs on a background thread, may swap in the token held
 * in "ACCESS_DATA", and stores both raw responses in myResponses. finishProcedure then has
 * BuildList parse them into myVasLists and maps every service into one flat list. In both arrays
 * slot 0 holds services on offer and slot 1 subscribed services, and an entry's slot decides its
 * SUBSCRIPTED_B flag.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.os.AsyncTask;
import android.util.Base64;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchVas extends TypedBaseCentralizedCommand<FetchVas> implements Syms.Vas {

    /**
     * Keys the caller must supply: PARAMS names the Data entry, and M_ACCESS_TOKEN names the
     * string inside its JSON.
     */
    public interface REQUIRED {
        String PARAMS = "FETCH_VAS_PARAMS";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
    }

    /**
     * Error codes sent with ERROR status; E02 covers both a failed request and a body or entry
     * that can't be parsed.
     */
    public interface Codes {

        String E_NO_ACCESS = "E01";
        String E_LOADING_FAILURE = "E02";
        String E_NET_ERROR = "E03";

    }


    @Override
    public void sysInvokeRequested() {

        // READY is set first, so a missing token below replaces it with ERROR.
        setProcedureStatus(ProcedureStatus.READY);
        Data param = getData(REQUIRED.PARAMS);

        try {

            // tickProcedure starts from this token; a token in the "ACCESS_DATA" exchanger takes
            // its place.
            myAccessToken = param.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (JSONException e) {
            // Without a token no request can be sent, so the command records E01 and asks for
            // cancellation; if the procedure is already finalized, that exception is only logged.
            setProcedureStatus(ProcedureStatus.ERROR, Codes.E_NO_ACCESS, "No access token");
            e.printStackTrace();
            try {
                this.requestProcedureCancel();
            } catch (ProcedureAlreadyFinalizedException e1) {
                e1.printStackTrace();
            }
            return;
        }

        for (JSONArray json : myVasLists) {
            json = new JSONArray();
        }

    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
        setProcedureStatus(ProcedureStatus.PROGRESSING);

        DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());

        // The local copy shadows the field, so an exchanger token is used for this run only and
        // the parameter token in the field stays as it was.
        String myAccessToken = this.myAccessToken;
        DataExchanger exchanger = access.getOrCreate("ACCESS_DATA");

        try {

            // Any failure here is only logged, and the token from the parameters stays.
            myAccessToken = exchanger.get().getJson().getString("M_ACCESS_TOKEN");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // index 0: available services, index 1: services the account already has
        final String[] apiUrls = {"https://api.service.example/api/services",
                "https://api.service.example/api/service"
        };

        // index keeps myResponses in step with apiUrls, so the order of apiUrls decides the slots.
        // BuildList and finishProcedure expect slot 0 to hold the services on offer and slot 1 the
        // subscribed services.
        int index = 0;

        for (String api : apiUrls) {
            try {

                // Clearing the slot first means a failed request leaves null rather than an older
                // response, which makes BuildList return false and stops publication.
                myResponses[index] = null;

                // This call returns the response directly and sends the token under the name
                // "accessToken".
                myResponses[index] = NetworkUtils.of().textBody(api, "accessToken", myAccessToken);


            } catch (Exception ex) {
                // A failure on the first URL does not stop the second request; the ERROR status
                // stays recorded.
                setProcedureStatus(ProcedureStatus.ERROR,Codes.E_LOADING_FAILURE ,ex.getMessage());
                ex.printStackTrace();
            }
            index++;
        }

        return null;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // tickProcedure makes its two requests synchronously, one after the other, so it asks for
        // a background thread.
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {

        // Skips the work for a procedure that is already finalized, such as one cancelled in
        // sysInvokeRequested.
        if (isFinalized())
            return;

        // false means at least one response is missing or unreadable. The status stays ERROR and
        // "VAS_LIST" is not written.
        if (!BuildList())
            return;

        ArrayList<JSONObject> objects = new ArrayList<>();

        for (int ii = 0; ii < myVasLists.length; ii++) {
            JSONArray current = myVasLists[ii];

            // A slot can be null when BuildList never filled it, for instance after a non-OK
            // response.
            if (current != null) {

                for (int o = 0; o < myVasLists[ii].length(); o++) {
                    try {
                        JSONObject service = myVasLists[ii].getJSONObject(o);

                        // Fields are copied as strings using the key pairs below. Price is added a
                        // second time as a double under PRICEd, and SUBSCRIPTED_B is true only for
                        // entries from slot 1. A service present in both lists therefore appears
                        // twice, once with false and once with true.
                        JSONObject mapped = Data.transferAsStrings(service,
                                "M_EXTERNAL_IDs", "id",
                                "NAME_S", "name",
                                "DESCRIPTION_S", "shortDescription",
                                "PRICE_S", "price",
                                "PERIOD_S", "period",
                                "SKU_S", "sku",
                                "FULL_HTML_DESCRIPTIONs", "features")
                                .put("SUBSCRIPTED_B",ii == HAS_SERVICE_INDEX)
                                .put("PRICEd",service.getDouble("price"));

                        objects.add(mapped);

                    } catch (Exception e) {
                        // A bad entry, such as one whose price is not a number, is left out, and
                        // the remaining entries are still published.
                        setProcedureStatus(ProcedureStatus.ERROR,Codes.E_LOADING_FAILURE, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());

        Data data = new Data();
        // All services go into one SERVICES_JA collection; readers tell subscribed ones apart by
        // SUBSCRIPTED_B.
        data.putCollection("SERVICES_JA",objects);
        try {
            DataExchanger exchanger = access.getOrCreate("VAS_LIST");
            exchanger.set(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FINISHED is set even when some entries failed to map above, replacing their ERROR
        // status.
        this.setProcedureStatus(ProcedureStatus.FINISHED);


    }


    /**
     * Starts one AsyncTask for the first element of images only, since the loop runs just for io
     * equal to 0. An empty array throws in getJSONObject, which sets ERROR status.
     */
    private void processImages(JSONArray images) {


        for (int io = 0; io <= 0; io++) {

            try {
                JSONObject jsonObject = images.getJSONObject(io);
                new AsyncTask() {

                    public StringBuilder base64img = new StringBuilder();
                    public JSONObject myJsonObject = jsonObject;

                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // imageUrl is taken as a path appended to the site root.
                            URL url = new URL("https://www.service.example" + myJsonObject.getString("imageUrl"));
                            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            // Connect and read timeouts of 5000 ms keep a slow server from holding
                            // the task.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);
                            connection.setRequestMethod("GET");
                            connection.connect();

                            // Any status other than 200 leaves base64img empty.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = connection.getInputStream();
                                BufferedInputStream bis = new BufferedInputStream(inputStream);
                                byte[] bb = new byte[2048];
                                int read = -1;

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                while ((read = bis.read(bb)) != -1) {

                                    bos.write(bb, 0, read);
                                }
                                // The whole image is buffered in memory, then encoded on one line
                                // without padding.
                                base64img.append(Base64.encodeToString(bos.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP));
                                bis.close();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {

                        DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());

                        Data data = new Data();
                        try {
                            data.getJson().put("SKUs", myJsonObject.getString("sku")).put("BASE64IMAGEb64img", base64img.toString());
                            DataExchanger exchanger = access.getOrCreate("VAS_IMAGE");
                            exchanger.set(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }.execute();
            } catch (Exception e) {
                setProcedureStatus(ProcedureStatus.ERROR);
                e.printStackTrace();
            }
        }


    }

    /**
     * Fills myVasLists from myResponses. Returns false as soon as any response is null or its
     * body can't be read.
     */
    private boolean BuildList() {

        // index tracks the slot, so each response lands in the matching myVasLists entry.
        int index = 0;
        for (NetworkUtils.Response r : myResponses) {
            if (r == null) {
                return false;
            }

            try {

                if (r.isOK()) {
                    if (index == AVAILABLE_SERVICE_INDEX)
                        myVasLists[index] = new JSONArray(r.getResponseBody());
                    else if (index == HAS_SERVICE_INDEX) {
                        myVasLists[index] = new JSONArray();

                        JSONArray subscriptions = new JSONArray(r.getResponseBody());

                        // each entry of the subscribed list wraps its service object
                        for (int i = 0; i < subscriptions.length(); i++) {
                            JSONObject subscription = subscriptions.getJSONObject(i);
                            myVasLists[index].put(subscription.getJSONObject("service"));
                        }

                    }
                } else {
                    // A non-OK response only records the error and moves on, leaving its slot as
                    // it was, so the method can still return true.
                    setProcedureStatus(ProcedureStatus.ERROR, r.ResponseCodeStr("E03-"), "bad net code");
                }

            } catch (JSONException e) {
                // A malformed body or an entry without its service object fails the whole list,
                // as a missing response does.
                setProcedureStatus(ProcedureStatus.ERROR, Codes.E_LOADING_FAILURE, e.getMessage());
                e.printStackTrace();
                return false;
            }
            index++;

        }

        return true;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSysName() {
        return "fetch_vas";
    }

    @Override
    public boolean isManager() {
        return false;
    }


    @Override
    public boolean isProcedure() {
        return true;
    }

    private String myAccessToken;
    /**
     * Slot 0 holds available services and slot 1 subscribed services, both filled by BuildList.
     */
    private JSONArray[] myVasLists = new JSONArray[2];
    private final int HAS_SERVICE_INDEX = 1;
    private final int AVAILABLE_SERVICE_INDEX = 0;
    /**
     * Raw responses, in the same slot order as apiUrls.
     */
    private NetworkUtils.Response[] myResponses = new NetworkUtils.Response[2];

    @Override
    public String getErrorCode() {
        return "FV";
    }
}
