// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

// yarn: resource/ResourceManager. ofClassPath gives the one the stand-in uses: the files under
// assets/<namespace>/ or data/<namespace>/ on the class path.
public interface class_3300 extends class_5912 {
    Map<class_2960, class_3298> method_14488(String arg0, Predicate<class_2960> arg1);  // findResources

    static class_3300 ofClassPath(class_3264 type) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : class_3300.class.getClassLoader();
        String root = type.getDirectory();
        return new class_3300() {
            public Optional<class_3298> method_14486(class_2960 id) {
                URL url = loader.getResource(root + "/" + id.method_12836() + "/" + id.method_12832());
                // A missing PNG in the minecraft namespace under assets comes back as a blank
                // image in this stub, where the game's resource manager gives an empty Optional
                // for any resource it cannot find.
                if (url == null && type == class_3264.field_14188 && id.method_12836().equals("minecraft") && id.method_12832().endsWith(".png")) {
                    return Optional.of(class_3298.blank());  // the game's own images: blank placeholders
                }
                return url == null ? Optional.empty() : Optional.of(new class_3298(url));
            }

            public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowed) {
                Map<class_2960, class_3298> found = new TreeMap<>();
                try {
                    Enumeration<URL> roots = loader.getResources(root);
                    while (roots.hasMoreElements()) {
                        URL url = roots.nextElement();
                        if (url.getProtocol().equals("file")) {
                            File dir = new File(url.toURI());
                            File[] namespaces = dir.listFiles(File::isDirectory);
                            if (namespaces == null) continue;
                            for (File ns : namespaces) walk(new File(ns, startingPath), ns.getName(), startingPath, allowed, found);
                        } else if (url.openConnection() instanceof JarURLConnection jar) {
                            try (JarFile file = jar.getJarFile()) {
                                for (JarEntry entry : java.util.Collections.list(file.entries())) {
                                    String[] parts = entry.getName().split("/", 3);
                                    if (entry.isDirectory() || parts.length < 3 || !parts[0].equals(root) || !parts[2].startsWith(startingPath + "/")) continue;
                                    class_2960 id = class_2960.method_12829(parts[1] + ":" + parts[2]);
                                    if (id != null && allowed.test(id)) found.put(id, new class_3298(loader.getResource(entry.getName())));
                                }
                            }
                        }
                    }
                } catch (IOException | java.net.URISyntaxException e) {
                    throw new IllegalStateException("Cannot list " + root + "/*/" + startingPath, e);
                }
                return found;
            }

            private void walk(File file, String namespace, String path, Predicate<class_2960> allowed, Map<class_2960, class_3298> found) throws IOException {
                File[] children = file.listFiles();
                if (children == null) {
                    if (!file.isFile()) return;
                    class_2960 id = class_2960.method_12829(namespace + ":" + path);
                    if (id != null && allowed.test(id)) found.put(id, new class_3298(file.toURI().toURL()));
                    return;
                }
                for (File child : children) walk(child, namespace, path + "/" + child.getName(), allowed, found);
            }
        };
    }
}
