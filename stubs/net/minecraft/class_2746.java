// Stand-in for Minecraft's BooleanProperty (class_2746).
package net.minecraft;

import java.util.List;

public final class class_2746 extends Property<Boolean> {
    public class_2746(String name) { super(name, Boolean.class); }

    public List<Boolean> getValues() { return List.of(true, false); }

    public String name(Boolean value) { return value.toString(); }
}
