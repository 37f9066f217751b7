/*
 * Defines a furnace block whose state holds a facing, a channel COLOR from 0 to 16 and a LIT flag,
 * and passes player actions on to its QuantumFurnaceBlockEntity. Using an item first handles
 * locking with a DigitalKeyItem. For players that canAccess allows, it then handles recoloring,
 * clearing, link toggling and facing or mode cycling. Using the block with no item opens one of
 * two GUIs. Placement rebuilds COLOR and LIT from block-entity data carried on the item, and
 * breaking writes that data into the dropped item, so both sides depend on the ChannelColor and
 * BurnTime keys. A ticker returned only when world.method_8608() is false drives serverTick.
 */
package com.brivalin.block;

import com.brivalin.gui.QuantumFurnaceEndpointConfigGui;
import com.brivalin.gui.QuantumFurnaceGui;
import com.brivalin.item.DigitalKeyItem;
import com.brivalin.resource.ResourcePackSetup;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_11580;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class QuantumFurnaceBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {

    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * COLOR 0 means no channel color, and any other value n stands for dye id n-1; for example,
     * dye id 14 is stored as 15.
     */
    public static final class_2758 COLOR = class_2758.method_11867("color", 0, 16);
    public static final class_2746 LIT = class_2741.field_12548;

    public QuantumFurnaceBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces field_11043 with no color and unlit; every property set here
        // must also be registered in method_9515.
        method_9590(field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(COLOR, 0)
            .method_11657(LIT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registers all three properties that the constructor, placement and interaction code read
        // and write through method_11654 and method_11657.
        builder.method_11667(FACING, COLOR, LIT);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Facing is the reverse (method_10153) of the direction given by the context.
        class_2680 state = method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        // Restore lit state and color from saved block entity data
        var beData = ctx.method_8041().method_58694(class_9334.field_49611);
        // An item with no saved block-entity data keeps the default state: COLOR 0 and unlit.
        if (beData != null) {
            class_2487 tag = beData.method_72539();
            // A missing ChannelColor reads as -1, and any value outside 0..15 is skipped; a saved
            // 4 becomes COLOR 5, the same +1 offset the dye branch uses.
            int colorId = tag.method_10550("ChannelColor").orElse(-1);
            if (colorId >= 0 && colorId < 16) {
                state = state.method_11657(COLOR, colorId + 1);
            }
            // LIT is true only for a positive saved BurnTime; a missing key counts as 0.
            boolean lit = tag.method_10550("BurnTime").orElse(0) > 0;
            state = state.method_11657(LIT, lit);
        }
        return state;
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        int color = state.method_11654(COLOR);
        class_2350 facing = state.method_11654(FACING);
        boolean lit = state.method_11654(LIT);
        // Try to get the custom polymer state
        class_2680 custom = ResourcePackSetup.getQuantumFurnaceState(color, facing, lit);
        // The fallback keeps facing and lit but has no color, so every channel looks the same on
        // the client.
        if (custom != null) return custom;
        // Fallback: vanilla furnace
        return class_2246.field_10181.method_9564()
            .method_11657(class_2741.field_12481, facing)
            .method_11657(class_2741.field_12548, state.method_11654(LIT));
    }


    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return class_2246.field_10540.method_9564();
    }

    @Override
    public boolean handleMiningOnServer(class_1799 tool, class_2680 state, class_2338 pos, class_3222 player) {
        return true;
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // Every branch below changes block-entity or block state, so nothing happens while
        // world.method_8608() is true.
        if (world.method_8608()) return class_1269.field_52423;

        class_2586 be = world.method_8321(pos);
        // Without a QuantumFurnaceBlockEntity at this position, the item use passes.
        if (!(be instanceof QuantumFurnaceBlockEntity blockEntity)) return class_1269.field_52423;

        // The key branch runs before the access check, so the owner can still unlock a locked
        // furnace.
        if (stack.method_7909() instanceof DigitalKeyItem) {
            if (player instanceof class_3222 sp) {
                // Locking stores the player's UUID as owner, and only that UUID can unlock;
                // unlocking sets the owner back to null.
                if (!blockEntity.isLocked()) {
                    blockEntity.setLocked(true, sp.method_5667());
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 Furnace locked!")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), false);
                } else if (blockEntity.isOwner(sp.method_5667())) {
                    blockEntity.setLocked(false, null);
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD13 Furnace unlocked!")
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)), false);
                } else {
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 Locked by another player!")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
                }
            }
            return class_1269.field_5812;
        }

        // Every tool below needs access, so a locked furnace rejects dyes, paper, ender pearls
        // and sticks alike.
        if (!blockEntity.canAccess(player.method_5667())) {
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This device is locked!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            }
            // Returned before any tool branch, so a locked furnace consumes no item and changes no
            // state.
            return class_1269.field_5814;
        }

        // The block-entity color and the COLOR property are set together with the +1 offset, so
        // dye id 0 gives COLOR 1. Unlike the clearing branch, this branch does not check isLinked.
        if (stack.method_7909() instanceof class_1769 dyeItem) {
            class_1767 dyeColor = dyeItem.method_7802();
            blockEntity.setChannelColor(dyeColor);
            world.method_8652(pos, state.method_11657(COLOR, dyeColor.method_7789() + 1), 3);
            // One item is used up unless player.method_68878() holds; the clearing and link
            // branches follow the same rule.
            if (!player.method_68878()) stack.method_7934(1);
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("Channel set to ").method_10852(
                    class_2561.method_43471("color.minecraft." + dyeColor.method_7792())
                        .method_27694(s -> s.method_36139(dyeColor.method_16357()).method_10982(true))),
                    false);
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8407)) {
            // Clearing is refused while the furnace is linked, so a linked furnace always has a
            // channel color.
            if (blockEntity.isLinked()) {
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Unlink before clearing color."), true);
                }
                return class_1269.field_5812;
            }
            // Both the block-entity color and COLOR go back to the uncolored value 0.
            blockEntity.setChannelColor(null);
            world.method_8652(pos, state.method_11657(COLOR, 0), 3);
            if (!player.method_68878()) stack.method_7934(1);
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("Channel color cleared."), false);
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8634)) {
            // Linking needs a color. Together with the linked check in the clearing branch, this
            // keeps the rule that a linked furnace is never uncolored.
            if (blockEntity.getChannelColor() == null) {
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Set a channel color first."), true);
                }
                return class_1269.field_5812;
            }
            // A single item toggles the link both ways, and one item is used up whichever way it
            // toggles.
            blockEntity.setLinked(!blockEntity.isLinked());
            if (!player.method_68878()) stack.method_7934(1);
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470(
                    blockEntity.isLinked() ? "Quantum Furnace linked." : "Quantum Furnace unlinked."), false);
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8600)) {
            // When player.method_5715() holds, the facing rotates through method_10170 and only
            // the block state changes. Otherwise the mode cycles AUTO, IMPORT_ONLY, EXPORT_ONLY
            // and back to AUTO. This item is never used up.
            if (player.method_5715()) {
                class_2350 next = state.method_11654(FACING).method_10170();
                world.method_8652(pos, state.method_11657(FACING, next), 3);
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Facing: " + next.method_10151().toUpperCase()), true);
                }
            } else {
                QuantumFurnaceMode nextMode = blockEntity.getMode().next();
                blockEntity.setMode(nextMode);
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Mode: " + nextMode.getDisplayName()), false);
                }
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        // Any other item passes, so its own behavior can run.
        return class_1269.field_52423;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // The GUIs need a class_3222 player and run only when world.method_8608() is false.
        if (world.method_8608() || !(player instanceof class_3222 sp)) return class_1269.field_52423;
        class_2586 be = world.method_8321(pos);
        if (be instanceof QuantumFurnaceBlockEntity furnace) {
            // This is the same lock check as the item path, so a locked furnace opens neither
            // screen for players other than the owner.
            if (!furnace.canAccess(sp.method_5667())) {
                sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This device is locked!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
                return class_1269.field_5814;
            }
            if (player.method_5715()) {
                // openEndpointConfigVisuals runs before the endpoint configuration GUI opens.
                furnace.openEndpointConfigVisuals();
                QuantumFurnaceEndpointConfigGui.open(sp, furnace);
                return class_1269.field_5812;
            }
            QuantumFurnaceGui.open(sp, furnace);
            return class_1269.field_5812;
        }
        return class_1269.field_52423;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (!world.method_8608()) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof QuantumFurnaceBlockEntity furnace) {
                // The color overlay is destroyed before the drop is built.
                furnace.destroyColorOverlay();

                // No drop is made when player.method_68878() holds. Otherwise the dropped item
                // carries the block-entity tag that method_9605 reads back on placement.
                if (!player.method_68878()) {
                    class_1799 drop = new class_1799(this);
                    class_2487 tag = furnace.method_38242(world.method_30349());
                    // An empty or null tag gives a plain item with no saved data.
                    if (tag != null && !tag.method_33133()) {
                        drop.method_57379(class_9334.field_49611,
                            class_11580.method_72535(ModBlocks.QUANTUM_FURNACE_BLOCK_ENTITY, tag));
                    }
                    class_2248.method_9577(world, pos, drop);
                }
            }
        }
        // The super call runs whether or not a drop was made.
        return super.method_9576(world, pos, state, player);
    }

    @Nullable @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new QuantumFurnaceBlockEntity(pos, state);
    }

    @Nullable @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        // The ticker exists only when world.method_8608() is false. The lambda checks the entity
        // type because T is generic, and null leaves the block without a ticker.
        if (!world.method_8608()) {
            return (w, blockPos, s, be) -> {
                if (be instanceof QuantumFurnaceBlockEntity ent) ent.serverTick();
            };
        }
        return null;
    }
}
