// Stands in for the app's REST backend (OAuth2 token server + REST API under /oauth-server/), which can't be had:
// in-memory state seeded from stubs/backend/data.json, XMPP accounts/rosters kept in step through ejabberd's mod_http_api.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

public class Backend {
    static final ObjectMapper M = new ObjectMapper();
    static final SecureRandom RND = new SecureRandom();
    static final String CLIENT = System.getProperty("backend.client", "phonelix-android:phonelix-secret");
    static final long TOKEN_SECONDS = Long.getLong("backend.tokenSeconds", 3600);
    static final String XMPP_HOST = "chat.voip-service.example";
    static final String XMPP_API = System.getProperty("backend.xmppApi", "http://127.0.0.1:5281/api/");

    static ArrayNode companies, ares, users, friendships, requests;
    static final List<JsonNode> feedbacks = new ArrayList<>(), smsSent = new ArrayList<>();
    static final Map<String, String> smsCodes = new HashMap<>(), refreshTokens = new HashMap<>();
    static final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {email, expiry ms}

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        File base = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
        load(new File(System.getProperty("backend.data", new File(base, "data.json").getPath())));
        String ks = System.getProperty("backend.keystore", new File(base, "../tls/server.p12").getPath());
        char[] pw = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("backend.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        Places.load(new File(System.getProperty("backend.places", new File(base, "places.json").getPath())));
        server.createContext("/maps/api/", Places::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + port + "/oauth-server/ (token lifetime " + TOKEN_SECONDS + " s)");
        Thread sync = new Thread(Backend::syncXmpp);
        sync.setDaemon(true);
        sync.start();
    }

    // ---- seed data ----

    static void load(File file) throws IOException {
        JsonNode d = M.readTree(file);
        long now = System.currentTimeMillis();
        companies = (ArrayNode) d.get("companies");
        ares = (ArrayNode) d.get("ares");
        users = (ArrayNode) d.get("users");
        friendships = M.createArrayNode();
        requests = M.createArrayNode();
        for (JsonNode u : users) {
            for (JsonNode c : u.get("calls")) ((ObjectNode) c).put("created", now - c.get("agoMinutes").asLong() * 60000).remove("agoMinutes");
            ArrayNode locs = M.createArrayNode();
            for (JsonNode l : u.get("locations")) locs.add(location(u, now - l.get("agoMinutes").asLong() * 60000, l));
            ((ObjectNode) u).set("locations", locs);
        }
        for (JsonNode f : d.get("friendships"))
            friendships.addObject().put("a", f.get("user").asText()).put("b", f.get("friend").asText())
                    .put("since", now - f.get("agoDays").asLong() * 86400000L);
        for (JsonNode r : d.get("friendRequests"))
            requests.addObject().put("originator", r.get("originator").asText()).put("friend", r.get("friend").asText())
                    .put("sent", now - r.get("agoMinutes").asLong() * 60000);
    }

    static ObjectNode location(JsonNode user, long date, JsonNode latLng) {
        ObjectNode l = M.createObjectNode().put("username", user.get("email").asText()).put("date", date);
        l.putObject("location").put("latitude", latLng.get("latitude").asDouble()).put("longitude", latLng.get("longitude").asDouble());
        return l;
    }

    // ---- HTTP plumbing ----

    static class Req {
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        final List<String> args = new ArrayList<>();
        final HttpExchange ex;
        byte[] body;
        ObjectNode user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (p.startsWith("/oauth-server/") || p.equals("/oauth-server")) p = p.substring("/oauth-server".length());
            if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            body = ex.getRequestBody().readAllBytes();
        }

