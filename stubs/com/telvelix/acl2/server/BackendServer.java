// Stand-in for the maker's back-end server, the one the acl2 client (com.telvelix.acl2.TelveLix)
// talks to. It keeps everything in memory and serves exactly the paths of that interface on the
// loopback address, with the JDK's HTTP server.
//
// Use: BackendServer server = BackendServer.start(0);   // 0 = any free port
//      server.baseUrl()  -> "http://127.0.0.1:<port>/"  (give it to Retrofit as its base URL)
//      server.addUser(email, password)  -> a user who has signed up already; returns the number
//      server.stop();
// Or run main() (optional argument: port); it prints the base URL.
//
// Every failure is an HTTP error status with the JSON body
//      {"error":"<code>","error_description":"<text>"}
// The code becomes TelveLixException.getMessage(), the text getDescription(). Codes used:
//      400 invalid_grant "Invalid user credentials"    wrong e-mail (or number) or password
//      400 invalid_grant                               refresh token unknown or expired
//      400 invalid_code                                wrong e-mail verification code
//      400 BAD_REQUEST                                 missing or malformed field
//      401 invalid_client                              missing or wrong Basic client header
//      401 invalid_token                               access token unknown or expired
//      403 unverified_email                            e-mail not verified yet
//      403 unfinalized_verified_email                  verified, but not finalized on a device
//      403 FORBIDDEN                                   SKU not on offer
//      404 NOT_FOUND                                   no such account, plan or path
//      404 NOT_AVAILABLE "There are no phone numbers available at the requested area code ..."
//      409 CONFLICT                                    e-mail taken, number taken, bought already
//      500 SERVER_ERROR                                a fault of the stand-in
//
// Endpoints (form fields in POST bodies, query parameters in GETs; "token" means the access_token
// query parameter, "client" the Basic Authorization header of TokenBasedRequest):
//  POST oauth/token                 client; grant_type=password (username: e-mail or the
//                                   account's ordered number; password) or
//                                   refresh_token (refresh_token) -> OAuth token
//  POST accounts/ott, v2/accounts/ott  client; email, password, device_serial | guid, country_code
//                                   -> tokens + userExternalId; "mails" a verification code
//  POST accounts/email/finalize, v2/accounts/email/finalize  client; email, password,
//                                   device_serial | guid, verification_code (optional once
//                                   verified), custom, campaign_tracker -> tokens + phoneNumber
//  POST accounts/email/resend       email -> "mails" a new code
//  POST accounts/password/reset     email -> "mails" a new password
//  POST plans/ott                   token -> Product (the base plan; repeat calls answer the same)
//  POST plans/international         token, sku -> Purchase
//  POST services                    token, sku -> Purchase (adds the service's entitlement)
//  GET  numbers                     token, count, area_code -> free numbers
//  POST numbers/order               token, phone_number | area_code | neither -> Phone
//  POST devices/identify            device_id, device_sid, phone_radio_type -> PhoneIdentification
//  GET  sip/config, v2/sip/config   token (device ids | guid) -> SipConfig
//  GET  accounts/info, v2/accounts/info  token, account_index -> AccountInfo
//  POST push, v2/push               token, push_token, push_device_type, device ids | guid
//  GET  bundles, bundles/current    token -> the other bundle plans / the current one
//  POST bundles/replace             token, sku -> {"success":bool}
//  POST accounts/switch             token, account_id -> BasicAccountInfo
//  GET  promos                      -> the offers by kind (DEFAULT, INTERNATIONAL_PHONE_PLAN, VOICEMAIL)
//  GET  promos/image.png            -> the default offer's image (imagePath): a plain grey placeholder PNG
//
// The account screens' plan and service calls are GETs with the token in "accessToken" (their
// fixed https://*.example/ addresses are pointed here by the app's "api_base_url" setting):
//  GET  api/plans, api/voiceplans   -> the data / voice plans on offer
//  GET  api/plan, api/voiceplan     -> the account's data / voice plan (404 before the base plan)
//  GET  api/plan/change/<id>        -> switches the account to that plan
//  GET  api/usage                   -> {name, price, plans:[{phonePlan, type, name, total, used}]}
//                                      (total -1: unlimited; MB, minutes, texts)
//  GET  api/services, api/service   -> the services on offer / the account's ({"service":...} each)
//  GET  service/add/<sku>           -> subscribes the account to the service
//
// Mails (verification codes, new passwords) are printed to standard output. Numbers are offered
// per area code from the fictional range NXX-555-0100..0199; each can be ordered once.
package com.telvelix.acl2.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class BackendServer {
    static final long ACCESS_TOKEN_SECONDS = 3600;
    static final long REFRESH_TOKEN_SECONDS = TimeUnit.DAYS.toSeconds(30);
    static final String CLIENT_ID = "android-app";
    static final String NO_NUMBERS = "There are no phone numbers available at the requested area code";

    /** SKU -> entitlement of the services on sale. */
    static final Map<String, String> SERVICES = Collections.singletonMap("OFFER-VOICE-01-trial", "VOICEMAIL");
    static final Set<String> INTERNATIONAL_PLANS = Collections.singleton("OTT_GLOBAL_300");
    /** Bundle plans: sku, name, features, period, short description, price. */
    static final Object[][] BUNDLES = {
            {"BUNDLE-PHONE", "Phone", "<ul><li>Calls</li><li>Texts</li></ul>", "MONTH", "Calls and texts", 9.99},
            {"BUNDLE-PHONE-VOICEMAIL", "Phone and voicemail", "<ul><li>Calls</li><li>Texts</li><li>Voicemail</li></ul>",
                    "MONTH", "Calls, texts and voicemail", 12.99},
    };

    /** Plans: id, type, name, short description, price, sku, features, allowance (MB, or minutes and texts; -1 unlimited). */
    static final Object[][] PLANS = {
            {11, "DATA", "Data 1 GB", "1 GB of mobile data a month", "0.00", "DATA-1GB", "<ul><li>1 GB a month</li></ul>", 1024, 0},
            {12, "DATA", "Data 5 GB", "5 GB of mobile data a month", "9.99", "DATA-5GB", "<ul><li>5 GB a month</li></ul>", 5120, 0},
            {21, "VOICE", "Phone line", "100 minutes and 100 texts a month", "0.00", "VOICE-100",
                    "<ul><li>100 minutes</li><li>100 texts</li></ul>", 100, 100},
            {22, "VOICE", "Phone unlimited", "Unlimited minutes and texts", "4.99", "VOICE-UNLIMITED",
                    "<ul><li>Unlimited minutes</li><li>Unlimited texts</li></ul>", -1, -1},
    };
    /** Services of the account screens: sku, name, short description, price, period, features, entitlement. */
    static final Object[][] VAS = {
            {"OFFER-VOICE-01-trial", "Voicemail", "Voicemail with your own greeting", 0.0, "MONTH",
                    "<ul><li>Voicemail</li><li>Personal greeting</li></ul>", "VOICEMAIL"},
            {"OFFER-PARENTAL-01", "Parental control", "Safe browsing for children", 2.99, "MONTH",
                    "<ul><li>Filters unsafe sites</li></ul>", "CHILD_SERVICES"},
    };

    static class Account {
        int id;
        String externalId, email, password, device, country, code, phoneNumber, bundle;
        boolean verified, finalized, planInitialized;
        int dataPlan = 11, voicePlan = 21;
        long created = System.currentTimeMillis();
        final Set<String> entitlements = new LinkedHashSet<>();
        final Set<String> purchases = new HashSet<>();
        final List<Map<String, String>> pushTokens = new ArrayList<>();
    }

    static class Token {
        final Account account;
        final long expiresAt;

        Token(Account account, long seconds) {
            this.account = account;
            this.expiresAt = System.currentTimeMillis() + seconds * 1000;
        }
    }

    static class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Set<String> orderedNumbers = new HashSet<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a user as sign-up leaves one: account made, e-mail confirmed on a device, a number
     * ordered, the base plan initialized (for runs that start past the sign-up screens). Returns
     * the number.
     */
    public synchronized String addUser(String email, String password) {
        Map<String, String> in = new HashMap<>();
        in.put("email", email);
        in.put("password", password);
        createAccount(in, "backend.user");
        in.put("verification_code", accounts.get(key(email)).code);
        finalizeAccount(in, "backend.user");
        order(accounts.get(key(email)), new HashMap<>());
        accounts.get(key(email)).planInitialized = true;
        return accounts.get(key(email)).phoneNumber;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back-end stand-in listening at " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            Map<String, String> in = params(ex);
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1);
            synchronized (this) {
                body = route(route, in, ex);
            }
            if (body == null) {
                status = 204;
            }
        } catch (ApiError e) {
            status = e.status;
            Map<String, String> error = new LinkedHashMap<>();
            error.put("error", e.error);
            error.put("error_description", e.getMessage());
            body = error;
        } catch (RuntimeException e) {
            status = 500;
            body = Collections.singletonMap("error", "SERVER_ERROR");
            e.printStackTrace();
        }
        byte[] out = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String route, Map<String, String> in, HttpExchange ex) {
        switch (route) {
            case "POST oauth/token":
                checkClient(ex);
                return token(in);
            case "POST accounts/ott":
                checkClient(ex);
                return createAccount(in, in.get("device_serial"));
            case "POST v2/accounts/ott":
                checkClient(ex);
                return createAccount(in, in.get("guid"));
            case "POST accounts/email/finalize":
                checkClient(ex);
                return finalizeAccount(in, in.get("device_serial"));
            case "POST v2/accounts/email/finalize":
                checkClient(ex);
                return finalizeAccount(in, in.get("guid"));
            case "POST accounts/email/resend":
                return resendCode(in);
            case "POST accounts/password/reset":
                return resetPassword(in);
            case "POST devices/identify":
                return identify(in);
            case "GET promos":
                return promos();
            case "GET promos/image.png":
                return placeholderPng();
        }
        if (route.startsWith("GET api/") || route.startsWith("GET service/add/")) {
            return plansAndServices(route.substring(4), account(in.get("accessToken")));
        }
        Account a = account(in.get("access_token"));
        switch (route) {
            case "POST plans/ott":
                a.planInitialized = true;
                return map("sku", "OTT-BASE", "name", "Phone line");
            case "POST plans/international":
                return buy(a, in, INTERNATIONAL_PLANS.contains(in.get("sku")), null);
            case "POST services":
                String sku = in.get("sku");
                return buy(a, in, SERVICES.containsKey(sku), SERVICES.get(sku));
            case "GET numbers":
                List<String> free = freeNumbers(areaCode(in.get("area_code")), count(in.get("count")));
                if (free.isEmpty()) {
                    throw new ApiError(404, "NOT_AVAILABLE", NO_NUMBERS + " " + in.get("area_code"));
                }
                return free;
            case "POST numbers/order":
                return order(a, in);
            case "GET sip/config":
            case "GET v2/sip/config":
                return sipConfig(a, ex);
            case "GET accounts/info":
            case "GET v2/accounts/info":
                if (!"0".equals(in.getOrDefault("account_index", "0"))) {
                    throw new ApiError(404, "NOT_FOUND", "No account at index " + in.get("account_index"));
                }
                return accountInfo(a);
            case "POST push":
            case "POST v2/push":
                return registerPush(a, in);
            case "GET bundles":
                List<Object> plans = new ArrayList<>();
                for (Object[] b : BUNDLES) {
                    if (!b[0].equals(a.bundle)) plans.add(bundle(b));
                }
                return plans;
            case "GET bundles/current":
                for (Object[] b : BUNDLES) {
                    if (b[0].equals(a.bundle)) {
                        return bundle(b);
                    }
                }
                throw new ApiError(404, "NOT_FOUND", "The account has no bundle plan");
            case "POST bundles/replace":
                boolean known = false;
                for (Object[] b : BUNDLES) {
                    known |= b[0].equals(in.get("sku"));
                }
                boolean change = known && !in.get("sku").equals(a.bundle);
                if (change) {
                    a.bundle = in.get("sku");
                }
                return map("success", change);
            case "POST accounts/switch":
                if (!String.valueOf(a.id).equals(in.get("account_id"))) {
                    throw new ApiError(404, "NOT_FOUND", "No account " + in.get("account_id") + " under this login");
                }
                return basicInfo(a);
        }
        throw new ApiError(404, "NOT_FOUND", "No endpoint " + route);
    }

    // --- accounts and tokens ---

    private Object token(Map<String, String> in) {
        String grant = in.get("grant_type");
        if ("refresh_token".equals(grant)) {
            Token t = refreshTokens.remove(String.valueOf(in.get("refresh_token")));
            if (t == null || t.expiresAt < System.currentTimeMillis()) {
                throw new ApiError(400, "invalid_grant", "Invalid or expired refresh token");
            }
            return tokens(t.account);
        }
        if (!"password".equals(grant)) {
            throw new ApiError(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
        Account a = login(in.get("username"), in.get("password"));
        if (!a.verified) {
            throw new ApiError(403, "unverified_email", "The e-mail address has not been verified");
        }
        if (!a.finalized) {
            throw new ApiError(403, "unfinalized_verified_email", "The account has not been finalized");
        }
        return tokens(a);
    }

    private Account login(String email, String password) {
        Account a = accounts.get(key(email));
        if (a == null) {
            a = byNumber(email);
        }
        if (a == null || !a.password.equals(password)) {
            throw new ApiError(400, "invalid_grant", "Invalid user credentials");
        }
        return a;
    }

    private Map<String, Object> tokens(Account a) {
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, new Token(a, ACCESS_TOKEN_SECONDS));
        refreshTokens.put(refresh, new Token(a, REFRESH_TOKEN_SECONDS));
        return map("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", ACCESS_TOKEN_SECONDS);
    }

    private Object createAccount(Map<String, String> in, String device) {
        String email = in.get("email"), password = in.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "BAD_REQUEST", "A valid e-mail address is required");
        }
        if (password == null || password.length() < 4) {
            throw new ApiError(400, "BAD_REQUEST", "The password needs at least 4 characters");
        }
        if (accounts.containsKey(key(email))) {
            throw new ApiError(409, "CONFLICT", "An account already exists for " + email);
        }
        Account a = new Account();
        a.id = 1000 + accounts.size();
        a.externalId = UUID.randomUUID().toString();
        a.email = email;
        a.password = password;
        a.device = device;
        a.country = in.getOrDefault("country_code", "US");
        accounts.put(key(email), a);
        mailCode(a);
        Map<String, Object> out = tokens(a);
        out.put("userExternalId", a.externalId);
        return out;
    }

    private Object finalizeAccount(Map<String, String> in, String device) {
        Account a = login(in.get("email"), in.get("password"));
        String code = in.get("verification_code");
        if (code != null && !code.isEmpty()) {
            if (!code.trim().equals(a.code)) {
                throw new ApiError(400, "invalid_code", "The verification code is not correct");
            }
            a.verified = true;
        }
        if (!a.verified) {
            throw new ApiError(403, "unverified_email", "The e-mail address has not been verified");
        }
        if (device == null || device.isEmpty()) {
            throw new ApiError(400, "BAD_REQUEST", "A device id is required to finalize the account");
        }
        a.device = device;
        a.finalized = true;
        System.out.println("[backend] finalized " + a.email + " on device " + device
                + " (app " + in.get("custom") + ", campaign " + in.get("campaign_tracker") + ")");
        Map<String, Object> out = tokens(a);
        out.put("phoneNumber", a.phoneNumber);
        return out;
    }

    private Object resendCode(Map<String, String> in) {
        Account a = byEmail(in.get("email"));
        if (a.verified) {
            throw new ApiError(409, "CONFLICT", "The e-mail address is verified already");
        }
        mailCode(a);
        return null;
    }

    private Object resetPassword(Map<String, String> in) {
        Account a = byEmail(in.get("email"));
        a.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        System.out.println("[backend] mail to " + a.email + ": your new password is " + a.password);
        return null;
    }

    private void mailCode(Account a) {
        a.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        System.out.println("[backend] mail to " + a.email + ": your verification code is " + a.code);
    }

    private Account byEmail(String email) {
        Account a = accounts.get(key(email));
        if (a == null) {
            throw new ApiError(404, "NOT_FOUND", "No account for " + email);
        }
        return a;
    }

    /** The account that ordered this number (the developer login's user name), or null. */
    private Account byNumber(String number) {
        for (Account a : accounts.values()) {
            if (a.phoneNumber != null && a.phoneNumber.equals(number)) {
                return a;
            }
        }
        return null;
    }

    private Account account(String token) {
        Token t = accessTokens.get(String.valueOf(token));
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "invalid_token", "The access token is unknown or expired");
        }
        return t.account;
    }

    private static void checkClient(HttpExchange ex) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":").getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            throw new ApiError(401, "invalid_client", "Unknown client");
        }
    }

    // --- plans, services and devices ---

    private Object buy(Account a, Map<String, String> in, boolean onSale, String entitlement) {
        String sku = in.get("sku");
        if (!onSale) {
            throw new ApiError(403, "FORBIDDEN", sku + " is not on sale");
        }
        if (!a.purchases.add(sku)) {
            throw new ApiError(409, "CONFLICT", sku + " was bought already");
        }
        if (entitlement != null) {
            a.entitlements.add(entitlement);
        }
        return map("sku", sku);
    }

    private Object promos() {
        Map<String, Object> offers = new LinkedHashMap<>();
        for (String plan : INTERNATIONAL_PLANS) {
            Map<String, Object> offer = map("productSku", plan, "detailsPath", "/plans/" + plan, "purchasePath", "/purchase",
                    "queryParams", map("sku", plan));
            offers.put("INTERNATIONAL_PHONE_PLAN", offer);
            offer = new LinkedHashMap<>(offer);
            offer.put("imagePath", baseUrl() + "promos/image.png");
            offers.put("DEFAULT", offer);
        }
        for (String service : SERVICES.keySet()) {
            offers.put("VOICEMAIL", map("productSku", service, "detailsPath", "/services/" + service,
                    "purchasePath", "/purchase", "queryParams", map("sku", service)));
        }
        return offers;
    }

    /** The default offer's art: a plain grey placeholder. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Object identify(Map<String, String> in) {
        // The stand-in keeps only app (OTT) accounts, none for phones on a carrier plan.
        if (in.get("device_id") == null && in.get("device_sid") == null) {
            throw new ApiError(400, "BAD_REQUEST", "A device id is required");
        }
        return map("deviceInfo", "OTT");
    }

    private Object sipConfig(Account a, HttpExchange ex) {
        String host = ex.getLocalAddress().getAddress().getHostAddress();
        return map("status", a.phoneNumber != null ? "OK" : "NO_PHONE_NUMBER", "server", host,
                "domainAppUrl", baseUrl(), "externalId", a.externalId, "phoneNumber", a.phoneNumber,
                "country", a.country);
    }

    private Object accountInfo(Account a) {
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - a.created);
        Map<String, Object> info = basicInfo(a);
        info.put("email", a.email);
        info.put("country", a.country);
        info.put("daysUntilBillingDate", 30 - days % 30);
        info.put("voiceplan", a.planInitialized ? map("name", plan(a.voicePlan)[2], "price", plan(a.voicePlan)[4]) : null);
        info.put("isCurrentPlanBundle", a.bundle != null);
        info.put("entitlements", a.entitlements);
        info.put("accounts", Collections.singletonList(basicInfo(a)));
        info.put("accountStatusAndMessage", map("status", "ACTIVE", "message", ""));
        info.put("purchaseOption", a.phoneNumber != null ? "CAN_PURCHASE" : "CANNOT_PURCHASE");
        return info;
    }

    private Map<String, Object> basicInfo(Account a) {
        return map("accountId", String.valueOf(a.id), "accountName", a.email, "phoneNumber", a.phoneNumber,
                "useType", "PHONE_OTT");
    }

    private Object registerPush(Account a, Map<String, String> in) {
        String token = in.get("push_token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(400, "BAD_REQUEST", "A push token is required");
        }
        Map<String, String> record = new HashMap<>(in);
        record.remove("access_token");
        a.pushTokens.add(record);
        System.out.println("[backend] push token for " + a.email + ": " + record);
        return null;
    }

    private static Map<String, Object> bundle(Object[] b) {
        return map("sku", b[0], "name", b[1], "features", b[2], "period", b[3], "shortDescription", b[4], "price", b[5]);
    }

    // --- plans and services of the account screens ---

    private Object plansAndServices(String path, Account a) {
        if (path.startsWith("api/plan/change/")) {
            Object[] p = plan(parseId(path.substring("api/plan/change/".length())));
            if ("VOICE".equals(p[1]) && !a.planInitialized) {
                throw new ApiError(403, "FORBIDDEN", "The account has no phone line yet");
            }
            if ("DATA".equals(p[1])) a.dataPlan = (Integer) p[0];
            else a.voicePlan = (Integer) p[0];
            return map("success", true);
        }
        if (path.startsWith("service/add/")) {
            Object[] v = vas(path.substring("service/add/".length()));
            return buy(a, Collections.singletonMap("sku", (String) v[0]), true, (String) v[6]);
        }
        List<Object> out = new ArrayList<>();
        switch (path) {
            case "api/plans":
            case "api/voiceplans":
                for (Object[] p : PLANS) {
                    if (p[1].equals(path.equals("api/plans") ? "DATA" : "VOICE")) out.add(planJson(p));
                }
                return out;
            case "api/plan":
                return planJson(plan(a.dataPlan));
            case "api/voiceplan":
                if (!a.planInitialized) throw new ApiError(404, "NOT_FOUND", "The account has no phone line yet");
                return planJson(plan(a.voicePlan));
            case "api/usage":
                Object[] data = plan(a.dataPlan), voice = plan(a.voicePlan);
                out.add(map("phonePlan", "MAIN", "type", "DATA", "name", data[2], "total", data[7], "used", 0));
                String name = (String) data[2];
                double price = Double.parseDouble((String) data[4]);
                if (a.planInitialized) {
                    out.add(map("phonePlan", "MAIN", "type", "VOICE", "name", voice[2], "total", voice[7], "used", 0));
                    out.add(map("phonePlan", "MAIN", "type", "MESSAGE", "name", voice[2], "total", voice[8], "used", 0));
                    name = voice[2] + " + " + name;
                    price += Double.parseDouble((String) voice[4]);
                }
                return map("name", name, "price", price, "plans", out);
            case "api/services":
            case "api/service":
                for (int i = 0; i < VAS.length; i++) {
                    Object[] v = VAS[i];
                    boolean owned = a.purchases.contains(v[0]);
                    Map<String, Object> json = map("id", 31 + i, "sku", v[0], "name", v[1], "shortDescription", v[2],
                            "price", v[3], "period", v[4], "features", v[5]);
                    if (path.equals("api/service") && owned) out.add(map("service", json));
                    if (path.equals("api/services") && !owned) out.add(json);
                }
                return out;
        }
        throw new ApiError(404, "NOT_FOUND", "No endpoint GET " + path);
    }

    private static Object[] plan(int id) {
        for (Object[] p : PLANS) {
            if (p[0].equals(id)) return p;
        }
        throw new ApiError(404, "NOT_FOUND", "No plan " + id);
    }

    private static Object[] vas(String sku) {
        for (Object[] v : VAS) {
            if (v[0].equals(sku)) return v;
        }
        throw new ApiError(403, "FORBIDDEN", sku + " is not on sale");
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "BAD_REQUEST", "No plan id " + id);
        }
    }

    private static Map<String, Object> planJson(Object[] p) {
        return map("id", p[0], "name", p[2], "shortDescription", p[3], "price", p[4], "sku", p[5], "features", p[6]);
    }

    // --- phone numbers ---

    /** The area code asked for, or with none the first one with free numbers. */
    private String areaCode(String asked) {
        if (asked != null && !asked.isEmpty()) {
            return asked;
        }
        for (int ac = 201; ac <= 999; ac++) {
            if (!freeNumbers(String.valueOf(ac), 1).isEmpty()) {
                return String.valueOf(ac);
            }
        }
        throw new ApiError(404, "NOT_AVAILABLE", NO_NUMBERS);
    }

    /** Free numbers of a North American area code (not N11, N9X or starting with 0 or 1). */
    private List<String> freeNumbers(String areaCode, int count) {
        List<String> free = new ArrayList<>();
        if (areaCode.matches("[2-9][0-8][0-9]") && !areaCode.endsWith("11")) {
            for (int line = 100; line < 200 && free.size() < count; line++) {
                String number = areaCode + "5550" + line;
                if (!orderedNumbers.contains(number)) {
                    free.add(number);
                }
            }
        }
        return free;
    }

    private Object order(Account a, Map<String, String> in) {
        String number = in.get("phone_number");
        if (number != null) {
            if (number.equals(a.phoneNumber)) {
                return map("phoneNumber", number);
            }
            if (orderedNumbers.contains(number)) {
                throw new ApiError(409, "CONFLICT", number + " has been ordered already");
            }
            if (number.length() != 10 || !freeNumbers(number.substring(0, 3), 100).contains(number)) {
                throw new ApiError(404, "NOT_AVAILABLE", number + " is not on offer");
            }
        } else {
            List<String> free = freeNumbers(areaCode(in.get("area_code")), 1);
            if (free.isEmpty()) {
                throw new ApiError(404, "NOT_AVAILABLE", NO_NUMBERS + " " + in.get("area_code"));
            }
            number = free.get(0);
        }
        orderedNumbers.add(number);
        a.phoneNumber = number;
        System.out.println("[backend] " + number + " ordered for " + a.email);
        return map("phoneNumber", number);
    }

    private static int count(String count) {
        try {
            return Math.max(1, Math.min(10, Integer.parseInt(count)));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // --- plumbing ---

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Query parameters and, for form posts, body fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> in = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), in);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), in);
        return in;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
