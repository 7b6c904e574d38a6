// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DataResult;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** MutableText: the one Text implementation. Content is a literal string or a translation key with arguments. */
public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings;
    private class_2583 style;

    private class_5250(String literal, String key, Object[] args, List<class_2561> siblings, class_2583 style) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    static class_5250 literal(String text) {
        return new class_5250(Objects.requireNonNull(text, "text"), null, null, new ArrayList<>(), class_2583.EMPTY);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, Objects.requireNonNull(key, "key"), args == null ? new Object[0] : args.clone(),
                new ArrayList<>(), class_2583.EMPTY);
    }

    /** The literal string, or null for a translatable text. */
    public String getLiteral() {
        return literal;
    }

    /** The translation key, or null for a literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args == null ? new Object[0] : args.clone();
    }

    public class_5250 method_10852(class_2561 text) { // append
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) { // append
        return method_10852(literal(text));
    }

    public class_5250 method_27692(class_124 formatting) { // formatted
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) { // formatted
        for (class_124 formatting : formattings) style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { // styled
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 setStyle(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(literal, key, args, new ArrayList<>(siblings), style);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contentString());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** This text's own content without the siblings. */
    public String contentString() {
        if (literal != null) return literal;
        String format = Lang.get(key);
        if (format == null) return key;
        return Lang.format(format, args);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5250 text && Objects.equals(literal, text.literal) && Objects.equals(key, text.key)
                && Arrays.equals(args, text.args) && style.equals(text.style) && siblings.equals(text.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String content = literal != null ? "literal{" + literal + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return content + "[style=" + style + ", siblings=" + siblings + "]";
    }

    // ---- JSON form, used by Text.CODEC ----

    static String toJson(class_2561 text) {
        return toJsonTree(text).toString();
    }

    static DataResult<class_2561> fromJson(String json) {
        try {
            return DataResult.success(fromJsonTree(JsonParser.parseString(json)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Invalid text " + json + ": " + e.getMessage());
        }
    }

    private static JsonElement toJsonTree(class_2561 text) {
        JsonObject json = new JsonObject();
        class_5250 mutable = text instanceof class_5250 m ? m : literal(text.getString());
        if (mutable.literal != null) {
            json.addProperty("text", mutable.literal);
        } else {
            json.addProperty("translate", mutable.key);
            if (mutable.args.length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : mutable.args) with.add(argToJson(arg));
                json.add("with", with);
            }
        }
        class_2583 style = text.method_10866();
        if (style.getColor() != null) json.addProperty("color", style.getColor().getName());
        if (style.getBold() != null) json.addProperty("bold", style.getBold());
        if (style.getItalic() != null) json.addProperty("italic", style.getItalic());
        if (style.getUnderlined() != null) json.addProperty("underlined", style.getUnderlined());
        if (style.getClickEvent() != null) {
            JsonObject click = new JsonObject();
            click.addProperty("action", style.getClickEvent().action());
            if (style.getClickEvent() instanceof class_2558.class_10609 run) click.addProperty("command", run.command());
            if (style.getClickEvent() instanceof class_2558.class_10610 suggest) click.addProperty("command", suggest.command());
            json.add("click_event", click);
        }
        if (style.getHoverEvent() instanceof class_2568.class_10613 show) {
            JsonObject hover = new JsonObject();
            hover.addProperty("action", show.action());
            hover.add("value", toJsonTree(show.value()));
            json.add("hover_event", hover);
        }
        if (!text.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.method_10855()) extra.add(toJsonTree(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static JsonElement argToJson(Object arg) {
        if (arg instanceof class_2561 text) return toJsonTree(text);
        if (arg instanceof Number number) return new JsonPrimitive(number);
        if (arg instanceof Boolean bool) return new JsonPrimitive(bool);
        return new JsonPrimitive(String.valueOf(arg));
    }

    private static class_5250 fromJsonTree(JsonElement json) {
        if (json.isJsonPrimitive()) return literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new IllegalArgumentException("empty text array");
            class_5250 first = fromJsonTree(array.get(0));
            for (int i = 1; i < array.size(); i++) first.method_10852(fromJsonTree(array.get(i)));
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        class_5250 text;
        if (object.has("text")) {
            text = literal(object.get("text").getAsString());
        } else if (object.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (object.has("with")) {
                for (JsonElement arg : object.getAsJsonArray("with")) {
                    if (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isNumber()) args.add(arg.getAsNumber());
                    else if (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isBoolean()) args.add(arg.getAsBoolean());
                    else if (arg.isJsonPrimitive()) args.add(arg.getAsString());
                    else args.add(fromJsonTree(arg));
                }
            }
            // A "fallback" entry is not read here, unlike the game's text codec, which shows the
            // fallback string when the key has no translation.
            text = translatable(object.get("translate").getAsString(), args.toArray());
        } else {
            // Only plain and translatable content is read, so an object keyed by keybind, score,
            // selector or nbt throws here, while the game's text codec accepts those content
            // types.
            throw new IllegalArgumentException("no text or translate in " + object);
        }
        class_2583 style = class_2583.EMPTY;
        if (object.has("color")) {
            // Only named formatting colors are found, so a hex color such as "#FF8800" throws here
            // as an unknown color, while the game accepts it.
            class_124 color = class_124.byName(object.get("color").getAsString());
            if (color == null) throw new IllegalArgumentException("unknown color " + object.get("color"));
            style = style.method_10977(color);
        }
        if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
        if (object.has("italic")) style = style.method_10978(object.get("italic").getAsBoolean());
        if (object.has("underlined")) style = style.method_30938(object.get("underlined").getAsBoolean());
        if (object.has("click_event")) {
            JsonObject click = object.getAsJsonObject("click_event");
            String action = click.get("action").getAsString();
            String command = click.get("command").getAsString();
            // Only run_command and suggest_command are handled, so open_url, open_file,
            // change_page and copy_to_clipboard throw as unknown actions here, unlike the game's
            // codec, which reads them.
            if (action.equals("run_command")) style = style.method_10958(new class_2558.class_10609(command));
            else if (action.equals("suggest_command")) style = style.method_10958(new class_2558.class_10610(command));
            else throw new IllegalArgumentException("unknown click action " + action);
        }
        if (object.has("hover_event")) {
            JsonObject hover = object.getAsJsonObject("hover_event");
            // Only show_text is accepted, so show_item and show_entity hover events, which the
            // game reads, throw here.
            if (!hover.get("action").getAsString().equals("show_text")) {
                throw new IllegalArgumentException("unknown hover action " + hover.get("action"));
            }
            style = style.method_10949(new class_2568.class_10613(fromJsonTree(hover.get("value"))));
        }
        text.style = style;
        if (object.has("extra")) {
            for (JsonElement sibling : object.getAsJsonArray("extra")) text.method_10852(fromJsonTree(sibling));
        }
        return text;
    }

    /** The en_us translations from every assets/<namespace>/lang/en_us.json on the class path, read once. */
    static final class Lang {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
        private static Map<String, String> translations;

        static synchronized String get(String key) {
            if (translations == null) translations = load();
            return translations.get(key);
        }

        /** Substitutes %s (in order) and %1$s (by position); %% is a percent sign. A bad pattern renders as is. */
        static String format(String format, Object[] args) {
            StringBuilder out = new StringBuilder();
            Matcher matcher = ARG.matcher(format);
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                out.append(format, end, matcher.start());
                end = matcher.end();
                String type = matcher.group(2);
                if (type.equals("%") && matcher.group(1) == null) {
                    out.append('%');
                    continue;
                }
                if (!type.equals("s")) return format;
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return format;
                Object arg = args[index];
                out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
            }
            out.append(format.substring(end));
            return out.toString();
        }

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_5250.class.getClassLoader();
            Set<URL> files = new LinkedHashSet<>();
            try {
                // Namespaces found by listing the "assets" directories of every class path root.
                for (URL root : Collections.list(loader.getResources("assets"))) files.addAll(langFilesUnder(root));
                // Namespaces named by mod ids, in case a jar has no directory entries.
                Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
                for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
                    try (InputStream in = modJson.openStream()) {
                        JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        if (mod.has("id")) namespaces.add(mod.get("id").getAsString());
                    } catch (RuntimeException ignored) {
                        // not a readable mod description
                    }
                }
                for (String namespace : namespaces) {
                    files.addAll(Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json")));
                }
                for (URL file : files) {
                    try (InputStream in = file.openStream()) {
                        JsonObject entries = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) map.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
            return map;
        }

        private static List<URL> langFilesUnder(URL assets) throws Exception {
            List<URL> found = new ArrayList<>();
            if (assets.getProtocol().equals("file")) {
                Path dir = Paths.get(assets.toURI());
                try (Stream<Path> namespaces = Files.list(dir)) {
                    for (Path namespace : namespaces.toList()) {
                        Path file = namespace.resolve("lang").resolve("en_us.json");
                        if (Files.isRegularFile(file)) found.add(file.toUri().toURL());
                    }
                }
            } else if (assets.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) assets.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    String base = assets.toString().substring(0, assets.toString().indexOf("!/") + 2);
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.matches("assets/[^/]+/lang/en_us\\.json")) found.add(new URL(base + name));
                    }
                }
            }
            return found;
        }
    }
}
