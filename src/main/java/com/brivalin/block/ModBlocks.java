/*
 * Registers the mod's blocks and block entity types in static field initializers, so loading the
 * class performs every registration in declaration order. Each block is built from a copy of a
 * vanilla block's settings and registered under the brivalin namespace. Each block entity type is
 * tied to its block. register() forces that loading, hands every block entity type to Polymer, and
 * logs.
 */
package com.brivalin.block;

import com.brivalin.BrivaLinMod;
import com.brivalin.storage.MetalChestTier;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;

import java.util.function.Function;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ModBlocks {

    // ── Digital Chest ──────────────────────────────────────────────────────────

    public static final BrivaLinBlock DIGITAL_CHEST = registerBlock(
        "digital_chest",
        class_4970.class_2251.method_9630(class_2246.field_16328).method_42327(),
        BrivaLinBlock::new
    );

    /**
     * Declared after its block because the builder reads the block field, which static
     * initialization sets in textual order.
     */
    public static final class_2591<BrivaLinBlockEntity> DIGITAL_CHEST_BLOCK_ENTITY =
        class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("brivalin", "digital_chest"),
            FabricBlockEntityTypeBuilder.create(BrivaLinBlockEntity::new, DIGITAL_CHEST).build());

    // ── Metal Chests (individual storage) ─────────────────────────────────────

    public static final MetalChestBlock IRON_CHEST = registerBlock(
        "iron_chest",
        class_4970.class_2251.method_9630(class_2246.field_10034).method_42327(),
        props -> new MetalChestBlock(props, MetalChestTier.IRON)
    );

    public static final MetalChestBlock GOLD_CHEST = registerBlock(
        "gold_chest",
        class_4970.class_2251.method_9630(class_2246.field_10034).method_42327(),
        props -> new MetalChestBlock(props, MetalChestTier.GOLD)
    );

    public static final MetalChestBlock DIAMOND_CHEST = registerBlock(
        "diamond_chest",
        class_4970.class_2251.method_9630(class_2246.field_10034).method_42327(),
        props -> new MetalChestBlock(props, MetalChestTier.DIAMOND)
    );

    // ── Metal Chest Block Entity Types ────────────────────────────────────────

    // Use a holder-array pattern so the lambda can reference its own registered type
    private static class_2591<MetalChestBlockEntity> registerMetalChestBE(
            String id, MetalChestTier tier, class_2248 block) {
        // A one-element array lets the factory lambda reach the type being registered; the lambda
        // reads it only when a block entity is created, after the assignment below has run.
        @SuppressWarnings("unchecked")
        class_2591<MetalChestBlockEntity>[] holder = new class_2591[1];
        // Registered under the same id as the matching block, so brivalin:iron_chest names both
        // the block and its type.
        holder[0] = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("brivalin", id),
            FabricBlockEntityTypeBuilder.create(
                (pos, state) -> new MetalChestBlockEntity(holder[0], pos, state, tier),
                block).build());
        return holder[0];
    }

    /**
     * These three must stay below the chest block fields they reference, since static initializers
     * run in textual order.
     */
    public static final class_2591<MetalChestBlockEntity> IRON_CHEST_BLOCK_ENTITY =
        registerMetalChestBE("iron_chest", MetalChestTier.IRON, IRON_CHEST);

    public static final class_2591<MetalChestBlockEntity> GOLD_CHEST_BLOCK_ENTITY =
        registerMetalChestBE("gold_chest", MetalChestTier.GOLD, GOLD_CHEST);

    public static final class_2591<MetalChestBlockEntity> DIAMOND_CHEST_BLOCK_ENTITY =
        registerMetalChestBE("diamond_chest", MetalChestTier.DIAMOND, DIAMOND_CHEST);

    // ── Quantum Hopper ────────────────────────────────────────────────────────

    public static final QuantumHopperBlock QUANTUM_HOPPER = registerBlock(
        "quantum_hopper",
        class_4970.class_2251.method_9630(class_2246.field_10312).method_42327(),
        QuantumHopperBlock::new
    );

    public static final class_2591<QuantumHopperBlockEntity> QUANTUM_HOPPER_BLOCK_ENTITY =
        class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("brivalin", "quantum_hopper"),
            FabricBlockEntityTypeBuilder.create(QuantumHopperBlockEntity::new, QUANTUM_HOPPER).build());

    // ── Quantum Furnace ───────────────────────────────────────────────────────

    public static final QuantumFurnaceBlock QUANTUM_FURNACE = registerBlock(
        "quantum_furnace",
        class_4970.class_2251.method_9630(class_2246.field_10181).method_42327(),
        QuantumFurnaceBlock::new
    );

    public static final class_2591<QuantumFurnaceBlockEntity> QUANTUM_FURNACE_BLOCK_ENTITY =
        class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("brivalin", "quantum_furnace"),
            FabricBlockEntityTypeBuilder.create(QuantumFurnaceBlockEntity::new, QUANTUM_FURNACE).build());

    // ── Registration Helpers ──────────────────────────────────────────────────

    private static <T extends class_2248> T registerBlock(String name,
                                                      class_4970.class_2251 settings,
                                                      Function<class_4970.class_2251, T> factory) {
        // One brivalin:name id serves both the registry key and the registration.
        class_2960 id = class_2960.method_60655("brivalin", name);
        // The key is attached to the settings before the factory builds the block, so the block is
        // constructed already knowing its id.
        settings = settings.method_63500(class_5321.method_29179(class_7924.field_41254, id));
        T block = factory.apply(settings);
        // Returns the registered block so callers can keep it in a field of its own type.
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }

    /**
     * Any access to this class first runs every registration above; this method adds the Polymer
     * step for all six block entity types declared here.
     */
    public static void register() {
        PolymerBlockUtils.registerBlockEntity(DIGITAL_CHEST_BLOCK_ENTITY);
        PolymerBlockUtils.registerBlockEntity(IRON_CHEST_BLOCK_ENTITY);
        PolymerBlockUtils.registerBlockEntity(GOLD_CHEST_BLOCK_ENTITY);
        PolymerBlockUtils.registerBlockEntity(DIAMOND_CHEST_BLOCK_ENTITY);
        PolymerBlockUtils.registerBlockEntity(QUANTUM_HOPPER_BLOCK_ENTITY);
        PolymerBlockUtils.registerBlockEntity(QUANTUM_FURNACE_BLOCK_ENTITY);
        BrivaLinMod.LOGGER.info("Registered blocks.");
    }
}
