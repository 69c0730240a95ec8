// Stand-in for the Paper server API (see README): a display entity showing legacy-formatted text.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {

    public enum TextAlignment { CENTER }

    private String text = "";

    public TextDisplay(Location location) {
        super(location);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // Only a client renders these; nothing of them is kept.
    public void setAlignment(TextAlignment alignment) {
    }

    public void setBackgroundColor(Color color) {
    }

    public void setShadowed(boolean shadowed) {
    }

    @Override
    public String toString() {
        return "TextDisplay[" + text.replace('\n', '|') + "]";
    }
}
