/*
 * Stand-in, not part of the app: a local HTTP replacement for the DJ-set web server and the app's
 * update server, which can't be had here. It serves
 *   <base>/js-api/...                     every MxlAPI endpoint the app calls (token in
 *                                         "Authorization: Bearer <token>", from user/login),
 *   <base>/mischungxl/download?token&nid&trackname   the track bytes (a generated WAV), with Range,
 *   <base>[/any/prefix]/ebox/{stable|beta|alpha}/ManiDroid.json and .apk   the update server.
 * Data: MxlStandInStore and mxl-standin-data.json. Start: main(port [data file]), default port
 * 8765, or start(...) in-process. Uses only the JDK and Gson.
 */
package de.MellaNo.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MxlStandInServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA_FILE = "stubs/de/MellaNo/stubs/server/mxl-standin-data.json";

    private static final Pattern UPDATE_PATH = Pattern.compile("(?:/.*)?/ebox/(stable|beta|alpha)/ManiDroid\\.(json|apk)");
    private static final int WAV_HEADER = 44;
    private static final int APK_SIZE = 4096;

    private final MxlStandInStore store;
    private HttpServer server;
    private ExecutorService executor;
    private volatile long downloadRate;

    public MxlStandInServer(Path dataFile) throws IOException {
        store = new MxlStandInStore(dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        String url = new MxlStandInServer(data).start(port);
        System.out.println("MxlStandInServer on " + url + " with data " + data.toAbsolutePath());
    }

    /** Starts a server with fresh data on 127.0.0.1; port 0 takes a free port. Returns the base URL. */
    public static String start(int port, Path dataFile) throws IOException {
        return new MxlStandInServer(dataFile).start(port);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mxl-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends track bytes at about this many bytes a second, as a slow network would; 0 (the default): at full speed. */
    public void paceDownloads(long bytesPerSecond) {
        downloadRate = bytesPerSecond;
    }

    /** How many plays of the set the server counts: those in its data and those the app reported. */
    public int plays(int nid) {
        return store.plays(nid);
    }

    /** The user's vote on the set as the server holds it (0: none). */
    public int vote(int uid, int nid) {
        return store.vote(uid, nid);
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, List<String>> q = parseForm(ex.getRequestURI().getRawQuery());
            Matcher update = UPDATE_PATH.matcher(path);
            if (path.startsWith("/js-api/")) {
                if (!"POST".equals(ex.getRequestMethod())) throw new MxlStandInStore.Fail(405, "POST only");
                api(ex, path.substring("/js-api/".length()), q);
            } else if (path.equals("/mischungxl/download")) {
                download(ex, q);
            } else if (update.matches()) {
                update(ex, update.group(1), update.group(2));
            } else {
                throw new MxlStandInStore.Fail(404, "not found");
            }
        } catch (MxlStandInStore.Fail e) {
            sendJson(ex, e.code, MxlStandInStore.map("error", e.getMessage()));
        } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
            sendJson(ex, 400, MxlStandInStore.map("error", String.valueOf(e.getMessage())));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            sendJson(ex, 500, MxlStandInStore.map("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String endpoint, Map<String, List<String>> q) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (endpoint.equals("user/login")) {
            Map<String, List<String>> form = parseForm(body);
            Object user = store.login(MxlStandInStore.param(form, "username"), MxlStandInStore.param(form, "password"));
            if (user == null) throw new MxlStandInStore.Fail(401, "wrong username or password");
            sendJson(ex, 200, user);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Integer uid = store.uidForToken(auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
        if (uid == null) throw new MxlStandInStore.Fail(401, "missing or unknown token");
        Object result;
        switch (endpoint) {
            case "mischungxl/vote":
                result = store.vote(uid, intParam(q, "id"), intParam(q, "vote"), date(q, "timestamp"));
                break;
            case "mischungxl/playinform":
                store.play(uid, intParam(q, "id"), date(q, "timestamp"));
                ex.sendResponseHeaders(204, -1);
                return;
            case "mischungxl/getnodes":
                result = store.nodes(uid, ids(body));
                break;
            case "mischungxl/addbookmark":
                result = store.bookmark(uid, ids(body), true, date(q, "timestamp"));
                break;
            case "mischungxl/delbookmark":
                result = store.bookmark(uid, ids(body), false, null);
                break;
            case "mischungxl/modifiedsets":
                result = store.modifiedSets(since(q));
                break;
            case "mischungxl/modifiedscores":
                result = store.modifiedScores(since(q));
                break;
            case "mischungxl/modifiedartists":
                result = store.modifiedArtists(since(q));
                break;
            case "mischungxl/disableset":
                result = store.disable(uid, intParam(q, "nid"));
                break;
            case "mischungxl/artistinfo":
                result = store.artist(optInt(q, "id"), optInt(q, "nid"));
                break;
            case "mischungxl/filtercheck":
                result = store.filter(uid, q, ids(body));
                break;
            case "comment":
                result = store.comment(uid, store.gson.fromJson(body, JsonObject.class),
                        "http://" + ex.getRequestHeaders().getFirst("Host"));
                break;
            default:
                throw new MxlStandInStore.Fail(404, "unknown endpoint " + endpoint);
        }
        sendJson(ex, 200, result);
    }

    /** Sends the track as a WAV of the listed filesize (8 kHz, 8 bit, mono tone); honours one Range. */
    private void download(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        if (store.uidForToken(MxlStandInStore.param(q, "token")) == null) throw new MxlStandInStore.Fail(401, "unknown token");
        String name = MxlStandInStore.param(q, "trackname");
        MxlStandInStore.Track track = store.track(intParam(q, "nid"), name);
        if (track == null) throw new MxlStandInStore.Fail(404, "no such track");
        long size = track.filesize, from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                throw new MxlStandInStore.Fail(416, "range not satisfiable");
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] header = wavHeader(size);
        int freq = 220 + Math.floorMod((track.filename + "#" + intParam(q, "nid")).hashCode(), 440);
        sendBytes(ex, partial ? 206 : 200, from, to, i -> i < WAV_HEADER ? header[(int) i]
                : (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * (i - WAV_HEADER) / 8000.0)), () -> downloadRate);
    }

    private void update(HttpExchange ex, String releaseName, String kind) throws IOException {
        MxlStandInStore.Release release = store.release(releaseName);
        if (release == null) throw new MxlStandInStore.Fail(404, "no release " + releaseName);
        if (kind.equals("json")) {
            sendJson(ex, 200, release);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            long seed = release.versionCode;
            sendBytes(ex, 200, 0, APK_SIZE - 1, i -> (byte) ((seed + i * 31) ^ (i >> 8)), () -> 0);
        }
    }

    private interface ByteSource {
        byte at(long index);
    }

    private static void sendBytes(HttpExchange ex, int code, long from, long to, ByteSource bytes, java.util.function.LongSupplier rate) throws IOException {
        long length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] buffer = new byte[8192];
            for (long pos = from; pos <= to; ) {
                int n = (int) Math.min(buffer.length, to - pos + 1);
                for (int i = 0; i < n; i++) buffer[i] = bytes.at(pos + i);
                out.write(buffer, 0, n);
                pos += n;
                long perSecond = rate.getAsLong();
                if (perSecond > 0) {
                    out.flush();
                    try {
                        Thread.sleep(n * 1000L / perSecond);
                    } catch (InterruptedException e) {
                        throw new IOException("stopped", e);
                    }
                }
            }
        }
    }

    private static byte[] wavHeader(long fileSize) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (fileSize - 8)).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) (fileSize - WAV_HEADER));
        return b.array();
    }

    private void sendJson(HttpExchange ex, int code, Object value) {
        try {
            byte[] bytes = store.gson.toJson(value).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (IOException e) {
            // the client went away
        }
    }

    private List<Integer> ids(String body) {
        List<Integer> ids = body.isBlank() ? null : store.gson.fromJson(body, new TypeToken<List<Integer>>() { }.getType());
        return ids == null ? Collections.emptyList() : ids;
    }

    private static Date date(Map<String, List<String>> q, String key) {
        String v = MxlStandInStore.param(q, key);
        return v == null ? null : MxlStandInStore.parseDate(v);
    }

    private static Date since(Map<String, List<String>> q) {
        Date since = date(q, "since");
        return since == null ? new Date(0) : since;
    }

    private static int intParam(Map<String, List<String>> q, String key) {
        Integer v = optInt(q, key);
        if (v == null) throw new MxlStandInStore.Fail(400, key + " missing");
        return v;
    }

    private static Integer optInt(Map<String, List<String>> q, String key) {
        String v = MxlStandInStore.param(q, key);
        return v == null ? null : MxlStandInStore.intParam(q, key, 0);
    }

    /** Parses a query string or form body into key to values; repeated keys keep their order. */
    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }
}
