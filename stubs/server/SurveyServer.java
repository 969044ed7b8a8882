// Stand-in for the InTouch survey server, which can't be had here: an HTTPS server on the JDK's
// com.sun.net.httpserver that answers the app's six calls from the requests and the data files
// beside it (data/settings.json, data/survey.json), keeping its patients, tokens and surveys in
// memory and the uploaded photos and answers under its folder.
// Run from the project root: java stubs/server/SurveyServer.java [port] [folder]
// (defaults 443 and target/server); it makes its key pair there with keytool on first start.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Everything is static and shared by the handler threads; main must set folder before the server
 * starts, because route writes answers and photos under it.
 */
public class SurveyServer {
    /**
     * read resolves data files here on every request, so edits to settings.json or survey.json
     * take effect without a restart.
     */
    static final Path DATA = Path.of("stubs/server/data");
    static Path folder;
    /**
     * Maps a bearer token to the patient string "username|LastName|DOB" made in token; entries are
     * only added, and the map is concurrent because requests run on several threads.
     */
    static final Map<String, String> patientsByToken = new ConcurrentHashMap<>();
    /**
     * Keyed by the random surveyID handed out by /api/start/survey; each survey remembers the
     * patient string that started it, so only that patient can use it.
     */
    static final Map<String, Survey> surveys = new ConcurrentHashMap<>();

    static class Survey {
        final String patient;
        boolean complete;

        Survey(String patient) {
            this.patient = patient;
        }
    }

    /**
     * Thrown by route and its helpers to end a request with a chosen status and JSON body, which
     * handle sends as it stands.
     */
    static class Reply extends Exception {
        final int status;

