/*
 * Stand-in for the bank's server, which cannot be had here. It speaks the app's own protocol
 * (ServerRequest, CryptoManager): an AES-encrypted PARAMS body whose key and iv arrive RSA-encrypted
 * in X-API-KEY, a CSRF token that travels back and forth under that AES key, and replies with STS,
 * MSG, T, CSRF-TOKEN, S_ID and DATA. Its state lives in memory, seeded from seed.json beside it, and
 * every reply is computed from that state and the request. OTPs are random and go out as SMS
 * (see sms()). It listens on loopback only; redirect() points the app's client at it.
 */
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BankServer {

    static final String HOME = "stubs/host/bank/";
    static final String WRONG_OTP = "The OTP you entered is incorrect.";
    static final String NOTHING_TO_CONFIRM = "There is no request to confirm. Please start again.";

    /** What a desk does with one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One decrypted request: its parameters, its session and the path it came to. */
    public static class Request {
        public final Map<String, String> params;
        public final Session session;
        public final String path;

        Request(Map<String, String> params, Session session, String path) {
            this.params = params;
            this.session = session;
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A session: opened by a handshake, found again through the CSRF token the app echoes. */
    public static class Session {
        public final String id;
        final String csrf;
        public String deviceId;
        public JsonObject customer;
        public boolean loggedIn;
        public String otp;
        /** What the pending OTP confirms: the M_CD that confirms it (CODE), its PURPOSE and details; see awaitOtp. */
        public Map<String, String> pending = new HashMap<>();

        Session(String id, String csrf) {
            this.id = id;
            this.csrf = csrf;
        }
    }

    /** A reply before encryption. */
    public static class Reply {
        final String sts;
        final String msg;
        final JsonElement data;

        Reply(String sts, String msg, JsonElement data) {
            this.sts = sts;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(String msg, JsonElement data) {
            return new Reply("200", msg, data);
        }

        /** A refusal the customer can put right (wrong MPIN or OTP, too large an amount...). */
        public static Reply refused(String msg) {
            return new Reply("401", msg, new JsonObject());
        }
    }

    public final JsonObject state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Handler> plainHandlers = new HashMap<>();
    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());
    private final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
    private final MockWebServer http = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;

    public BankServer() throws Exception {
        try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("seed", HOME + "seed.json"))), StandardCharsets.UTF_8)) {
            state = new JsonParser().parse(seed).getAsJsonObject();
        }
        byte[] der = Files.readAllBytes(Paths.get(HOME + "private_key.der"));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        new StartDesk(this);
        new ChequesDesk(this);
        new AccountsDesk(this);
        new BillsDesk(this);
        new TransferDesk(this);
        new CardsDesk(this);
        new BharatQrDesk(this);
        new DepositsDesk(this);
        new SettingsDesk(this);
    }

    /** Serves requests whose decrypted M_CD is code. */
    public void on(String code, Handler handler) {
        handlers.put(code, handler);
    }

    /** Serves M_CD code for a logged-in customer only; others are told their session is over. */
    public void onCustomer(String code, Handler handler) {
        handlers.put(code, r -> r.session.customer == null || !r.session.loggedIn
                ? new Reply("400", "Your session has ended. Please log in again.", new JsonObject())
                : handler.handle(r));
    }

    /** Registers a phone to a customer with an MPIN, as a finished registration would. */
    public void registerDevice(String deviceId, String custId, String mpin) {
        JsonObject device = new JsonObject();
        device.addProperty("CUST_ID", custId);
        device.addProperty("REG_DT", Ledger.today());
        state.getAsJsonObject("devices").add(deviceId, device);
        JsonObject customer = customer(custId);
        if (customer != null) {
            customer.addProperty("MPIN", mpin);
        }
    }

    /** The customer with this customer id (CUST_ID), or null. */
    public JsonObject customer(String custId) {
        return Desk.find(state.getAsJsonArray("customers"), "CUST_ID", custId);
    }

    /** Serves plain JSON posts (no encryption) to a path ending in suffix. */
    public void onPlain(String suffix, Handler handler) {
        plainHandlers.put(suffix, handler);
    }

    public void start() throws IOException {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                try {
                    return serve(recorded);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        http.start(InetAddress.getLoopbackAddress(), 0);
    }

    public void shutdown() throws IOException {
        http.shutdown();
    }

    /** An interceptor that sends each request to this server, path, query, headers and body unchanged. */
    public Interceptor redirect() {
        return chain -> {
            HttpUrl to = chain.request().url().newBuilder()
                    .scheme("http").host(http.getHostName()).port(http.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(to).build());
        };
    }

    /** The SMS sent so far to the customer's phone, newest last. */
    public List<String> sms() {
        return new ArrayList<>(sms);
    }

    public String lastSms() {
        return sms.isEmpty() ? null : sms.get(sms.size() - 1);
    }

    /** A new random six-digit OTP for the session, sent by SMS. */
    public String sendOtp(Session session, String purpose) {
        session.otp = String.format("%06d", random.nextInt(1000000));
        sms.add("<#> " + session.otp + " is your OTP for " + purpose + ". Do not share it with anyone.");
        return session.otp;
    }

    /**
     * Keeps what an OTP will confirm until it comes back: the M_CD that confirms it (CODE), its
     * purpose (PURPOSE, which a resend names again) and its details; then sends the OTP.
     */
    public void awaitOtp(Request r, String code, String purpose, Map<String, String> details) {
        r.session.pending.clear();
        r.session.pending.putAll(details);
        r.session.pending.put("CODE", code);
        r.session.pending.put("PURPOSE", purpose);
        sendOtp(r.session, purpose);
    }

    /**
     * Null when the OTP entered confirms the request waiting under code, else the refusal:
     * nothingWaiting when no request waits under code (with onlyWhileOtpOutstanding, also when its
     * OTP is used up), else WRONG_OTP. The OTP stays outstanding: see confirmOtp.
     */
    public Reply otpRefusal(Request r, String code, String nothingWaiting, boolean onlyWhileOtpOutstanding) {
        if (!code.equals(r.session.pending.get("CODE")) || (onlyWhileOtpOutstanding && r.session.otp == null)) {
            return Reply.refused(nothingWaiting);
        }
        if (r.session.otp == null || !r.get("OTP").equals(r.session.otp)) {
            return Reply.refused(WRONG_OTP);
        }
        return null;
    }

    /** otpRefusal, and when the OTP is right it is used up. */
    public Reply confirmOtp(Request r, String code, String nothingWaiting, boolean onlyWhileOtpOutstanding) {
        Reply refused = otpRefusal(r, code, nothingWaiting, onlyWhileOtpOutstanding);
        if (refused == null) {
            r.session.otp = null;
        }
        return refused;
    }

    /** confirmOtp, with NOTHING_TO_CONFIRM when no request waits under code. */
    public Reply confirmOtp(Request r, String code) {
        return confirmOtp(r, code, NOTHING_TO_CONFIRM, false);
    }

    public String newId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append((char) ('A' + random.nextInt(26)));
        }
        return id.toString();
    }

    private MockResponse serve(RecordedRequest recorded) throws Exception {
        String path = recorded.getPath();
        String body = recorded.getBody().readUtf8();
        String apiKey = recorded.getHeader("X-API-KEY");
        if (apiKey == null) {
            if (path.startsWith("/banners/")) {
                // the pictures of the banners the handshake names
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Files.readAllBytes(Paths.get(HOME + path))));
            }
            for (Map.Entry<String, Handler> plain : plainHandlers.entrySet()) {
                if (path.split("\\?")[0].endsWith(plain.getKey())) {
                    Reply reply = plain.getValue().handle(new Request(jsonParams(body), null, path));
                    return new MockResponse().setBody(reply.data.toString());
                }
            }
            return new MockResponse().setResponseCode(404);
        }

        String[] keyIv = new String(rsa(URLDecoder.decode(apiKey, "UTF-8")), StandardCharsets.UTF_8).split("\\|");
        String params = aes(Cipher.DECRYPT_MODE, keyIv,
                URLDecoder.decode(new JsonParser().parse(body).getAsJsonObject().get("PARAMS").getAsString(), "UTF-8"));
        String csrf = aes(Cipher.DECRYPT_MODE, keyIv, recorded.getHeader("X-CSRF-TOKEN"));
        Map<String, String> p = formParams(params);

        String code = p.get("M_CD");
        if ("HS".equals(code) && !path.contains("handshake")) {
            // the soft-update download goes out under the handshake's code, to the update's path
            code = "UPDATE";
        }
        Session session = sessions.get(csrf);
        Reply reply;
        if ("HS".equals(code)) {
            session = new Session(newId(32), newId(24));
            sessions.put(session.csrf, session);
            reply = dispatch(code, new Request(p, session, path));
        } else if (session == null) {
            reply = new Reply("400", "Your session is not valid. Please start again.", new JsonObject());
        } else {
            reply = dispatch(code, new Request(p, session, path));
        }
        if (session != null && p.containsKey("D_ID")) {
            session.deviceId = p.get("D_ID");
        }

        JsonObject out = new JsonObject();
        out.addProperty("STS", reply.sts);
        out.addProperty("MSG", reply.msg);
        out.addProperty("T", String.valueOf(System.currentTimeMillis()));
        out.addProperty("CSRF-TOKEN", session == null ? "" : aes(Cipher.ENCRYPT_MODE, keyIv, session.csrf));
        out.addProperty("S_ID", session == null ? "" : session.id);
        out.add("DATA", reply.data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(out.toString());
    }

    private Reply dispatch(String code, Request request) throws Exception {
        Handler handler = handlers.get(code);
        if (handler == null) {
            return Reply.refused("Service " + code + " is not available.");
        }
        return handler.handle(request);
    }

    /** M_CD=HS&D_ID=...: the app does not encode values, so each pair splits at its first '='. */
    public static Map<String, String> formParams(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static Map<String, String> jsonParams(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        return params;
    }

    private byte[] rsa(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    private static String aes(int mode, String[] keyIv, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyIv[0].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keyIv[1].getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
