package com.mivono.appyvent.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (test code, not part of the app). It serves, from the in-memory
 * State, the paths the app posts to under api/ (Volley forms, multipart uploads) and api/v2/
 * (Retrofit JSON), the images and web pages it hands out, and a small place search for the
 * create/edit event address field. It listens on 127.0.0.1:18080, the address R.string.api_url
 * and api_url_v2 name. The start and the tests run it in-process: start() then reset().
 */
public class StubServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** R.string.app_key and R.string.label: the app's own label. */
    public static final String APP_KEY = "appyvent-android";
    public static final String LABEL = "appyvent";
    private static final String PLACES = "com/mivono/appyvent/stubserver/places.json";
    /** System property holding the running HttpServer, so one class loader's server is the one. */
    private static final String RUNNING = "appyvent.stubserver";

    private static State sState = State.seed();
    private static HttpServer sServer;
    private static JsonArray sPlaces;

    /**
     * Starts the server once per JVM, on daemon threads. Robolectric loads this class once per
     * sandbox: a server started by another sandbox's copy is stopped and this copy takes the port,
     * so call start() in each test's setup.
     */
    public static synchronized void start() throws IOException, InterruptedException {
        Object running = System.getProperties().get(RUNNING);
        if (running != null && running == sServer) return;
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        sServer = server;
        System.getProperties().put(RUNNING, server);
    }

    /** Back to the seed. */
    public static void reset() {
        synchronized (StubServer.class) {
            sState = State.seed();
        }
    }

    /** The state requests read and change; hold the StubServer.class lock while reading it during requests. */
    public static State state() {
        return sState;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = read(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Object reply;
            synchronized (StubServer.class) {
                Api api = new Api(sState);
                if (path.startsWith("/api/v2/")) {
                    JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    reply = api.v2(path.substring(8), json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
                } else if (path.startsWith("/api/")) {
                    Map<String, String> fields = new HashMap<>();
                    Map<String, Upload> files = new HashMap<>();
                    if (contentType != null && contentType.startsWith("multipart/form-data"))
                        multipart(body, contentType, fields, files);
                    else
                        fields = form(new String(body, StandardCharsets.UTF_8));
                    String[] segments = path.substring(5).split("/", -1);
                    reply = api.v1(segments[0] + "/" + segments[1], Arrays.copyOfRange(segments, 2, segments.length), fields, files);
                } else if (path.startsWith("/media/")) {
                    reply = sState.media.get(path.substring(7));
                    type = mediaType(path);
                } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                    reply = placeholder(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                    type = "image/png";
                } else if (path.startsWith("/pages/")) {
                    String title = path.substring(7).replaceAll("\\.html$", "").replace('_', ' ');
                    reply = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else if (path.equals("/places/autocomplete")) {
                    reply = autocomplete(query.get("input"));
                } else if (path.equals("/places/details")) {
                    reply = details(query.get("placeid"));
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                code = 404;
                out = new byte[0];
            } else {
                out = reply instanceof byte[] ? (byte[]) reply : new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A file part of a multipart post. */
    static class Upload {
        String fileName;
        byte[] bytes;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
            else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Splits a multipart body; parts with a file name are files, the others text fields. */
    private static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, Upload> files) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) return;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headersEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start + 2, headersEnd - start - 2, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                Upload upload = new Upload();
                upload.fileName = fileName;
                upload.bytes = content;
                files.put(name, upload);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String mediaType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png")) return "image/png";
        if (ext.equals("mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /**
     * A plain image: a name of six hex digits (post backgrounds) is that colour, any other name a
     * colour of its own; avatars are square.
     */
    private static byte[] placeholder(String name) throws IOException {
        int rgb = name.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(name, 16)
                : java.awt.Color.HSBtoRGB(Math.abs(name.hashCode() % 360) / 360f, 0.35f, 0.8f) & 0xffffff;
        int width = 400;
        int height = name.startsWith("avatar") ? 400 : 256;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---------------------------------------------------------------- place search

    /** The places data file beside this class: on the test class path, else read from the source tree. */
    private static JsonArray places() throws IOException {
        if (sPlaces == null) {
            InputStream in = StubServer.class.getClassLoader().getResourceAsStream(PLACES);
            if (in == null) in = new FileInputStream(new File("stubs/server/" + PLACES));
            sPlaces = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            in.close();
        }
        return sPlaces;
    }

    /**
     * Unlike the Google Places autocomplete service whose reply shape this copies, this stub
     * ignores every query parameter but input, including the key, and has no status field in its
     * reply. It matches by plain case-insensitive substring of the description, so a missing or
     * blank input returns every place in the data file rather than an error.
     */
    private static Object autocomplete(String input) throws IOException {
        String text = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        for (JsonElement element : places()) {
            JsonObject place = element.getAsJsonObject();
            String description = place.get("description").getAsString();
            if (description.toLowerCase(Locale.ROOT).contains(text))
                predictions.add(Api.o("description", description, "place_id", place.get("place_id").getAsString()));
        }
        return Api.o("predictions", predictions);
    }

    /**
     * Unlike the Google Places details service, this stub reads only the placeid parameter, so no
     * key is needed. It answers just the geometry location, with no status field. An unknown or
     * missing id gives null, which serve() turns into a 404 with an empty body rather than a JSON
     * error reply.
     */
    private static Object details(String placeId) throws IOException {
        for (JsonElement element : places()) {
            JsonObject place = element.getAsJsonObject();
            if (place.get("place_id").getAsString().equals(placeId))
                return Api.o("result", Api.o("geometry", Api.o("location",
                        Api.o("lat", place.get("lat").getAsDouble(), "lng", place.get("lng").getAsDouble()))));
        }
        return null;
    }
}
