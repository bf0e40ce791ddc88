/*
 * Holds a single value and pushes each new value to registered consumers, so callers can react to
 * changes instead of polling get.
 */
package ru.tellabex.raidexchange.inventoryframework.abstraction.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObservableValue<T> {
    @NotNull
    private final Collection<Consumer<? super T>> subscribers = new HashSet<>();

    @Nullable
    private T value;

    public ObservableValue(@Nullable T defaultValue) {
        value = defaultValue;
    }

    public void set(T newValue) {
        // Subscribers run before the value is stored, so a get inside a callback still returns the
        // previous value; HashSet order is unspecified and an equal consumer is kept once.
        for (Consumer<? super T> subscriber : subscribers) {
            subscriber.accept(newValue);
        }
        value = newValue;
    }

    public void subscribe(@NotNull Consumer<? super T> consumer) {
        subscribers.add(consumer);
    }

    @Contract(pure = true)
    public @Nullable T get() {
        return value;
    }
}
