/*
 * Unchecked exception carrying a message about an unsupported version.
 */
package ru.tellabex.raidexchange.inventoryframework.exception;

import org.jetbrains.annotations.NotNull;

public class UnsupportedVersionException extends RuntimeException {
    public UnsupportedVersionException(@NotNull String message) {
        super(message);
    }
}