        Reply(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        // A port argument that is not a number throws NumberFormatException and stops startup.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        folder = Path.of(args.length > 1 ? args[1] : "target/server");
        Files.createDirectories(folder);
        File keyStore = folder.resolve("keystore.p12").toFile();
        // The key pair is made only when the keystore file is missing, so later starts reuse the
        // same certificate.
        if (!keyStore.exists()) {
            int rc = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=server.example",
                    "-ext", "SAN=dns:server.example,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
            // A nonzero keytool exit aborts startup before any socket is opened.
            if (rc != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and random source mean the platform
        // defaults, and no client certificate is asked for.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Binds to the loopback address only, with backlog 0 meaning the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Four worker threads can run handle at once, which is why the shared maps are
        // ConcurrentHashMap.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", SurveyServer::handle);
        server.start();
        System.out.println("survey server listening on https://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        // The whole body is read before routing, for every method, so route receives it as a
        // string.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            reply = route(method, path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Reply r) {
            status = r.status;
            reply = r.getMessage();
        } catch (Exception e) {
            status = 400;
            reply = "{\"message\":\"Bad request: " + e.getMessage() + "\"}";
        }
        System.out.println(method + " " + path + " " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is of the UTF-8 bytes, not the characters, so replies with non-ASCII text are
        // framed correctly.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String route(String method, String path, String body, String authorization) throws Exception {
        // The token call is the only route that needs no Authorization header.
        if (method.equals("POST") && path.equals("/connect/token")) return token(form(body));
        // A leading "Bearer " is stripped before lookup; a header without it is looked up as it
        // stands.
        String patient = authorization == null ? null : patientsByToken.get(authorization.replaceFirst("^Bearer ", ""));
        if (patient == null) throw new Reply(401, "{\"message\":\"Your session has expired, please log in again.\"}");
        if (method.equals("GET") && path.equals("/api/settings")) return read("settings.json");
        if (method.equals("GET") && path.equals("/api/start/survey")) {
            String surveyId = UUID.randomUUID().toString();
            surveys.put(surveyId, new Survey(patient));
            // Splices the id in by dropping the opening brace of survey.json: {"questions":[...]}
            // becomes {"surveyID":"abc","questions":[...]}, so the file must start with '{' and
            // hold at least one field.
            return "{\"surveyID\":\"" + surveyId + "\"," + read("survey.json").trim().substring(1);
        }
        if (method.equals("GET") && path.startsWith("/api/complete/survey/")) {
            Survey survey = surveys.get(path.substring("/api/complete/survey/".length()));
            // A survey owned by another patient gives the same 404 as an unknown id.
            if (survey == null || !survey.patient.equals(patient)) throw new Reply(404, "{\"message\":\"No such survey.\"}");
            survey.complete = true;
            return "{\"message\":\"Survey completed.\"}";
        }
        if (method.equals("POST") && path.equals("/api/save/survey/answer")) {
            Map<?, ?> request = (Map<?, ?>) new Json(body).value();
            String surveyId = ownSurvey(request, patient);
            // number turns the Double that Json yields back into an integer string, so 12.0 in the
            // request compares equal to 12 in the file.
            String answerId = number(request.get("answerID"));
            String questionId = null;
            // survey.json is reparsed on each request; if an answerID appears under several
            // questions, the last one found wins.
            for (Object q : (List<?>) survey().get("questions")) {
                for (Object a : (List<?>) ((Map<?, ?>) q).get("answers")) {
                    if (number(((Map<?, ?>) a).get("answerID")).equals(answerId)) questionId = number(((Map<?, ?>) q).get("questionID"));
                }
            }
            if (questionId == null) throw new Reply(400, "{\"message\":\"That answer is not part of this survey.\"}");
            // Answers go to one file per survey, one "questionID=answerID" line per call, e.g.
            // "3=12"; answering again appends another line.
            Path dir = Files.createDirectories(folder.resolve("surveys").resolve(surveyId));
            Files.writeString(dir.resolve("answers.txt"), questionId + "=" + answerId + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "{\"message\":\"Answer saved.\"}";
        }
        if (method.equals("POST") && path.equals("/api/save/survey/image")) {
            Map<?, ?> request = (Map<?, ?>) new Json(body).value();
            String surveyId = ownSurvey(request, patient);
            // The id must be a JSON string, since it is cast to String below to name the folder.
            Object studyId = request.get("patientAreaOfStudyID");
            boolean known = false;
            for (Object study : (List<?>) survey().get("patientAreaOfStudies")) {
                // The loop checks every area without stopping early; an area in the file lacking
                // this field makes equals throw, which handle turns into a 400.
                known |= ((Map<?, ?>) study).get("patientAreaOfStudyID").equals(studyId);
            }
            if (!known) throw new Reply(400, "{\"message\":\"No such area of study.\"}");
            Path dir = Files.createDirectories(folder.resolve("surveys").resolve(surveyId).resolve((String) studyId));
            for (Object image : (List<?>) request.get("images")) {
                Map<?, ?> each = (Map<?, ?>) image;
                // Files.write creates or overwrites the file; a numeric perspective id arrives as
                // a Double and names it like "2.0.jpg", and invalid Base64 throws, which handle
                // turns into a 400.
                Files.write(dir.resolve(each.get("studyImagePerspectiveID") + ".jpg"),
                        Base64.getDecoder().decode((String) each.get("image")));
            }
            return "{\"message\":\"Images saved.\"}";
        }
        throw new Reply(404, "{\"message\":\"Not found.\"}");
    }

    static String token(Map<String, String> form) throws Reply {
        if (!"password".equals(form.get("grant_type"))) {
            throw new Reply(400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"The grant type must be password.\"}");
        }
        // Fields are checked in this order and only the first missing or blank one is reported.
        for (String field : new String[]{"username", "LastName", "DOB"}) {
            if (form.getOrDefault(field, "").isBlank()) {
                throw new Reply(400, "{\"error\":\"invalid_grant\",\"error_description\":\"The " + field + " is missing.\"}");
            }
        }
        // A dashless UUID: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        // Logging in twice with the same details gives two tokens mapped to equal strings, so
        // surveys started under one token are usable with the other.
        patientsByToken.put(token, form.get("username") + "|" + form.get("LastName") + "|" + form.get("DOB"));
        return "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
    }

    static String ownSurvey(Map<?, ?> request, String patient) throws Reply {
        Object surveyId = request.get("surveyID");
        // String.valueOf turns a missing surveyID into "null", which matches no UUID key and fails
        // as no such survey.
        Survey survey = surveys.get(String.valueOf(surveyId));
        if (survey == null || !survey.patient.equals(patient)) throw new Reply(400, "{\"message\":\"No such survey.\"}");
        // The cast holds once a survey is found, since every key is a UUID string.
        return (String) surveyId;
    }

    static Map<?, ?> survey() throws IOException {
        return (Map<?, ?>) new Json(read("survey.json")).value();
    }

    static String number(Object value) {
        // For example 12.0 gives "12" and the string "12" stays "12", so numeric and string ids
        // compare equal.
        return value instanceof Double ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    static String read(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    /**
     * Pairs without '=' or with an empty name are skipped, a value keeps any later '=' signs, and
     * a repeated name keeps its last value.
     */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A small JSON reader: objects, arrays, strings, numbers (as Double), booleans and null. */
    static class Json {
        private final String text;
        /**
         * Read position in text, advanced by value, next and skip as parsing goes.
         */
        private int at;

        Json(String text) {
            this.text = text;
        }

        /**
         * Dispatches on the first character after whitespace; reading past the end throws
         * StringIndexOutOfBoundsException.
         */
        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (!next('}')) {
                    skip();
                    String key = (String) value();
                    skip();
                    // Steps over the colon without checking which character it is.
                    at++;
                    map.put(key, value());
                    // Commas are consumed when present but not required between members.
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char ch = text.charAt(at);
                    if (ch == '\\') {
                        ch = text.charAt(++at);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if ("nrtbf".indexOf(ch) >= 0) {
                            ch = "\n\r\t\b\f".charAt("nrtbf".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                at++;
                return sb.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            // Any other word is parsed as a Double, so 12 becomes 12.0, and a malformed word
            // throws NumberFormatException.
            return word.equals("null") ? null : Double.valueOf(word);
        }

        /**
         * Skips whitespace, then consumes c and returns true only if it is the next character.
         */
        private boolean next(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }
    }
}
