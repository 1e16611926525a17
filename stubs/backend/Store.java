/*
 * Stand-in for the app's REST backend, which can't be had here: the state the stand-in answers
 * from. Users, sessions, talks, comments, follows, notifications and uploads live in memory and
 * start empty; library, pharma, topic, challenge and location content is read from content.json
 * beside this file. All access goes through BackendServer, which locks the store for each request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Store {

    public static final class User {
        public String id, email, password, refreshToken, certificate;
        /** Profile fields as the app sent them (fname, lname, specialty, topics ...). */
        public final Map<String, Object> profile = new LinkedHashMap<>();
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> savedLib = new LinkedHashSet<>(), savedPharma = new LinkedHashSet<>();
        /** Challenge id to the answers given, one int per question. */
        public final Map<String, List<Integer>> solved = new HashMap<>();
        public final Map<String, String> devices = new HashMap<>();
        public Object contacts, location;
        public int score, possibleScore, viewLogs;
        public long updated;
    }

    public static final class Session {
        public final String userId;
        public final long expiresMillis;

        Session(String userId, long expiresMillis) {
            this.userId = userId;
            this.expiresMillis = expiresMillis;
        }
    }

    public static final class Talk {
        public String id, userId, type, body;
        public long published, updated;
        /** title, answer, answer_desc, option_1..option_4, references: as sent. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> topics = new ArrayList<>();
        public final List<Map<String, Object>> images = new ArrayList<>();
        public final Set<String> thanks = new LinkedHashSet<>(), favourites = new LinkedHashSet<>();
        /** User id to the answer given to a poll or mcq. */
        public final Map<String, String> answers = new LinkedHashMap<>();
        /** Server-made card fields (users, ext_link, ...) a client can't post: sent as they are. */
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    public static final class Comment {
        /** contentId/contentType: what was commented on (a talk, a lib item, or a comment). */
        public String id, userId, text, contentId, contentType;
        /** The top-level comment a reply hangs under (null for a top-level one); the talk, if any. */
        public String rootId, talkId;
        public long published;
        public final Set<String> thanks = new LinkedHashSet<>(), unthanks = new LinkedHashSet<>();
    }

    public static final class Note {
        public String id, userId, actorId, contentType, contentId, title;
        public long published;
        public boolean read;
    }

    public final long tokenMillis;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Access token to session. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Password reset token to user id; printed when made, since no mail leaves this machine. */
    public final Map<String, String> resetTokens = new HashMap<>();
    /** The links the link service made: id to the data posted with each. */
    public final Map<String, Object> links = new LinkedHashMap<>();
    public final Map<String, Talk> talks = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Note> notes = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Object> suggestions = new ArrayList<>();
    /**
     * The newest-version notice (_id, version, type, title, description, url), or null: answers
     * to an app whose Dr-App-Version is below its version carry it as env_var.version_update.
     */
    public Map<String, Object> versionUpdate;
    /** Remote config entries served to the Firebase stand-in, and how often it fetched them. */
    public final Map<String, String> remoteConfig = new LinkedHashMap<>();
    public int remoteConfigFetches;

    /** What the location lookup answers, each for the caller address its "query" names. */
    public final List<Map<String, Object>> topics, locations;
    public final Map<String, Map<String, Object>> lib, pharma, brands, challenges;

    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis() / 1000;
    private long counter;

    public Store(long tokenSeconds) {
        this.tokenMillis = tokenSeconds * 1000;
        Map<String, List<Map<String, Object>>> content = loadContent();
        topics = content.get("topics");
        locations = content.get("locations");
        lib = byId(content.get("lib"));
        pharma = byId(content.get("pharma"));
        brands = byId(content.get("brands"));
        challenges = byId(content.get("challenges"));
    }

    /** content.json (its "_comment" says what it is): system property backend.content, else the class path, else stubs/backend/. */
    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> loadContent() {
        try {
            String path = System.getProperty("backend.content");
            InputStream in = path != null ? Files.newInputStream(Path.of(path))
                    : Store.class.getResourceAsStream("content.json");
            if (in == null) in = Files.newInputStream(Path.of("stubs", "backend", "content.json"));
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, Object> json = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
                Map<String, List<Map<String, Object>>> lists = new HashMap<>();
                for (String key : List.of("topics", "lib", "pharma", "brands", "challenges", "locations"))
                    lists.put(key, json.get(key) instanceof List<?> l ? (List<Map<String, Object>>) l : new ArrayList<>());
                return lists;
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read content.json: " + e, e);
        }
    }

    private static Map<String, Map<String, Object>> byId(List<Map<String, Object>> list) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (list == null) return out;
        for (Map<String, Object> item : list) {
            item.replaceAll((key, value) -> whole(value));
            item.putIfAbsent("published_status", "published");
            item.putIfAbsent("last_updated", 1577836800L);
            out.put((String) item.get("_id"), item);
        }
        return out;
    }

    /** Gson reads every JSON number as a double: whole ones become longs again, nested too. */
    @SuppressWarnings("unchecked")
    private static Object whole(Object value) {
        if (value instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return d.longValue();
        if (value instanceof Map<?, ?> map) ((Map<String, Object>) map).replaceAll((k, v) -> whole(v));
        if (value instanceof List<?> list) ((List<Object>) list).replaceAll(Store::whole);
        return value;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Ids that sort by creation, as the app's since_id/max_id ranges compare them as text. */
    public String newId() {
        return String.format("%08x%016x", started, ++counter);
    }

    public String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public User addUser(String email, String password) {
        User u = new User();
        u.id = newId();
        u.email = email.trim();
        u.password = password;
        u.updated = now();
        users.put(u.id, u);
        return u;
    }

    /** A new access token of the configured lifetime; the refresh token is made once per user. */
    public String issueToken(User u) {
        if (u.refreshToken == null) u.refreshToken = secret();
        String token = secret();
        sessions.put(token, new Session(u.id, System.currentTimeMillis() + tokenMillis));
        return token;
    }

    /** The user a token belongs to; null when it is unknown or has expired. */
    public User userFor(String token) {
        Session s = sessions.get(token);
        if (s == null) return null;
        if (System.currentTimeMillis() >= s.expiresMillis) {
            sessions.remove(token);
            return null;
        }
        return users.get(s.userId);
    }

    public void note(String to, User from, String contentType, String contentId, String title) {
        if (to == null || to.equals(from.id)) return;
        Note n = new Note();
        n.id = newId();
        n.userId = to;
        n.actorId = from.id;
        n.contentType = contentType;
        n.contentId = contentId;
        n.title = title;
        n.published = now();
        notes.add(n);
    }

    public int unread(User u) {
        int n = 0;
        for (Note note : notes) if (note.userId.equals(u.id) && !note.read) n++;
        return n;
    }

    public int thanksReceived(User u) {
        int n = 0;
        for (Talk t : talks.values()) if (t.userId.equals(u.id)) n += t.thanks.size();
        for (Comment c : comments.values()) if (c.userId.equals(u.id)) n += c.thanks.size();
        return n;
    }

    /** Keeps an uploaded image (Base64, URL-safe or not) and returns its file name. */
    public String saveFile(String base64) {
        String id = newId();
        files.put(id, Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/')));
        return id;
    }

    /**
     * Encrypts a body the way the app's payload decryptor reads it: Base64 of 16 bytes salt, 16
     * bytes IV, one ASCII digit n, then AES/CBC/PKCS5 ciphertext under the key SHA-256 applied n
     * times to salt + pass phrase. The app reads the plain text as US-ASCII, so other characters
     * go as JSON \\u escapes.
     */
    public String encrypt(String passPhrase, String plain) {
        try {
            byte[] salt = new byte[16], iv = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(iv);
            int rounds = 1 + random.nextInt(9);
            byte[] pass = passPhrase.getBytes(StandardCharsets.US_ASCII);
            byte[] key = new byte[salt.length + pass.length];
            System.arraycopy(salt, 0, key, 0, 16);
            System.arraycopy(pass, 0, key, 16, pass.length);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < rounds; i++) key = sha.digest(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            StringBuilder ascii = new StringBuilder();
            for (char c : plain.toCharArray())
                ascii.append(c < 127 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
            byte[] text = cipher.doFinal(ascii.toString().getBytes(StandardCharsets.US_ASCII));
            byte[] out = new byte[33 + text.length];
            System.arraycopy(salt, 0, out, 0, 16);
            System.arraycopy(iv, 0, out, 16, 16);
            out[32] = (byte) ('0' + rounds);
            System.arraycopy(text, 0, out, 33, text.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
