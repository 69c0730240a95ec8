// Stand-in for the Paper server API (see README): a world with the blocks the run placed, the
// entities spawned in it and the players in it.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class World {

    private final Server server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    /** The entities spawned here that are not removed yet. */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return List.copyOf(entities);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    /** Creates a display entity of the given type; setup runs before it is added to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(at);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException exception) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), exception);
        }
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    @Override
    public String toString() {
        return name;
    }
}
