package io.github.ellavex.cratecinema.shows;

import io.github.ellavex.cratecinema.config.SettingsFile;
import io.github.ellavex.cratecinema.engine.Show;

import java.util.List;
import java.util.function.Function;

/** One bundled show: its id, its bundled defaults, and how its settings build it. */
public record ShowType(String id, Function<SettingsFile, Show> factory) {

    public static final List<ShowType> ALL = List.of(
            new ShowType(CardsShow.ID, file -> new CardsShow(CardsShow.Settings.read(file))),
            new ShowType(OrbitShow.ID, file -> new OrbitShow(OrbitShow.Settings.read(file))),
            new ShowType(RiftShow.ID, file -> new RiftShow(RiftShow.Settings.read(file))),
            new ShowType(StarfallShow.ID, file -> new StarfallShow(StarfallShow.Settings.read(file))),
            new ShowType(SimpleShow.ID, file -> new SimpleShow()),
            new ShowType(TestShow.ID, file -> new TestShow()));

    /** The bundled file; the same path in the data folder is the CrateCinema 1.x file. */
    public String defaultsResource() {
        return "shows/" + id + ".yml";
    }

    public Show create(SettingsFile settings) {
        return factory.apply(settings);
    }
}
