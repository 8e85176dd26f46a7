// Stand-in for the app's update server (https://downloads.example/update/latest.json and the APK it names).
// It is not the real server: it serves, on 127.0.0.1 only, a release manifest and one file, and computes the
// manifest's sizeBytes and sha256 from the file it serves. Used by the README and the data/update tests.
//
//   java stubs/UpdateServer.java <port> <file> [versionCode] [versionName] [notes]
//
// Port 0 picks a free port. The first line printed is the manifest address; point the app at it with
// -Djiarenxia.update.manifest=<that address>. GET /latest.json gives the manifest, GET /<file name> the file.
// It runs until killed.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/UpdateServer.java <port> <file> [versionCode] [versionName] [notes]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path file = Path.of(args[1]);
        int versionCode = args.length > 2 ? Integer.parseInt(args[2]) : 64;
        String versionName = args.length > 3 ? args[3] : "1.1";
        String notes = args.length > 4 ? args[4] : "Stand-in release";

        byte[] body = Files.readAllBytes(file);
        String sha256 = sha256(body);
        String name = file.getFileName().toString();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try (ex) {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/latest.json")) {
                    String json = "{\"versionCode\":" + versionCode
                        + ",\"versionName\":\"" + esc(versionName) + "\""
                        + ",\"sizeBytes\":" + body.length
                        + ",\"sha256\":\"" + sha256 + "\""
                        + ",\"url\":\"/" + esc(name) + "\""
                        + ",\"notes\":\"" + esc(notes) + "\"}";
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/" + name)) {
                    send(ex, 200, "application/vnd.android.package-archive", body);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/latest.json");
        System.out.flush();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(byte[] bytes) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
