/*
 * Stand-in for the app's servers, for tests only: its REST API (UrlTools' host_test, paths under
 * /services/), its image and attachment hosts (UrlTools.qiniu_host, qiniu_host_video) and Qiniu's
 * upload service (uc query and form upload). One object serves them all on 127.0.0.1, HTTPS on 443 and
 * HTTP on 80; stubs/hosts maps every server name there and pom.xml hands the hosts file and the trust
 * store to the test JVM. State lives in plain objects, fresh from the seed files in stubs/server/data/
 * at each start.
 *
 * In a test:  server = StubServer.start();  ...  server.stop();   (in @Before / @After)
 *             server.account.smsCodes.get(mobile) is the last SMS code sent to that mobile.
 * An endpoint: in a module's constructor, s.api("guide/register.do", req -> { ...; return result; });
 *             returning the reply's "result" (code 200), or throwing new Fail(message) (code -1).
 * A module:   a class holding its state and endpoints, made in the constructor below.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** An API endpoint: returns the reply's "result" (null for none) or throws Fail. */
    public interface Api {
        Object call(Req req) throws Exception;
    }

    /** A raw endpoint (Qiniu, files): writes its own reply. */
    interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** Ends an API call with {"code":-1,"message":message}, or another code the server answers. */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(String message) {
            this(-1, message);
        }

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String API_PATH = "/services/";

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> hosts = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    public final Account account;
    public final Qiniu qiniu;
    public final Orders orders;
    public final Mine mine;
    public final Places places;
    public final Statistics statistics;
    public final Routes guideRoutes;
    public final Preview preview;
    public final Shop shop;
    public final Notices notices;

    private StubServer() {
        account = new Account(this);
        qiniu = new Qiniu(this);
        orders = new Orders(this);
        mine = new Mine(this);
        places = new Places(this);
        statistics = new Statistics(this);
        guideRoutes = new Routes(this);
        preview = new Preview(this);
        shop = new Shop(this);
        notices = new Notices(this);
    }

    /** Starts a server with fresh state from the seed files. */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer();
        s.listen();
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Adds an API endpoint; path as in UrlTools after host_test, e.g. "guide/register.do". */
    public void api(String path, Api api) {
        routes.put(API_PATH + path, req -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object result = api.call(req);
                reply.put("code", 200);
                reply.put("message", "操作成功");
                reply.put("result", result);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
            }
            return Reply.json(200, reply);
        });
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves every path of the named host. */
    void host(String name, Route route) {
        hosts.put(name, route);
    }

    /** A JSON array from stubs/server/data/NAME.json as a list (surefire runs in the project root). */
    public static <T> List<T> seed(String name, Class<T> type) {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data", name + ".json"))) {
            return GSON.fromJson(in, TypeToken.getParameterized(List.class, type).getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from alternating keys and values, keys in order. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void listen() throws Exception {
        // One PKCS12 file holds the server's key and, as a trusted entry, its certificate (see pom.xml).
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::exchange);
            server.setExecutor(pool);
            server.start();
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Route route = hosts.get(req.host);
            if (route == null) {
                route = routes.get(req.path);
            }
            if (route == null) {
                System.err.println("stub server: nothing at " + req.method + " " + req.host + req.path);
                reply = new Reply(404, "text/plain", ("nothing at " + req.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    reply = route.handle(req);
                }
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("stub server: " + trace);
            reply = new Reply(500, "text/plain", trace.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }
}
