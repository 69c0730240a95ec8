// Stand-in for the Paper server API (see README): who runs a command.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public record CommandSourceStack(CommandSender getSender) {
}
