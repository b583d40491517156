/*
 * Runs the app's plan, value-added-service and connectivity commands end to end against a local
 * BackendServer. setUp creates an account through a Retrofit client of that server, stores its
 * tokens as the app does, and clears the process-wide command counts and DataExchangeCenter, so no
 * test sees data another published. Each test feeds input to a command through run, which pumps
 * the Robolectric main looper until the command finalizes. Each test then reads what the command
 * published, by name, from DataExchangeCenter. Rewriting api_base_url points later commands at a
 * different server.
 */
package com.telvelix.phone.LibraryDomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.acl2.server.BackendServer;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableDataPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableVoicePlans;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentDataPlan;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentVoicePlan;
import com.telvelix.phone.LibraryDomain.Command.FetchPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchVas;
import com.telvelix.phone.LibraryDomain.Command.InternetConnectivityCheck;
import com.telvelix.phone.LibraryDomain.Command.SubscribeVas;
import com.telvelix.phone.LibraryDomain.Command.SwitchPlan;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The plan and service commands against the back-end stand-in, reached through the api_base_url setting. */
@RunWith(RobolectricTestRunner.class)
public class PlanAndServiceCommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One helper per test instance; run attaches it to every command before invoking it.
     */
    private final AndroidCentralizedCommandHelper helper = new AndroidCentralizedCommandHelper(app);
    private BackendServer server;
    /**
     * Access token of the account made in setUp; tests hand it, or a refused value, to commands as
     * input.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // commit writes synchronously, so the setting is in place before any command reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", server.baseUrl()).commit();
        // A plain Gson-backed Retrofit client, used only to prepare the account, not by the
        // commands under test.
        TelveLix api = new Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(TelveLix.class);
        CreateOTTAccountNoCCRequestV2 r = new CreateOTTAccountNoCCRequestV2(null, "bo@example.com", "secret1", "US", "guid-2");
        // execute is synchronous; on an error response body() is null, so setUp then fails at
        // getAccessToken.
        OAuthTokenUserIdDto created = api.createOttAccountNoCCV2(r.getAuthHeaderValue(), r.getEmail(), r.getPassword(),
                r.getGuid(), r.getCountry_code(), r.getGuid2()).execute().body();
        token = created.getAccessToken();
        // Runs before any plan query; its response is not checked.
        api.initializeOttPlan(token).execute();
        // Tokens saved with a 3600 expiry and type "bearer", so code reading
        // SharedPreferencesAuthTokenStorage finds a signed-in user.
        new SharedPreferencesAuthTokenStorage(app).updateTokens(new TokenInfo(token, created.getRefreshToken(), 3600, "bearer"));
        // Both the command counts and the exchange center are static state that outlives a test in
        // the same JVM.
        BaseCentralizedCommand.resetAllProcessesCount();
        DataExchangeCenter.singleton().clearAll();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one must release it.
        server.stop();
    }

    /** Runs the command to a final status; returns every status it reported. */
    private List<ProcedureStatus> run(CentralizedCommand command, String inputKey, Data input) throws Exception {
        List<ProcedureStatus> statuses = new ArrayList<>();
        command.setHelper(helper);
        // Only the new status of each change is kept, in the order reported; this list is run's
        // result.
        command.enrollNotices(new SimpleCommandCallbacks() {
            @Override
            public void onStatusChanged(ProcedureStatus was, ProcedureStatus now, CentralizedCommand c) {
                statuses.add(now);
            }
        });
        // A null key is for commands that take no input, such as FetchPlans and
        // InternetConnectivityCheck.
        if (inputKey != null) command.genOrStoreInput(inputKey, input);
        command.sysInvoke();
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds; a
        // command that never finalizes just returns its statuses so far and the assertions decide.
        for (int i = 0; i < 500 && !command.isFinalized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after finalizing, so anything the command posted on its last round runs
        // before the caller reads published data.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    /**
     * getOrCreate never yields a missing exchanger; a name never published returns whatever get
     * holds for an empty one.
     */
    private Data published(String name) {
        return DataExchangeCenter.singleton().getOrCreate(name).get();
    }

    /**
     * A one-entry Data; the key each command expects differs, for example M_ACCESS_TOKEN here
     * versus ACCESS_TOKENs for SwitchPlan.
     */
    private Data token(String key, String value) {
        return new Data().put(key, value);
    }

    @Test
    public void aSwitchedVoicePlanIsTheCurrentOneAndShowsInTheUsage() throws Exception {
        List<String> offers = new ArrayList<>();
        // Registered before the run, so the number of change notifications counts how often the
        // offer list was published.
        DataExchangeCenter.singleton().getOrCreate("AVAILABLE_VOICE_PLANS").enrollOnChange(m -> offers.add(m.getNew().getJson().toString()));
        List<ProcedureStatus> listed = run(new FetchAvailableVoicePlans(), "FETCH_AVAILABLE_VOICE_PLANS", token("M_ACCESS_TOKEN", token));
        assertEquals("published once", 1, offers.size());
        assertEquals(1, listed.stream().filter(s -> s == ProcedureStatus.FINISHED).count());
        // The server offers two voice plans.
        assertEquals(2, published("AVAILABLE_VOICE_PLANS").getArray("OA_PLANS").size());

        // SwitchPlan takes plan "22" under M_EXTERNAL_IDs and the token under ACCESS_TOKENs; last
        // gives its final status.
        assertEquals(ProcedureStatus.FINISHED, last(run(new SwitchPlan(), "SWITCH_PLAN",
                new Data().put("M_EXTERNAL_IDs", "22").put("ACCESS_TOKENs", token))));
        // Uses the same input key as FetchCurrentDataPlan, but publishes under
        // SUBSCRIBED_VOICE_PLANS.
        run(new FetchCurrentVoicePlan(), "FETCH_CURRENT_SERVICES_PARAMS", token("M_ACCESS_TOKEN", token));
        JSONObject current = published("SUBSCRIBED_VOICE_PLANS").getArray("OA_PLANS").get(0);
        assertEquals("22", current.getString("M_EXTERNAL_IDs"));
        assertTrue(current.getBoolean("SUBSCRIPTED_B"));

        // Takes no input; it publishes the combined plan under PLANS.
        run(new FetchPlans(), null, null);
        Data plans = published("PLANS");
        assertEquals("Phone unlimited + Data 1 GB", plans.getJson().getString("UNIFYING_PLAN_NAMEs"));
        // Compared with a 0.001 tolerance, as prices are doubles.
        assertEquals(4.99, plans.getJson().getDouble("UNIFYING_PRICEd"), 0.001);
        // The component rings in order: index 0 is DATA with 1024 MB total, matching the "1 GB" in
        // the name, index 1 is flagged unlimited, index 2 is MESSAGES.
        List<JSONObject> rings = plans.getArray("M_PLANS");
        assertEquals(1024, rings.get(0).getDouble("M_TOTALmbf"), 0);
        assertEquals("DATA", rings.get(0).getString("M_PLAN_LABEL"));
        assertTrue(rings.get(1).getBoolean("MB_UNLIMITEDmb"));
        assertEquals("MESSAGES", rings.get(2).getString("M_PLAN_LABEL"));
    }

    @Test
    public void aSubscribedServiceMovesToTheAccountsServices() throws Exception {
        // Before subscribing: two services listed, and the one at index 1 is not yet subscribed.
        run(new FetchVas(), "FETCH_VAS_PARAMS", token("M_ACCESS_TOKEN", token));
        List<JSONObject> services = published("VAS_LIST").getArray("SERVICES_JA");
        assertEquals(2, services.size());
        assertFalse(services.get(1).getBoolean("SUBSCRIPTED_B"));

        // The same input is reused below for the second, refused attempt.
        Data subscribe = new Data().put("SKUs", "OFFER-PARENTAL-01").put("ACCESS_TOKENs", token);
        assertEquals(ProcedureStatus.FINISHED, last(run(new SubscribeVas(), "SUBSCRIBED_VAS_PARAMS", subscribe)));
        // Fetched again because VAS_LIST only changes when FetchVas publishes it; index 1 now
        // shows the bought SKU at 2.99.
        run(new FetchVas(), "FETCH_VAS_PARAMS", token("M_ACCESS_TOKEN", token));
        JSONObject owned = published("VAS_LIST").getArray("SERVICES_JA").get(1);
        assertEquals("OFFER-PARENTAL-01", owned.getString("SKU_S"));
        assertTrue(owned.getBoolean("SUBSCRIPTED_B"));
        assertEquals(2.99, owned.getDouble("PRICEd"), 0.001);

        // Buying the same SKU twice ends in ERROR.
        assertEquals("bought already", ProcedureStatus.ERROR, last(run(new SubscribeVas(), "SUBSCRIBED_VAS_PARAMS", subscribe)));
    }

    @Test
    public void servicesWithoutTheirWrappedServiceEndInAnErrorAndPublishNothing() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, read back through
        // getAddress.
        HttpServer unwrapped = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unwrapped.createContext("/api/", ex -> {
            // Any path ending in "services" gets an empty JSON array, every other path under /api/
            // a one-object array; the bare arrays are what FetchVas must turn into an error.
            byte[] body = (ex.getRequestURI().getPath().endsWith("services") ? "[]" : "[{\"id\":1}]").getBytes();
            // The length is sent first so the exchange knows the exact body size before it is
            // written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        unwrapped.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_base_url", "http://127.0.0.1:" + unwrapped.getAddress().getPort() + "/").commit();
        List<ProcedureStatus> statuses = run(new FetchVas(), "FETCH_VAS_PARAMS", token("M_ACCESS_TOKEN", token));
        // Stopped only after run returns, so the command has had its answers.
        unwrapped.stop(0);
        assertEquals(ProcedureStatus.ERROR, last(statuses));
        // setUp cleared the center, so an invalid VAS_LIST means the failed fetch published
        // nothing.
        assertFalse(DataExchangeCenter.singleton().getOrCreate("VAS_LIST").isValid());
    }

    @Test
    public void aRefusedTokenEndsInOneErrorAndPublishesNothing() throws Exception {
        // The server refuses the token "nope".
        List<ProcedureStatus> data = run(new FetchAvailableDataPlans(), "FETCH_AVAILABLE_DATA_PLANS", token("M_ACCESS_TOKEN", "nope"));
        assertEquals(ProcedureStatus.ERROR, last(data));
        // The ERROR must not follow a FINISHED.
        assertFalse(data.contains(ProcedureStatus.FINISHED));
        assertFalse(DataExchangeCenter.singleton().getOrCreate("AVAILABLE_DATA_PLANS").isValid());

        List<ProcedureStatus> current = run(new FetchCurrentDataPlan(), "FETCH_CURRENT_SERVICES_PARAMS", token("M_ACCESS_TOKEN", "nope"));
        // A refused token must give exactly one ERROR, not one per retry or callback.
        assertEquals(1, current.stream().filter(s -> s == ProcedureStatus.ERROR).count());
    }

    @Test
    public void theConnectivityProbeReachesTheServerOfTheSetting() throws Exception {
        run(new InternetConnectivityCheck(), null, null);
        assertTrue(published("CONNECTION_STATE").getJson().getBoolean("M_CONNECTEDb"));
        server.stop();
        // Reset between the two probes, as setUp resets before each test.
        BaseCentralizedCommand.resetAllProcessesCount();
        run(new InternetConnectivityCheck(), null, null);
        // With the server stopped, the same probe must publish M_CONNECTEDb false.
        assertFalse(published("CONNECTION_STATE").getJson().getBoolean("M_CONNECTEDb"));
    }

    private static ProcedureStatus last(List<ProcedureStatus> statuses) {
        // An empty list throws IndexOutOfBoundsException here rather than returning null.
        return statuses.get(statuses.size() - 1);
    }
}
