package com.brivalin;

import com.brivalin.attachment.ModAttachments;
import com.brivalin.automation.EndpointTransferManager;
import com.brivalin.block.ModBlocks;
import com.brivalin.block.QuantumFurnaceBlock;
import com.brivalin.block.QuantumFurnaceBlockEntity;
import com.brivalin.block.QuantumFurnaceScheduler;
import com.brivalin.block.QuantumHopperBlock;
import com.brivalin.compat.PlaceholderCompat;
import com.brivalin.compat.PolydexCompat;
import com.brivalin.component.BrivaLinDataComponents;
import com.brivalin.debug.DebugCommands;
import com.brivalin.debug.KitCommand;
import com.brivalin.item.DigitalKeyItem;
import com.brivalin.item.ModItems;
import com.brivalin.resource.ResourcePackSetup;
import com.brivalin.terminal.menu.ModMenuTypes;
import com.brivalin.terminal.net.TerminalNetworking;
import com.brivalin.transfer.TransferApiSupport;
import com.brivalin.visual.EndpointItemAnimator;

import eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point. The order of registration in onInitialize matters because later registries look
 * up entries made by earlier ones.
 */
public class BrivaLinMod implements ModInitializer {
    public static final String MOD_ID = "brivalin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Register data components (must be before items use them)
        BrivaLinDataComponents.init();
        // Register blocks and block entities first
        ModBlocks.register();
        // Register items (placeholders and real ones depend on blocks)
        ModItems.register();
        // Set up the mod's resource pack.
        ResourcePackSetup.init();
        // Require clients to download and apply the resource pack on join.
        PolymerResourcePackUtils.markAsRequired();
        // Register Fabric attachments
        ModAttachments.init();
        TransferApiSupport.init();
        // Register menus
        ModMenuTypes.register();
        // Register basic networking
        TerminalNetworking.init();

        // Main mod creative tab
        class_5321<class_1761> modTabKey = class_5321.method_29179(
                class_7924.field_44688,
                class_2960.method_60655(MOD_ID, "main")
        );
        // The tab lists the chests, keys, machines and guide book in a fixed order, and that order
        // is the order shown to players.
        class_1761 modTab = FabricItemGroup.builder()
                .method_47321(class_2561.method_43470("Digital Chest")
                        .method_27694(style -> style.method_36139(0x55FFFF)))
                .method_47320(() -> new class_1799(ModItems.DIGITAL_CHEST))
                .method_47317((displayContext, entries) -> {
                    entries.method_45421(ModItems.DIGITAL_CHEST);
                    entries.method_45421(ModItems.IRON_CHEST);
                    entries.method_45421(ModItems.GOLD_CHEST);
                    entries.method_45421(ModItems.DIAMOND_CHEST);
                    entries.method_45421(ModItems.DIGITAL_KEY);
                    entries.method_45421(ModItems.QUANTUM_KEY);
                    entries.method_45421(ModItems.QUANTUM_HOPPER);
                    entries.method_45421(ModItems.QUANTUM_FURNACE);
                    entries.method_45421(ModItems.GUIDE_BOOK);
                })
                .method_47324();
        // The tab only appears once it is registered under modTabKey in the item group registry.
        // Building it alone does not add it.
        class_2378.method_39197(class_7923.field_44687, modTabKey, modTab);

        // Also list the chests, keys and machines in the vanilla functional blocks tab.
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688,
                class_2960.method_60656("functional_blocks"))).register(entries -> {
            // The guide book is left out here, so the functional blocks tab shows everything
            // except the book.
            entries.method_45421(ModItems.DIGITAL_CHEST);
            entries.method_45421(ModItems.IRON_CHEST);
            entries.method_45421(ModItems.GOLD_CHEST);
            entries.method_45421(ModItems.DIAMOND_CHEST);
            entries.method_45421(ModItems.DIGITAL_KEY);
            entries.method_45421(ModItems.QUANTUM_KEY);
            entries.method_45421(ModItems.QUANTUM_HOPPER);
            entries.method_45421(ModItems.QUANTUM_FURNACE);
        });

        // Register /key command
        DigitalKeyItem.registerKeyCommand();

        // Soulbound key — keeps digital keys attached to a player on death
        DigitalKeyItem.registerSoulboundEvent();

        // Debug and kit commands
        DebugCommands.register();
        // Debug and kit commands are registered unconditionally, so they exist on every server
        // that loads this mod.
        KitCommand.register();

        LOGGER.info("Digital Chest initialized!");

        // Initialize Polydex compatibility (register items for documentation)
        if (FabricLoader.getInstance().isModLoaded("polydex")) {
            // Polydex classes are touched only inside this check, so the mod still loads when
            // Polydex is absent.
            PolydexCompat.init();
            LOGGER.info("Polydex integration enabled!");
        }

        // Initialize Placeholder API compatibility
        if (FabricLoader.getInstance().isModLoaded("placeholder-api")) {
            // Placeholder API support is initialised only when that mod is loaded, for the same
            // reason.
            PlaceholderCompat.init();
        }

        // Drive the in-transit item visualizer every server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> EndpointItemAnimator.tick());

        // Drive the quantum furnace scheduler every server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> QuantumFurnaceScheduler.tick(server));

        // Sneak + stick rotates the quantum hopper and furnace. Minecraft skips a block's use-with-item
        // for a sneaking player who holds an item, so the stick is handed to the block here first.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            class_2680 state = world.method_8320(hit.method_17777());
            return player.method_5715() && player.method_5998(hand).method_31574(class_1802.field_8600)
                && (state.method_26204() instanceof QuantumHopperBlock || state.method_26204() instanceof QuantumFurnaceBlock)
                ? state.method_55780(player.method_5998(hand), world, player, hand, hit) : class_1269.field_5811;
        });

        // Invalidate the quantum furnace recipe cache whenever a datapack
        // reload completes so changed recipes take effect.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resourceManager, success) -> QuantumFurnaceBlockEntity.bumpRecipeEpoch()
        );

        // Release any transient server-side state when the server stops so we
        // don't carry displays or in-transit items into the next world.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // These static maps and caches outlive a world. Without clearing them, leftover
            // entries would leak into the next world loaded in the same process.
            EndpointItemAnimator.clearAll();
            EndpointTransferManager.clearState();
            QuantumFurnaceScheduler.clearState();
            QuantumFurnaceBlockEntity.clearRecipeCache();
        });
    }
}
