// Stand-in for Minecraft's state Property (no intermediary name in use): a named set of values a block state holds.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public Class<T> getType() { return type; }

    public abstract List<T> getValues();

    public abstract String name(T value);

    public Optional<T> parse(String text) {
        for (T value : getValues()) if (name(value).equals(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override
    public String toString() { return name + getValues(); }
}
