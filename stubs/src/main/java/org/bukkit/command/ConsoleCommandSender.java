// Stand-in for the Paper server API (see README): the server console, which may run every command and
// records what it was told.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public final class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> messages() {
        return List.copyOf(messages);
    }
}
