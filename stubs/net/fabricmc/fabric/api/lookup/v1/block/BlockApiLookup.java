// Stand-in for Fabric API's BlockApiLookup: per block entity type providers, then fallbacks.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import org.jetbrains.annotations.Nullable;

public final class BlockApiLookup<A, C> {
    private final class_2960 id;
    private final Map<class_2591<?>, BlockEntityApiProvider<A, C>> providers = new HashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    private BlockApiLookup(class_2960 id) {
        this.id = id;
    }

    /**
     * Each call makes a new, empty lookup and ignores both classes; Fabric returns the one lookup
     * it keeps for the id and checks the classes against it.
     */
    public static <A, C> BlockApiLookup<A, C> get(class_2960 id, Class<A> apiClass, Class<C> contextClass) {
        return new BlockApiLookup<>(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_2586> void registerForBlockEntity(BiFunction<? super T, C, @Nullable A> provider, class_2591<T> type) {
        registerForBlockEntities((be, context) -> provider.apply((T) be, context), type);
    }

    public void registerForBlockEntities(BlockEntityApiProvider<A, C> provider, class_2591<?>... types) {
        for (class_2591<?> type : types) {
            if (providers.putIfAbsent(type, provider) != null) throw new IllegalArgumentException("Duplicate provider for " + id);
        }
    }

    public void registerFallback(BlockApiProvider<A, C> fallback) {
        fallbacks.add(fallback);
    }

    @Nullable
    public A find(class_1937 world, class_2338 pos, C context) {
        class_2586 be = world.method_8321(pos);
        if (be != null) {
            BlockEntityApiProvider<A, C> provider = providers.get(be.method_11017());
            if (provider != null) {
                A api = provider.find(be, context);
                if (api != null) return api;
            }
        }
        class_2680 state = world.method_8320(pos);
        for (BlockApiProvider<A, C> fallback : fallbacks) {
            A api = fallback.find(world, pos, state, be, context);
            if (api != null) return api;
        }
        return null;
    }

    @FunctionalInterface
    public interface BlockEntityApiProvider<A, C> {
        @Nullable A find(class_2586 blockEntity, C context);
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        @Nullable A find(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity, C context);
    }
}
