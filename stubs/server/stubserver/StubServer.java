/*
 * Stand-in server for the photo editor's online parts, which cannot be reached here: the photo
 * service (api.flickr.com: photosets.getPhotos, the promo-app list), the sticker servers
 * (stickers.example and api.example: getCategory.php, getBackground.php, getSticker.php) and the
 * media host (media.example). One server on 127.0.0.1, port 80 and, with the certificate in
 * target/stub.jks, port 443, answers all four names from the data files in stubs/data; the app is
 * pointed at it by a hosts file (stubs/hosts). Lists are paged by the posted page number,
 * PAGE_SIZE records a page, and answer no records past the end.
 *
 * Run: java stubs/server/stubserver/StubServer.java [dataDir] [keystore]   (as root, for ports 80 and 443)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    public static final int PAGE_SIZE = 6;
    private final File data;
    private final List<HttpServer> servers = new ArrayList<>();

    private StubServer(File data) {
        this.data = data;
    }

    public static StubServer start(File data, File keystore) throws Exception {
        StubServer stub = new StubServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        stub.servers.add(http);
        if (keystore.exists()) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            stub.servers.add(https);
        }
        for (HttpServer server : stub.servers) {
            server.createContext("/", stub);
            server.start();
        }
        return stub;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
            if (path.startsWith("/services/rest")) {
                // Any REST method gets a photoset reply here, and no key is checked, unlike
                // Flickr's REST endpoint, which answers by its method argument.
                json(exchange, photoset(form.get("photoset_id")));
            } else if (path.endsWith("/getCategory.php")) {
                List<String> records = new ArrayList<>();
                for (File category : list(new File(data, "stickers"))) {
                    String[] idName = category.getName().split("_", 2);
                    records.add("{\"cat_id\":\"" + idName[0] + "\",\"cat_name\":\"" + idName[1]
                            + "\",\"cat_image_url\":\"stickers/" + category.getName() + "/" + list(category).get(0).getName() + "\"}");
                }
                json(exchange, records(records, page));
            } else if (path.endsWith("/getBackground.php")) {
                List<String> records = new ArrayList<>();
                for (File category : list(new File(data, "stickers"))) {
                    if (category.getName().startsWith(form.get("cat_id") + "_")) {
                        for (File sticker : list(category)) {
                            records.add("{\"bg_url\":\"stickers/" + category.getName() + "/" + sticker.getName() + "\"}");
                        }
                    }
                }
                json(exchange, records(records, page));
            } else if (path.endsWith("/getSticker.php")) {
                List<String> records = new ArrayList<>();
                for (File overlay : list(new File(data, "overlays"))) {
                    records.add("{\"image_url\":\"overlays/" + overlay.getName() + "\"}");
                }
                json(exchange, records(records, page));
            } else {
                File file = new File(data, path).getCanonicalFile();
                boolean found = file.isFile() && file.getPath().startsWith(data.getCanonicalPath());
                send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * photosets.getPhotos: the promo apps of photosets/ID.tsv (name, package, image per line); a
     * line without a package gives a title of the name alone.
     */
    private String photoset(String id) throws IOException {
        File file = new File(data, "photosets/" + id + ".tsv");
        if (id == null || !file.isFile()) {
            return "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}";
        }
        List<String> photos = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                photos.add("{\"id\":\"" + photos.size() + "\",\"title\":\"" + fields[0]
                        + (fields[1].isEmpty() ? "" : "@" + fields[1]) + "\",\"url_o\":\"http://media.example/promo/" + fields[2] + "\"}");
            }
        }
        // The page is always 1 and every photo comes at once, unlike Flickr's photosets.getPhotos,
        // which pages by its page and per_page arguments.
        return "{\"photoset\":{\"id\":\"" + id + "\",\"photo\":[" + String.join(",", photos) + "],\"page\":1,\"total\":"
                + photos.size() + "},\"stat\":\"ok\"}";
    }

    private static String records(List<String> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return "{\"records\":[" + String.join(",", all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) + "]}";
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles();
        List<File> sorted = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        sorted.sort(null);
        return sorted;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
                values.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/data"), new File(args.length > 1 ? args[1] : "target/stub.jks"));
        System.out.println("Stand-in server on 127.0.0.1:80 and :443");
    }
}
