// Stand-in for the cloud dialogue endpoint (not the real service): a loopback HTTP server that
// answers Responses-style requests from what each request holds.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ResponsesEndpoint implements AutoCloseable {
    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public ResponsesEndpoint(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/responses", exchange -> {
            int status = 200;
            JsonObject reply = new JsonObject();
            try {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                    status = 401;
                    reply.addProperty("error", "missing key");
                } else {
                    reply = answer(request);
                }
            } catch (RuntimeException bad) {
                status = 400;
                reply.addProperty("error", "bad request");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The base address to give the client (OPENAI_BASE_URL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    /** Replies to the last "Player message:" line of the input, as the model it was asked for. */
    static JsonObject answer(JsonObject request) {
        String input = request.get("input").getAsString();
        String message = input;
        int at = input.lastIndexOf("Player message: ");
        if (at >= 0) message = input.substring(at + "Player message: ".length()).trim();
        JsonObject text = new JsonObject();
        text.addProperty("type", "output_text");
        text.addProperty("text", "You asked about \"" + message + "\"; " + request.get("model").getAsString() + " villager here.");
        JsonArray content = new JsonArray();
        content.add(text);
        JsonObject item = new JsonObject();
        item.addProperty("type", "message");
        item.add("content", content);
        JsonArray output = new JsonArray();
        output.add(item);
        JsonObject reply = new JsonObject();
        reply.add("output", output);
        return reply;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