        /** Matches "METHOD /a/{}/b"; the {} segments go to args. */
        boolean is(String pattern) {
            String[] mp = pattern.split(" ", 2);
            if (!mp[0].equals(method)) return false;
            String[] ps = mp[1].split("/", -1), s = path.split("/", -1);
            if (ps.length != s.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].equals("{}")) a.add(dec(s[i]));
                else if (!ps[i].equals(s[i])) return false;
            }
            args.clear();
            args.addAll(a);
            return true;
        }

        String arg(int i) { return args.get(i); }

        /** A query parameter; a missing one is "". */
        String q(String name) { return query.getOrDefault(name, ""); }

        JsonNode json() throws IOException { return M.readTree(body); }

        /** Checks the bearer token; sets user. */
        void auth() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            Object[] t = h != null && h.regionMatches(true, 0, "bearer ", 0, 7) ? accessTokens.get(h.substring(7).trim()) : null;
            if (t == null || (Long) t[1] < System.currentTimeMillis()) throw new Fail(401, "invalid_token");
            user = userByEmail((String) t[0]);
            if (user == null) throw new Fail(401, "invalid_token");
        }
    }

    /** Percent-decoding that keeps '+' (the app's RestTemplate leaves '+' of e-mails unencoded in queries). */
    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void handle(HttpExchange ex) {
        int code = 200;
        byte[] out = new byte[0];
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Object result;
            Req r = new Req(ex);
            synchronized (Backend.class) { result = route(r); }
            if (result != null) out = M.writeValueAsBytes(result);
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (IllegalArgumentException | IOException | NullPointerException e) {
            code = 400;
            out = error("bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = error("server error");
        }
        System.out.println(what + " -> " + code);
        try (ex) {
            if (out.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(code, out.length > 0 ? out.length : -1);
            if (out.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        } catch (IOException e) {
            System.out.println("response not sent: " + e);
        }
    }

    // ---- endpoints (backends.md §1) ----

    static Object route(Req r) throws IOException {
        if (r.is("POST /oauth/token")) return token(r);
        if (r.is("POST /account/password/reset")) {
            ObjectNode u = userByEmail(r.q("username"));
            if (u == null) throw new Fail(404, "no such user");
            String pw = random(10);
            u.put("password", pw);
            System.out.println("E-mail to " + email(u) + ": your new password is " + pw);
            xmpp("change_password", "user", jid(email(u)), "host", XMPP_HOST, "newpass", pw);
            return null;
        }
        if (r.is("GET /sign-up/ares/{}")) {
            for (JsonNode a : ares) if (a.get("ico").asText().equals(r.arg(0))) return a;
            throw new Fail(404, "company not found");
        }
        if (r.is("POST /sign-up/validation-code/{}")) {
            String phone = r.arg(0);
            if (digits(phone).isEmpty()) throw new Fail(400, "bad phone number");
            if (userByNumber(phone) != null) throw new Fail(409, "number already used");
            String code = String.format("%06d", RND.nextInt(1000000));
            smsCodes.put(digits(phone), code);
            System.out.println("SMS to " + phone + ": " + code);
            return null;
        }
        if (r.is("POST /sign-up/account")) return signUp(r.json());

        r.auth();
        ObjectNode u = r.user;
        String me = email(u);
        if (r.is("GET /account/account")) return M.createObjectNode().put("userId", u.get("userId").asText()).put("name", u.get("name").asText());
        if (r.is("POST /account/password")) {
            if (!u.get("password").asText().equals(r.q("oldPassword"))) throw new Fail(500, "old password incorrect");
            if (r.q("newPassword").isEmpty()) throw new Fail(400, "empty password");
            u.put("password", r.q("newPassword"));
            xmpp("change_password", "user", jid(me), "host", XMPP_HOST, "newpass", r.q("newPassword"));
            return null;
        }
        if (r.is("GET /call-history")) {
            long from = Long.parseLong(r.q("from")), to = Long.parseLong(r.q("to"));
            List<JsonNode> calls = new ArrayList<>();
            for (JsonNode c : u.get("calls")) if (c.get("created").asLong() >= from && c.get("created").asLong() <= to) calls.add(c);
            calls.sort(Comparator.comparingLong(c -> c.get("created").asLong()));
            return calls;
        }
        if (r.is("GET /company/credit")) {
            if (!u.get("admin").asBoolean()) throw new Fail(403, "only a company admin sees the credit");
            return company(u).get("credit");
        }

        if (r.is("GET /friends")) {
            ArrayNode out = M.createArrayNode();
            for (JsonNode f : friendships) {
                String other = f.get("a").asText().equalsIgnoreCase(me) ? f.get("b").asText() : f.get("b").asText().equalsIgnoreCase(me) ? f.get("a").asText() : null;
                if (other != null) out.addObject().put("user", me).put("friend", other).put("friendsFrom", f.get("since").asLong());
            }
            return out;
        }
        if (r.is("PUT /friends/request")) {
            ObjectNode other = userByEmail(r.q("friend"));
            if (other == null) throw new Fail(404, "no such user");
            if (other == u) throw new Fail(400, "cannot befriend yourself");
            if (friendship(me, email(other)) >= 0 || request(me, email(other)) >= 0 || request(email(other), me) >= 0) throw new Fail(409, "already friends or requested");
            requests.addObject().put("originator", me).put("friend", email(other)).put("sent", System.currentTimeMillis());
            System.out.println("Friend request " + me + " -> " + email(other));
            return null;
        }
        if (r.is("GET /friends/request/sent") || r.is("GET /friends/request/received")) {
            String side = r.path.endsWith("sent") ? "originator" : "friend";
            ArrayNode out = M.createArrayNode();
            for (JsonNode q : requests) if (q.get(side).asText().equalsIgnoreCase(me)) out.add(q);
            return out;
        }
        if (r.is("DELETE /friends/request/sent")) return removeAt(requests, request(me, r.q("friend")), "no such request");
        if (r.is("DELETE /friends/request/received")) return removeAt(requests, request(r.q("originator"), me), "no such request");
        if (r.is("PUT /friends")) {
            ObjectNode other = userByEmail(r.q("originator"));
            removeAt(requests, other == null ? -1 : request(email(other), me), "no such request");
            friendships.addObject().put("a", email(other)).put("b", me).put("since", System.currentTimeMillis());
            roster(u, other, "Friends");
            return null;
        }
        if (r.is("DELETE /friends")) {
            ObjectNode other = userByEmail(r.q("friend"));
            removeAt(friendships, other == null ? -1 : friendship(me, email(other)), "no such friend");
            if (u.get("ico").asText().isEmpty() || !other.get("ico").asText().equals(u.get("ico").asText())) {
                xmpp("delete_rosteritem", "localuser", jid(me), "localhost", XMPP_HOST, "user", jid(email(other)), "host", XMPP_HOST);
                xmpp("delete_rosteritem", "localuser", jid(email(other)), "localhost", XMPP_HOST, "user", jid(me), "host", XMPP_HOST);
            }
            return null;
        }

        if (r.is("POST /location")) {
            ArrayNode locs = (ArrayNode) u.get("locations");
            for (JsonNode l : r.json()) locs.add(location(u, l.path("date").isNumber() ? l.get("date").asLong() : System.currentTimeMillis(), l.get("location")));
            return null;
        }
        if (r.is("GET /location")) {
            long from = Long.parseLong(r.q("from")), to = Long.parseLong(r.q("to"));
            ArrayNode out = M.createArrayNode();
            for (JsonNode l : u.get("locations")) if (l.get("date").asLong() >= from && l.get("date").asLong() <= to) out.add(l);
            return out;
        }
        if (r.is("GET /location/shared-locations")) {
            ArrayNode out = M.createArrayNode();
            for (JsonNode other : users) {
                if (friendship(me, email(other)) < 0 || !other.get("locationShared").asBoolean()) continue;
                JsonNode last = null;
                for (JsonNode l : other.get("locations")) if (last == null || l.get("date").asLong() > last.get("date").asLong()) last = l;
                if (last != null) out.add(last);
            }
            return out;
        }
        for (String flag : new String[]{"tracked", "shared"}) {
            String key = "location" + Character.toUpperCase(flag.charAt(0)) + flag.substring(1);
            if (r.is("GET /location/location-" + flag)) return u.get(key);
            if (r.is("PUT /location/location-" + flag)) {
                JsonNode b = r.json();
                if (!b.isBoolean()) throw new Fail(400, "true or false expected");
                u.put(key, b.asBoolean());
                return null;
            }
        }

        if (r.is("POST /log/feedback")) {
            ObjectNode f = ((ObjectNode) r.json()).put("user", me).put("received", System.currentTimeMillis());
            feedbacks.add(f);
            System.out.println("Feedback from " + me + " (" + f.path("deviceId").asText() + "): " + f.path("userMessage").asText()
                    + " [log " + f.path("log").asText().length() + " chars]");
            return null;
        }
        if (r.is("POST /messaging/sms/{}/{}")) {
            String type = r.ex.getRequestHeaders().getFirst("Content-Type");
            Charset cs = type != null && type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
            String text = new String(r.body, cs);
            if (text.isEmpty()) throw new Fail(400, "empty message");
            smsSent.add(M.createObjectNode().put("user", me).put("sender", r.arg(0)).put("recipient", r.arg(1)).put("text", text).put("sent", System.currentTimeMillis()));
            System.out.println("SMS from " + r.arg(0) + " (" + me + ") to " + r.arg(1) + ": " + text);
            return null;
        }

        if (r.is("GET /recording/enabled")) return company(u).get("recordingEnabled");
        if (r.is("GET /recording/record-storage-info")) {
            ObjectNode o = M.createObjectNode();
            o.putObject("totalSpace").put("size", company(u).get("storageTotal").asLong());
            o.putObject("usedSpace").put("size", company(u).get("storageUsed").asLong());
            return o;
        }
        if (r.is("GET /recording/recording-mode/{}")) return sip(u, r.arg(0)).get("recordingMode");
        if (r.is("PUT /recording/recording-mode/{}")) {
            ObjectNode s = sip(u, r.arg(0));
            if (!company(u).get("recordingEnabled").asBoolean()) throw new Fail(403, "recording is not enabled for the company");
            String mode = r.json().asText();
            if (!mode.equals("ALL_BUT_EXCEPTIONS") && !mode.equals("NONE_BUT_EXCEPTIONS")) throw new Fail(400, "unknown recording mode");
            s.put("recordingMode", mode);
            return null;
        }

        if (r.is("GET /sip/account/{}")) {
            ObjectNode s = sip(u, r.arg(0));
            return M.createObjectNode().put("username", s.get("username").asText()).put("password", s.get("password").asText()).put("server", s.get("server").asText());
        }
        if (r.is("GET /sip/numbers")) {
            ArrayNode out = M.createArrayNode();
            for (JsonNode s : u.get("sip")) out.add(s.get("number"));
            return out;
        }
        if (r.is("GET /sip/pstn/numbers")) return u.get("pstnNumbers");
        if (r.is("GET /sip/publicIdentity/{}")) {
            ObjectNode s = sip(u, r.arg(0));
            ObjectNode o = M.createObjectNode();
            o.set("publicNumber", s.get("publicNumber"));
            o.set("clipNumber", s.get("clipNumber"));
            return o;
        }
        if (r.is("GET /sip/clip/{}")) return sip(u, r.arg(0)).get("clip");
        if (r.is("GET /sip/clir/{}")) return sip(u, r.arg(0)).get("clir");
        if (r.is("PUT /sip/clip/{}")) {
            ObjectNode s = sip(u, r.arg(0));
            String clip = r.json().get("clipNumber").asText();
            s.put("clipNumber", clip).put("clip", true);
            return null;
        }
        if (r.is("PUT /sip/unclip/{}")) {
            sip(u, r.arg(0)).put("clip", false).put("clir", false).putNull("clipNumber");
            return null;
        }
        if (r.is("GET /sip/security/available/{}")) return sip(u, r.arg(0)).get("availableSecurity");
        if (r.is("GET /sip/security/{}")) {
            for (JsonNode s : allSips()) if (s.get("number").asText().equals(r.arg(0))) return s.get("security");
            ObjectNode owner = userByNumber(r.arg(0));
            return owner != null ? owner.get("sip").get(0).get("security") : M.getNodeFactory().textNode("INSECURE");
        }
        if (r.is("PUT /sip/security/{}/{}")) {
            ObjectNode s = sip(u, r.arg(0));
            boolean ok = false;
            for (JsonNode a : s.get("availableSecurity")) ok |= a.asText().equals(r.arg(1));
            if (!ok) throw new Fail(400, "protocol not available for this number");
            s.put("security", r.arg(1));
            return null;
        }

        if (r.is("GET /user-list/company-users")) {
            ArrayNode out = M.createArrayNode();
            for (JsonNode o : users) if (o != u && !u.get("ico").asText().isEmpty() && o.get("ico").asText().equals(u.get("ico").asText())) out.add(jsonUser(o));
            return out;
        }
        if (r.is("GET /user-list/user")) {
            ObjectNode o = userByNumber(r.q("phoneNumber"));
            return o == null ? null : jsonUser(o);
        }
        if (r.is("GET /user-list/users")) {
            String email = r.q("email"), phone = digits(r.q("partialPhoneNumber")), name = r.q("partialName").toLowerCase();
            ArrayNode out = M.createArrayNode();
            if (email.isEmpty() && phone.isEmpty() && name.isEmpty()) return out;
            for (JsonNode o : users) {
                ObjectNode j = jsonUser(o);
                boolean phoneOk = phone.isEmpty();
                for (JsonNode n : j.get("phoneNumbers")) phoneOk |= digits(n.asText()).contains(phone);
                if ((email.isEmpty() || email.equalsIgnoreCase(email(o))) && phoneOk && o.get("name").asText().toLowerCase().contains(name)) out.add(j);
            }
            return out;
        }
        throw new Fail(404, "no such endpoint: " + r.method + " " + r.path);
    }

    static Object token(Req r) throws IOException {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)
                || !new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).equals(CLIENT))
            throw new Fail(401, "invalid_client");
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String email, refresh;
        if ("password".equals(f.get("grant_type"))) {
            ObjectNode u = userByEmail(f.getOrDefault("username", ""));
            if (u == null || !u.get("password").asText().equals(f.get("password"))) throw new Fail(401, "bad credentials");
            email = email(u);
            refresh = random(32);
            refreshTokens.put(refresh, email);
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            refresh = f.getOrDefault("refresh_token", "");
            email = refreshTokens.get(refresh);
            if (email == null || userByEmail(email) == null) throw new Fail(401, "invalid refresh token");
        } else throw new Fail(400, "unsupported_grant_type");
        String access = random(32);
        accessTokens.put(access, new Object[]{email, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
        return M.createObjectNode().put("access_token", access).put("token_type", "bearer").put("refresh_token", refresh).put("expires_in", TOKEN_SECONDS);
    }

    static Object signUp(JsonNode f) {
        String email = f.path("email").asText(), password = f.path("password").asText(), phone = f.path("phoneNumber").asText(), ico = f.path("ico").asText("");
        if (email.isEmpty() || password.isEmpty() || digits(phone).isEmpty() || !f.path("tosAgreement").asBoolean()) throw new Fail(400, "incomplete form");
        if (userByEmail(email) != null) throw new Fail(409, "email already used");
        String code = smsCodes.get(digits(phone));
        if (code == null || !code.equals(f.path("smsCode").asText())) throw new Fail(400, "wrong SMS code");
        smsCodes.remove(digits(phone));
        ObjectNode company = null;
        for (JsonNode c : companies) if (c.get("ico").asText().equals(ico)) company = (ObjectNode) c;
        boolean admin = company == null && !ico.isEmpty();
        if (admin) company = companies.addObject().put("ico", ico).put("name", f.path("companyName").asText())
                .put("credit", 0.0).put("recordingEnabled", false).put("storageTotal", 0L).put("storageUsed", 0L);
        int number = 0, id = 0;
        for (JsonNode s : allSips()) number = Math.max(number, s.get("number").asInt());
        for (JsonNode o : users) id = Math.max(id, o.get("userId").asInt());
        String n = String.valueOf(number + 1), pstn = "+42023" + n;
        ObjectNode u = users.addObject().put("userId", String.valueOf(id + 1)).put("email", email).put("password", password)
                .put("name", (f.path("firstName").asText() + " " + f.path("lastName").asText()).trim()).put("ico", ico).put("admin", admin)
                .put("locationTracked", false).put("locationShared", false);
        u.putArray("phoneNumbers").add(phone);
        u.putArray("pstnNumbers").add(pstn);
        u.putArray("calls");
        u.putArray("locations");
        ObjectNode s = u.putArray("sip").addObject().put("number", n).put("username", n).put("password", random(12))
                .put("server", "sip.voip-service.example").put("publicNumber", pstn).put("clipNumber", pstn).put("clip", true).put("clir", false)
                .put("security", "INSECURE").put("recordingMode", "NONE_BUT_EXCEPTIONS");
        s.putArray("availableSecurity").add("INSECURE").add("SDES_OPTIMISTIC").add("ZRTP_OPTIMISTIC");
        System.out.println("Signed up " + email + " (" + u.get("name").asText() + ") in company " + ico + ", internal number " + n);
        xmpp("register", "user", jid(email), "host", XMPP_HOST, "password", password);
        for (JsonNode o : users) if (o != u && !ico.isEmpty() && o.get("ico").asText().equals(ico)) roster(u, (ObjectNode) o, company.get("name").asText());
        return null;
    }

    // ---- state helpers ----

    static String email(JsonNode u) { return u.get("email").asText(); }

    static ObjectNode userByEmail(String email) {
        for (JsonNode u : users) if (email(u).equalsIgnoreCase(email)) return (ObjectNode) u;
        return null;
    }

    /** The user owning a number (internal, PSTN or mobile); numbers compare by their last 9 digits. */
    static ObjectNode userByNumber(String number) {
        String d = digits(number);
        if (d.isEmpty()) return null;
        for (JsonNode u : users) {
            List<JsonNode> nums = new ArrayList<>();
            u.get("phoneNumbers").forEach(nums::add);
            u.get("pstnNumbers").forEach(nums::add);
            for (JsonNode s : u.get("sip")) nums.add(s.get("number"));
            for (JsonNode n : nums) {
                String e = digits(n.asText());
                if (d.length() >= 9 && e.length() >= 9 ? d.endsWith(e.substring(e.length() - 9)) : d.equals(e)) return (ObjectNode) u;
            }
        }
        return null;
    }

    static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    static ObjectNode company(JsonNode u) {
        for (JsonNode c : companies) if (c.get("ico").asText().equals(u.get("ico").asText())) return (ObjectNode) c;
        throw new IllegalStateException("user without company");
    }

    /** One of the user's own SIP numbers, else 404. */
    static ObjectNode sip(JsonNode u, String number) {
        for (JsonNode s : u.get("sip")) if (s.get("number").asText().equals(number)) return (ObjectNode) s;
        throw new Fail(404, "not your number: " + number);
    }

    static List<JsonNode> allSips() {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode u : users) u.get("sip").forEach(out::add);
        return out;
    }

    static ObjectNode jsonUser(JsonNode u) {
        ObjectNode j = M.createObjectNode().put("userId", u.get("userId").asText()).put("name", u.get("name").asText()).put("email", email(u));
        ArrayNode nums = j.putArray("phoneNumbers");
        for (JsonNode s : u.get("sip")) nums.add(s.get("number").asText());
        nums.addAll((ArrayNode) u.get("phoneNumbers"));
        return j;
    }

    static int friendship(String a, String b) {
        for (int i = 0; i < friendships.size(); i++) {
            JsonNode f = friendships.get(i);
            String x = f.get("a").asText(), y = f.get("b").asText();
            if (x.equalsIgnoreCase(a) && y.equalsIgnoreCase(b) || x.equalsIgnoreCase(b) && y.equalsIgnoreCase(a)) return i;
        }
        return -1;
    }

    static int request(String originator, String friend) {
        for (int i = 0; i < requests.size(); i++)
            if (requests.get(i).get("originator").asText().equalsIgnoreCase(originator) && requests.get(i).get("friend").asText().equalsIgnoreCase(friend)) return i;
        return -1;
    }

    static Object removeAt(ArrayNode list, int i, String notFound) {
        if (i < 0) throw new Fail(404, notFound);
        list.remove(i);
        return null;
    }

    static String random(int n) {
        String abc = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(RND.nextInt(abc.length())));
        return b.toString();
    }

    // ---- XMPP side: ejabberd mod_http_api ----

    static String jid(String email) { return email.replace("@", ".at.").replace("+", ".nvplussign."); }

    static void roster(JsonNode a, JsonNode b, String group) {
        xmpp("add_rosteritem", "localuser", jid(email(a)), "localhost", XMPP_HOST, "user", jid(email(b)), "host", XMPP_HOST,
                "nick", b.get("name").asText(), "group", group, "subs", "both");
        xmpp("add_rosteritem", "localuser", jid(email(b)), "localhost", XMPP_HOST, "user", jid(email(a)), "host", XMPP_HOST,
                "nick", a.get("name").asText(), "group", group, "subs", "both");
    }

    /** POSTs one command; returns the HTTP status, or -1 (one log line) when the API doesn't answer. */
    static int xmpp(String cmd, String... kv) {
        ObjectNode b = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) b.put(kv[i], kv[i + 1]);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(XMPP_API + cmd).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
            int code = c.getResponseCode();
            if (code != 200 && !cmd.equals("register")) {
                byte[] err = c.getErrorStream() != null ? c.getErrorStream().readAllBytes() : new byte[0];
                System.out.println("ejabberd " + cmd + " " + b.path("user").asText(b.path("localuser").asText()) + " -> " + code + " " + new String(err, StandardCharsets.UTF_8));
            }
            return code;
        } catch (IOException e) {
            System.out.println("ejabberd API not answering (" + cmd + "): " + e);
            return -1;
        }
    }

    /** Creates the seeded users' XMPP accounts and rosters once ejabberd's API answers (waits up to backend.xmppWaitSeconds). */
    static void syncXmpp() {
        long end = System.currentTimeMillis() + Long.getLong("backend.xmppWaitSeconds", 180) * 1000;
        URI api = URI.create(XMPP_API);
        boolean said = false;
        while (true) {
            try (java.net.Socket s = new java.net.Socket()) {
                s.connect(new InetSocketAddress(api.getHost(), api.getPort()), 1000);
                break;
            } catch (IOException e) {
                if (!said) System.out.println("ejabberd API not answering at " + XMPP_API + "; REST goes on, XMPP sync retried until it answers");
                said = true;
                if (System.currentTimeMillis() > end) {
                    System.out.println("ejabberd API still not answering; seeded XMPP accounts not synced");
                    return;
                }
                try { Thread.sleep(3000); } catch (InterruptedException ie) { return; }
            }
        }
        synchronized (Backend.class) {
            for (JsonNode u : users) {
                xmpp("register", "user", jid(email(u)), "host", XMPP_HOST, "password", u.get("password").asText());
                xmpp("change_password", "user", jid(email(u)), "host", XMPP_HOST, "newpass", u.get("password").asText());
            }
            for (int i = 0; i < users.size(); i++)
                for (int j = i + 1; j < users.size(); j++)
                    if (users.get(i).get("ico").asText().equals(users.get(j).get("ico").asText()))
                        roster(users.get(i), users.get(j), company(users.get(i)).get("name").asText());
            for (JsonNode f : friendships) roster(userByEmail(f.get("a").asText()), userByEmail(f.get("b").asText()), "Friends");
            System.out.println("XMPP accounts and rosters synced for " + users.size() + " users");
        }
    }

    static byte[] error(String msg) {
        return M.createObjectNode().put("error", String.valueOf(msg)).toString().getBytes(StandardCharsets.UTF_8);
    }
}
