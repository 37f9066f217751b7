/*
 * Defines a server-side chest block in three tiers. Through Polymer, clients see it as a chest
 * with a per-tier look, and using it opens a custom GUI over its block entity. Right-clicking with
 * one particular item flags the block entity to keep its contents. On break, a flagged chest drops
 * one item carrying the serialized block entity and then empties itself, while an unflagged chest
 * scatters its items. The tier fixed at construction selects the displayed state, the break-effect
 * block, the particle colour and which registered block entity type is created. A server-side
 * ticker spawns coloured dust around each chest.
 */
package com.brivalin.block;

import com.brivalin.gui.MetalChestGui;
import com.brivalin.resource.ResourcePackSetup;
import com.brivalin.storage.MetalChestTier;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2745;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Virtual metal chest block with tier-based visual texture.
 * Uses the vanilla chest model with custom resource pack textures (iron/gold/diamond).
 *
 * States:
 *   Default: chest facing NORTH
 *   (retainsInventory is stored in the block entity, NOT in block state properties)
 */
public class MetalChestBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {

    /**
     * Only property of the block state; the resource-pack display state and the vanilla fallback
     * are both chosen from it.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    /**
     * Fixed per block instance; ModBlocks builds one instance per tier, each with its own registry
     * id.
     */
    private final MetalChestTier tier;

