/*
 * A request to the stub server (StubServer): host, path, and the parameters the app sends, from the
 * query string, a form body or the top level of a JSON body; the raw body for the rest.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> params = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getPath();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(text());
        } else if (contentType.startsWith("application/json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(text());
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The parameter, or "" when it was not sent. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** The parameter as a number, or the default when it was not sent or is not a number. */
    public long number(String name, long otherwise) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
