// Stand-in for the Paper server API (see README): a command that takes its arguments as words.
package io.papermc.paper.command.brigadier;

import java.util.List;

public interface BasicCommand {

    void execute(CommandSourceStack source, String[] args);

    default List<String> suggest(CommandSourceStack source, String[] args) {
        return List.of();
    }

    /** The permission the server checks before execute or suggest, or null for none. */
    default String permission() {
        return null;
    }
}
