// Stand-in for Polymer's PolymerResourcePackUtils: collects mod assets and generated files into a real pack zip.
package eu.pb4.polymer.resourcepack.api;

import eu.pb4.polymer.common.api.events.SimpleEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PolymerResourcePackUtils {
    public static final SimpleEvent<Consumer<ResourcePackBuilder>> RESOURCE_PACK_AFTER_INITIAL_CREATION_EVENT = new SimpleEvent<>();
    private static final Set<String> MOD_ASSETS = new LinkedHashSet<>();
    private static boolean required;

    private PolymerResourcePackUtils() {}

    public static void markAsRequired() {
        required = true;
    }

    public static boolean addModAssets(String modId) {
        MOD_ASSETS.add(modId);
        return PolymerResourcePackUtils.class.getClassLoader().getResource("assets/" + modId) != null;
    }

    /** Builds the pack: each added mod's assets/ from directory class-path roots, then the event's files. */
    public static Path buildMain(Path outputZip) {
        ResourcePackBuilder builder = new ResourcePackBuilder();
        try {
            for (String modId : MOD_ASSETS) {
                Enumeration<URL> roots = PolymerResourcePackUtils.class.getClassLoader().getResources("assets/" + modId);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if (!url.getProtocol().equals("file")) continue; // jar roots are not walked
                    Path root = Path.of(url.toURI());
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(root)) {
                        files = walk.filter(Files::isRegularFile).toList();
                    }
                    for (Path file : files) {
                        builder.addData("assets/" + modId + "/" + root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                    }
                }
            }
            RESOURCE_PACK_AFTER_INITIAL_CREATION_EVENT.invoke(listener -> listener.accept(builder));
            Path parent = outputZip.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(outputZip))) {
                for (Map.Entry<String, byte[]> file : builder.files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            // Throws on an I/O failure, unlike Polymer's buildMain, which returns false.
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return outputZip;
    }
}
