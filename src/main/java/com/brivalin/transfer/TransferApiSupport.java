/*
 * Registers providers for the mod's block entities with Fabric's sided item storage lookup. The
 * digital chest supplies its own per-side storage, the hopper gets one storage regardless of side,
 * and the furnace gets a side-filtered storage. The three tiered chests get an InventoryStorage
 * wrapper.
 */
package com.brivalin.transfer;

import com.brivalin.block.ModBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.class_1263;

public final class TransferApiSupport {

    private TransferApiSupport() {
    }

    public static void init() {
        ItemStorage.SIDED.registerForBlockEntity(
                (be, direction) -> be.getTransferStorage(direction),
                ModBlocks.DIGITAL_CHEST_BLOCK_ENTITY
        );
        ItemStorage.SIDED.registerForBlockEntity(
                (be, direction) -> new QuantumHopperItemStorage(be),
                ModBlocks.QUANTUM_HOPPER_BLOCK_ENTITY
        );
        ItemStorage.SIDED.registerForBlockEntity(
                (be, direction) -> new QuantumFurnaceItemStorage(be, direction),
                ModBlocks.QUANTUM_FURNACE_BLOCK_ENTITY
        );
        ItemStorage.SIDED.registerForBlockEntities(
                (be, direction) -> {
                    // The wrapper applies only when the entity implements class_1263; otherwise
                    // null is returned and no storage is exposed for that lookup.
                    if (be instanceof class_1263 container) {
                        return InventoryStorage.of(container, direction);
                    }
                    return null;
                },
                ModBlocks.IRON_CHEST_BLOCK_ENTITY,
                ModBlocks.GOLD_CHEST_BLOCK_ENTITY,
                ModBlocks.DIAMOND_CHEST_BLOCK_ENTITY
        );
    }
}
