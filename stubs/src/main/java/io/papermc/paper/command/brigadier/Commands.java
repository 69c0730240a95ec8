// Stand-in for the Paper server API (see README): the server's registered commands by label.
package io.papermc.paper.command.brigadier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Commands {

    private record Registered(String description, BasicCommand command) {
    }

    private final Map<String, Registered> byLabel = new HashMap<>();

    public void register(String label, String description, BasicCommand command) {
        byLabel.put(label.toLowerCase(Locale.ROOT), new Registered(description, command));
    }

    /** The command under the label, or null. */
    public BasicCommand get(String label) {
        Registered registered = byLabel.get(label.toLowerCase(Locale.ROOT));
        return registered == null ? null : registered.command();
    }
}
