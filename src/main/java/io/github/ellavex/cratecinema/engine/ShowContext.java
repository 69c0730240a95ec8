package io.github.ellavex.cratecinema.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Everything a show needs to stage itself, scoped to exactly one opening and one viewer.
 *
 * <p>Also the shows' only sanctioned way to spawn entities and play effects: keeping that funnel
 * narrow is what lets the session guarantee every spawned entity is removed when the opening ends,
 * no matter how it ends.
 */
public final class ShowContext {

  private final Plugin plugin;
  private final Player viewer;
  /** The viewer, plus in nearby mode every player within the configured radius of the stage. */
  private final List<Player> audience;

  private final Location anchor;
  private final Tiers tiers;
  private final EngineSettings settings;
  /** Horizontal unit vector from the stage toward the viewer. */
  private final Vector towardViewer;
  /** The viewer's horizontal right, for lateral motion relative to what they see. */
  private final Vector right;

  private final List<Entity> spawned = new ArrayList<>();

  ShowContext(
      Plugin plugin, Player viewer, Location anchor, Tiers tiers, EngineSettings settings) {
    this.plugin = plugin;
    this.viewer = viewer;
    // Copied so later changes to the caller's location cannot move the stage.
    this.anchor = anchor.clone();
    this.tiers = tiers;
    this.settings = settings;

    // The audience is fixed at creation; players who walk into range later never see the show.
    this.audience = audienceFor(viewer, anchor, settings);

    Vector horizontal =
        viewer.getEyeLocation().toVector().subtract(anchor.toVector()).setY(0);
    // When the eye is within 0.01 blocks horizontally of the stage, normalizing is unreliable, so
    // +Z is used instead.
    this.towardViewer =
        horizontal.lengthSquared() < 1.0e-4 ? new Vector(0, 0, 1) : horizontal.normalize();
    /* Perpendicular to towardViewer: the viewer's right while facing the stage. */
    this.right = new Vector(this.towardViewer.getZ(), 0, -this.towardViewer.getX());
  }

  private static List<Player> audienceFor(Player viewer, Location anchor, EngineSettings settings) {
    List<Player> audience = new ArrayList<>();
    audience.add(viewer);
    if (settings.audience() == EngineSettings.Audience.NEARBY) {
      double radiusSquared = settings.nearbyRadius() * settings.nearbyRadius();
      // Squared comparison: a radius of 10 checks against 100. The viewer is skipped because it
      // was added first.
      for (Player p : anchor.getWorld().getPlayers()) {
        if (p == viewer) continue;
        if (p.getLocation().distanceSquared(anchor) <= radiusSquared) audience.add(p);
      }
    }
    return List.copyOf(audience);
  }

  public Player viewer() {
    return viewer;
  }

  public Location anchor() {
    return anchor.clone();
  }

  public int tierOf(RewardView reward) {
    return tiers.of(reward);
  }

  public Vector towardViewer() {
    return towardViewer.clone();
  }

  /** The viewer's horizontal right. Shows mirror motion with a negative {@code x}. */
  public Vector right() {
    return right.clone();
  }

  /**
   * Offsets from {@code center} by lateral metres along the viewer's right axis and vertical
   * metres.
   */
  public Location inViewPlane(Location center, double lateral, double vertical) {
    // Moves only along the right axis and Y, never toward the viewer: lateral 1 is one block to
    // the viewer's right.
    return center.clone().add(right.clone().multiply(lateral)).add(0, vertical, 0);
  }

  /**
   * Spawns an entity shown only to this opening's audience, bound to this opening's lifetime.
   *
   * <p>Invisible to everyone else by default.
   */
  public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
    T entity =
        at.getWorld()
            .spawn(
                at,
                type,
                e -> {
                  // Set inside the spawn callback, so the entity is hidden and non-persistent
                  // before it enters the world, and it is never saved with the chunk.
                  e.setPersistent(false);
                  e.setVisibleByDefault(false);
                  setup.accept(e);
                });

    // Tracked so removeAll can find it; entities passed to remove leave this list.
    spawned.add(entity);
    for (Player p : audience) {
      // Only the audience is shown the entity; offline members are skipped.
      if (p.isOnline()) p.showEntity(plugin, entity);
    }
    return entity;
  }

  public void remove(Entity entity) {
    spawned.remove(entity);
    // The validity check avoids removing an entity that is already gone.
    if (entity.isValid()) entity.remove();
  }

  /** Removes everything this opening spawned. The session calls this; shows should not. */
  void removeAll() {
    for (Entity entity : spawned) {
      if (entity.isValid()) entity.remove();
    }
    spawned.clear();
  }

  /** Plays a particle to the audience, scaled by the "particle density" option. */
  public void particle(Particle particle, Location at, int count, double spread, double speed) {
    int scaled = scaled(count);
    for (Player p : audience) {
      // A density that rounds the count down to zero sends nothing.
      if (scaled > 0 && p.isOnline()) {
        p.spawnParticle(particle, at, scaled, spread, spread, spread, speed);
      }
    }
  }

  public <D> void particle(
      Particle particle, Location at, int count, double spread, double speed, D data) {
    int scaled = scaled(count);
    for (Player p : audience) {
      if (scaled > 0 && p.isOnline()) {
        p.spawnParticle(particle, at, scaled, spread, spread, spread, speed, data);
      }
    }
  }

  /** Plays a sound at the stage for the audience, scaled by the "sound volume" option. */
  public void sound(Sound sound, float volume, float pitch) {
    float scaled = (float) (volume * settings.soundVolume());
    // A sound volume of zero in the config silences every show.
    if (scaled <= 0f) return;
    for (Player p : audience) {
      if (p.isOnline()) p.playSound(anchor, sound, SoundCategory.MASTER, scaled, pitch);
    }
  }

  private int scaled(int count) {
    // Rounded to the nearest whole number: a count of 5 at density 0.5 gives 3, because 2.5 rounds
    // up.
    return (int) Math.round(count * settings.particleDensity());
  }
}
