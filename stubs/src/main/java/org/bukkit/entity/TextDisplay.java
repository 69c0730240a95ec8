// Stand-in for the Paper server API (see README): a display entity showing legacy-formatted text.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {

    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private String text = "";
    private TextAlignment alignment = TextAlignment.CENTER;
    private Color backgroundColor;
    private boolean shadowed;

    public TextDisplay(Location location) {
        super(location);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    @Override
    public String toString() {
        return "TextDisplay[" + text.replace('\n', '|') + "]";
    }
}
