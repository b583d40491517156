package com.telvelix.acl2.server;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign-up and log-in through the acl2 Retrofit client against the back-end stand-in. */
public class BackendLoginTest {
    private BackendServer server;
    private TelveLix api;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        api = new Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(TelveLix.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndAcceptedOnceTheEmailIsVerified() throws Exception {
        CreateOTTAccountNoCCRequestV2 create = new CreateOTTAccountNoCCRequestV2(null, "ann@example.com", "secret1", "US", "guid-1");
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(mail, true));
        Response<OAuthTokenUserIdDto> created;
        try {
            created = api.createOttAccountNoCCV2(create.getAuthHeaderValue(), create.getEmail(), create.getPassword(),
                    create.getGuid(), create.getCountry_code(), create.getGuid2()).execute();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(created.isSuccessful());
        assertNotNull(created.body().userExternalId);
        Matcher code = Pattern.compile("verification code is (\\d{6})").matcher(mail.toString());
        assertTrue(code.find());

        Response<OAuthToken> refused = login(new LoginPasswordAuthRequest(null, "ann@example.com", "wrong"));
        assertEquals(400, refused.code());
        assertTrue(refused.errorBody().string().contains("Invalid user credentials"));

        LoginPasswordAuthRequest right = new LoginPasswordAuthRequest(null, "ann@example.com", "secret1");
        Response<OAuthToken> unverified = login(right);
        assertEquals(403, unverified.code());
        assertTrue(unverified.errorBody().string().contains("\"unverified_email\""));

        assertTrue(api.emailVerifyFinalizeV2(right.getAuthHeaderValue(), "ann@example.com", "secret1", "guid-1",
                code.group(1), null, null).execute().isSuccessful());
        Response<OAuthToken> accepted = login(right);
        assertTrue(accepted.isSuccessful());
        assertNotNull(accepted.body().getTokenInfo().getAccessToken());
    }

    private Response<OAuthToken> login(LoginPasswordAuthRequest r) throws Exception {
        return api.authWithUsernameAndPassword(r.getAuthHeaderValue(), r.getUsername(), r.getPassword(), GrantType.password).execute();
    }
}
