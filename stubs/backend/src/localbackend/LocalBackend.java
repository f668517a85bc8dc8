/*
 * Local stand-in for the app's backend, for runs and tests: an HTTPS server on 127.0.0.1:443 that
 * answers the app's /api/ calls (through Gym.java), the card authorisation page its WebView opens,
 * and the unsigned image upload of the picture uploader (multipart POST /v1_1/{cloud}/image/upload,
 * files served back from /uploads/). Hosts are mapped here with -Djdk.net.hosts.file.
 */
package localbackend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalBackend {

    /** What other class loaders reach through the platform MBean server. */
    public interface Control {
        void reset();

        /** The card processor declines every charge (a billing stand-in); only a test approves them. */
        void approveCharges();

        /** Every later reply to the call leaves out the key ("a.b": key b of its object a), as a server may. */
        void omit(String call, String key);
    }

    private static final String STARTED = "localbackend.started";
    private static final String NOT_FOUND = "{\"success\":false,\"status\":false,\"message\":\"Not found\"}";
    private static final Pattern UPLOAD = Pattern.compile("/v1_1/[^/]+/[^/]+/upload");
    private static final Pattern FILE = Pattern.compile("/uploads/([A-Za-z0-9]+\\.([a-z]+))");

    private LocalBackend() {
    }

    /** Starts the server once per JVM, whichever class loader asks. */
    public static synchronized void start() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            if (beans.isRegistered(name()) || System.getProperty(STARTED) != null) return;
            try {
                char[] pass = System.getProperty("localbackend.storepass", "localbackend").toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
                try (InputStream in = new FileInputStream(
                        System.getProperty("localbackend.keystore", "target/localbackend/keystore.p12"))) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keys, pass);
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(kmf.getKeyManagers(), null, null);
                Gym gym = new Gym();
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", exchange -> serve(exchange, gym));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "localbackend");
                    t.setDaemon(true);
                    return t;
                }));
                Thread starter = new Thread(server::start); // the dispatcher inherits daemon status:
                starter.setDaemon(true);                    // the server never keeps the JVM alive
                starter.start();
                starter.join();
                beans.registerMBean(new StandardMBean(gym, Control.class), name());
                System.setProperty(STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("local backend did not start", e);
            }
        }
    }

    /** Reloads the served state from the seed data. */
    public static synchronized void reset() {
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            if (beans.isRegistered(name())) beans.invoke(name(), "reset", null, null);
        } catch (Exception e) {
            throw new IllegalStateException("local backend did not reset", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("local backend listening on https://127.0.0.1:443");
        new CountDownLatch(1).await();
    }

    private static ObjectName name() {
        try {
            return new ObjectName("localbackend:type=LocalBackend");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex, Gym gym) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":443$", "");
            Matcher file = FILE.matcher(path);
            if (path.startsWith("/api/")) {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                if (type.startsWith("application/x-www-form-urlencoded") || type.equals("null")) {
                    form(new String(body, StandardCharsets.UTF_8), p);
                }
                JsonObject reply = gym.answer(path.substring(5), p, host);
                if (reply == null) send(ex, 404, "application/json", NOT_FOUND);
                else send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else if (path.startsWith("/authorize/")) {
                String[] page = gym.authorize(path.substring("/authorize/".length()));
                String script = page[1] == null ? "" : "<script>if (window.Android) Android.showToast(\""
                        + page[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\");</script>";
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta name=\"viewport\" "
                        + "content=\"width=device-width\"><title>Authorisation</title></head><body><p>"
                        + page[0].replace("&", "&amp;").replace("<", "&lt;") + "</p>" + script + "</body></html>");
            } else if (UPLOAD.matcher(path).matches() && ex.getRequestMethod().equals("POST")) {
                upload(ex, gym, type, body);
            } else if (file.matches() && gym.uploads.containsKey(file.group(1))) {
                send(ex, 200, "image/" + (file.group(2).equals("jpg") ? "jpeg" : file.group(2)), gym.uploads.get(file.group(1)));
            } else {
                send(ex, 404, "application/json", NOT_FOUND);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"success\":false,\"status\":false,\"message\":\"Server error\"}");
        } finally {
            ex.close();
        }
    }

    /** An unsigned upload: needs an upload_preset and an image in the part named file. */
    private static void upload(HttpExchange ex, Gym gym, String type, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : b.find() ? text.split(Pattern.quote("--" + b.group(1))) : new String[0]) {
            int head = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (n.find() && part.endsWith("\r\n")) {
                parts.put(n.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        byte[] bytes = parts.get("file");
        // Only JPEG, PNG and GIF are recognised, by their leading bytes. Any other image format is
        // rejected as invalid here, though the public service also accepts formats such as WebP.
        String format = bytes == null || bytes.length < 4 ? null : (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpg"
                : (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "png"
                : bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' ? "gif" : null;
        // Any upload_preset value passes here; only its presence is checked. The public unsigned
        // upload instead rejects a preset that is not defined for the cloud. A request without a
        // preset always gets this error, even one signed with an API key, which the public service
        // accepts.
        String error = !parts.containsKey("upload_preset") ? "Upload preset must be specified when using unsigned upload"
                : bytes == null ? "Missing required parameter - file" : format == null ? "Invalid image file" : null;
        if (error != null) {
            send(ex, 400, "application/json", Gym.obj("error", Gym.obj("message", error)).toString());
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        gym.uploads.put(id + "." + format, bytes);
        // The stub keeps no cloud name or version in the URL: it always points at /uploads/ on a
        // fixed host and is served back from the in-memory uploads map. The public service returns
        // a URL whose path holds the cloud name, /image/upload/, the version and the public_id.
        String url = "https://media.example/uploads/" + id + "." + format;
        send(ex, 200, "application/json; charset=utf-8", Gym.obj("public_id", id, "version", Instant.now().getEpochSecond(),
                "format", format, "resource_type", "image", "type", "upload", "created_at", Instant.now().toString(),
                "bytes", bytes.length, "url", url, "secure_url", url, "original_filename", "file").toString());
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a malformed pair is left out, as a web server would
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
