// Stand-in for ExcellentCrates (see README): the animation providers' profiles, read from
// <data folder>/animations/<provider id>/<profile>.yml.
package su.nightexpress.excellentcrates.api.animation;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;
import su.nightexpress.nightcore.config.FileConfig;

public final class AnimationRegistry {

    private static final String DEFAULT_PROFILE = "default";
    private static final String EXTENSION = ".yml";

    private final File dataFolder;
    private final Logger logger;
    private final Map<String, AnimationProfile> profiles = new LinkedHashMap<>();

    public AnimationRegistry(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Writes default.yml into the provider's empty folder, then reads each of its profile files. */
    public void registerProvider(AnimationProvider<?> provider) {
        String id = provider.getId().value();
        Path folder = dataFolder.toPath().resolve("animations").resolve(id);
        try {
            Files.createDirectories(folder);
            if (profileFiles(folder).isEmpty()) {
                FileConfig config = new FileConfig(folder.resolve(DEFAULT_PROFILE + EXTENSION).toFile());
                provider.writeDefaultProfile(new AdaptedKey(id, DEFAULT_PROFILE), config);
                config.save();
            }
            for (Path file : profileFiles(folder)) {
                String name = file.getFileName().toString();
                AdaptedKey key = new AdaptedKey(id, name.substring(0, name.length() - EXTENSION.length()));
                try {
                    profiles.put(key.asString(), provider.readProfile(key, new FileConfig(file.toFile())));
                } catch (RuntimeException exception) {
                    logger.log(Level.SEVERE, "Cannot load the animation " + key.asString() + "; skipped", exception);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static List<Path> profileFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(file -> file.getFileName().toString().endsWith(EXTENSION) && Files.isRegularFile(file))
                    .sorted().toList();
        }
    }

    public Collection<AnimationProfile> getProfiles() {
        return List.copyOf(profiles.values());
    }

    /** The profile under the key, or null. */
    public AnimationProfile getProfile(AdaptedKey key) {
        return profiles.get(key.asString());
    }
}
