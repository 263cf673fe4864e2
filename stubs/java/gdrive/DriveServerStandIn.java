// Stand-in for the Google Drive v3 server (www.googleapis.com), which can't be had here: a small HTTP
// server on this machine's loopback address and a free port that keeps files and folders in memory
// and answers the routes the Drive client of app.drive uses: files list (the query clauses the code
// writes), get (media download), create and update (metadata, or resumable media upload), delete,
// and about (storage quota). It accepts only access tokens the sign-in stand-in gave out. Tests and
// the start point the client at it through the setting "drive.root_url" (rootUrl()).
package gdrive;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServerStandIn {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern NAME = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern MIME = Pattern.compile("mimeType (!?=) '([^']*)'");
    private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");

    /** A file or folder; content is null for folders. */
    public static final class Node {
        public String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        // Left out of the answers when a file has none, as Drive does.
        public Map<String, String> appProperties;
        public transient byte[] content;
        transient long modified;
    }

    public final Map<String, Node> nodes = new LinkedHashMap<>();
    public final long quota;
    private final Map<String, Node> sessions = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private long clock;
    private int ids;

    public DriveServerStandIn(long quota) throws IOException {
        this.quota = quota;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Nodes with this name, in any folder. */
    public synchronized List<Node> named(String name) {
        List<Node> found = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.name.equals(name)) {
                found.add(node);
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !AuthorizationClient.issuedTokens.contains(auth.substring(7))) {
                reply(exchange, 401, null);
                return;
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = body(exchange);
            boolean upload = path.startsWith("/upload/");
            String rest = path.replaceFirst("^/(upload/)?drive/v3/", "");
            if (rest.equals("about")) {
                // The quota is only reported here and is never checked on create, update or
                // upload. Drive refuses uploads that go past the limit.
                long usage = 0;
                for (Node node : nodes.values()) {
                    usage += node.content == null ? 0 : node.content.length;
                }
                Map<String, Object> storage = new HashMap<>();
                storage.put("limit", Long.toString(quota));
                storage.put("usage", Long.toString(usage));
                reply(exchange, 200, gson.toJson(java.util.Collections.singletonMap("storageQuota", storage)));
                return;
            }
            String id = rest.startsWith("files/") ? rest.substring(6) : null;
            Node node = id == null ? null : nodes.get(id);
            if (id != null && node == null && !sessions.containsKey(query.get("upload_id"))) {
                reply(exchange, 404, null);
                return;
            }
            if (method.equals("GET") && id == null) {
                // Every match comes back in one answer with no nextPageToken, and pageSize, fields
                // and orderBy are ignored, whereas Drive pages its results.
                reply(exchange, 200, gson.toJson(java.util.Collections.singletonMap("files", list(query.get("q")))));
            } else if (method.equals("GET")) {
                exchange.sendResponseHeaders(200, node.content.length == 0 ? -1 : node.content.length);
                exchange.getResponseBody().write(node.content);
                exchange.close();
            } else if (method.equals("DELETE")) {
                // Removes only this node, so the children of a deleted folder stay listed. Drive
                // also deletes a folder's descendants.
                nodes.remove(id);
                reply(exchange, 204, null);
            } else if (method.equals("PUT")) {
                // The media of a resumable upload session.
                Node target = sessions.remove(query.get("upload_id"));
                // The single PUT is taken as the whole media and ends the session. Drive also
                // accepts a resumable upload in Content-Range chunks, answering 308 until the last
                // one arrives.
                target.content = body;
                store(target);
                reply(exchange, 200, gson.toJson(target));
            } else {
                Node target = node != null ? node : new Node();
                Node meta = body.length == 0 ? new Node() : gson.fromJson(new String(body, StandardCharsets.UTF_8), Node.class);
                if (meta.name != null) {
                    target.name = meta.name;
                }
                if (meta.mimeType != null) {
                    target.mimeType = meta.mimeType;
                }
                if (meta.appProperties != null) {
                    target.appProperties = meta.appProperties;
                }
                if (node == null && meta.parents != null) {
                    target.parents = meta.parents;
                }
                if (node == null && target.parents.isEmpty()) {
                    target.parents.add("root");
                }
                if (query.get("addParents") != null && !target.parents.contains(query.get("addParents"))) {
                    target.parents.add(query.get("addParents"));
                }
                target.parents.remove(query.get("removeParents"));
                if (upload) {
                    String session = Integer.toString(++ids);
                    sessions.put(session, target);
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    exchange.getResponseHeaders().add("Location", "http://" + host + path + "?uploadType=resumable&upload_id=" + session);
                    reply(exchange, 200, null);
                } else {
                    store(target);
                    reply(exchange, 200, gson.toJson(target));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, null);
        }
    }

    private void store(Node node) {
        if (node.id == null) {
            node.id = "id" + (++ids);
            if (node.mimeType == null) {
                node.mimeType = "application/octet-stream";
            }
        }
        node.modified = ++clock;
        nodes.put(node.id, node);
    }

    private List<Node> list(String q) {
        List<Node> found = new ArrayList<>();
        // Each pattern reads only its first clause in q, and other terms such as trashed or
        // or-combinations are not evaluated, whereas Drive evaluates the whole query.
        Matcher name = NAME.matcher(q);
        Matcher mime = MIME.matcher(q);
        Matcher parent = PARENT.matcher(q);
        boolean byName = name.find();
        boolean byMime = mime.find();
        boolean byParent = parent.find();
        for (Node node : nodes.values()) {
            if (byName && !node.name.equals(name.group(1).replace("\\'", "'").replace("\\\\", "\\"))) {
                continue;
            }
            if (byMime && node.mimeType.equals(mime.group(2)) != mime.group(1).equals("=")) {
                continue;
            }
            if (byParent && !node.parents.contains(parent.group(1))) {
                continue;
            }
            found.add(node);
        }
        found.sort(Comparator.comparingLong((Node node) -> node.modified).reversed());
        return found;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        }
        // Errors go out with an empty body, while Drive sends a JSON error object, so a client
        // here sees only the status code.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
