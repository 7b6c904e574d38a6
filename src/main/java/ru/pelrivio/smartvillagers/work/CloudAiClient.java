/*
 * Sends one text request to a cloud Responses endpoint and returns the reply text asynchronously.
 * The key, base URL and model come from environment variables read once when the class
 * initializes, so callers can check isConfigured before calling ask. ask builds a JSON body and
 * POSTs it to the base URL plus /responses. On a 2xx answer it joins every output_text part found
 * in the reply's output items.
 */
package ru.pelrivio.smartvillagers.work;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Cloud dialogue through an OpenAI Responses endpoint. Configured by the OPENAI_API_KEY
 * environment variable; OPENAI_BASE_URL and OPENAI_MODEL choose the endpoint and the model.
 */
final class CloudAiClient {
    private static final String KEY = System.getenv("OPENAI_API_KEY");
    private static final String BASE = System.getenv().getOrDefault("OPENAI_BASE_URL", "https://api.openai.com/v1");
    private static final String MODEL = System.getenv().getOrDefault("OPENAI_MODEL", "gpt-4o-mini");
    /**
     * One client is shared by every call. Its 10-second limit covers connecting only; each request
     * below also carries a 60-second overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private CloudAiClient() {}

    static boolean isConfigured() {
        return KEY != null && !KEY.isBlank();
    }

    static String model() {
        return MODEL;
    }

    static String endpointHost() {
        return URI.create(BASE).getHost();
    }

    /**
     * Sends one instructions/input request and completes with the reply text.
     */
    static CompletableFuture<String> ask(String instructions, String input) {
        JsonObject body = new JsonObject();
        body.addProperty("model", MODEL);
        body.addProperty("instructions", instructions);
        body.addProperty("input", input);
        // Trailing slashes are stripped first, so a base of .../v1/ and one of .../v1 both give
        // .../v1/responses rather than a doubled slash.
        HttpRequest request = HttpRequest.newBuilder(URI.create(BASE.replaceAll("/+$", "") + "/responses"))
                .timeout(Duration.ofSeconds(60))
                .header("Authorization", "Bearer " + KEY)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // Integer division keeps only the hundreds digit: 200 through 299 pass, while 429
            // gives 4 and fails the returned future with the status code.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("Cloud AI answered " + response.statusCode());
            }
            StringBuilder text = new StringBuilder();
            JsonArray output = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("output");
            for (JsonElement item : output) {
                JsonArray content = item.getAsJsonObject().getAsJsonArray("content");
                if (content == null) continue;
                for (JsonElement part : content) {
                    JsonObject piece = part.getAsJsonObject();
                    // Only parts typed output_text are kept, appended in order with no separator,
                    // so parts "Hi" and " there" become "Hi there".
                    if ("output_text".equals(piece.get("type").getAsString())) text.append(piece.get("text").getAsString());
                }
            }
            // This check runs before trimming, so a reply whose only text is spaces passes it and
            // comes back as an empty string.
            if (text.isEmpty()) throw new IllegalStateException("Cloud AI sent no text");
            return text.toString().trim();
        });
    }
}
