// Stand-in for Polydex's HoverDisplayBuilder: per-block builders of the hover lines shown for a looked-at block.
package eu.pb4.polydex.api.v1.hover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class HoverDisplayBuilder {
    public static final ComponentType INPUT = new ComponentType("input", 0);
    public static final ComponentType OUTPUT = new ComponentType("output", 1);

    private static final Map<class_2248, List<Consumer<HoverDisplayBuilder>>> BUILDERS = new HashMap<>();

    private final PolydexTarget target;
    private final Map<Integer, class_2561> components = new TreeMap<>();

    private HoverDisplayBuilder(PolydexTarget target) {
        this.target = target;
    }

    public static void register(class_2248 block, Consumer<HoverDisplayBuilder> builder) {
        BUILDERS.computeIfAbsent(block, b -> new ArrayList<>()).add(builder);
    }

    // The hover lines for the block at pos, in component order (the console's `look`).
    public static List<class_2561> buildLines(class_1937 world, class_2338 pos) {
        HoverDisplayBuilder display = new HoverDisplayBuilder(new PolydexTarget(world.method_8321(pos)));
        for (Consumer<HoverDisplayBuilder> builder : BUILDERS.getOrDefault(world.method_8320(pos).method_26204(), List.of())) {
            builder.accept(display);
        }
        return new ArrayList<>(display.components.values());
    }

    public PolydexTarget getTarget() { return target; }

    public void setComponent(ComponentType type, class_2561 text) {
        components.put(type.order(), text);
    }

    public record ComponentType(String name, int order) {
    }
}
