// Stand-in for the Paper server API (see README): a connected player. What the run does to the player
// (quit, die, respawn, teleport) fires its event; everything the player is sent or shown is recorded.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {

    /** The eye's height above the feet. */
    private static final double EYE_HEIGHT = 1.62;

    public record SoundPlayed(Sound sound, float volume, float pitch) {
    }

    public record ParticleSent(Particle particle, Location at, int count) {
    }

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private boolean online = true;
    private boolean dead;

    private final List<String> messages = new ArrayList<>();
    private final List<SoundPlayed> sounds = new ArrayList<>();
    private final List<ParticleSent> particles = new ArrayList<>();
    private final List<Entity> shownEntities = new ArrayList<>();

    public Player(Server server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isDead() {
        return dead;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, EYE_HEIGHT, 0);
    }

    /** The first placed block on the line of sight within {@code maxDistance}, or null. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        // This samples every 0.05 blocks along the view and stops at the first block whose type is
        // not air; Bukkit's exact ray trace tests each block's shape and passes through fluids
        // instead.
        for (int i = 0; i <= maxDistance * 20; i++) {
            Block block = eye.getBlock();
            if (!block.getType().isAir()) {
                return block;
            }
            eye.add(step);
        }
        return null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** The default the permission's plugin.yml gives. */
    @Override
    public boolean hasPermission(String permission) {
        return server.getPluginManager().permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(new SoundPlayed(sound, volume, pitch));
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {
        particles.add(new ParticleSent(particle, at.clone(), count));
    }

    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
            double speed, T data) {
        // The data argument is dropped, so the particle is recorded as if it were sent without
        // data.
        spawnParticle(particle, at, count, dx, dy, dz, speed);
    }

    public void showEntity(Plugin plugin, Entity entity) {
        shownEntities.add(entity);
    }

    /**
     * Fires the teleport event and, unless it is cancelled, moves the player, firing the
     * changed-world event into another world.
     */
    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // The player always moves to the given location, since this event has no setTo; in Bukkit
        // a handler may change the destination.
        super.teleport(to);
        if (to.getWorld() != from) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    public void die() {
        dead = true;
        PlayerDeathEvent event = new PlayerDeathEvent(this);
        server.getPluginManager().callEvent(event);
        dead = !event.isCancelled();
    }

    public void respawn() {
        dead = false;
        server.getPluginManager().callEvent(new PlayerRespawnEvent(this));
    }

    public void quit() {
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
        server.removePlayer(this);
    }

    public List<String> messages() {
        return List.copyOf(messages);
    }

    public List<SoundPlayed> sounds() {
        return List.copyOf(sounds);
    }

    public List<ParticleSent> particles() {
        return List.copyOf(particles);
    }

    public List<Entity> shownEntities() {
        return List.copyOf(shownEntities);
    }

    @Override
    public String toString() {
        return name;
    }
}
