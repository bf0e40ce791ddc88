/*
 * Unchecked exception for XML loading failures, built from a message, a cause, or both.
 */
package ru.tellabex.raidexchange.inventoryframework.exception;

import org.jetbrains.annotations.NotNull;

public class XMLLoadException extends RuntimeException {
    public XMLLoadException(@NotNull String message) {
        super(message);
    }

    public XMLLoadException(@NotNull Throwable cause) {
        super(cause);
    }

    public XMLLoadException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
