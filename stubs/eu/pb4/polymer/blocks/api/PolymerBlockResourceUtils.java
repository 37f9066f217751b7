// Stand-in for polymer-blocks' PolymerBlockResourceUtils: hands out free vanilla client states and maps them to models in the pack.
package eu.pb4.polymer.blocks.api;

import com.google.gson.JsonObject;

import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;
import eu.pb4.polymer.resourcepack.api.ResourcePackBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.Property;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public final class PolymerBlockResourceUtils {
    // Types without a pool here (vines, plants) have no free states: requests return null.
    private static final Map<BlockModelType, ArrayDeque<class_2680>> POOLS = new EnumMap<>(BlockModelType.class);
    private static final Map<class_2680, PolymerBlockModel> REQUESTED = new LinkedHashMap<>();

    static {
        POOLS.put(BlockModelType.FULL_BLOCK, pool(class_2246.NOTE_BLOCK, s -> true));
        POOLS.put(BlockModelType.TRIPWIRE_BLOCK, pool(class_2246.TRIPWIRE, s -> !s.method_11654(class_2741.ATTACHED)));
        POOLS.put(BlockModelType.TRIPWIRE_BLOCK_FLAT, pool(class_2246.TRIPWIRE, s -> s.method_11654(class_2741.ATTACHED)));
        PolymerResourcePackUtils.RESOURCE_PACK_AFTER_INITIAL_CREATION_EVENT.register(PolymerBlockResourceUtils::writeBlockStates);
    }

    private PolymerBlockResourceUtils() {}

    private static ArrayDeque<class_2680> pool(class_2248 block, Predicate<class_2680> filter) {
        return block.getStateManager().getStates().stream().filter(s -> s != block.method_9564() && filter.test(s))
                .collect(Collectors.toCollection(ArrayDeque::new));
    }

    public static @Nullable class_2680 requestBlock(BlockModelType type, PolymerBlockModel model) {
        ArrayDeque<class_2680> pool = POOLS.get(type);
        class_2680 state = pool == null ? null : pool.poll();
        if (state != null) REQUESTED.put(state, model);
        return state;
    }

    private static void writeBlockStates(ResourcePackBuilder builder) {
        Map<class_2248, JsonObject> variants = new LinkedHashMap<>();
        REQUESTED.forEach((state, model) -> {
            StringJoiner key = new StringJoiner(",");
            state.getEntries().forEach((p, v) -> key.add(p.getName() + "=" + name(p, v)));
            JsonObject variant = new JsonObject();
            variant.addProperty("model", model.model().toString());
            if (model.x() != 0) variant.addProperty("x", model.x());
            if (model.y() != 0) variant.addProperty("y", model.y());
            variants.computeIfAbsent(state.method_26204(), b -> new JsonObject()).add(key.toString(), variant);
        });
        variants.forEach((block, json) -> {
            JsonObject file = new JsonObject();
            file.add("variants", json);
            builder.addData("assets/minecraft/blockstates/" + class_7923.field_41175.method_10221(block).method_12832() + ".json",
                    file.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.name((T) value);
    }
}
