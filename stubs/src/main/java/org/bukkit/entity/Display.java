// Stand-in for the Paper server API (see README): a display entity, keeping what was set on it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keeps what a plugin sets on a display entity in plain fields (transformation, interpolation
 * delay and duration, billboard, glow colour), starting from an unmoved, unrotated, unit-scale
 * transformation with FIXED billboarding.
 */
public class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public record Brightness(int blockLight, int skyLight) {
    }

    private Transformation transformation =
            new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDelay;
    private int interpolationDuration;
    private Billboard billboard = Billboard.FIXED;
    private Color glowColorOverride;

    protected Display(Location location) {
        super(UUID.randomUUID(), location);
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    public void setInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
    }

    /** Only a client glides; nothing of it is kept. */
    public void setTeleportDuration(int ticks) {
    }

    public Billboard getBillboard() {
        return billboard;
    }

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }

    /** Only a client renders light; nothing of it is kept. */
    public void setBrightness(Brightness brightness) {
    }
}
