/*
 * The stub server's part for Qiniu's upload service and the app's image and attachment hosts
 * (StubServer): upload tokens handed out by upload/uploadToken.do, the SDK's uc query, the form
 * upload (bytes kept by key) and the files served back by key on UrlTools.qiniu_host and
 * qiniu_host_video (a query string such as an image-size suffix is ignored).
 */
package stubserver;

import com.mimenix.tools.UrlTools;

import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Qiniu {
    static final String ACCESS_KEY = "stub-access-key";
    static final String SECRET_KEY = "stub-secret-key";
    static final String BUCKET = "guide";
    static final String UPLOAD_HOST = "upload.qiniup.com";

    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int lastKey;

    Qiniu(StubServer s) {
        s.api("upload/uploadToken.do", r -> {
            Guide g = s.account.auth(r);
            List<String> keys = new ArrayList<>();
            for (long i = r.number("count", 1); i > 0; i--) {
                keys.add("g" + g.guideId + "/" + (++lastKey));
            }
            return StubServer.map("token", token(), "keys", keys);
        });
        s.host("uc.qbox.me", r -> {
            if (!r.path.equals("/v2/query") || !ACCESS_KEY.equals(r.params.get("ak")) || !BUCKET.equals(r.params.get("bucket"))) {
                return StubServer.Reply.json(400, StubServer.map("error", "no such bucket"));
            }
            Object hosts = StubServer.map("main", new String[]{UPLOAD_HOST});
            return StubServer.Reply.json(200, StubServer.map("ttl", 86400, "up",
                    StubServer.map("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
        });
        for (String host : new String[]{UPLOAD_HOST, "up.qiniup.com", "upload.qiniu.com", "up.qiniu.com"}) {
            s.host(host, this::upload);
        }
        StubServer.Route serve = r -> {
            byte[] file = files.get(r.path.substring(1));
            if (file == null) {
                return StubServer.Reply.json(404, StubServer.map("error", "no such file"));
            }
            String type = URLConnection.guessContentTypeFromName(r.path);
            return new StubServer.Reply(200, type == null ? "application/octet-stream" : type, file);
        };
        s.host(URI.create(UrlTools.qiniu_host).getHost(), serve);
        s.host(URI.create(UrlTools.qiniu_host_video).getHost(), serve);
    }

    /** ak:sign:policy, the policy allowing any key in the bucket for an hour. */
    String token() throws Exception {
        String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private StubServer.Reply upload(Req r) throws Exception {
        // Only a multipart form POST is taken here. Qiniu's upload hosts also accept chunked
        // (resumable) uploads, and those get 405 from this stub.
        if (!r.method.equals("POST") || !r.contentType.startsWith("multipart/form-data")) {
            return StubServer.Reply.json(405, StubServer.map("error", "only form upload"));
        }
        Map<String, byte[]> form = multipart(r);
        byte[] file = form.get("file");
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
        String[] token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8).split(":") : new String[0];
        if (token.length != 3 || !token[0].equals(ACCESS_KEY) || !token[1].equals(sign(token[2]))) {
            return StubServer.Reply.json(401, StubServer.map("error", "bad token"));
        }
        Map<?, ?> policy = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8), Map.class);
        String scope = String.valueOf(policy.get("scope"));
        if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000) {
            return StubServer.Reply.json(401, StubServer.map("error", "expired token"));
        }
        if (file == null) {
            return StubServer.Reply.json(400, StubServer.map("error", "file is empty"));
        }
        // The hash is a plain SHA-1 of the bytes in url-safe Base64. Qiniu's own hash is its etag,
        // which adds a marker byte and hashes 4 MB blocks, so the values, and the keys made from
        // them, differ.
        String hash = base64(MessageDigest.getInstance("SHA-1").digest(file));
        if (key == null) {
            key = hash;
        }
        if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) {
            return StubServer.Reply.json(403, StubServer.map("error", "key doesn't match with scope"));
        }
        // An existing file under the key is always replaced here, even when the scope names only
        // the bucket. Qiniu, for a bucket-only scope, inserts only and refuses a key that already
        // holds other content.
        files.put(key, file);
        return StubServer.Reply.json(200, StubServer.map("hash", hash, "key", key, "fsize", file.length));
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Req r) {
        String boundary = r.contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        Map<String, byte[]> fields = new HashMap<>();
        int at = indexOf(body, sep, 0);
        while (at >= 0 && at + sep.length + 2 <= body.length && body[at + sep.length] != '-') {
            int head = at + sep.length + 2;
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int end = indexOf(body, sep, start);
            if (start < 4 || end < 0) {
                break;
            }
            String headers = new String(body, head, start - 4 - head, StandardCharsets.UTF_8);
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            fields.put(name, Arrays.copyOfRange(body, start, end));
            at = end;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
