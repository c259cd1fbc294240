/*
 * Finds bundled files by asking the class loader for every URL of a directory and then listing
 * each URL by its protocol. A file URL is read as a folder on disk, and a jar URL is read by
 * scanning the jar's entries. Both routes feed one sorted set, so several roots holding the same
 * directory merge, and a path found in two roots appears once. trimSlashes normalizes the input
 * first, since class loader lookups take paths without a leading slash.
 */
package trep.got.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Looks up bundled data files on the class path, whether the mod runs from a folder or a jar.
 * Paths are class-path paths such as "data/agob/troops/default".
 */
public final class ClasspathResourceHelper {
    private ClasspathResourceHelper() {
    }

    public static boolean resourceExists(ClassLoader classLoader, String path) {
        return classLoader.getResource(trimSlashes(path)) != null;
    }

    /**
     * Returns the full class-path paths of the .json files directly inside the directory, sorted by
     * path and merged over every class-path root that holds the directory. A missing directory
     * gives an empty list.
     */
    public static List<String> listJsonResources(ClassLoader classLoader, String directory) {
        String prefix = trimSlashes(directory);
        TreeSet<String> paths = new TreeSet<>();
        try {
            Enumeration<URL> roots = classLoader.getResources(prefix);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // URLs with any other protocol fall through both branches, so their files are not
                // listed.
                if ("file".equals(root.getProtocol())) {
                    Path folder = Paths.get(root.toURI());
                    try (Stream<Path> children = Files.list(folder)) {
                        children.filter(Files::isRegularFile)
                                .map(child -> child.getFileName().toString())
                                .filter(name -> name.endsWith(".json"))
                                .forEach(name -> paths.add(prefix + "/" + name));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection connection = root.openConnection();
                    // Caching is turned off so that closing this JarFile in the try block does not
                    // close a shared, cached JarFile that other lookups still use.
                    connection.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                        String folderPrefix = prefix + "/";
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            // The slash check keeps only direct children. With prefix
                            // "data/agob/troops/default", the entry
                            // "data/agob/troops/default/a.json" passes, but
                            // "data/agob/troops/default/sub/b.json" has a slash after the prefix
                            // and is skipped.
                            if (name.startsWith(folderPrefix) && name.endsWith(".json") && name.indexOf('/', folderPrefix.length()) < 0) {
                                paths.add(name);
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to list resources in " + prefix, exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException("Failed to list resources in " + prefix, exception);
        }
        return List.copyOf(paths);
    }

    /**
     * Strips every leading and trailing slash, so "/data/x/" becomes "data/x", and a path made
     * only of slashes becomes empty.
     */
    private static String trimSlashes(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }
}
