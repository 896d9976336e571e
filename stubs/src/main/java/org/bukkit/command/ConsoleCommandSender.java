// Stand-in for the Bukkit API: the server's console, which prints what it is told.
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender implements CommandSender {

    private final PrintStream out;

    public ConsoleCommandSender(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }
}
