// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments and their levels.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

public record class_9304(Map<class_6880<class_1887>, Integer> levels) {
    public static final class_9304 field_49385 = new class_9304(Map.of());
    /** {enchantment id: level}; ids the enchantment registry does not know are dropped. */
    public static final Codec<class_9304> CODEC = class_2509.codec(component -> {
        class_2487 nbt = new class_2487();
        component.levels.forEach((e, level) -> e.method_40230().ifPresent(k -> nbt.method_10569(k.method_29177().toString(), level)));
        return nbt;
    }, nbt -> {
        class_9305 builder = new class_9305(field_49385);
        // The EMPTY lookup finds no enchantment registry, so decoding always yields no
        // enchantments here; Minecraft resolves each id against the world's enchantment registry.
        class_7871.class_7872.EMPTY.method_46759(class_7924.field_41265).ifPresent(registry -> {
            for (String id : ((class_2487) nbt).getKeys()) {
                registry.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60654(id)))
                        .ifPresent(e -> builder.method_57547(e, ((class_2487) nbt).method_68083(id, 1)));
            }
        });
        return DataResult.success(builder.method_57549());
    });

    /** Builder. */
    public static final class class_9305 {
        private final Map<class_6880<class_1887>, Integer> levels;

        public class_9305(class_9304 base) {
            this.levels = new LinkedHashMap<>(base.levels);
        }

        public void method_57547(class_6880<class_1887> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, level);
        }

        public class_9304 method_57549() {
            return new class_9304(Map.copyOf(levels));
        }
    }
}
