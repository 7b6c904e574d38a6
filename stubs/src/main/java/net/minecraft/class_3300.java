// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

// ResourceManager: the server data files, data/<namespace>/<path>, from every class path root
// (directories and jars) that has a data/ folder. The first root on the class path wins.
public class class_3300 {
    private final ClassLoader classLoader;

    public class_3300(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    // findResources: the files under data/<namespace>/<startingPath>/ whose id passes the predicate.
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPath) {
        Map<class_2960, class_3298> found = new TreeMap<>();
        try {
            // This stub reads files straight from the class loader's data/ roots, while
            // Minecraft's ResourceManager is an interface whose implementations read only the
            // enabled data packs and resolve overlaps by pack order, not by class path order.
            Enumeration<URL> roots = classLoader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) scanDirectory(Paths.get(root.toURI()), startingPath, allowedPath, found);
                else if (root.getProtocol().equals("jar")) scanJar(root, startingPath, allowedPath, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scanDirectory(Path data, String startingPath, Predicate<class_2960> allowedPath,
                                      Map<class_2960, class_3298> found) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                add(data.relativize(file).toString().replace('\\', '/'), file.toUri().toURL(), startingPath, allowedPath, found);
            }
        }
    }

    private static void scanJar(URL root, String startingPath, Predicate<class_2960> allowedPath,
                                Map<class_2960, class_3298> found) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        connection.setUseCaches(false);
        URL jarUrl = connection.getJarFileURL();
        try (JarFile jar = connection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith("data/")) continue;
                add(entry.getName().substring("data/".length()), new URL("jar:" + jarUrl + "!/" + entry.getName()),
                        startingPath, allowedPath, found);
            }
        }
    }

    // relative is "<namespace>/<path>".
    private static void add(String relative, URL url, String startingPath, Predicate<class_2960> allowedPath,
                            Map<class_2960, class_3298> found) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        String path = relative.substring(slash + 1);
        if (!path.startsWith(startingPath + "/")) return;
        class_2960 id = class_2960.method_12829(relative.substring(0, slash) + ":" + path);
        if (id != null && allowedPath.test(id)) found.putIfAbsent(id, new class_3298(url));
    }
}
