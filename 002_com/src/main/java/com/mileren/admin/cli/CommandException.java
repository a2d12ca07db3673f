/*
 * Its only content is the reason a shell command stopped. Being a RuntimeException, it passes
 * through handler methods that declare no throws clause.
 */
package com.mileren.admin.cli;

/**
 * Raised by a shell command when it cannot be completed; the message says why.
 * Unchecked, as GS.OptionHandler.process declares no exception.
 */
public class CommandException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }
}
