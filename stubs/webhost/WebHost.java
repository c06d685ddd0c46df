/*
 * Stand-in for the app's web host (Const.MOBILEHOME / Const.DEVHOME), which can't be had here.
 * It serves on 127.0.0.1 only what the app's own code fetches from that host:
 * POST /mobileApp/startUrl.php answers {"url": ...} (TextUtils.getFirstUrl), and every other path is a
 * file under the document root, with GET, HEAD and "Range: bytes=N-" (HTTP downloads, the APK of setUpgrade).
 */
package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebHost implements Closeable {

    private final HttpServer server;
    private final File docRoot;
    private volatile String startUrl = "";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private WebHost(File docRoot) throws IOException {
        this.docRoot = docRoot;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebHost start(File docRoot) throws IOException {
        return new WebHost(docRoot);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setStartUrl(String url) {
        startUrl = url;
    }

    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + path + (range != null ? " Range: " + range : ""));
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() != -1) {
                // the request body is not used
            }
        }
        if (path.equals("/mobileApp/startUrl.php")) {
            byte[] body = ("{\"url\":" + JSONObject.quote(startUrl) + "}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(ex, 200, body.length, body, 0);
            return;
        }
        File file = new File(docRoot, path).getCanonicalFile();
        if (!file.getPath().startsWith(docRoot.getCanonicalPath()) || !file.isFile()) {
            send(ex, 404, -1, null, 0);
            return;
        }
        long length = file.length();
        long from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring(6, range.indexOf('-'));
            from = first.isEmpty() ? 0 : Long.parseLong(first);
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, -1, null, 0);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int status = range != null ? 206 : 200;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
            send(ex, status, -1, null, 0);
        } else {
            send(ex, status, length - from, file, from);
        }
    }

    private static void send(HttpExchange ex, int status, long length, Object body, long from) throws IOException {
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body instanceof byte[]) {
                out.write((byte[]) body);
            } else if (body instanceof File) {
                try (RandomAccessFile raf = new RandomAccessFile((File) body, "r")) {
                    raf.seek(from);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = raf.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
        ex.close();
    }
}
