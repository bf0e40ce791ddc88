package ru.tellabex.raidexchange.inventoryframework.exception;

import org.jetbrains.annotations.NotNull;

/**
 * Unchecked exception for reflection failures during XML handling, built from either a message or
 * a cause.
 */
public class XMLReflectionException extends RuntimeException {
    public XMLReflectionException(@NotNull String message) {
        super(message);
    }
    
    public XMLReflectionException(@NotNull Throwable cause) {
        super(cause);
    }
}
