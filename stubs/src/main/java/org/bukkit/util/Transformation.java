// Stand-in for the Paper server API (see README): a display entity's translation, rotations and scale.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    /**
     * Bukkit's Transformation also has getters for the left rotation, scale and right rotation;
     * this stub keeps those fields but offers only the translation.
     */
    public Vector3f getTranslation() {
        return translation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Transformation t && t.translation.equals(translation) && t.leftRotation.equals(leftRotation)
                && t.scale.equals(scale) && t.rightRotation.equals(rightRotation);
    }

    @Override
    public int hashCode() {
        return translation.hashCode() * 31 + scale.hashCode();
    }

    @Override
    public String toString() {
        return "Transformation[translation=" + translation + ", scale=" + scale + "]";
    }
}