    public MetalChestBlock(class_4970.class_2251 settings, MetalChestTier tier) {
        super(settings);
        this.tier = tier;
        // The default state faces north; placement replaces it with the player-relative facing
        // below.
        this.method_9590(this.field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043));
    }

    public MetalChestTier getTier() {
        return tier;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        // Faces opposite the placer's horizontal look direction, so the front points at the
        // player: a player looking east places a chest facing west.
        return this.method_9564()
            .method_11657(FACING, ctx.method_8042().method_10153());
    }

    // ── Polymer: virtual block displays vanilla chest model with replaced textures ──

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        class_2350 facing = state.method_11654(FACING);
        // Use the resource-pack-provided chest state (custom model file per tier)
        class_2680 custom = ResourcePackSetup.getBlockState(tier, facing);
        // A null lookup result falls through to the plain vanilla chest built below, so a state is
        // always returned.
        if (custom != null) return custom;
        // Fallback: vanilla chest with correct facing
        return class_2246.field_10034.method_9564()
            .method_11657(class_2741.field_12481, facing)
            .method_11657(class_2741.field_12506, class_2745.field_12569);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        // Block state the client uses for breaking effects, one per tier; the switch has no
        // default, so adding a tier constant fails compilation until it is mapped here.
        return switch (tier) {
            case IRON -> class_2246.field_10085.method_9564();
            case GOLD -> class_2246.field_10205.method_9564();
            case DIAMOND -> class_2246.field_10201.method_9564();
        };
    }

    @Override
    public boolean handleMiningOnServer(class_1799 tool, class_2680 state, class_2338 pos, class_3222 player) {
        // Mining of this virtual block is handled on the server
        return true;
    }

    // ── Interaction ──────────────────────────────────────────────────────────────

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                          class_1657 player, class_1268 hand, class_3965 hit) {
        // ── Upgrade: right-clicking with the upgrade item makes the chest keep its contents ──
        if (!world.method_8608() && stack.method_31574(class_1802.field_8634)) {
            // Reached only on the server and only with the upgrade item in hand; the block entity
            // must be a metal chest for anything to change.
            class_2586 be = world.method_8321(pos);
            if (be instanceof MetalChestBlockEntity metalChest) {
                // A second upgrade is refused with an action-bar notice and consumes nothing.
                if (metalChest.retainsInventory()) {
                    if (player instanceof class_3222 sp) {
                        sp.method_7353(class_2561.method_43470("This chest already retains its inventory!")
                            .method_27692(class_124.field_1054), true);
                    }
                } else {
                    // The setter marks the block entity dirty, so the flag is saved and later
                    // copied into the broken chest's item.
                    metalChest.setRetainsInventory(true);
                    // Creative players keep the item; anyone else loses exactly one.
                    if (!player.method_68878()) stack.method_7934(1);
                    if (player instanceof class_3222 sp) {
                        // Sent to chat (overlay false), unlike the action-bar refusal above.
                        sp.method_7353(
                            class_2561.method_43470("✦ Chest upgraded! ")
                                .method_27694(s -> s.method_36139(0x55FFFF).method_10982(true))
                                .method_10852(class_2561.method_43470("Now retains inventory when broken.")
                                    .method_27694(s -> s.method_36139(0xAAAAAA).method_10982(false))),
                            false);
                    }
                    // Plays world event 1030 at the chest as audible feedback for the upgrade.
                    world.method_20290(1030, pos, 0);
                }
            }
            // Every server-side click with the upgrade item stops here, even when already upgraded
            // or when no metal chest entity is found, so the GUI does not open.
            return class_1269.field_5812;
        }
        // Other items, and all client-side clicks, fall through to the plain-use handler below,
        // which opens the GUI.
        return class_1269.field_52423;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The GUI is opened only on the server and only for a server player; both sides still
        // return success so the click is consumed.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof MetalChestBlockEntity metalChest) {
                MetalChestGui.open(sp, metalChest);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // Runs before the superclass call so the block entity is still there to read; client-side
        // breaks skip straight to that call.
        if (!world.method_8608()) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof MetalChestBlockEntity metalChest) {
                if (metalChest.retainsInventory()) {
                    // Preserve inventory: save everything into the dropped item stack
                    if (!player.method_68878() || !metalChest.method_5442()) {
                        // A creative player's break drops the chest only when it holds items, so
                        // the contents cleared below are always kept by the dropped item.
                        class_1799 drop = new class_1799(this);
                        // Store chest contents in BLOCK_ENTITY_DATA so player doesn't lose items
                        class_2487 nbt = metalChest.method_38242(world.method_30349());
                        // The snapshot must be taken before the clear further down, or the item
                        // would store an empty inventory; the serialized data also carries the
                        // RetainsInventory flag.
                        drop.method_57379(class_9334.field_49611,
                            class_11580.method_72535(metalChest.method_11017(), nbt));
                        // Give it a custom name showing item count
                        if (!metalChest.method_5442()) {
                            // Counts occupied slots, not items: three slots holding 64 each give
                            // "(3 items)".
                            int count = 0;
                            for (int i = 0; i < metalChest.method_5439(); i++) {
                                if (!metalChest.method_5438(i).method_7960()) count++;
                            }
                            // Only non-empty chests get the custom name; an empty upgraded chest
                            // drops with its plain name.
                            drop.method_57379(class_9334.field_49631,
                                class_2561.method_43470(tier.getDisplayName() + " Chest")
                                    .method_27694(s -> s.method_36139(tier.getParticleColor()))
                                    .method_10852(class_2561.method_43470(" (" + count + " items)")
                                        .method_27692(class_124.field_1080)));
                        }
                        class_2248.method_9577(world, pos, drop);
                    }
                    metalChest.method_5448(); // Clear block entity so it doesn't also drop
                } else {
                    // Normal behavior: drop contents and the chest item
                    class_1264.method_5451(world, pos, metalChest);
                    // A creative break scatters the contents but drops no chest item.
                    if (!player.method_68878()) class_2248.method_9577(world, pos, new class_1799(this));
                }
            }
        }
        // Called on both branches and on the client, after the drop handling above.
        return super.method_9576(world, pos, state, player);
    }

    // ── Tick ─────────────────────────────────────────────────────────────────────

    @Override
    public void method_9496(class_2680 state, class_1937 world,
                                      class_2338 pos, class_5819 random) {
        // A random value below 4 must be 0, so roughly one call in four emits a particle, and only
        // when the world is a server world.
        if (random.method_43048(4) == 0 && world instanceof class_3218 serverWorld) {
            // Offsets keep the particle within 0.1 to 0.9 of the block horizontally and 0.5 to 1.1
            // above its base; for x = 10 and a random value of 0.5, x is 10.5.
            double x = pos.method_10263() + 0.1 + random.method_43058() * 0.8;
            double y = pos.method_10264() + 0.5 + random.method_43058() * 0.6;
            double z = pos.method_10260() + 0.1 + random.method_43058() * 0.8;
            // With a count of 0 the offset arguments act as a velocity scaled by the final 1.0, so
            // one dust particle of size 0.6 drifts upward at 0.02.
            serverWorld.method_65096(new class_2390(tier.getParticleColor(), 0.6f),
                x, y, z, 0, 0.0, 0.02, 0.0, 1.0);
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Server worlds get a ticker that runs the display-tick method every tick with the world's
        // random, which is why that method checks for a server world itself; clients get no
        // ticker.
        return world.method_8608() ? null : (w, pos, s, be) -> method_9496(s, w, pos, w.field_9229);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each tier gets its own registered type from ModBlocks, and the tier is passed on so the
        // inventory size follows it.
        return switch (tier) {
            case IRON -> new MetalChestBlockEntity(ModBlocks.IRON_CHEST_BLOCK_ENTITY, pos, state, tier);
            case GOLD -> new MetalChestBlockEntity(ModBlocks.GOLD_CHEST_BLOCK_ENTITY, pos, state, tier);
            case DIAMOND -> new MetalChestBlockEntity(ModBlocks.DIAMOND_CHEST_BLOCK_ENTITY, pos, state, tier);
        };
    }
}
