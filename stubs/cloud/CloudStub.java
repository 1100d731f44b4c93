package cloud;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the remote clouds (tax-control cloud, mobile cloud, invoice cloud and the business
 * systems that take callbacks), on 127.0.0.1. POST prefix/register remembers the prefix and answers a
 * new RSA public key; prefix/unregister forgets it, or answers errorCode 1001 when it was not
 * registered; any other POST is printed and answered with errorCode 0000.
 */
public class CloudStub {

    private final Set<String> registered = Collections.synchronizedSet(new HashSet<>());

    /** Starts a stub on the port (0: a free one); the server's address tells the port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new CloudStub()::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("CloudStub on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        answer.put("errorCode", "0000");
        if (path.endsWith("/unregister")) {
            if (!registered.remove(path.substring(0, path.length() - "/unregister".length()))) {
                answer.put("errorCode", "1001");
                answer.put("errorMsg", "not registered");
            }
        } else if (path.endsWith("/register")) {
            registered.add(path.substring(0, path.length() - "/register".length()));
            JSONObject data = new JSONObject();
            data.put("publicKey", newPublicKey());
            answer.put("data", data);
        } else {
            System.out.println(path + " " + body);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String newPublicKey() {
        try {
            return Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
