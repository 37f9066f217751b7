package com.brivalin.block;

import com.brivalin.gui.QuantumHopperGui;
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
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class QuantumHopperBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {

    /**
     * All six directions; DOWN is the default, like a vanilla hopper.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12525;
    /**
     * COLOR 0 means no channel; 1..16 hold a dye id plus one.
     */
    public static final class_2758 COLOR = class_2758.method_11867("color", 0, 16);

    public QuantumHopperBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11033)
            .method_11657(COLOR, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, COLOR);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // As with a vanilla hopper, the output points into the face that was clicked.
        class_2680 state = method_9564().method_11657(FACING, ctx.method_8038().method_10153());
        var beData = ctx.method_8041().method_58694(class_9334.field_49611);
        if (beData != null) {
            int colorId = beData.method_72539().method_10550("ChannelColor").orElse(-1);
            if (colorId >= 0 && colorId < 16) {
                state = state.method_11657(COLOR, colorId + 1);
            }
        }
        return state;
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        class_2350 facing = state.method_11654(FACING);
        class_2680 custom = ResourcePackSetup.getQuantumHopperState(state.method_11654(COLOR), facing);
        if (custom != null) return custom;
        // Fallback: vanilla hopper, which cannot face up
        return class_2246.field_10312.method_9564()
            .method_11657(class_2741.field_12545, facing == class_2350.field_11036 ? class_2350.field_11033 : facing);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return class_2246.field_10312.method_9564();
    }

    @Override
    public boolean handleMiningOnServer(class_1799 tool, class_2680 state, class_2338 pos, class_3222 player) {
        return true;
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        if (world.method_8608()) return class_1269.field_52423;

        class_2586 be = world.method_8321(pos);
        if (!(be instanceof QuantumHopperBlockEntity hopper)) return class_1269.field_52423;

        // The key comes before the access check so the owner can always unlock.
        if (stack.method_7909() instanceof DigitalKeyItem) {
            if (player instanceof class_3222 sp) {
                if (!hopper.isLocked()) {
                    hopper.setLocked(true, sp.method_5667());
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 Hopper locked!")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), false);
                } else if (hopper.isOwner(sp.method_5667())) {
                    hopper.setLocked(false, null);
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD13 Hopper unlocked!")
                        .method_27694(s -> s.method_36139(0x55FF55).method_10982(true)), false);
                } else {
                    sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 Locked by another player!")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
                }
            }
            return class_1269.field_5812;
        }

        if (!hopper.canAccess(player.method_5667())) {
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This device is locked!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            }
            return class_1269.field_5814;
        }

        if (stack.method_7909() instanceof class_1769 dyeItem) {
            class_1767 dyeColor = dyeItem.method_7802();
            hopper.setChannelColor(dyeColor);
            world.method_8652(pos, state.method_11657(COLOR, dyeColor.method_7789() + 1), 3);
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
            if (hopper.isLinked()) {
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Unlink before clearing color."), true);
                }
                return class_1269.field_5812;
            }
            hopper.setChannelColor(null);
            world.method_8652(pos, state.method_11657(COLOR, 0), 3);
            if (!player.method_68878()) stack.method_7934(1);
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("Channel color cleared."), false);
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8634)) {
            if (hopper.getChannelColor() == null) {
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Set a channel color first."), true);
                }
                return class_1269.field_5812;
            }
            hopper.setLinked(!hopper.isLinked());
            if (!player.method_68878()) stack.method_7934(1);
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470(
                    hopper.isLinked() ? "Quantum Hopper linked." : "Quantum Hopper unlinked."), false);
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        if (stack.method_31574(class_1802.field_8600)) {
            // Sneaking turns the output to the next of the six directions; otherwise the mode
            // cycles INPUT, EXTRACT, STOCK.
            if (player.method_5715()) {
                class_2350 next = class_2350.values()[(state.method_11654(FACING).ordinal() + 1) % 6];
                world.method_8652(pos, state.method_11657(FACING, next), 3);
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Facing: " + next.method_10151().toUpperCase()), true);
                }
            } else {
                QuantumHopperMode nextMode = hopper.getMode().next();
                hopper.setMode(nextMode);
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("Mode: " + nextMode.getDisplayName()), false);
                }
            }
            world.method_20290(1030, pos, 0);
            return class_1269.field_5812;
        }

        return class_1269.field_52423;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        if (world.method_8608() || !(player instanceof class_3222 sp)) return class_1269.field_52423;
        if (world.method_8321(pos) instanceof QuantumHopperBlockEntity hopper) {
            if (!hopper.canAccess(sp.method_5667())) {
                sp.method_7353(class_2561.method_43470("\u2726 \uD83D\uDD12 This device is locked!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
                return class_1269.field_5814;
            }
            QuantumHopperGui.open(sp, hopper);
            return class_1269.field_5812;
        }
        return class_1269.field_52423;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (!world.method_8608() && world.method_8321(pos) instanceof QuantumHopperBlockEntity hopper) {
            hopper.destroyColorOverlay();
            if (!player.method_68878()) {
                class_1799 drop = new class_1799(this);
                class_2487 tag = hopper.method_38242(world.method_30349());
                if (tag != null && !tag.method_33133()) {
                    drop.method_57379(class_9334.field_49611,
                        class_11580.method_72535(ModBlocks.QUANTUM_HOPPER_BLOCK_ENTITY, tag));
                }
                class_2248.method_9577(world, pos, drop);
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Nullable @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new QuantumHopperBlockEntity(pos, state);
    }

    @Nullable @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        if (!world.method_8608()) {
            return (w, blockPos, s, be) -> {
                if (be instanceof QuantumHopperBlockEntity ent) ent.serverTick();
            };
        }
        return null;
    }
}
