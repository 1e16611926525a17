/*
 * Stand-in for the app's REST backend, which can't be had here. A small HTTP server on loopback
 * (JDK HttpServer) that answers the paths ApiRequests and the network/request classes build, with
 * the JSON ApiResponseHandler, ApiResponseParser, ApiResult and the model classes read:
 * success is {"data":{"data":...,"load_more":..,"inpp_notification_count":..}}, an error is
 * {"error_msg":..,"code":..}. Answers come from what the app sent (see Store).
 *
 * Settings (system properties): backend.port (default 8089; 0 picks a free port),
 * backend.tokenSeconds (access token lifetime, default 3600), backend.content (content.json path).
 * A missing Dr-Token answers HTTP 403; an unknown or expired one answers 200 with
 * {"error_msg":"Token Expired","code":401}, which makes the app refresh it through /token.
 * The port also takes HTTPS, as the link service's SDK calls nothing else: TLS with backend.p12
 * beside this file, a self-signed certificate for 127.0.0.1 (password "backend") that the test
 * JVM trusts (javax.net.ssl.trustStore in the pom).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import backend.Store.Comment;
import backend.Store.Note;
import backend.Store.Talk;
import backend.Store.User;

public final class BackendServer {

    /** First path segments the API answers; any other first segment is a base or app path. */
    private static final Set<String> ROOTS = Set.of("login", "user", "token", "forgot_password",
            "reset_password", "talk", "comment", "challenge", "notification", "topic", "search",
            "hashlist", "community", "lib", "pharma", "bpharma", "json", "files", "remote_config", "v1");
    /** Profile fields the settings call may set and the user JSON gives back. */
    private static final List<String> PROFILE = List.of("fname", "lname", "profession", "specialty",
            "profile_pic", "about_me", "degree", "reg_id", "country", "location");
    private static final List<String> OWN = List.of("topics", "affiliation", "award", "education",
            "primary_address", "primary_contact");
    private static final List<String> TALK_FIELDS = List.of("title", "answer", "answer_desc",
            "option_1", "option_2", "option_3", "option_4", "references");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final int PAGE = 10, LONG_PAGE = 20;

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] pattern, boolean auth, Handler handler) {}

    /** An answer sent as is, without the data envelope (the location lookup). */
    private record Raw(Object body) {}

    private static final class ApiError extends RuntimeException {
        final int http, code;

        ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    public final Store store;
    /** The API in plain HTTP and over TLS, each on a free port behind the front one. */
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket front;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port) throws IOException {
        store = new Store(Long.getLong("backend.tokenSeconds", 3600));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : List.of(server, secure)) {
            s.setExecutor(executor);
            s.createContext("/", this::handle);
            s.start();
        }
        routes();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor.execute(this::accept);
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Path.of("stubs", "backend", "backend.p12"))) {
            char[] password = "backend".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            }
        } catch (IOException e) {
            // stop() closed the port.
        }
    }

    /** Passes a connection's bytes both ways: to the TLS server when its first byte opens a handshake (0x16). */
    private void relay(Socket client) {
        Socket inner = new Socket();
        open.addAll(List.of(client, inner));
        try (client; inner) {
            InputStream in = client.getInputStream();
            int first = in.read();
            if (first < 0) return;
            inner.connect((first == 0x16 ? secure : server).getAddress());
            inner.getOutputStream().write(first);
            executor.execute(() -> {
                try (client) {
                    inner.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException e) {
                    // Either side went away.
                }
            });
            in.transferTo(inner.getOutputStream());
        } catch (IOException e) {
            // Either side went away.
        } finally {
            open.removeAll(List.of(client, inner));
        }
    }

    /** Starts a stand-in on 127.0.0.1 (port 0: any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            front.close();
            for (Socket s : open) s.close();
        } catch (IOException e) {
            // Closed already.
        }
        server.stop(0);
        secure.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.getInteger("backend.port", 8089));
        System.out.println("Backend stand-in listening on " + backend.url());
    }

    // ---------------------------------------------------------------- routing table

    private void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), auth, handler));
    }

    private void routes() {
        // Accounts and sessions.
        on("POST", "login", false, this::login);
        on("POST", "user", false, this::signUp);
        on("POST", "forgot_password", false, this::forgotPassword);
        on("POST", "reset_password", false, this::resetPassword);
        on("POST", "token", false, this::refreshToken);
        on("POST", "user/*/exchange", true, r -> one(ownJson(self(r), store.issueToken(r.me))));
        // Users.
        on("GET", "user/*", true, r -> one(user(r.seg(1)) == r.me ? ownJson(r.me, null) : userJson(user(r.seg(1)), r.me)));
        on("POST", "user/*/settings", true, this::settings);
        on("POST", "user/*/verify_contact", true, this::verifyContact);
        on("POST", "user/*/notification", true, r -> {
            self(r).devices.put(String.valueOf(r.f("device_id")), r.f("notification_id"));
            return one(map());
        });
        on("POST", "user/*/track_user", true, r -> {
            self(r).location = r.json();
            if (r.f("city") != null) r.me.profile.put("location", r.f("city"));
            return one(map());
        });
        on("POST", "user/*/log", true, r -> {
            self(r).viewLogs++;
            return one(map());
        });
        on("POST", "user/*/contacts", true, r -> {
            self(r).contacts = r.json().get("contact_data");
            return one(map("count", strings(r.me.contacts).size()));
        });
        on("POST", "user/*/follow", true, r -> follow(r, true));
        on("POST", "user/*/unfollow", true, r -> follow(r, false));
        on("GET", "user/*/follower", true, r -> followList(r, true));
        on("GET", "user/*/following", true, r -> followList(r, false));
        on("GET", "community", true, this::community);
        // Talks.
        on("GET", "talk", true, this::talkList);
        on("GET", "talk/i/talks", true, r -> {
            String uid = r.q("user_id") != null ? r.q("user_id") : r.me.id;
            return talkPage(r, t -> t.userId.equals(uid));
        });
        on("GET", "talk/i/saved", true, r -> talkPage(r, t -> t.favourites.contains(r.me.id)));
        on("POST", "talk", true, this::createTalk);
        on("POST", "talk/*/thumbnail", true, r -> {
            Talk t = talk(r.seg(1));
            if (!t.userId.equals(r.me.id)) throw fail(200, 400, "Only the author can add pictures");
            if (r.f("thumbnail") != null) addImage(t, r);
            return one(talkJson(t, r));
        });
        on("POST", "talk/*/answer", true, r -> {
            Talk t = talk(r.seg(1));
            t.answers.put(r.me.id, r.f("answer"));
            return one(talkJson(t, r));
        });
        on("POST", "talk/*/favourite", true, r -> favourite(r, true));
        on("POST", "talk/*/unfavourite", true, r -> favourite(r, false));
        on("POST", "talk/*/thank", true, r -> {
            Talk t = talk(r.seg(1));
            if (t.thanks.add(r.me.id)) store.note(t.userId, r.me, "talk", t.id, name(r.me) + " thanked your case: " + title(t));
            return one(talkJson(t, r));
        });
        on("GET", "hashlist", true, this::hashlist);
        on("GET", "hashlist/*/talk", true, r -> talkPage(r, t -> tags(t).contains(r.seg(1).toLowerCase())));
        // Comments.
        on("GET", "comment", true, this::commentList);
        on("POST", "comment", true, this::addComment);
        on("DELETE", "comment/*", true, this::deleteComment);
        on("POST", "comment/*/thank", true, r -> rateComment(r, 1));
        on("POST", "comment/*/unthank", true, r -> rateComment(r, -1));
        on("POST", "comment/*/neutral", true, r -> rateComment(r, 0));
        // Notifications, topics, search.
        on("GET", "notification", true, r -> {
            List<Note> mine = new ArrayList<>();
            for (Note n : store.notes) if (n.userId.equals(r.me.id)) mine.add(0, n);
            return page(mine, r.skip(), LONG_PAGE, this::noteJson);
        });
        on("POST", "notification/i/read_notification", true, r -> {
            for (Note n : store.notes) if (n.userId.equals(r.me.id)) n.read = true;
            return one(map());
        });
        on("POST", "notification/*/mark_read", true, r -> {
            for (Note n : store.notes)
                if (n.id.equals(r.seg(1)) && n.userId.equals(r.me.id)) {
                    n.read = true;
                    return one(noteJson(n));
                }
            throw notFound("notification");
        });
        on("GET", "topic", true, r -> list(store.topics, t -> t));
        on("GET", "search", true, this::search);
        // Challenges.
        on("GET", "challenge", true, this::challenges);
        on("POST", "challenge/*/result", true, this::challengeResult);
        // Library and pharma.
        on("GET", "lib", true, r -> nodes(store.lib, r, r.me.savedLib));
        on("GET", "lib/i/file", true, r -> files(store.lib, r, r.me.savedLib));
        on("POST", "lib/i/file", true, r -> files(store.lib, r, r.me.savedLib));
        on("POST", "lib/*/saved", true, r -> save(store.lib, r, r.me.savedLib, true));
        on("POST", "lib/*/unsaved", true, r -> save(store.lib, r, r.me.savedLib, false));
        on("POST", "lib/*/suggest", true, r -> {
            node(store.lib, r.seg(1));
            store.suggestions.add(map("lib_id", r.seg(1), "user_id", r.me.id, "body", r.body));
            return one(map());
        });
        on("GET", "pharma", true, r -> nodes(store.pharma, r, r.me.savedPharma));
        on("GET", "pharma/i/file", true, r -> files(store.pharma, r, r.me.savedPharma));
        on("POST", "pharma/i/file", true, r -> files(store.pharma, r, r.me.savedPharma));
        on("POST", "pharma/*/saved", true, r -> save(store.pharma, r, r.me.savedPharma, true));
        on("POST", "pharma/*/unsaved", true, r -> save(store.pharma, r, r.me.savedPharma, false));
        on("GET", "bpharma", true, this::brands);
        on("GET", "bpharma/*/sbrand", true, r -> {
            Map<String, Object> brand = node(store.brands, r.seg(1));
            List<Map<String, Object>> similar = new ArrayList<>();
            for (Map<String, Object> b : store.brands.values())
                if (b != brand && !java.util.Collections.disjoint(ingredients(b), ingredients(brand))) similar.add(b);
            return page(similar, r.skip(), PAGE, b -> brandJson(b, false));
        });
        on("GET", "bpharma/*", true, r -> one(brandJson(node(store.brands, r.seg(1)), true)));
        // The location lookup (ApiRequests case 52 and fetchLocation) and uploaded files.
        // The caller's address looked up in content.json's locations; an unknown one fails, as
        // a lookup service answers an address it can't place.
        on("GET", "json", false, r -> new Raw(store.locations.stream().filter(l -> r.caller.equals(l.get("query")))
                .findFirst().orElse(map("status", "fail", "message", "unknown address", "query", r.caller))));
        // The remote config values the Firebase stand-in fetches.
        on("GET", "remote_config", false, r -> {
            store.remoteConfigFetches++;
            return new Raw(map("entries", store.remoteConfig));
        });
        // The link service's SDK: a short link keeps the data posted with it; a session open
        // (install or open) starts a new session, and answers the data of the link the app was
        // opened with when the stand-in made that link.
        on("POST", "v1/url", false, r -> {
            String id = store.newId();
            store.links.put(id, r.json().get("data"));
            return new Raw(map("url", "https://" + r.host + "/l/" + id));
        });
        on("POST", "v1/close", false, r -> new Raw(map()));
        for (String open : List.of("v1/install", "v1/open"))
            on("POST", open, false, r -> {
                String identity = r.f("identity_id") != null ? r.f("identity_id") : store.newId(), link = r.f("android_app_link_url");
                Object made = link == null ? null : store.links.get(link.substring(link.lastIndexOf('/') + 1));
                Map<String, Object> data = made instanceof Map<?, ?> m ? new LinkedHashMap<>((Map<String, Object>) m) : map();
                data.put("+clicked_branch_link", made != null);
                return new Raw(map("session_id", store.newId(), "identity_id", identity,
                        "device_fingerprint_id", r.f("device_fingerprint_id") != null ? r.f("device_fingerprint_id") : store.newId(),
                        "link", "https://" + r.host + "/l/?%24identity_id=" + identity, "data", gson.toJson(data)));
            });
        on("GET", "files/*", false, r -> {
            byte[] bytes = store.files.get(r.seg(1));
            if (bytes == null) throw fail(404, 404, "No such file");
            return bytes;
        });
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object result;
            synchronized (store) {
                result = dispatch(r, ex.getRequestHeaders().getFirst("Dr-Token"));
                if (result instanceof Map<?, ?> && r.me != null)
                    ((Map<String, Object>) result).put("inpp_notification_count", store.unread(r.me));
                String appVersion = ex.getRequestHeaders().getFirst("Dr-App-Version");
                if (result instanceof Map<?, ?> && store.versionUpdate != null && appVersion != null
                        && Long.parseLong(appVersion) < number(store.versionUpdate.get("version")))
                    ((Map<String, Object>) result).put("env_var", map("version_update", store.versionUpdate));
                if (!(result instanceof byte[]))
                    result = gson.toJson(result instanceof Raw raw ? raw.body() : map("data", result));
            }
            if (result instanceof byte[] bytes) {
                out = bytes;
                type = bytes.length > 1 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.http;
            out = gson.toJson(map("error_msg", e.getMessage(), "code", e.code)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(map("error_msg", "Server error: " + e, "code", 500)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r, String token) throws Exception {
        for (Route route : routes) {
            if (!route.method().equals(r.method) || route.pattern().length != r.seg.size()) continue;
            boolean match = true;
            for (int i = 0; i < route.pattern().length && match; i++)
                match = route.pattern()[i].equals("*") || route.pattern()[i].equals(r.seg.get(i));
            if (!match) continue;
            if (route.auth()) {
                if (token == null || token.isEmpty()) throw fail(403, 403, "Token missing");
                r.me = store.userFor(token);
                if (r.me == null) throw fail(200, 401, "Token Expired");
            }
            return route.handler().handle(r);
        }
        throw fail(404, 404, "No such endpoint: " + r.method + " /" + String.join("/", r.seg));
    }

    /** One request: method, path segments (base path dropped), query, body and the signed-in user. */
    private final class Req {
        final String method, body, host, caller;
        final List<String> seg = new ArrayList<>();
        final Map<String, List<String>> query;
        User me;
        private Map<String, Object> json;
        private Map<String, List<String>> form;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) seg.add(decode(s.replace("+", "%2B")));
            if (!seg.isEmpty() && !ROOTS.contains(seg.get(0))) seg.remove(0);
            query = parseForm(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + port();
            caller = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        String seg(int i) {
            return seg.get(i);
        }

        String q(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        int skip() {
            try {
                return Math.max(0, Integer.parseInt(q("skip")));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Map<String, Object> json() {
            if (json == null) {
                json = new LinkedHashMap<>();
                if (body.trim().startsWith("{")) json.putAll(gson.fromJson(body, Map.class));
            }
            return json;
        }

        /** A body field, from a JSON body or a form; whole numbers come back without ".0". */
        String f(String key) {
            Object v = json().get(key);
            if (v == null && !body.trim().startsWith("{")) {
                if (form == null) form = parseForm(body);
                List<String> values = form.get(key);
                v = values == null ? null : values.get(0);
            }
            return v == null ? null : text(v);
        }

        String fileUrl(String name) {
            return "http://" + host + "/files/" + name;
        }
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r) {
        User u = store.byEmail(r.f("email"));
        if (u == null) throw fail(409, 409, "No account is registered with this email");
        if (u.password == null || !u.password.equals(r.f("password"))) throw fail(200, 401, "Incorrect password");
        if (!empty(r.f("country"))) u.profile.putIfAbsent("country", r.f("country"));
        return one(ownJson(u, store.issueToken(u)));
    }

    /** Email sign-up, or a Facebook one (the token can't be checked here, so an email is needed). */
    private Object signUp(Req r) {
        String email = r.f("email"), facebook = r.f("fb_access_token");
        if (facebook != null && empty(email)) throw fail(412, 412, "An email address is needed to sign up");
        if (empty(email) || (facebook == null && empty(r.f("password"))))
            throw fail(400, 400, "Email and password are needed");
        if (store.byEmail(email) != null)
            throw facebook != null ? fail(405, 405, "This email is already registered")
                    : fail(409, 409, "This email is already registered");
        User u = store.addUser(email, facebook != null ? null : r.f("password"));
        for (String key : List.of("fname", "lname", "country", "profile_pic"))
            if (!empty(r.f(key))) u.profile.put(key, r.f(key));
        return one(withMore(r, ownJson(u, store.issueToken(u)), u));
    }

    private Object forgotPassword(Req r) {
        User u = store.byEmail(r.f("email"));
        if (u == null) throw fail(200, 404, "No account is registered with this email");
        String token = store.secret();
        store.resetTokens.put(token, u.id);
        System.out.println("backend: password reset token for " + u.email + ": " + token);
        return one(map("email", u.email));
    }

    /** A reset link signs the user in; with a password it also sets that password. */
    private Object resetPassword(Req r) {
        String uid = store.resetTokens.remove(String.valueOf(r.f("token")));
        User u = uid == null ? null : store.users.get(uid);
        if (u == null) throw fail(200, 400, "This link is no longer valid");
        if (!empty(r.f("password"))) u.password = r.f("password");
        return one(ownJson(u, store.issueToken(u)));
    }

    /** The messages and code are the ones ApiResponseHandler.handleAuthFailure signs out on. */
    private Object refreshToken(Req r) {
        User u = store.users.get(r.f("user_id"));
        if (u == null) throw fail(200, 401, "User Not found");
        if (u.refreshToken == null || !u.refreshToken.equals(r.f("refresh_token")))
            throw fail(200, 401, "refresh_token Expired");
        return one(ownJson(u, store.issueToken(u)));
    }

    // ---------------------------------------------------------------- users

    private User self(Req r) {
        if (!r.me.id.equals(r.seg(1))) throw fail(403, 403, "Not allowed for another user");
        return r.me;
    }

    private User user(String id) {
        User u = store.users.get(id);
        if (u == null) throw fail(200, 404, "User Not found");
        return u;
    }

    /** Profile update (JSON) or certificate upload (form with a Base64 picture). */
    private Object settings(Req r) {
        User u = self(r);
        if (r.f("certificate") != null) {
            u.certificate = r.fileUrl(store.saveFile(r.f("certificate")));
            return one(ownJson(u, null));
        }
        for (String key : PROFILE) if (r.json().get(key) != null) u.profile.put(key, text(r.json().get(key)));
        for (String key : OWN) if (r.json().get(key) != null) u.profile.put(key, r.json().get(key));
        String pic = r.f("profile_pic");
        if (pic != null && !pic.startsWith("http")) u.profile.put("profile_pic", r.fileUrl(store.saveFile(pic)));
        u.updated = Store.now();
        return one(withMore(r, ownJson(u, null), u));
    }

    /** A number is accepted when it has at least six digits and no other user holds it. */
    private Object verifyContact(Req r) {
        User u = self(r);
        Object contact = r.json().get("primary_contact");
        String number = contact instanceof Map<?, ?> m ? text(m.get("national_number")) : null;
        boolean ok = number != null && number.replaceAll("\\D", "").length() >= 6;
        for (User other : store.users.values())
            if (other != u && contact != null && contact.equals(other.profile.get("primary_contact"))) ok = false;
        if (ok) u.profile.put("primary_contact", contact);
        return one(map("verify_contact", ok));
    }

    private Object follow(Req r, boolean follow) {
        User u = self(r);
        List<String> ids = strings(r.json().get("user_id"));
        for (String id : ids) {
            if (!store.users.containsKey(id) || id.equals(u.id)) continue;
            if (follow && u.following.add(id)) store.note(id, u, "user", u.id, name(u) + " started following you");
            if (!follow) u.following.remove(id);
        }
        return one(map("follower_ids", ids, "follow", follow));
    }

    private Object followList(Req r, boolean followers) {
        User u = user(r.seg(1));
        List<User> list = new ArrayList<>();
        if (followers) {
            for (User other : store.users.values()) if (other.following.contains(u.id)) list.add(other);
        } else {
            for (String id : u.following) list.add(store.users.get(id));
        }
        Map<String, Object> page = page(list, r.skip(), LONG_PAGE, o -> userJson(o, r.me));
        page.put("data", map(followers ? "follower" : "following", page.get("data")));
        return page;
    }

    /** Two groups, as the app reads them: people the user doesn't follow, and most thanked. */
    private Object community(Req r) {
        List<User> suggested = new ArrayList<>(), top = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u == r.me) continue;
            top.add(u);
            if (!r.me.following.contains(u.id)) suggested.add(u);
        }
        top.sort(Comparator.comparingInt(u -> -store.thanksReceived(u)));
        Function<List<User>, List<Object>> users = l -> each(l.subList(0, Math.min(LONG_PAGE, l.size())), u -> userJson(u, r.me));
        return list(List.of(map("title", "Doctors you may know", "user_data_ids", users.apply(suggested)),
                map("title", "Top contributors", "user_data_ids", users.apply(top))), g -> g);
    }

    private static String name(User u) {
        return (text(u.profile.getOrDefault("fname", "")) + " " + text(u.profile.getOrDefault("lname", ""))).trim();
    }

    /** A user as ClinicalDataStore.parseJson and DoctorProfile read it, seen by viewer. */
    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> m = map("_id", u.id, "fname", u.profile.getOrDefault("fname", ""),
                "lname", u.profile.getOrDefault("lname", ""));
        for (String key : PROFILE) m.putIfAbsent(key, u.profile.get(key));
        int followers = 0, published = 0;
        for (User other : store.users.values()) if (other.following.contains(u.id)) followers++;
        for (Talk t : store.talks.values()) if (t.userId.equals(u.id)) published++;
        m.putAll(map("user_type", u.certificate == null ? "un_verified" : "verified",
                "is_following", viewer != null && viewer.following.contains(u.id),
                "followers_count", followers, "follow_count", u.following.size(),
                "thanked_count", store.thanksReceived(u), "published_count", published,
                "last_updated", u.updated));
        return m;
    }

    /** One's own account as ClinicalDataStore.updateTask stores it, with tokens when given. */
    private Map<String, Object> ownJson(User u, String token) {
        Map<String, Object> m = userJson(u, u);
        m.putAll(map("email", u.email, "ext_link_url", u.email, "topics", u.profile.getOrDefault("topics", List.of()),
                "score", u.score, "possible_score", u.possibleScore, "certificate", u.certificate));
        for (String key : OWN) m.putIfAbsent(key, u.profile.get(key));
        if (token != null) m.putAll(map("token", token, "refresh_token", u.refreshToken));
        return m;
    }

    /** add_more_data asks for the feed, own and saved talks, the library and the challenges. */
    private Map<String, Object> withMore(Req r, Map<String, Object> user, User u) {
        if (!"true".equals(r.f("add_more_data"))) return user;
        r.me = u;
        List<Talk> all = new ArrayList<>(store.talks.values());
        java.util.Collections.reverse(all);
        List<Object> feed = new ArrayList<>(), mine = new ArrayList<>(), saved = new ArrayList<>();
        for (Talk t : all) {
            if (feed.size() < PAGE) feed.add(talkJson(t, r));
            if (t.userId.equals(u.id)) mine.add(talkJson(t, r));
            if (t.favourites.contains(u.id)) saved.add(talkJson(t, r));
        }
        user.putAll(map("talk", map("data", map("data", feed)), "my_talk", map("data", map("data", mine)),
                "saved", map("data", map("data", saved)),
                "lib", map("data", map("data", each(store.lib.values(), n -> nodeJson(n, u.savedLib)))),
                "case", map("data", map("data", each(store.challenges.values(), c -> challengeJson(c, u))))));
        return user;
    }

    // ---------------------------------------------------------------- talks

    private Talk talk(String id) {
        Talk t = store.talks.get(id);
        if (t == null) throw notFound("talk");
        return t;
    }

    private static String title(Talk t) {
        return t.fields.getOrDefault("title", "");
    }

    /** Newest first, filtered by the talk_type list and by topics (topics=a,b or topics[0]=a). */
    private Object talkList(Req r) {
        String id = r.q("_id");
        if (id != null) {
            Talk t = store.talks.get(id);
            return list(t == null ? List.<Talk>of() : List.of(t), x -> talkJson(x, r));
        }
        Set<String> types = new LinkedHashSet<>(), topics = new LinkedHashSet<>();
        if (r.q("talk_type") != null) types.addAll(Arrays.asList(r.q("talk_type").split(",")));
        r.query.forEach((key, values) -> {
            if (key.startsWith("topics"))
                for (String v : values) for (String topic : v.split(",")) if (!topic.isBlank()) topics.add(topic.trim().toLowerCase());
        });
        return talkPage(r, t -> (types.isEmpty() || types.contains(t.type))
                && (topics.isEmpty() || !java.util.Collections.disjoint(tags(t), topics)));
    }

    /** A first page (skip 0) carries flush_cache: the app then drops the list's old rows. */
    private Map<String, Object> talkPage(Req r, Predicate<Talk> filter) {
        List<Talk> list = new ArrayList<>();
        for (Talk t : store.talks.values()) if (filter.test(t)) list.add(0, t);
        Map<String, Object> page = page(list, r.skip(), PAGE, t -> talkJson(t, r));
        page.put("flush_cache", r.skip() == 0);
        return page;
    }

    /** From CreateTalkRequest (JSON) or ApiRequests.createRound (form, picture included). */
    private Object createTalk(Req r) {
        if (empty(r.f("title")) && empty(r.f("body"))) throw fail(200, 400, "A case needs a title or a body");
        Talk t = new Talk();
        t.id = store.newId();
        t.userId = r.me.id;
        t.type = empty(r.f("talk_type")) ? "qa" : r.f("talk_type");
        t.body = "null".equals(r.f("body")) ? null : r.f("body");
        t.published = t.updated = Store.now();
        for (String key : TALK_FIELDS) if (r.f(key) != null && !"null".equals(r.f(key))) t.fields.put(key, r.f(key));
        for (String topic : strings(r.json().get("topics"))) t.topics.add(topic);
        if (r.f("thumbnail") != null) addImage(t, r);
        store.talks.put(t.id, t);
        return one(talkJson(t, r));
    }

    private void addImage(Talk t, Req r) {
        String name = store.saveFile(r.f("thumbnail"));
        int width = 0, height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(store.files.get(name)));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } catch (IOException ignored) {
            // Kept with no size.
        }
        t.images.add(map("url", r.fileUrl(name), "twidth", width, "theight", height, "hash", r.f("thumbnail_hash")));
        t.updated = Store.now();
    }

    private Object favourite(Req r, boolean on) {
        Talk t = talk(r.seg(1));
        if (on) t.favourites.add(r.me.id);
        else t.favourites.remove(r.me.id);
        return one(talkJson(t, r));
    }

    /** A talk's lower-case topics and #hashtags of its title and body. */
    private static Set<String> tags(Talk t) {
        Set<String> tags = new LinkedHashSet<>();
        for (String topic : t.topics) tags.add(topic.toLowerCase());
        Matcher m = HASHTAG.matcher(title(t) + " " + (t.body == null ? "" : t.body));
        while (m.find()) tags.add(m.group(1).toLowerCase());
        return tags;
    }

    private Object hashlist(Req r) {
        Map<String, Integer> counts = new HashMap<>();
        for (Talk t : store.talks.values()) for (String tag : tags(t)) counts.merge(tag, 1, Integer::sum);
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        return list(entries, e -> map("_id", e.getKey(), "title", e.getKey(), "count", e.getValue()));
    }

    /** A talk as Talk.fromJson and ClinicalSyncHandler.fillRoundValues read it, seen by r.me. */
    private Map<String, Object> talkJson(Talk t, Req r) {
        String me = r.me.id;
        Map<String, Object> m = map("_id", t.id, "talk_type", t.type, "user_id", t.userId,
                "user_details", userJson(store.users.get(t.userId), r.me),
                "body", t.body == null ? List.of() : List.of(map("type", "html", "html", html(t.body))),
                "topics", t.topics, "published_on", t.published, "last_updated", t.updated,
                "published_status", "published", "share_title", title(t));
        m.putAll(t.fields);
        m.putAll(t.extra);
        int commentCount = 0;
        List<Object> latest = new ArrayList<>();
        for (Comment c : store.comments.values()) {
            if (!t.id.equals(c.talkId)) continue;
            commentCount++;
            if (c.rootId == null) latest.add(0, commentJson(c, r.me, false));
        }
        int[] options = new int[5];
        for (String answer : t.answers.values()) options[option(answer)]++;
        m.putAll(map("comment_count", commentCount, "comments", latest.subList(0, Math.min(2, latest.size())),
                "thanked_count", t.thanks.size(), "is_thanked", t.thanks.contains(me),
                "is_favourited", t.favourites.contains(me), "is_saved", t.favourites.contains(me),
                "solved", t.answers.size(), "is_solved", t.answers.containsKey(me), "my_answer", t.answers.get(me),
                "answered_option_1", options[1], "answered_option_2", options[2],
                "answered_option_3", options[3], "answered_option_4", options[4],
                "multi_thumbnail", t.images, "has_verified_comment", false));
        if (!t.images.isEmpty()) {
            Map<String, Object> first = t.images.get(0);
            m.putAll(map("thumbnail", first.get("url"), "twidth", first.get("twidth"), "theight", first.get("theight")));
        }
        return m;
    }

    /** The option an answer names by its last digit (option_2, "... option 2"), else 0. */
    private static int option(String answer) {
        if (answer == null || answer.isEmpty()) return 0;
        char c = answer.charAt(answer.length() - 1);
        return c >= '1' && c <= '4' ? c - '0' : 0;
    }

    private static String html(String text) {
        return "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br/>") + "</p>";
    }

    // ---------------------------------------------------------------- comments

    private Comment comment(String id) {
        Comment c = store.comments.get(id);
        if (c == null) throw notFound("comment");
        return c;
    }

    /** Top-level comments of content_id, oldest first, each with its replies; or one by _id. */
    private Object commentList(Req r) {
        String contentId = r.q("content_id"), id = r.q("_id");
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.comments.values())
            if (contentId != null ? c.rootId == null && contentId.equals(c.contentId)
                    : id == null ? c.rootId == null : c.id.equals(id)) list.add(c);
        return contentId != null && r.q("skip") != null
                ? page(list, r.skip(), LONG_PAGE, c -> commentJson(c, r.me, true))
                : list(list, c -> commentJson(c, r.me, true));
    }

    private Object addComment(Req r) {
        String text = r.f("title"), contentId = r.f("content_id");
        String type = empty(r.f("content_type")) ? "talk" : r.f("content_type");
        if (empty(text) || empty(contentId)) throw fail(200, 400, "A comment needs text and a content id");
        Comment c = new Comment();
        c.id = store.newId();
        c.userId = r.me.id;
        c.text = text;
        c.contentId = contentId;
        c.contentType = type;
        c.published = Store.now();
        if (type.equals("comment")) {
            Comment parent = comment(contentId);
            Comment root = parent.rootId == null ? parent : store.comments.get(parent.rootId);
            c.rootId = root.id;
            c.talkId = root.talkId;
            store.note(parent.userId, r.me, "comment", root.id, name(r.me) + " replied to your comment: " + text);
        } else if (type.equals("lib")) {
            node(store.lib, contentId);
        } else {
            Talk t = talk(contentId);
            c.talkId = t.id;
            t.updated = c.published;
            store.note(t.userId, r.me, "talk", t.id, name(r.me) + " commented on your case: " + title(t));
        }
        store.comments.put(c.id, c);
        return one(commentJson(c, r.me, true));
    }

    private Object deleteComment(Req r) {
        Comment c = comment(r.seg(1));
        if (!c.userId.equals(r.me.id)) throw fail(200, 400, "Only the author can delete this comment");
        store.comments.values().removeIf(x -> x == c || c.id.equals(x.rootId));
        return one(map("_id", c.id));
    }

    private Object rateComment(Req r, int vote) {
        Comment c = comment(r.seg(1));
        boolean thanked = vote == 1 && !c.thanks.contains(r.me.id);
        c.thanks.remove(r.me.id);
        c.unthanks.remove(r.me.id);
        if (vote == 1) c.thanks.add(r.me.id);
        if (vote == -1) c.unthanks.add(r.me.id);
        if (thanked) store.note(c.userId, r.me, "comment", c.rootId == null ? c.id : c.rootId, name(r.me) + " thanked your comment");
        return one(commentJson(c, r.me, true));
    }

    /** A comment as ApiResponseParser.parseComment reads it; replies one level down. */
    private Map<String, Object> commentJson(Comment c, User viewer, boolean replies) {
        Map<String, Object> m = map("_id", c.id, "title", c.text, "content_id", c.contentId,
                "content_type", c.contentType, "parent_id", c.contentId,
                // The app opens a chapter's thread by the lib_file kind.
                "parent_type", c.contentType.equals("lib") ? "lib_file" : c.contentType,
                "published_on", c.published, "user_details", userJson(store.users.get(c.userId), viewer),
                "thanked_count", c.thanks.size(), "is_thanked", c.thanks.contains(viewer.id),
                "is_unthanked", c.unthanks.contains(viewer.id), "is_featured", false, "is_editor", false);
        if (replies && c.rootId == null) {
            List<Object> list = new ArrayList<>();
            for (Comment x : store.comments.values()) if (c.id.equals(x.rootId)) list.add(commentJson(x, viewer, false));
            m.put("comments", list);
        }
        return m;
    }

    private Map<String, Object> noteJson(Note n) {
        User actor = store.users.get(n.actorId);
        return map("_id", n.id, "content_id", n.contentId, "content_type", n.contentType, "title", n.title,
                "thumbnail", actor == null ? null : actor.profile.get("profile_pic"),
                "published_status", "published", "published_on", n.published, "is_read", n.read);
    }

    // ---------------------------------------------------------------- search

    /** index "" (all), talk, pharma, bpharma or library; the app encodes q and index twice. */
    private Object search(Req r) {
        String q = r.q("q") == null ? "" : decode(r.q("q")).toLowerCase(), index = r.q("index") == null ? "" : decode(r.q("index"));
        List<Map<String, Object>> hits = new ArrayList<>();
        if (q.isBlank()) return list(hits, h -> h);
        boolean all = index.isEmpty();
        if (all || index.equals("talk"))
            for (Talk t : store.talks.values())
                if ((title(t) + " " + t.body).toLowerCase().contains(q))
                    hits.add(map("content_id", t.id, "content_type", "talk", "title", title(t),
                            "thumbnail", t.images.isEmpty() ? null : t.images.get(0).get("url")));
        if (all || index.equals("pharma")) addHits(hits, store.pharma, q, "pharma", "pharma_list");
        if (all || index.equals("bpharma")) addHits(hits, store.brands, q, "bpharma", "bpharma");
        if (all || index.equals("library")) addHits(hits, store.lib, q, "lib_file", "lib_list");
        int limit = r.q("limit") == null ? LONG_PAGE : Integer.parseInt(r.q("limit"));
        return page(hits, r.skip(), limit, h -> h);
    }

    private static void addHits(List<Map<String, Object>> hits, Map<String, Map<String, Object>> content,
                                String q, String leafType, String listType) {
        for (Map<String, Object> n : content.values())
            if (text(n.get("title")).toLowerCase().contains(q))
                hits.add(map("content_id", n.get("_id"), "title", n.get("title"), "thumbnail", n.get("thumbnail"),
                        "content_type", "4".equals(text(n.get("data_type"))) ? "lib_calc"
                                : n.get("data_type") == null || "1".equals(text(n.get("data_type"))) ? leafType : listType));
    }

    // ---------------------------------------------------------------- challenges

    private Object challenges(Req r) {
        String id = r.q("_id"), since = r.q("since_id"), max = r.q("max_id");
        long updated = r.q("last_updated") == null ? 0 : Long.parseLong(r.q("last_updated"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : store.challenges.values()) {
            String cid = text(c.get("_id"));
            if (id != null ? cid.equals(id) : (since == null || cid.compareTo(since) > 0)
                    && (max == null || cid.compareTo(max) < 0) && (updated <= 0 || number(c.get("last_updated")) > updated))
                list.add(c);
        }
        return list(list, c -> challengeJson(c, r.me));
    }

    private Object challengeResult(Req r) {
        Map<String, Object> c = node(store.challenges, r.seg(1));
        if (!r.me.solved.containsKey(text(c.get("_id")))) {
            List<Integer> answers = new ArrayList<>();
            if (r.json().get("answers") instanceof List<?> given)
                for (Object a : given) answers.add(a instanceof Map<?, ?> m ? option(text(m.get("answer"))) : 0);
            r.me.solved.put(text(c.get("_id")), answers);
            r.me.score += (int) number(r.json().get("score"));
            r.me.possibleScore += (int) number(r.json().get("possible_score"));
        }
        return one(map("score", r.me.score, "possible_score", r.me.possibleScore));
    }

    private Map<String, Object> challengeJson(Map<String, Object> c, User u) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        // The case store (ClinicalSyncHandler.updateKey) requires both.
        m.putIfAbsent("published_status", "published");
        m.putIfAbsent("last_updated", c.get("published_on"));
        List<Integer> answers = u.solved.get(text(c.get("_id")));
        m.put("is_solved", answers != null);
        if (answers != null) {
            List<Integer> all = new ArrayList<>(answers);
            while (all.size() < ((List<?>) c.get("questions")).size()) all.add(0);
            m.put("my_answer", all);
        }
        return m;
    }

    // ---------------------------------------------------------------- library and pharma

    private static Map<String, Object> node(Map<String, Map<String, Object>> content, String id) {
        Map<String, Object> n = content.get(id);
        if (n == null) throw notFound("item");
        return n;
    }

    /** Children of parent_id, or every node in the since_id/max_id/last_updated window. */
    private Object nodes(Map<String, Map<String, Object>> content, Req r, Set<String> saved) {
        String parent = r.q("parent_id"), since = r.q("since_id"), max = r.q("max_id");
        long updated = r.q("last_updated") == null ? 0 : Long.parseLong(r.q("last_updated"));
        List<String> types = r.query.get("data_type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : content.values()) {
            String id = text(n.get("_id"));
            boolean in = parent != null ? parent.equals(n.get("parent_id"))
                    : (since == null || id.compareTo(since) > 0) && (max == null || id.compareTo(max) < 0)
                    && (updated <= 0 || number(n.get("last_updated")) > updated);
            if (in && (types == null || types.contains(text(n.get("data_type"))))) list.add(n);
        }
        return list(list, n -> nodeJson(n, saved));
    }

    private Map<String, Object> nodeJson(Map<String, Object> n, Set<String> saved) {
        Map<String, Object> m = new LinkedHashMap<>(n);
        m.remove("sections");
        int children = 0;
        for (Map<String, Object> other : store.lib.values()) if (n.get("_id").equals(other.get("parent_id"))) children++;
        for (Map<String, Object> other : store.pharma.values()) if (n.get("_id").equals(other.get("parent_id"))) children++;
        m.putAll(map("is_saved", saved.contains(text(n.get("_id"))), "child_count", children));
        return m;
    }

    /**
     * Chapters (lib) or monographs (pharma) with their sections encrypted under their own id: one
     * by _id (GET), the ids posted as "_id", or every one after since_id.
     */
    private Object files(Map<String, Map<String, Object>> content, Req r, Set<String> saved) {
        List<String> ids = r.method.equals("POST") ? strings(r.json().get("_id"))
                : r.q("_id") != null ? List.of(r.q("_id")) : null;
        String since = r.q("since_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : content.values()) {
            String id = text(n.get("_id"));
            if (n.containsKey("sections") && (ids != null ? ids.contains(id) : since == null || id.compareTo(since) > 0))
                list.add(n);
        }
        if (r.q("_id") != null && list.isEmpty()) throw notFound("file");
        return list(list, n -> {
            Map<String, Object> m = nodeJson(n, saved);
            m.put("body", store.encrypt(text(n.get("_id")), gson.toJson(n.get("sections"))));
            return m;
        });
    }

    private Object save(Map<String, Map<String, Object>> content, Req r, Set<String> saved, boolean on) {
        String id = text(node(content, r.seg(1)).get("_id"));
        if (on) saved.add(id);
        else saved.remove(id);
        return one(map("_id", id, "is_saved", on));
    }

    private static List<String> ingredients(Map<String, Object> brand) {
        List<String> list = strings(brand.get("ingredient_list"));
        return list.isEmpty() ? strings(brand.get("ingredient")) : list;
    }

    /**
     * Brands of an ingredient (ingredient=id), or the combinations (brands of more than one
     * ingredient) that hold all of a list of them (ingredient_list=a,b).
     */
    private Object brands(Req r) {
        String one = r.q("ingredient"), all = r.q("ingredient_list");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : store.brands.values())
            if (one != null ? ingredients(b).contains(one) : all == null
                    || ingredients(b).size() > 1 && ingredients(b).containsAll(Arrays.asList(all.split(",")))) list.add(b);
        return page(list, r.skip(), PAGE, b -> brandJson(b, false));
    }

    /** A brand as pharma.Drug reads it; the single brand carries its dosages encrypted as body. */
    private Map<String, Object> brandJson(Map<String, Object> b, boolean body) {
        Map<String, Object> m = new LinkedHashMap<>(b);
        m.remove("dosages");
        if (body) m.put("body", store.encrypt(text(b.get("_id")), gson.toJson(b.get("dosages"))));
        return m;
    }

    // ---------------------------------------------------------------- answers and helpers

    private static Map<String, Object> one(Object data) {
        return map("data", data);
    }

    private static <T> Map<String, Object> list(Iterable<T> items, Function<T, Object> render) {
        return map("data", each(items, render), "load_more", false);
    }

    private static <T> Map<String, Object> page(List<T> items, int skip, int size, Function<T, Object> render) {
        int from = Math.min(skip, items.size()), to = Math.min(items.size(), from + size);
        return map("data", each(items.subList(from, to), render), "load_more", to < items.size());
    }

    private static <T> List<Object> each(Iterable<T> items, Function<T, Object> render) {
        List<Object> out = new ArrayList<>();
        for (T item : items) out.add(render.apply(item));
        return out;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static ApiError fail(int http, int code, String message) {
        return new ApiError(http, code, message);
    }

    private static ApiError notFound(String what) {
        return fail(200, 404, "No such " + what);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** JSON numbers arrive as doubles: whole ones are written without ".0". */
    private static String text(Object v) {
        if (v instanceof Double d && d == Math.rint(d)) return String.valueOf(d.longValue());
        return v == null ? "" : String.valueOf(v);
    }

    private static long number(Object v) {
        try {
            return v instanceof Number n ? n.longValue() : v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List<?> list) for (Object o : list) out.add(text(o));
        else if (v != null && !text(v).isEmpty()) out.addAll(Arrays.asList(text(v).split(",")));
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
