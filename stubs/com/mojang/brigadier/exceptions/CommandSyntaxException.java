// Stand-in for Brigadier's CommandSyntaxException: input that matches no runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain message, unlike Brigadier's, which is built from an exception type and a
     * message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
