package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;
import java.util.Objects;

/** Stand-in for UPM's Option: a value that may be absent. */
public final class Option<T> {

    private final T value;

    private Option(final T value) {
        this.value = value;
    }

    public static <T> Option<T> some(final T value) {
        return new Option<>(Objects.requireNonNull(value));
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }
}
